/*
 * Click handler for the search screen's filter buttons, with one mode per filter: 0 all, 1 movies,
 * 2 series, 3 channels, and any other mode programs. A click on the filter that is already active
 * returns at once. Otherwise it stores the new filter name in defaultFilter and hands the matching
 * button to selectionConsumer. It then reruns the current query under the new filter when the
 * query is long enough.
 */
package app.epg;

import android.view.View;
import android.widget.Button;

import com.albevo.wave_iptv.GlobalSearchActivity;

public final class SearchFilterClickListener implements View.OnClickListener {
    public final int mode;

    public final GlobalSearchActivity activity;
    public final ViewUpdateConsumer selectionConsumer;

    public SearchFilterClickListener(GlobalSearchActivity activity, ViewUpdateConsumer selectionConsumer, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.selectionConsumer = selectionConsumer;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0: {
                // A click on the active filter exits before any state changes, so it neither calls
                // the consumer nor searches again.
                if (activity.defaultFilter.equals("all")) {
                    return;
                }
                activity.defaultFilter = "all";

                Button button = activity.filterAllButton;

                // The consumer receives the button before the query check, whether or not a search
                // follows.
                selectionConsumer.accept(button);

                // Only trimmed queries of three or more characters rerun. Example: "  ab " trims
                // to "ab" and is skipped, while "abc" searches; shorter text still leaves the new
                // filter stored.
                String query = activity.searchView.getQuery().toString().trim();
                if (!query.isEmpty() && query.length() >= 3) {
                    // pendingQuery is emptied and searchInProgress cleared right before
                    // performSearch, so it runs with no pending query and no search flagged.
                    activity.pendingQuery = "";
                    activity.searchInProgress = false;
                    activity.performSearch(query);
                }
                break;
            }
            case 1: {
                if (activity.defaultFilter.equals("movies")) {
                    return;
                }
                activity.defaultFilter = "movies";

                Button button = activity.filterMoviesButton;

                selectionConsumer.accept(button);

                String query = activity.searchView.getQuery().toString().trim();
                if (!query.isEmpty() && query.length() >= 3) {
                    activity.pendingQuery = "";
                    activity.searchInProgress = false;
                    activity.performSearch(query);
                }
                break;
            }
            case 2: {
                if (activity.defaultFilter.equals("series")) {
                    return;
                }
                activity.defaultFilter = "series";

                Button button = activity.filterSeriesButton;

                selectionConsumer.accept(button);

                String query = activity.searchView.getQuery().toString().trim();
                if (!query.isEmpty() && query.length() >= 3) {
                    activity.pendingQuery = "";
                    activity.searchInProgress = false;
                    activity.performSearch(query);
                }
                break;
            }
            case 3: {
                if (activity.defaultFilter.equals("channels")) {
                    return;
                }
                // The channels filter is paired with filterEpgButton.
                activity.defaultFilter = "channels";

                Button button = activity.filterEpgButton;

                selectionConsumer.accept(button);

                String query = activity.searchView.getQuery().toString().trim();
                if (!query.isEmpty() && query.length() >= 3) {
                    activity.pendingQuery = "";
                    activity.searchInProgress = false;
                    activity.performSearch(query);
                }
                break;
            }
            // Every mode above 3 lands here and selects programs.
            default: {
                if (activity.defaultFilter.equals("programs")) {
                    return;
                }
                activity.defaultFilter = "programs";

                Button button = activity.filterProgramsButton;

                selectionConsumer.accept(button);

                String query = activity.searchView.getQuery().toString().trim();
                if (!query.isEmpty() && query.length() >= 3) {
                    activity.pendingQuery = "";
                    activity.searchInProgress = false;
                    activity.performSearch(query);
                }
                break;
            }
        }
    }
}
