package app.task;

import android.os.Handler;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

import app.update.UpdateState;
import app.update.UpdateStatus;

/**
 * Kind 7 (FilmsActivity.onCreate, once its UpdateViewModel exists): keeps the films screen in step
 * with the content update, once a second while the screen lives — a finished, COMPLETED update
 * newer than the last one handled reloads the media, as onResume's check does.
 */
public final class HandlerTask implements Runnable {
    private static final long INTERVAL_MS = 1000L;

    public final FilmsActivity activity;
    public final Handler handler;
    public final int kind;

    public HandlerTask(FilmsActivity activity, Handler handler, int kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        UpdateViewModel model = activity.updateViewModel;
        UpdateState state = model != null ? model.state.getValue() : null;
        if (state != null && !state.isUpdating && state.status == UpdateStatus.COMPLETED
                && state.lastCheckedTimestamp > activity.lastUpdateVersion) {
            activity.loadMediaData();
            activity.lastUpdateVersion = state.lastCheckedTimestamp;
        }
        handler.postDelayed(this, INTERVAL_MS);
    }
}
