/*
 * Runnable that scrolls or focuses one of the TV player's lists at a stored position, with mode
 * choosing the list and the action. Modes 0 and 1 scroll the channel list and schedule a second
 * ScrollFocusTask: mode 5 after 25 ms or mode 4 after 100 ms. That task focuses the row after
 * layout, because findViewHolderForAdapterPosition returns null for a row not yet laid out.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class ScrollFocusTask implements Runnable {
    public final VideoPlayerActivity_TV activity;
    public final int position;
    public final int mode;

    public ScrollFocusTask(VideoPlayerActivity_TV activity, int position, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.position = position;
    }

    @Override
    public final void run() {
        int k = this.position;
        VideoPlayerActivity_TV a = this.activity;

        switch (this.mode) {

            case 0: { // Scroll the channel list, then focus the item shortly after
                if (a.channelRecyclerView != null) {
                    LinearLayoutManager lm2 = (LinearLayoutManager) a.channelRecyclerView.getLayoutManager();
                    if (lm2 != null) {
                        lm2.scrollToPosition(k);
                    }
                    // Mode 0 allows a null channel list, while mode 1 assumes channelRecyclerView
                    // is set.
                    new Handler(Looper.getMainLooper()).postDelayed(new ScrollFocusTask(a, k, 5), 25);
                }
                return;
            }
            case 1: {
                LinearLayoutManager lm = (LinearLayoutManager) a.channelRecyclerView.getLayoutManager();
                if (lm != null) {
                    // Offset 0 places the row at the top edge of the list.
                    lm.scrollToPositionWithOffset(k, 0);
                }
                a.channelRecyclerView.postDelayed(new ScrollFocusTask(a, k, 4), 100);
                return;
            }
            case 2: {
                int localHeight = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                // Mode 2 does nothing once the activity is finishing or destroyed; if the row is
                // not laid out, focus goes to the list itself.
                if (!a.isFinishing() && !a.isDestroyed()) {
                    if (a.programRecyclerView != null) {
                        LinearLayoutManager lm = (LinearLayoutManager) a.programRecyclerView.getLayoutManager();
                        if (lm != null) {
                            View itemView = lm.findViewByPosition(k);
                            if (itemView != null) {
                                itemView.requestFocus();
                            } else {
                                a.programRecyclerView.requestFocus();
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                a.categoryRecyclerView.scrollToPosition(k);
                return;
            }
            case 4: {
                RecyclerView.ViewHolder vh2 = a.channelRecyclerView.findViewHolderForAdapterPosition(k);
                // Mode 4 gives up when the holder is still missing, whereas mode 5 falls back to
                // focusing the whole list.
                if (vh2 != null && vh2.itemView != null) {
                    vh2.itemView.requestFocus();
                }
                return;
            }
            case 5: {
                if (a.channelRecyclerView != null) {
                    RecyclerView.ViewHolder vh3 = a.channelRecyclerView.findViewHolderForAdapterPosition(k);
                    if (vh3 != null && vh3.itemView != null) {
                        vh3.itemView.requestFocus();
                    } else {
                        Log.w("VideoPlayerActivity_TV", "focusDaySelectorToday: ViewHolder non trouvé pour aujourd'hui, focus sur RecyclerView.");
                        a.channelRecyclerView.requestFocus();
                    }
                }
                return;
            }
            case 6: {
                RecyclerView.LayoutManager lm3 = a.categoryRecyclerView2.getLayoutManager();
                // scrollToPositionWithOffset exists only on LinearLayoutManager, so other layout
                // managers get a plain scrollToPosition.
                if (lm3 instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) lm3).scrollToPositionWithOffset(k, 0);
                } else {
                    a.categoryRecyclerView2.scrollToPosition(k);
                }
                return;
            }
            case 7: { // Center the selected item vertically in the EPG list
                LinearLayoutManager lm4 = (LinearLayoutManager) a.epgRecyclerView.getLayoutManager();
                if (lm4 != null) {
                    // Example: at density 2.0 the assumed row height is 120 px, replaced by the
                    // real height once the row is laid out. With a list 1000 px tall and 120 px
                    // rows, the offset is 500 - 60 = 440, which centres the row in the list.
                    int itemHeight = (int) (60 * a.getResources().getDisplayMetrics().density);
                    View targetView = lm4.findViewByPosition(k);
                    if (targetView != null) {
                        itemHeight = targetView.getHeight();
                    }
                    int yOffset = (a.epgRecyclerView.getHeight() / 2) - (itemHeight / 2);
                    lm4.scrollToPositionWithOffset(k, yOffset);
                }
                return;
            }
            default: {
                // Other modes scroll categoryRecyclerView2 with no offset.
                a.categoryRecyclerView2.scrollToPosition(k);
                return;
            }
        }
    }
}
