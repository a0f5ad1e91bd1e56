/*
 * Holds timing settings for an EpgFragment, namely a 120-second poll interval and a 5000 ms reset
 * delay, together with a main-thread Handler and an optional TimeoutTask whose deadline
 * extendTimeout pushes forward.
 */
package app.epg;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgRefreshTimer {

    public final EpgFragment fragment;
    public final Handler handler;
    public final long pollIntervalSeconds;
    public final long resetDelayMs;

    public TimeoutTask timeoutTask;

    public EpgRefreshTimer(EpgFragment fragment) {
        this.fragment = fragment;
        this.handler = new Handler(Looper.getMainLooper());
        this.pollIntervalSeconds = 120;
        this.resetDelayMs = 5000;
    }


    /**
     * At uptime 10000 ms the deadline becomes 15000 ms. The delay is read from the task's owner,
     * and nothing happens while no task is set.
     */
    public void extendTimeout() {
        if (timeoutTask != null) {
            // Repousse l'échéance à partir de maintenant
            timeoutTask.deadlineMs = SystemClock.uptimeMillis() + ((EpgRefreshTimer) timeoutTask.owner).resetDelayMs;
        }
    }


}
