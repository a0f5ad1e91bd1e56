package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * État global des mises à jour manuelles.
 * Les tâches de fond marquent une courte pause tant qu'une mise à jour manuelle est active.
 */
public abstract class ManualUpdateUtils {
    public static final String ACTION_MANUAL_UPDATE_STATE = "com.albevo.wave_iptv.action.MANUAL_UPDATE_STATE";
    public static final String EXTRA_MANUAL_UPDATE_ACTIVE = "extra_manual_update_active";
    public static final String EXTRA_MANUAL_UPDATE_STARTED_AT = "extra_manual_update_started_at";

    // Flag global: true si une mise à jour manuelle est en cours
    public static final AtomicBoolean manualUpdateActive = new AtomicBoolean(false);
    
    // Timestamp du dernier début de manual update
    public static final AtomicLong manualUpdateStartedAt = new AtomicLong(0);

    public static void waitIfManualUpdateActive() {
        if (manualUpdateActive.get()) {
            SystemClock.sleep(6);
        }
    }

    public static void broadcastManualUpdateState(Context context, boolean active) {
        if (context == null) return;
        Intent intent = new Intent(ACTION_MANUAL_UPDATE_STATE);
        intent.putExtra(EXTRA_MANUAL_UPDATE_ACTIVE, active);
        intent.putExtra(EXTRA_MANUAL_UPDATE_STARTED_AT, manualUpdateStartedAt.get());
        try {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } catch (Exception ignored) {
            // no-op
        }
    }
}
