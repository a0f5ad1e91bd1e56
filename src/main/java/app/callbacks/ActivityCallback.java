package app.callbacks;

import android.view.View;
import app.epg.EpgLoader;
import app.epg.SearchErrorNotifier;
import app.util.SearchOptimizer;
import com.albevo.wave_iptv.GlobalSearchActivity;
import java.util.ArrayList;

/**
 * Callbacks handed to library and app listeners on behalf of an activity. Kind 12: the global
 * search screen's SearchOptimizer listener, which shows each page of results as it arrives.
 */
public final class ActivityCallback implements SearchOptimizer.Listener {
    public final int kind;
    public final Object activity;

    public ActivityCallback(Object activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /** Page 0 replaces the rows, a later page is appended; a full page means more may follow. */
    @Override
    public final void onResults(ArrayList results, boolean fullPage, boolean firstPage) {
        GlobalSearchActivity searchActivity = (GlobalSearchActivity) activity;
        EpgLoader adapter = searchActivity.resultsAdapter;
        if (firstPage) {
            adapter.setItems(results);
        } else {
            adapter.items.addAll(results);
        }
        adapter.hasMore = fullPage;
        searchActivity.searchInProgress = false;
        searchActivity.resultsPending = false;
        searchActivity.setLoading(false);
        boolean empty = adapter.items.isEmpty();
        searchActivity.resultsRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        searchActivity.emptyStateContainer.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty) searchActivity.emptyMessageView.setText(com.haxapps.waveiptv.R.string.no_results_found);
        // Rebinds every row, which also queues the missing metadata of the visible ones.
        adapter.setLoadingMore(false);
    }

    /** A search run by SearchTask: the int is the page it asked for (20 rows a page). */
    @Override
    public final void onResults(ArrayList results, int page) {
        onResults(results, results.size() >= 20, page == 0);
    }

    @Override
    public final void onError(Exception error) {
        new SearchErrorNotifier((GlobalSearchActivity) activity, error, 0).run();
    }
}
