/*
 * Animation-end listener for FilmsActivity whose mode decides what follows a slide. Mode 0 marks
 * the scroll as saved, scrolls to the selected group and schedules a fresh focus watcher. Any
 * other mode hides the dim overlay, clears the highlighted title and returns focus to the menu.
 */
package app.epg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;

public final class SlideAnimListener extends AnimatorListenerAdapter {
    public final int mode;


    public final FilmsActivity activity;

    public SlideAnimListener(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        switch (this.mode) {
            case 0:
                this.activity.hasSavedScroll = true;
                this.activity.scrollToSelectedGroup();

                if (this.activity.recyclerView != null) {
                    // Any earlier pending FocusWatcher is removed from focusHandler first, so
                    // repeated animation ends do not stack focus tasks.
                    FocusWatcher pendingTask = this.activity.pendingShowTask;
                    Handler handler = this.activity.focusHandler;
                    if (pendingTask != null) {
                        handler.removeCallbacks(pendingTask);
                    }

                    // Relancer la tâche de focus après 200 ms
                    this.activity.pendingShowTask = new FocusWatcher(this.activity, 1);
                    handler.postDelayed(this.activity.pendingShowTask, 200L);
                }
                break;
            default:
                // Visibility 8 is View.GONE.
                this.activity.dimOverlay.setVisibility(8);
                this.activity.hasSavedScroll = false;
                this.activity.highlightedTitle = "";
                this.activity.resetMenuAlpha();
                this.activity.focusMenu();
                break;
        }
    }
}
