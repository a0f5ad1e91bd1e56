/*
 * Routes key events on the global search screen, and the mode fixed at construction picks the
 * behaviour. Mode 0 moves focus inside the results grid and sends UP from the first row to the
 * filter buttons. Mode 1 opens the keyboard when the text field gets CENTER or ENTER. Every other
 * mode sends focus from the current view into the first result on DOWN. All branches react only to
 * ACTION_DOWN (action 0) and read the activity's resultsRecyclerView and filter button fields.
 * Returning true consumes the event, and false leaves it to the system's default focus search.
 */
package app.epg;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

public final class GlobalSearchKeyListener implements View.OnKeyListener {
    /**
     * Picks the switch branch in onKey: 0 and 1 have their own branches, and any other value
     * behaves the same as 2.
     */
    public final int mode;
    public final GlobalSearchActivity activity;

    public GlobalSearchKeyListener(GlobalSearchActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        int filterMovies;
        boolean handled = false;
        GlobalSearchActivity globalSearchActivity = this.activity;
        switch (this.mode) {
            case 0:
                filterMovies = GlobalSearchActivity.FILTER_MOVIES;
                // The grid reacts only to ACTION_DOWN; an ACTION_UP returns false at once.
                if (event.getAction() != 0) {
                    return false;
                }
                RecyclerView recyclerView = globalSearchActivity.resultsRecyclerView;
                // handled starts as true, and each branch that wants the system focus search to
                // take the key sets it back to false.
                handled = true;
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = recyclerView.getAdapter();
                // An empty grid, or one with no layout manager or no adapter, leaves the key to
                // the system.
                if (gridLayoutManager == null || adapter == null || adapter.getItemCount() == 0) {
                    Log.w("GlobalSearchActivity", "handleRecyclerViewKeyDown: LayoutManager/Adapter invalide ou vide.");
                    handled = false;
                } else {
                    View focusedChild = recyclerView.getFocusedChild();
                    // When the RecyclerView itself holds focus but no child does, focus goes to
                    // the first visible item, or else to the first laid-out child, so the moves
                    // below have a starting cell.
                    if (focusedChild == null && recyclerView.hasFocus() && gridLayoutManager.getChildCount() > 0) {
                        int firstPosition = gridLayoutManager.findFirstVisibleItemPosition();
                        if (firstPosition != RecyclerView.NO_POSITION) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(firstPosition);
                            if (viewHolder != null) {
                                focusedChild = viewHolder.itemView;
                            }
                        }
                        if (focusedChild == null) {
                            focusedChild = gridLayoutManager.getChildAt(0);
                        }
                        if (focusedChild == null) {
                            handled = false;
                        } else {
                            focusedChild.requestFocus();
                        }
                    }
                    // Reached with a null child only when the fallback above found nothing, and
                    // then the key passes through.
                    if (!handled || focusedChild == null) {
                        handled = false;
                    } else {
                        // getChildAdapterPosition gives NO_POSITION for a child that is not bound
                        // to an adapter item, and such a child cannot anchor a move.
                        int position = recyclerView.getChildAdapterPosition(focusedChild);
                        if (position == RecyclerView.NO_POSITION) {
                            handled = false;
                        } else {
                            int spanCount = gridLayoutManager.getSpanCount();
                            int itemCount = adapter.getItemCount();
                            // keyCode 20 is KEYCODE_DPAD_DOWN, and the target is the cell straight
                            // below, position + spanCount.
                            if (keyCode == 20) {
                                View lastView;
                                int targetPosition = position + spanCount;
                                // onLastRow compares the focused row with the row of the last
                                // item.
                                boolean onLastRow = position / spanCount >= (itemCount - 1) / spanCount;
                                // Example with spanCount 4 and itemCount 10: from position 5 the
                                // target is 9 and the rows are 1 and 2, so focus moves to 9. From
                                // 8 the target 12 is out of range, so the last-item branch focuses
                                // 9. From 9 nothing moves, but DOWN is still consumed, which keeps
                                // focus in the grid.
                                if (targetPosition < itemCount && !onLastRow) {
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Mouvement interne autorisé vers pos ~" + targetPosition);
                                    View targetView = gridLayoutManager.findViewByPosition(targetPosition);
                                    // If the cell below is not laid out or not focusable, handled
                                    // becomes false and the system's focus search takes the key.
                                    if (targetView != null && targetView.isFocusable()) {
                                        targetView.requestFocus();
                                        Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Focus manuel réussi sur pos: " + targetPosition);
                                    } else {
                                        Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Vue cible (" + targetPosition + ") non trouvée ou non focusable. Laisse système gérer.");
                                        handled = false;
                                    }
                                } else if (targetPosition < itemCount) {
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Dernière ligne ou cible hors limites. Blocage sortie.");
                                } else if (position < itemCount - 1 && (lastView = gridLayoutManager.findViewByPosition(itemCount - 1)) != null && lastView.isFocusable()) {
                                    lastView.requestFocus();
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Forcé focus sur le dernier item (" + (itemCount - 1) + ")");
                                } else {
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (DOWN): Dernière ligne ou cible hors limites. Blocage sortie.");
                                }
                            } else if (keyCode == 19) {
                                if (position >= spanCount) {
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (UP): Mouvement interne autorisé.");
                                    handled = false;
                                } else {
                                    Log.d("GlobalSearchActivity", "handleRecyclerViewKeyDown (UP): Première ligne détectée (pos: " + position + "). Sortie vers les filtres.");
                                    View view2 = globalSearchActivity.selectedModeButton;
                                    if (view2 != null) {
                                        view2.requestFocus();
                                    } else {
                                        View view3 = globalSearchActivity.defaultFilterButton;
                                        if (view3 != null) {
                                            view3.requestFocus();
                                        } else {
                                            globalSearchActivity.findViewById(R.id.filterAll).requestFocus();
                                        }
                                    }
                                }
                            } else {
                                handled = false;
                            }
                        }
                    }
                }
                return handled;
            case 1:
                filterMovies = GlobalSearchActivity.FILTER_MOVIES;
                if (event.getAction() == 0) {
                    Log.d("GlobalSearchActivity", "EditText onKeyDown keyCode=" + keyCode);
                }
                // keyCode 23 is DPAD_CENTER and 66 is ENTER. A down press of either opens the soft
                // keyboard and is consumed. Every other key, and the up half of these two, passes
                // through.
                if (event.getAction() == 0 && (keyCode == 23 || keyCode == 66)) {
                    Log.d("GlobalSearchActivity", "EditText DPAD_CENTER/ENTER détecté -> showKeyboard");
                    globalSearchActivity.showKeyboard();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            case 2:
                filterMovies = GlobalSearchActivity.FILTER_MOVIES;
                // Only a DOWN press is acted on. It is consumed only when the results list is
                // VISIBLE (0), has an adapter with at least one item, and has a layout manager.
                if (event.getAction() != 0 || keyCode != 20) {
                    return false;
                }
                RecyclerView recyclerView2 = globalSearchActivity.resultsRecyclerView;
                if (recyclerView2 == null || recyclerView2.getVisibility() != 0 || globalSearchActivity.resultsRecyclerView.getAdapter() == null || globalSearchActivity.resultsRecyclerView.getAdapter().getItemCount() <= 0) {
                    return false;
                }
                RecyclerView.LayoutManager layoutManager = globalSearchActivity.resultsRecyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return false;
                }
                // If item 0 is not laid out, for instance because the list is scrolled, focus is
                // requested on the RecyclerView itself. The event is consumed in both cases.
                View firstView = layoutManager.findViewByPosition(0);
                if (firstView != null) {
                    firstView.requestFocus();
                    return true;
                }
                globalSearchActivity.resultsRecyclerView.requestFocus();
                return true;
            // Same steps as mode 2, so every mode except 0 and 1 sends DOWN into the results.
            default:
                filterMovies = GlobalSearchActivity.FILTER_MOVIES;
                if (event.getAction() != 0 || keyCode != 20) {
                    return false;
                }
                RecyclerView recyclerView3 = globalSearchActivity.resultsRecyclerView;
                if (recyclerView3 == null || recyclerView3.getVisibility() != 0 || globalSearchActivity.resultsRecyclerView.getAdapter() == null || globalSearchActivity.resultsRecyclerView.getAdapter().getItemCount() <= 0) {
                    return false;
                }
                RecyclerView.LayoutManager layoutManager2 = globalSearchActivity.resultsRecyclerView.getLayoutManager();
                if (layoutManager2 == null) {
                    return false;
                }
                View s2 = layoutManager2.findViewByPosition(0);
                if (s2 != null) {
                    s2.requestFocus();
                    return true;
                }
                globalSearchActivity.resultsRecyclerView.requestFocus();
                return true;
        }
    }
}
