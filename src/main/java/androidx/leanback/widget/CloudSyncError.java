package androidx.leanback.widget;

/**
 * An error of the cloud sync, kind numbered from 1: invalid code, expired, rate limited,
 * permission denied, not premium, network; 7 (unknown()) for any other error.
 */
public final class CloudSyncError {
    public final int kind;

    public CloudSyncError(int kind) {
        this.kind = kind;
    }

    /** The error that matches no known kind. */
    public static CloudSyncError unknown() {
        return new CloudSyncError(7);
    }
}
