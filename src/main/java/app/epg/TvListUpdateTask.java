/*
 * Applies a channel list to VideoPlayerActivity_TV in one of three ways, picked by taskType. Type
 * 0 hides the loading view, submits the channels to categoryAdapter3, scrolls categoryListView to
 * the first live channel row and focuses it 150 ms later. Type 1 resubmits the channels only while
 * fadeViewVisible is set. Any other type hides the list and returns to the player controls when
 * the list is empty, and otherwise calls showChannelList.
 */
package app.epg;

import android.view.View;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ProgramProgress;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.List;

public final class TvListUpdateTask implements Runnable {
    public final int taskType;
    public final VideoPlayerActivity_TV activity;
    /**
     * The rows handed to submitChannels; the third type only tests the list for emptiness.
     */
    public final ArrayList channels;

    public TvListUpdateTask(VideoPlayerActivity_TV videoPlayerActivity_TV, ArrayList arrayList, int i) {
        this.taskType = i;
        this.activity = videoPlayerActivity_TV;
        this.channels = arrayList;
    }

    @Override
    public final void run() {
        ArrayList arrayList = this.channels;
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        switch (this.taskType) {
            case 0:
                int i = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                System.currentTimeMillis();
                videoPlayerActivity_TV.hideLoadingView();
                // Each null check returns quietly, so without an adapter, a list view or a
                // LinearLayoutManager nothing is scrolled or focused.
                ChannelHistoryAdapter adapter = videoPlayerActivity_TV.categoryAdapter3;
                if (adapter != null) {
                    adapter.submitChannels(arrayList);
                    RecyclerView recyclerView = videoPlayerActivity_TV.categoryListView;
                    if (recyclerView != null) {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager instanceof LinearLayoutManager) {
                            ChannelHistoryAdapter channelHistoryAdapter = videoPlayerActivity_TV.categoryAdapter3;
                            List list = channelHistoryAdapter.getCurrentList();
                            int i2 = -1;
                            // Première chaîne dont le programme est en cours
                            if (list != null && !list.isEmpty()) {
                                VideoPlayerActivity_TV videoPlayerActivity_TV2 = channelHistoryAdapter.playerActivity;
                                int i3 = 0;
                                while (i3 < list.size()) {
                                    RowItem item = (RowItem) list.get(i3);
                                    // Only ChannelRow items with a channel are tested. The first
                                    // whose ProgramProgress, built from its startMs and endMs,
                                    // reports live wins; if rows 0 and 1 are not live and row 2
                                    // is, position 2 is used.
                                    if (item instanceof ChannelRow && ((ChannelRow) item).channel != null) {
                                        ProgramProgress progress = ProgramProgress.of(videoPlayerActivity_TV2, ((ChannelRow) item).channel.startMs, ((ChannelRow) item).channel.endMs);
                                        if (progress != null && progress.live) {
                                            i2 = i3;
                                            break;
                                        }
                                    }
                                    i3++;
                                }
                            }
                            if (i2 == -1) {
                                // Without a live row the position is min(1, itemCount - 1): 5
                                // items give 1, and a single item gives 0.
                                i2 = Math.min(1, videoPlayerActivity_TV.categoryAdapter3.getItemCount() - 1);
                            }
                            ((LinearLayoutManager) layoutManager).scrollToPosition(i2);
                            // The scroll only takes effect on the next layout pass, so
                            // FocusItemRunnable runs 150 ms later with code 1 and gets the same
                            // layout manager, position and list.
                            recyclerView.postDelayed(new FocusItemRunnable((LinearLayoutManager) layoutManager, i2, recyclerView, 1), 150L);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                ChannelHistoryAdapter channelHistoryAdapter2 = videoPlayerActivity_TV.categoryAdapter3;
                // Updates that arrive while fadeViewVisible is false are dropped, not queued.
                if (channelHistoryAdapter2 != null && videoPlayerActivity_TV.fadeViewVisible) {
                    channelHistoryAdapter2.submitChannels(arrayList);
                    return;
                }
                return;
            default:
                int i4 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                videoPlayerActivity_TV.getClass();
                // An empty list hides categoryListView (8 is View.GONE) and shows durationTextView
                // (0 is View.VISIBLE).
                if (arrayList.isEmpty()) {
                    View view = videoPlayerActivity_TV.categoryListView;
                    if (view != null) {
                        view.setVisibility(8);
                    }
                    View view2 = videoPlayerActivity_TV.durationTextView;
                    if (view2 != null) {
                        view2.setVisibility(0);
                    }
                    // If the overlay was showing, it is faded out, and the PlayerView controller
                    // is enabled and shown.
                    if (videoPlayerActivity_TV.fadeViewVisible) {
                        videoPlayerActivity_TV.fadeOutControls();
                        PlayerView playerView = videoPlayerActivity_TV.playerView;
                        if (playerView != null) {
                            playerView.setUseController(true);
                            videoPlayerActivity_TV.playerView.showController();
                            return;
                        }
                        return;
                    }
                    return;
                }
                videoPlayerActivity_TV.showChannelList();
                return;
        }
    }
}
