/*
 * Immutable outcome for the sync LiveData, shaped like CloudSyncResult but carrying
 * PairingRateInfo. Status 3 comes with a payload on success, status 4 with an error on failure.
 */
package app.background;

import androidx.leanback.widget.CloudSyncError;

import app.cloudsync.PairingRateInfo;

public final class CloudSyncStatus {
    public final CloudSyncError error;

    public final int status;

    public final PairingRateInfo payload;

    public CloudSyncStatus(int status, PairingRateInfo payload, CloudSyncError error) {
        this.status = status;
        this.payload = payload;
        this.error = error;
    }
}
