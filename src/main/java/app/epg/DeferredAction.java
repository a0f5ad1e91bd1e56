/*
 * Runs one deferred UI step, picked by kind, on a target passed as Object and cast per kind, with
 * row and column as two integers whose meaning depends on the kind. Kind 0 moves focus in a
 * FilmsActivity grid, kind 1 refreshes two adapter positions, kind 2 drives the synopsis
 * auto-scroll once it reaches the top, kind 3 puts focus on one position of a RecyclerView, and
 * any other kind reports series loading progress. The caller must pass a target of the type its
 * kind casts to, or run() throws ClassCastException.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.intro.LoadM3UTask;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;

public final class DeferredAction implements Runnable {
    public final int column;
    public final int kind;
    public final int row;
    public final Object target;

    /**
     * row takes firstIndex and column takes endIndex; the parameter i is the kind.
     */
    public DeferredAction(int firstIndex, int endIndex, int i, Object obj) {
        this.kind = i;
        this.target = obj;
        this.row = firstIndex;
        this.column = endIndex;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int column = this.column;
        int row = this.row;
        Object target = this.target;
        switch (this.kind) {
            // Focus goes to column + 1, the item after the stored column, in the stored row.
            case 0:
                DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                ((FilmsActivity) target).focusItemAt(row, column + 1);
                break;
            case 1:
                // Both positions are rebound; if they are equal, the same item is notified twice.
                ChannelAdapter2 programListAdapter = (ChannelAdapter2) target;
                programListAdapter.notifyItemChanged(row);
                programListAdapter.notifyItemChanged(column);
                break;
            case 2:
                SynopsisAutoScrollView synopsisAutoScrollView = (SynopsisAutoScrollView) ((androidx.leanback.app.RepeatingViewTask) target).owner;
                // Nothing happens while auto-scroll is stopped or the user is touching the view.
                if (synopsisAutoScrollView.running && !synopsisAutoScrollView.userTouching) {
                    // Until the view reports it is at the top it keeps scrolling up; only at the
                    // top does the downward pass begin.
                    if (!SynopsisAutoScrollView.isAtTop(synopsisAutoScrollView)) {
                        synopsisAutoScrollView.startScrollUp();
                    } else {
                        Log.d("SynopsisAutoScrollView", "scrollRunnable : fin pause haut, descente");
                        // Scroll from the start offset down to the end offset, at least one second long
                        int distance = row - this.column;
                        // Example: row 1200 and column 200 give a distance of 1000; at scrollSpeed
                        // 500 that is 2000 ms, while at scrollSpeed 2000 it would be 500 ms and is
                        // raised to the 1000 ms floor.
                        int duration = Math.max(1000, distance * 1000 / synopsisAutoScrollView.scrollSpeed);
                        synopsisAutoScrollView.scroller.startScroll(0, this.column, 0, distance, duration);
                        // Clearing pausedAtStart marks the top pause as over, and
                        // postInvalidateOnAnimation asks for a redraw on the next frame so the
                        // scroller's new motion starts being drawn.
                        synopsisAutoScrollView.pausedAtStart = false;
                        synopsisAutoScrollView.postInvalidateOnAnimation();
                    }
                }
                break;
            case 3:
                int delaySeconds = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                RecyclerView recyclerView = (RecyclerView) target;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Layout manager and adapter are re-checked because this task runs later, after
                // either may have been removed; every failure path still puts focus on the
                // RecyclerView so focus is not left nowhere.
                if (linearLayoutManager != null && recyclerView.getAdapter() != null) {
                    // column is the target adapter position and must lie between 0 and the item
                    // count minus one.
                    if (column >= 0 && column < recyclerView.getAdapter().getItemCount()) {
                        // Only a StickyFocusLinearLayoutManager centers the target; other managers
                        // go straight to looking up its view.
                        if (linearLayoutManager instanceof StickyFocusLinearLayoutManager) {
                            ((StickyFocusLinearLayoutManager) linearLayoutManager).scrollToPositionCentered(recyclerView, column);
                        }
                        // findViewByPosition returns null when the item is not laid out, and then
                        // the list itself takes focus.
                        View itemView = linearLayoutManager.findViewByPosition(column);
                        if (itemView != null) {
                            itemView.requestFocus();
                        } else {
                            Log.w("VideoPlayerActivity_TV", "focusNavigatorColumn (delayed): Vue non trouvée à " + column);
                            recyclerView.requestFocus();
                        }
                    } else {
                        Log.w("VideoPlayerActivity_TV", "focusNavigatorColumn (delayed): Position cible " + column + " invalide.");
                        recyclerView.requestFocus();
                    }
                } else {
                    Log.e("VideoPlayerActivity_TV", "focusNavigatorColumn (delayed): LM ou Adapter devenu null. Colonne: " + row);
                    recyclerView.requestFocus();
                }
                break;
            default:
                // Other kinds pass row and column as the two progress numbers for series loading,
                // with false as the last argument.
                AppIntroActivity.updateLoadingProgress(((LoadM3UTask) target).activity, "series", row, column, false);
                break;
        }
    }
}
