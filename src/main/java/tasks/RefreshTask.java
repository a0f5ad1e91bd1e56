package tasks;

import android.view.View;

import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

/**
 * Kind 9 (SubscriptionActivity.refreshRunnable, posted on the redeem row after updateFireRedeemUi
 * and, when idle, after updateRedeemButtons): lays the redeem row out again once its buttons, code
 * field and progress have changed visibility or state.
 */
public final class RefreshTask implements Runnable {
    public final SubscriptionActivity activity;
    public final int kind;

    public RefreshTask(SubscriptionActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        View layout = activity.fireRedeemLayout;
        if (layout != null) {
            layout.requestLayout();
            layout.invalidate();
        }
    }
}
