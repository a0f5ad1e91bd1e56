/*
 * Runnable meant to be posted to a RecyclerView; when it runs on the UI thread it moves focus to
 * the first item, scrolls to the top, or re-lays out the list. The int chosen at construction
 * picks the action in run(). Most cases look up adapter position 0; some fall back to focusing the
 * list, scrolling, or posting a follow-up task when that row has no view yet. Both fields are
 * final, so one instance can be posted repeatedly.
 */
package app.util;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.customgroups.FocusFirstChildRunnable;
import app.epg.TaskRunnable2;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

// Focus, scroll and layout tasks for a RecyclerView, selected by type.
public final class FocusRunnable implements Runnable {
    /**
     * Action selector read by run(): 0 to 13 pick a case, and any other value takes the default
     * branch.
     */
    public final int PACKET_SIZE;
    public final RecyclerView MSG_TYPE_DATA;

    public FocusRunnable(RecyclerView recyclerView, int type) {
        this.PACKET_SIZE = type;
        this.MSG_TYPE_DATA = recyclerView;
    }

    /**
     * Always selects case 10; the activity argument only picks this overload and is not stored.
     */
    public FocusRunnable(VideoPlayerActivity activity, RecyclerView recyclerView) {
        this.PACKET_SIZE = 10;
        this.MSG_TYPE_DATA = recyclerView;
    }

