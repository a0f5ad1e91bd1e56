/*
 * Polls the focused view of FilmsActivity by reposting itself on a handler. Kind 0 records the
 * focused view in contentView every 20 ms. The other kind checks every 200 ms while hasSavedScroll
 * is set, and calls hideDetailPanel once focus rests on the grid, on a toolbar button or on
 * anything inside searchView.
 */
package app.epg;

import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;

/**
 * Kind 0 keeps track of the focused view; the other kind waits until focus reaches the grid, the
 * toolbar buttons or the search view and then hides the detail panel.
 */
public final class FocusWatcher implements Runnable {
    public final int kind;
    public final FilmsActivity activity;

    public FocusWatcher(FilmsActivity filmsActivity, int i) {
        this.kind = i;
        this.activity = filmsActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FilmsActivity filmsActivity = this.activity;
                View view = filmsActivity.getCurrentFocus();
                View viewInsideGrid = filmsActivity.contentView;
                if (view != viewInsideGrid) {
                    if (viewInsideGrid != null) {
                        viewInsideGrid.getClass();
                        filmsActivity.contentView.getId();
                    }
                    if (view != null) {
                        view.getId();
                    }
                    filmsActivity.contentView = view;
                }
                // Reposts itself with no stop condition of its own, so it keeps running until its
                // callbacks are removed from mainHandler.
                filmsActivity.mainHandler.postDelayed(this, 20L);
                return;
            default:
                FilmsActivity filmsActivity2 = this.activity;
                // Once hasSavedScroll is false, the loop ends silently without hiding anything.
                if (filmsActivity2.hasSavedScroll) {
                    View currentFocus = filmsActivity2.getCurrentFocus();
                    if (currentFocus == null) {
                        // A null focus is retried in 200 ms rather than counted as a target.
                        filmsActivity2.focusHandler.postDelayed(this, 200L);
                        return;
                    }
                    // The grid itself, or any view that isInsideGrid accepts, counts as a target
                    // at once and skips the button and ancestor checks.
                    if (currentFocus != filmsActivity2.recyclerView && !filmsActivity2.isInsideGrid(currentFocus)) {
                        int[] buttonIds = {R.id.btnSort, R.id.btnFilter, R.id.btnClearAll, R.id.search_button};
                        boolean isKnownTarget = false;
                        int id = currentFocus.getId();
                        int i = 0;
                        while (true) {
                            // All four ids were checked without a match.
                            if (i >= 4) {
                                // Not a toolbar button: look for the search view among the ancestors.
                                View parent = currentFocus.getParent() instanceof View ? (View) currentFocus.getParent() : null;
                                while (true) {
                                    if (parent == null) {
                                        break;
                                    }
                                    if (parent != filmsActivity2.searchView) {
                                        // Walks up until a parent is no longer a View, so the root
                                        // ends the search. Only an ancestor identical to
                                        // searchView counts; focus on searchView itself does not.
                                        parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
                                    } else {
                                        isKnownTarget = true;
                                        break;
                                    }
                                }
                                break;
                            } else if (id == buttonIds[i]) {
                                isKnownTarget = true;
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (!isKnownTarget) {
                            // Focus is elsewhere, so polling continues and the panel stays until
                            // focus reaches a target.
                            filmsActivity2.focusHandler.postDelayed(this, 200L);
                            return;
                        }
                    }
                    filmsActivity2.hideDetailPanel();
                    return;
                }
                return;
        }
    }
}
