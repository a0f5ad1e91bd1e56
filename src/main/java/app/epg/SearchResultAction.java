/*
 * Groups small UI steps of the global search screen into one Runnable selected by mode. Modes 2
 * and 3 end a search with an error toast and reset its loading state. Mode 1 focuses the first
 * visible result, mode 0 opens the keyboard and mode 27 searches for the stored query. Any other
 * mode schedules the focus step, but only when results exist.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

public final class SearchResultAction implements Runnable {
    public final int mode;
    public final GlobalSearchActivity activity;

    /** The query that mode 27 searches for. */
    public final String query;

    public SearchResultAction(final GlobalSearchActivity a, final int oi) {
        this.mode = oi;
        this.activity = a;
        this.query = null;
    }

    /** Debounced search of the typed query; the holder's target is the search screen. */
    public SearchResultAction(final app.util.TaggedHolder holder, final String query, final int oi) {
        this.mode = oi;
        this.activity = (GlobalSearchActivity) holder.target;
        this.query = query;
    }

    @Override
    public final void run() {
        GlobalSearchActivity activity = this.activity;
        switch (this.mode) {
            default: {
                RecyclerView resultsRecyclerView = activity.resultsRecyclerView;
                // Focus moves only when the list has an adapter with at least one item; posting
                // defers it to a later pass of the UI loop.
                if (resultsRecyclerView != null && resultsRecyclerView.getAdapter() != null && activity.resultsRecyclerView.getAdapter().getItemCount() > 0) {
                    activity.resultsRecyclerView.post(new SearchResultAction(activity, 1));
                }
                return;
            }
            case 3: {
                activity.showToast(activity.getString(R.string.text_erreur_lors_du_chargement_des_resultats));
                activity.searchInProgress = false;
                activity.resultsAdapter.setLoadingMore(false);
                activity.resultsPending = true;
                // Unlike mode 2, a load failure also stops paging by clearing hasMore.
                activity.resultsAdapter.hasMore = false;
                return;
            }
            case 2: {
                activity.showToast(activity.getString(R.string.text_erreur_playlist_non_selectionnee));
                activity.searchInProgress = false;
                activity.resultsAdapter.setLoadingMore(false);
                activity.resultsPending = true;
                return;
            }
            case 1: {
                // getChildAt(0) returns the first attached child view, which is the top visible
                // row and not necessarily item 0.
                View view = activity.resultsRecyclerView.getChildAt(0);
                if (view != null) {
                    view.requestFocus();
                }
                return;
            }
            case 0: {
                activity.showKeyboard();
                return;
            }
            case 27: {
                activity.performSearch(query);
                return;
            }
        }
    }
}
