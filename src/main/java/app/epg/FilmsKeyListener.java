/*
 * Handles D-pad presses for several views of a films screen, with the mode chosen at construction
 * deciding which focus moves apply. Only ACTION_DOWN events (action 0) are acted on; key codes 19,
 * 20, 21 and 22 are the D-pad up, down, left and right keys. Returning true consumes the event and
 * stops the framework's own focus search; returning false lets the framework move focus itself.
 * Many branches look up a target view and request focus on it, falling back along a fixed chain
 * when a view is absent or hidden.
 */
package app.epg;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;

public final class FilmsKeyListener implements View.OnKeyListener {
    public final int mode;
    public final FilmsActivity activity;

    public FilmsKeyListener(FilmsActivity filmsActivity, int i) {
        this.mode = i;
        this.activity = filmsActivity;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean z = false;
        FilmsActivity filmsActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Mode 0: left hides the detail panel and then runs FilmsActivityTask with mode
                // 10; up is consumed so the framework does not move focus upward.
                if (keyEvent.getAction() == 0) {
                    if (i == 21) {
                        filmsActivity.hideDetailPanelThen(new FilmsActivityTask(filmsActivity, 10));
                        return true;
                    } else if (i == 19) {
                        return true;
                    }
                }
                return false;
            case 1:
                // Mode 1: up is consumed the same way; right is passed to handleMenuKeyEvent,
                // whose result decides whether the event counts as consumed.
                if (keyEvent.getAction() == 0) {
                    if (i == 19) {
                        return true;
                    }
                    if (i == 22) {
                        return filmsActivity.handleMenuKeyEvent(22);
                    }
                }
                return false;
            case 2:
                // Key-up and other actions are not consumed in mode 2, so only presses move focus.
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                // Right tries the sort button first, but only when it is visible (0 is
                // View.VISIBLE).
                if (i == 22) {
                    ImageButton imageButton = (ImageButton) filmsActivity.findViewById(R.id.btnSort);
                    if ((imageButton != null && imageButton.getVisibility() == 0) && imageButton != null) {
                        imageButton.requestFocus();
                        return true;
                    }
                    View findViewById = filmsActivity.findViewById(R.id.filterContainer);
                    ImageButton imageButton2 = (ImageButton) filmsActivity.findViewById(R.id.btnFilter);
                    // The filter button is used only if its container exists and is visible and
                    // the button itself exists; otherwise focus falls back to the search view's
                    // search button, or the event is left unconsumed if that button is missing.
                    if ((findViewById == null || findViewById.getVisibility() != 0) || imageButton2 == null) {
                        View findViewById2 = filmsActivity.searchView.findViewById(R.id.search_button);
                        if (findViewById2 == null) {
                            return false;
                        }
                        findViewById2.requestFocus();
                        return true;
                    }
                    imageButton2.requestFocus();
                    return true;
                } else if (i == 21) {
                    View findViewById3 = filmsActivity.findViewById(R.id.tvCategoryPosition);
                    // Left goes to the category position label only when it exists and is
                    // focusable, since requestFocus does not give focus to a non-focusable view.
                    if (findViewById3 == null || !findViewById3.isFocusable()) {
                        return false;
                    }
                    findViewById3.requestFocus();
                    return true;
                } else if (i == 20) {
                    // Down in mode 2, mode 3 and the default mode calls restoreScrollPosition
                    // instead of letting the framework pick the next view.
                    filmsActivity.restoreScrollPosition();
                    return true;
                } else if (i != 19) {
                    return false;
                } else {
                    // Up in mode 2 goes to the search button inside the search view.
                    View findViewById4 = filmsActivity.searchView.findViewById(R.id.search_button);
                    if (findViewById4 == null) {
                        return false;
                    }
                    findViewById4.requestFocus();
                    return true;
                }
            case 3:
                if (keyEvent.getAction() == 0) {
                    // Mode 3: left uses the same filter-then-search chain that right uses in mode
                    // 2; right and up are not handled here.
                    if (i == 21) {
                        View findViewById5 = filmsActivity.findViewById(R.id.filterContainer);
                        ImageButton imageButton3 = (ImageButton) filmsActivity.findViewById(R.id.btnFilter);
                        if ((findViewById5 == null || findViewById5.getVisibility() != 0) || imageButton3 == null) {
                            View findViewById6 = filmsActivity.searchView.findViewById(R.id.search_button);
                            if (findViewById6 == null) {
                                return false;
                            }
                            findViewById6.requestFocus();
                            return true;
                        }
                        imageButton3.requestFocus();
                        return true;
                    } else if (i == 20) {
                        filmsActivity.restoreScrollPosition();
                        return true;
                    }
                }
                return false;
            default:
                if (keyEvent.getAction() != 0) {
                    return false;
                }
                // Default mode, right: the filter button when its container is visible, otherwise
                // the sort button, which here is focused without any visibility check.
                if (i == 22) {
                    View findViewById7 = filmsActivity.findViewById(R.id.filterContainer);
                    ImageButton imageButton5 = (ImageButton) filmsActivity.findViewById(R.id.btnFilter);
                    if ((findViewById7 == null || findViewById7.getVisibility() != 0) || imageButton5 == null) {
                        ImageButton imageButton4 = (ImageButton) filmsActivity.findViewById(R.id.btnSort);
                        if (imageButton4 == null) {
                            return false;
                        }
                        imageButton4.requestFocus();
                        return true;
                    }
                    imageButton5.requestFocus();
                    return true;
                } else if (i == 21) {
                    // Left: the clear-all button when its container is visible and the button
                    // exists, otherwise the menuFilmsClickable view.
                    View clearContainer = filmsActivity.findViewById(R.id.clearButtonContainer);
                    ImageButton clearAllButton = (ImageButton) filmsActivity.findViewById(R.id.btnClearAll);
                    if ((clearContainer == null || clearContainer.getVisibility() != 0) || clearAllButton == null) {
                        View findViewById8 = filmsActivity.findViewById(R.id.menuFilmsClickable);
                        if (findViewById8 == null) {
                            return false;
                        }
                        findViewById8.requestFocus();
                        return true;
                    }
                    clearAllButton.requestFocus();
                    return true;
                } else if (i == 20) {
                    filmsActivity.restoreScrollPosition();
                    return true;
                } else {
                    return false;
                }
        }
    }
}
