/*
 * Passes LiveData changes from the global search screen into its views, picked by the observer's
 * action code. Action 0 shows or hides the keyword suggestion list with slide animations and
 * adjusts the grid columns. Actions 1 and any unlisted value replace the result items. Actions 2
 * to 4 change one result's favourite flag for a film, a series or a channel. A null value is
 * ignored everywhere except in action 0, where it counts as an empty keyword list.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.GlobalSearchActivity;

import app.adapters.SearchKeywordAdapter;

import java.util.ArrayList;
import java.util.List;

public final class GlobalSearchObserver implements androidx.lifecycle.Observer {
    public final int action;
    public final GlobalSearchActivity activity;

    public GlobalSearchObserver(GlobalSearchActivity globalSearchActivity, int i) {
        this.action = i;
        this.activity = globalSearchActivity;
    }

    @Override
    public final void onChanged(Object obj) {
        GlobalSearchActivity globalSearchActivity = this.activity;
        switch (this.action) {
            case 0:
                List list = (List) obj;
                if (list != null && !list.isEmpty()) {
                    SearchKeywordAdapter searchKeywordAdapter = globalSearchActivity.keywordsAdapter;
                    // The adapter gets its own copy, so later changes to the LiveData list do not
                    // change what the adapter shows.
                    ArrayList arrayList = new ArrayList(list);
                    searchKeywordAdapter.keywords = arrayList;
                    searchKeywordAdapter.notifyDataSetChanged();
                    // The slide-in and the column update run only when the list was hidden; new
                    // keywords for a list already on screen just refresh its contents.
                    if (globalSearchActivity.keywordsRecyclerView.getVisibility() != 0) {
                        globalSearchActivity.keywordsRecyclerView.setVisibility(0);
                        globalSearchActivity.keywordsRecyclerView.startAnimation(globalSearchActivity.slideInAnimation);
                        globalSearchActivity.updateGridColumns();
                        return;
                    }
                    return;
                }
                if (globalSearchActivity.keywordsRecyclerView.getVisibility() == 0) {
                    // When the list is on screen it slides out, and FocusAnimationListener with
                    // code 2 is attached to the slide-out animation. It is attached after
                    // startAnimation is called.
                    globalSearchActivity.keywordsRecyclerView.startAnimation(globalSearchActivity.slideOutAnimation);
                    globalSearchActivity.slideOutAnimation.setAnimationListener(new FocusAnimationListener(globalSearchActivity, 2));
                    return;
                } else {
                    // A list already off screen has nothing to animate, so it is set to GONE and
                    // the columns are recomputed at once.
                    globalSearchActivity.keywordsRecyclerView.setVisibility(8);
                    globalSearchActivity.updateGridColumns();
                    return;
                }
            case 1:
                List<Object> list2 = (List) obj;
                if (list2 != null) {
                    // The whole result list is replaced and fully redrawn; no per-item change is
                    // reported.
                    globalSearchActivity.resultsAdapter.setItems(list2);
                    globalSearchActivity.resultsAdapter.notifyDataSetChanged();
                    return;
                }
                int i = GlobalSearchActivity.DEFAULT_INDEX;
                globalSearchActivity.getClass();
                return;
            case 2:
                IndexFlag indexFlag = (IndexFlag) obj;
                // IndexFlag carries the result position and the new favourite state. The update is
                // skipped if the results adapter has not been created yet.
                if (indexFlag != null) {
                    EpgLoader globalSearchAdapter = globalSearchActivity.resultsAdapter;
                    if (globalSearchAdapter != null) {
                        globalSearchAdapter.updateFilmFavorite(indexFlag.index, indexFlag.enabled);
                        return;
                    }
                    return;
                }
                int i2 = GlobalSearchActivity.DEFAULT_INDEX;
                globalSearchActivity.getClass();
                return;
            case 3:
                IndexFlag indexFlag2 = (IndexFlag) obj;
                // Same as action 2, but for a series entry.
                if (indexFlag2 != null) {
                    EpgLoader globalSearchAdapter2 = globalSearchActivity.resultsAdapter;
                    if (globalSearchAdapter2 != null) {
                        globalSearchAdapter2.updateSerieFavorite(indexFlag2.index, indexFlag2.enabled);
                        return;
                    }
                    return;
                }
                int i3 = GlobalSearchActivity.DEFAULT_INDEX;
                globalSearchActivity.getClass();
                return;
            case 4:
                IndexFlag indexFlag3 = (IndexFlag) obj;
                // Same as action 2, but for a TV channel entry.
                if (indexFlag3 != null) {
                    EpgLoader globalSearchAdapter3 = globalSearchActivity.resultsAdapter;
                    if (globalSearchAdapter3 != null) {
                        globalSearchAdapter3.updateChannelFavorite(indexFlag3.index, indexFlag3.enabled);
                        return;
                    }
                    return;
                }
                int i4 = GlobalSearchActivity.DEFAULT_INDEX;
                globalSearchActivity.getClass();
                return;
            default:
                List<Object> list3 = (List) obj;
                if (list3 != null) {
                    globalSearchActivity.resultsAdapter.setItems(list3);
                    globalSearchActivity.resultsAdapter.notifyDataSetChanged();
                    return;
                }
                int i5 = GlobalSearchActivity.DEFAULT_INDEX;
                globalSearchActivity.getClass();
                return;
        }
    }
}
