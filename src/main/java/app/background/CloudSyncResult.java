package app.background;

import androidx.leanback.widget.t_2;

import app.cloudsync.SessionStatusResult;

/**
 * Immutable backup-state value. Status 3 carries a payload and status 4 carries an error; the
 * other field is null.
 */
public final class CloudSyncResult {
    public final t_2 error;

    public final int status;

    public final SessionStatusResult payload;

    public CloudSyncResult(int status, SessionStatusResult payload, t_2 error) {
        this.status = status;
        this.payload = payload;
        this.error = error;
    }
}
