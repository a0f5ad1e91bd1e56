/*
 * Applies a loaded channel group to the TV player activity: it records which group is active,
 * rebuilds the activity's set of channel ids, refreshes the channel list adapter and moves focus
 * to a starting row. The caller captures every input up front in the constructor, and run() must
 * execute on the thread that owns the activity's views because it changes their visibility and
 * posts to them.
 */
package app.epg;

import android.view.View;


import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;

public final class ChannelGroupLoader implements Runnable {

    public final VideoPlayerActivity_TV activity;
    public final String groupName;
    public final boolean customGroup;
    public final long groupContextId;
    /**
     * Raw list that run() iterates as ChaineTVEntity, so every element must be a ChaineTVEntity or
     * null; a null is skipped when collecting ids but still reaches the adapter.
     */
    public final ArrayList channels;
    /**
     * Row to select and focus, with -1 meaning no explicit choice.
     */
    public final int selectedPosition;
    public final long groupId;
    public final long startTimeMs;

    public ChannelGroupLoader(VideoPlayerActivity_TV videoPlayerActivity_TV, String groupName, boolean customGroup, long groupContextId, ArrayList channels, int selectedPosition, long groupId, long startTimeMs) {
        this.activity = videoPlayerActivity_TV;
        this.groupName = groupName;
        this.customGroup = customGroup;
        this.groupContextId = groupContextId;
        this.channels = channels;
        this.selectedPosition = selectedPosition;
        this.groupId = groupId;
        this.startTimeMs = startTimeMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        View view = videoPlayerActivity_TV.bufferProgressBar2;
        if (view != null) {
            view.setVisibility(8);
        }
        videoPlayerActivity_TV.defaultGroupName = this.groupName;
        videoPlayerActivity_TV.isCustomGroup = this.customGroup;
        long contextId = this.groupContextId;
        videoPlayerActivity_TV.currentGroupContextId = contextId;
        // The id set is cleared and refilled rather than merged, so it ends up holding exactly the
        // ids of the non-null channels in this group.
        videoPlayerActivity_TV.favoriteChannelIds.clear();
        ArrayList<ChaineTVEntity> arrayList = this.channels;
        for (ChaineTVEntity chaineTVEntity : arrayList) {
            if (chaineTVEntity != null) {
                videoPlayerActivity_TV.favoriteChannelIds.add(chaineTVEntity.id);
            }
        }
        ChannelNavigatorAdapter channelAdapter = videoPlayerActivity_TV.categoryAdapter2;
        if (channelAdapter != null) {
            // The adapter receives a fresh ArrayList copy, so it never shares a list object with
            // this loader.
            channelAdapter.submitList(new ArrayList<Object>(arrayList));
            videoPlayerActivity_TV.categoryAdapter2.stableId = contextId;
        }
        // Scroll target: the explicit position if one was given, otherwise row 0 when the list has
        // entries. For example, -1 with three channels gives 0, -1 with no channels gives -1 and
        // no scroll is posted, and 4 gives 4.
        int i = -1;
        int position = this.selectedPosition;
        if (channelAdapter != null) {
            if (position != -1) {
                videoPlayerActivity_TV.categoryAdapter2.setSelectedPosition(position);
            } else {
                videoPlayerActivity_TV.categoryAdapter2.setSelectedPosition(-1);
            }
        }
        View recyclerView = videoPlayerActivity_TV.categoryRecyclerView2;
        if (recyclerView != null) {
            if (position != -1) {
                i = position;
            } else if (!arrayList.isEmpty()) {
                i = 0;
            }
            if (i != -1) {
                // Posted to the view rather than run directly, so the scroll and focus happen only
                // after the adapter update has been queued.
                recyclerView.post(new ScrollFocusTask(videoPlayerActivity_TV, i, 6));
            }
        }
        VideoPlayerActivity_TV.logNavigatorPerf(
                this.startTimeMs,
                "loadChannelsForGroup(" + this.groupId + ")");
    }
}
