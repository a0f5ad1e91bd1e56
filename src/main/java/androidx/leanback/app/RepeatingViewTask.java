package androidx.leanback.app;

import com.albevo.wave_iptv.EPGGuideActivity;
import com.albevo.wave_iptv.SynopsisAutoScrollView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.epg.DeferredAction;
import app.epg.EpgMiniAdapter;
import app.epg.SwitchRunnable;
import app.util.SheetPostTask;

/**
 * Repeating or posted task of one view, chosen by kind; owner is the view or screen it works on.
 */
public final class RepeatingViewTask implements Runnable {
    /** How often the time indicator and the programme progress are refreshed. */
    private static final long REFRESH_INTERVAL_MS = 60_000L;

    public final int kind;
    public final Object owner;

    public RepeatingViewTask(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 11: {
                // Guide: moves the current-time indicator, then again a minute later.
                EPGGuideActivity activity = (EPGGuideActivity) owner;
                activity.updateTimeIndicatorPosition();
                activity.handler.postDelayed(this, REFRESH_INTERVAL_MS);
                return;
            }
            case 13: {
                // Mini guide: redraws the progress of the programmes while the list is shown.
                EpgMiniAdapter adapter = (EpgMiniAdapter) owner;
                if (!adapter.progressRunning) {
                    return;
                }
                adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "PROGRESS_CHANGED");
                adapter.handler.postDelayed(this, REFRESH_INTERVAL_MS);
                return;
            }
            case 15: {
                // Synopsis: scrolls down to the end, pauses there, then starts again from the top.
                SynopsisAutoScrollView view = (SynopsisAutoScrollView) owner;
                if (!view.running || !SynopsisAutoScrollView.needsScroll(view)) {
                    return;
                }
                int maxScrollY = SynopsisAutoScrollView.maxScrollYOf(view);
                int scrollY = view.getScrollY();
                if (scrollY >= maxScrollY) {
                    view.pausedAtEnd = true;
                    view.handler.postDelayed(new SwitchRunnable(this, 12), view.endPauseDelayMs);
                } else {
                    // At the top the text rests first; elsewhere the scroll goes on at once.
                    view.pausedAtStart = scrollY == 0;
                    view.handler.postDelayed(new DeferredAction(maxScrollY, scrollY, 2, this),
                            scrollY == 0 ? view.startPauseDelayMs : 0);
                }
                return;
            }
            default: {
                // Kind 17: bottom sheet settling; the state is applied once it stopped settling.
                SheetPostTask task = (SheetPostTask) owner;
                BottomSheetBehavior<?> behavior = (BottomSheetBehavior<?>) task.behavior;
                task.posted = false;
                if (behavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                    task.schedule(task.pendingState);
                } else if (behavior.getState() != task.pendingState) {
                    behavior.setState(task.pendingState);
                }
                return;
            }
        }
    }
}
