package app.background;

import androidx.leanback.widget.t_2;

import app.cloudsync.PairingRateInfo;

/**
 * Same shape as CloudSyncResult, but for the sync state, with pairing rate info as the status-3
 * payload.
 */
public final class CloudSyncStatus {
    public final t_2 error;

    public final int status;

    public final PairingRateInfo payload;

    public CloudSyncStatus(int status, PairingRateInfo payload, t_2 error) {
        this.status = status;
        this.payload = payload;
        this.error = error;
    }
}
