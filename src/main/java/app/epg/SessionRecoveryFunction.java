/*
 * Error handler used as a Function over a Throwable, and it returns null in every mode. Mode 0
 * removes the key from an EpgLoader's loading set and schedules a retry. Any other mode logs the
 * error with the key for a SplashActivity and runs TaskRunnable2 with selector 20 on the UI
 * thread.
 */
package app.epg;

import android.app.Activity;
import android.util.Log;

import com.albevo.wave_iptv.SplashActivity;

import java.util.function.Function;

public final class SessionRecoveryFunction implements Function {
    public final int mode;
    public final Object owner;
    public final String key;

    public SessionRecoveryFunction(Object owner, int mode, String key) {
        this.mode = mode;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final Object apply(Object o) {
        String key = this.key;
        Object owner = this.owner;
        int mode = this.mode;
        Throwable error = (Throwable) o;
        switch (mode) {
            case 0:
                EpgLoader adapter = (EpgLoader) owner;
                // The key is removed first, so it no longer counts as in progress when the retry
                // is scheduled.
                adapter.loadingKeys.remove(key);
                adapter.scheduleRetry();
                return null;
            default:
                int defaultFlag = SplashActivity.defaultFlag;
                Activity activity = (SplashActivity) owner;
                activity.getClass();
                Log.e("SplashActivity", "attemptSessionRecovery: erreur (" + key + ")", error);
                activity.runOnUiThread(new TaskRunnable2(activity, key, 20));
                return null;
        }
    }
}