    @Override
    public final void run() {
        RecyclerView mRecyclerView = this.MSG_TYPE_DATA;
        switch (this.PACKET_SIZE) {
            // Focuses the view at adapter position 0 only when a LinearLayoutManager or a subclass
            // has it attached; if that row is scrolled off or not yet laid out, nothing happens.
            case 0:
                RecyclerView.LayoutManager mLayoutManager = mRecyclerView.getLayoutManager();
                if (mLayoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager mLayoutManager1 = (LinearLayoutManager) mLayoutManager;
                    View childAt = mLayoutManager1.findViewByPosition(0);
                    if (childAt != null) {
                        childAt.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            // Uses the view holder bound to adapter position 0; when none exists it only scrolls
            // to the top and leaves focus unchanged. Any exception is caught so it does not
            // propagate out of the posted task.
            case 1:
                try {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(0);
                    if (viewHolder != null) {
                        View itemView = viewHolder.itemView;
                        itemView.requestFocus();
                    } else {
                        mRecyclerView.scrollToPosition(0);
                    }
                    return;
                } catch (Exception e) {
                    return;
                }
            // Puts position 0 at zero offset against the top edge, which plain scrollToPosition
            // does not guarantee; layout managers that are not a LinearLayoutManager are left
            // alone.
            case 2:
                RecyclerView.LayoutManager mRecyclerView1 = mRecyclerView.getLayoutManager();
                LinearLayoutManager linearLayoutManager1 = null;
                if (mRecyclerView1 instanceof LinearLayoutManager) {
                    linearLayoutManager1 = (LinearLayoutManager) mRecyclerView1;
                }
                if (linearLayoutManager1 != null) {
                    linearLayoutManager1.scrollToPositionWithOffset(0, 0);
                    return;
                }
                return;
            // Cases 3 and 4 repeat case 2's top-aligned scroll.
            case 3:
                RecyclerView.LayoutManager mLayoutManager1 = mRecyclerView.getLayoutManager();
                LinearLayoutManager linearLayoutManager2 = null;
                if (mLayoutManager1 instanceof LinearLayoutManager) {
                    linearLayoutManager2 = (LinearLayoutManager) mLayoutManager1;
                }
                if (linearLayoutManager2 != null) {
                    linearLayoutManager2.scrollToPositionWithOffset(0, 0);
                    return;
                }
                return;
            case 4:
                RecyclerView.LayoutManager mLayoutManager2 = mRecyclerView.getLayoutManager();
                LinearLayoutManager linearLayoutManager3 = null;
                if (mLayoutManager2 instanceof LinearLayoutManager) {
                    linearLayoutManager3 = (LinearLayoutManager) mLayoutManager2;
                }
                if (linearLayoutManager3 != null) {
                    linearLayoutManager3.scrollToPositionWithOffset(0, 0);
                    return;
                }
                return;
            // Same target as case 1 but without the scroll fallback: nothing happens when position
            // 0 has no view holder.
            case 5:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                Object viewHolder2 = mRecyclerView.findViewHolderForAdapterPosition(0);
                if (viewHolder2 != null) {
                    View view = ((RecyclerView.ViewHolder) viewHolder2).itemView;
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            // Focuses the list itself; where focus then lands inside it follows the list's
            // descendant focusability.
            case 6:
                mRecyclerView.requestFocus();
                return;
            // Schedules a new layout pass without touching focus or scroll position.
            case 7:
                mRecyclerView.requestLayout();
                return;
            // Child index 0 is the first attached row, which after scrolling is the topmost
            // visible item and not necessarily adapter position 0.
            case 8:
                int saved_profile_position = ProfileSelectionActivity.DEFAULT_VALUE;
                if (mRecyclerView.getChildCount() > 0) {
                    View childAt2 = mRecyclerView.getChildAt(0);
                    childAt2.requestFocus();
                    return;
                }
                return;
            // Same child as case 8, but checked for null instead of checking the child count
            // first.
            case 9:
                View childAt3 = mRecyclerView.getChildAt(0);
                if (childAt3 != null) {
                    childAt3.requestFocus();
                    return;
                }
                return;
            // Without a layout manager the list itself is focused. When position 0 has no view, a
            // TaskRunnable2 holding the same layout manager and list is posted to run on a later
            // pass.
            case 10:
                String[] strings = VideoPlayerActivity.STRING_VALUES;
                RecyclerView.LayoutManager mEpgMainLayoutManager2 = mRecyclerView.getLayoutManager();
                if (mEpgMainLayoutManager2 == null) {
                    mRecyclerView.requestFocus();
                    return;
                }
                View s = mEpgMainLayoutManager2.findViewByPosition(0);
                if (s != null) {
                    s.requestFocus();
                    return;
                } else {
                    mRecyclerView.post(new TaskRunnable2(mEpgMainLayoutManager2, mRecyclerView, 24));
                    return;
                }
            // Cases 11 to 13 focus position 0 when it has a view and the list itself otherwise;
            // with no layout manager they do nothing, unlike case 10.
            case 11:
                final int CACHE_ALL_CHANNELS_SIZE_THRESHOLD2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                RecyclerView.LayoutManager mLayoutTabs2 = mRecyclerView.getLayoutManager();
                if (mLayoutTabs2 != null) {
                    View v2 = mLayoutTabs2.findViewByPosition(0);
                    if (v2 != null) {
                        v2.requestFocus();
                        return;
                    } else {
                        mRecyclerView.requestFocus();
                        return;
                    }
                }
                return;
            case 12:
                final int CACHE_ALL_CHANNELS_SIZE_THRESHOLD1 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                RecyclerView.LayoutManager mLayoutTabs = mRecyclerView.getLayoutManager();
                if (mLayoutTabs != null) {
                    View v = mLayoutTabs.findViewByPosition(0);
                    if (v != null) {
                        v.requestFocus();
                        return;
                    } else {
                        mRecyclerView.requestFocus();
                        return;
                    }
                }
                return;
            case 13:
                final int CACHE_ALL_CHANNELS_SIZE_THRESHOLD = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                if (mRecyclerView.getLayoutManager() != null) {
                    View firstChild = mRecyclerView.getLayoutManager().findViewByPosition(0);
                    if (firstChild != null) {
                        firstChild.requestFocus();
                        return;
                    } else {
                        mRecyclerView.requestFocus();
                        return;
                    }
                }
                return;
            // Any other selector, for example 99, focuses position 0 if it has a view. Otherwise
            // it scrolls to the top first and then posts FocusFirstChildRunnable, so that task is
            // queued after the scroll request.
            default:
                RecyclerView.LayoutManager layoutManager5 = mRecyclerView.getLayoutManager();
                if (layoutManager5 != null) {
                    View viewAtPos = layoutManager5.findViewByPosition(0);
                    if (viewAtPos != null) {
                        viewAtPos.requestFocus();
                        return;
                    }
                    mRecyclerView.scrollToPosition(0);
                    mRecyclerView.post(new FocusFirstChildRunnable(layoutManager5, 1));
                    return;
                }
                return;
        }
    }
}
