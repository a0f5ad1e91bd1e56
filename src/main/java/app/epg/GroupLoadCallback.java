/*
 * RxJava Consumer that receives the result of a group load for a FilmsActivity: kind 0 handles the
 * list of PagingState groups, and any other kind handles the Throwable from a failed load. Both
 * clear groupsLoaded first. They then change the screen only while the activity is still loading
 * and requestId, playlistId and requestKey still match the current request, so results of
 * superseded requests are dropped. On success it refills the shared groups list, creates or
 * refreshes the section adapter, and selects the first group and its first item.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.rxjava3.functions.Consumer;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GroupLoadCallback implements Consumer {
    public final int kind;
    public final FilmsActivity activity;
    public final long requestId;
    public final long playlistId;
    public final String requestKey;

    public GroupLoadCallback(FilmsActivity activity, long requestId, long playlistId, String requestKey, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.requestId = requestId;
        this.playlistId = playlistId;
        this.requestKey = requestKey;
    }

    @Override
    public final void accept(Object obj) {
        FilmsActivity filmsActivity = this.activity;
        switch (this.kind) {
            case 0:
                List list = (List) obj;
                filmsActivity.groupsLoaded = false;
                if (filmsActivity.isLoading
                        && filmsActivity.isRequestCurrent(this.requestId, this.playlistId, this.requestKey)) {
                    // The activity's groups list is refilled in place, so an existing adapter
                    // holding that same list only needs notifyDataSetChanged.
                    ArrayList groupedItems = filmsActivity.groups;
                    groupedItems.clear();
                    groupedItems.addAll(list);
                    RecyclerView.Adapter adapter = filmsActivity.groupController;
                    // The first successful load creates the GroupedSectionAdapter, applies the
                    // watched-badge flag and attaches it to the recycler view; later loads reuse
                    // it.
                    if (adapter == null) {
                        GroupedSectionAdapter sectionAdapter = new GroupedSectionAdapter(filmsActivity, groupedItems, filmsActivity.filmsCallback);
                        filmsActivity.groupController = sectionAdapter;
                        sectionAdapter.setHighlightEnabled(filmsActivity.watchedBadgeEnabled);
                        filmsActivity.recyclerView.setAdapter(filmsActivity.groupController);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // An empty result puts the empty-view text in both the message and the
                    // category position label and clears the detail pane.
                    if (list.isEmpty()) {
                        filmsActivity.emptyMessage.setVisibility(0);
                        filmsActivity.emptyMessage.setText(filmsActivity.getString(R.string.grouped_view_empty));
                        filmsActivity.categoryPositionText.setText(filmsActivity.getString(R.string.grouped_view_empty));
                        filmsActivity.clearDetails();
                    } else {
                        filmsActivity.emptyMessage.setVisibility(8);
                        PagingState firstGroup = (PagingState) list.get(0);
                        filmsActivity.currentGroup = firstGroup;
                        filmsActivity.updateGroupTitle(firstGroup, 0);
                        // The first group's first item becomes both the shown details and the
                        // current item; a group with no items clears the details instead.
                        if (!Collections.unmodifiableList(firstGroup.items).isEmpty()) {
                            Object firstItem = Collections.unmodifiableList(firstGroup.items).get(0);
                            filmsActivity.bindDetails(firstItem);
                            filmsActivity.setCurrentItem(firstItem);
                        } else {
                            filmsActivity.clearDetails();
                        }
                    }
                    filmsActivity.updateViewModeToggleVisibility();
                }
                break;
            default:
                // The error itself is not read; only the generic error message is shown.
                Throwable th = (Throwable) obj;
                filmsActivity.groupsLoaded = false;
                if (filmsActivity.isLoading && filmsActivity.isRequestCurrent(this.requestId, this.playlistId, this.requestKey)) {
                    filmsActivity.emptyMessage.setVisibility(0);
                    filmsActivity.emptyMessage.setText(filmsActivity.getString(R.string.grouped_view_error));
                    filmsActivity.updateViewModeToggleVisibility();
                }
                break;
        }
    }
}
