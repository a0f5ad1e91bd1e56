package android.support.v4.os;

import android.view.MenuItem;
import android.view.View;

import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.SplashActivity;

/**
 * A posted step of a screen, chosen by kind. Kind 1: the settings menu checks an item, retried on
 * later frames (counted in the shared array) while the menu is not laid out yet. Kind 2: the
 * splash screen goes on to its next screen once its minimum time has passed.
 */
public final class ScreenStepRunnable implements Runnable {
    /** Frames the settings menu is given to lay out before the selection is dropped. */
    private static final int MAX_ATTEMPTS = 10;

    public final Object owner;
    public final Object value;
    public final int number;
    public final int kind;

    public ScreenStepRunnable(Object owner, Object value, int number, int kind) {
        this.owner = owner;
        this.value = value;
        this.number = number;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            SettingsActivity activity = (SettingsActivity) owner;
            int[] attempts = (int[]) value;
            View menuView = activity.navigationView;
            MenuItem item = activity.navigationView.getMenu().findItem(number);
            if (item == null) {
                return;
            }
            if (!menuView.isLaidOut() && attempts[0] < MAX_ATTEMPTS) {
                attempts[0]++;
                menuView.post(this);
                return;
            }
            // Only the drawer's check is re-applied: the shown fragment is already the item's, and
            // navigating again would post this task once more, on every frame.
            activity.navigationView.setCheckedItem(number);
            return;
        }
        SplashActivity activity = (SplashActivity) owner;
        if (activity.pendingCallback == this) {
            activity.pendingCallback = null;
        }
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ((Runnable) value).run();
        }
    }
}
