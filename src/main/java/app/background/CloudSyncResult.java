/*
 * Immutable outcome for the backup LiveData. CloudSyncResultListener sets status 3 with a
 * SessionStatusResult on success, and status 4 with an error on failure.
 */
package app.background;

import androidx.leanback.widget.CloudSyncError;

import app.cloudsync.SessionStatusResult;

public final class CloudSyncResult {
    public final CloudSyncError error;

    public final int status;

    public final SessionStatusResult payload;

    public CloudSyncResult(int status, SessionStatusResult payload, CloudSyncError error) {
        this.status = status;
        this.payload = payload;
        this.error = error;
    }
}
