/*
 * Runs one deferred launch of an intent from a FilmsActivity and waits for its result, with the
 * behaviour picked by kind. Kind 0 first records the adapter position of the focused row, clears
 * pendingScrollView, sets isFilterActive and then starts the intent with request code 1. Every
 * other kind starts the intent directly with request code 3.
 */
package app.epg;

import android.content.Intent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.albevo.wave_iptv.FilmsActivity;

public final class ActivityLauncher implements Runnable {
    public final int kind;
    public final FilmsActivity activity;
    public final Intent intent;

    public ActivityLauncher(final FilmsActivity activity, final Intent intent, final int kind) {
        this.kind = kind;
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        // Case 1 and the default branch do the same thing, so any kind other than 0 gets request
        // code 3.
        switch (this.kind) {
            case 0: {
                final FilmsActivity activity = this.activity;
                // Remember the focused row so it can be restored on return
                View focusedChild = activity.recyclerView.getFocusedChild();
                if (focusedChild != null) {
                    // The position is read from the child's layout params, so it is the row's
                    // position in the adapter data, not its index among the visible child views.
                    activity.lastFocusedPosition = ((RecyclerView.LayoutParams) focusedChild.getLayoutParams()).getAbsoluteAdapterPosition();
                }
                activity.pendingScrollView = null;
                activity.isFilterActive = true;
                // The state changes above happen before the launch, so they are already set when
                // the result for request code 1 comes back.
                activity.startActivityForResult(this.intent, 1);
                break;
            }
            case 1: {
                final FilmsActivity activity2 = this.activity;
                DecelerateInterpolator decelerate = FilmsActivity.DECELERATE;
                activity2.startActivityForResult(this.intent, 3);
                break;
            }
            default: {
                final FilmsActivity activity3 = this.activity;
                DecelerateInterpolator decelerate2 = FilmsActivity.DECELERATE;
                activity3.startActivityForResult(this.intent, 3);
                break;
            }
        }
    }
}
