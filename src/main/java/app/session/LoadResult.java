package app.session;

/**
 * Outcome of a session recovery (SessionTask): whether users and playlists exist locally, whether
 * a session is active again, and whether the check itself failed.
 */
public final class LoadResult {
    public final boolean hasLocalData;
    public final boolean hasCachedData;
    public final boolean restored;
    public final boolean detectionFailed;

    public LoadResult(boolean hasLocalData, boolean hasCachedData, boolean restored, boolean detectionFailed) {
        this.hasLocalData = hasLocalData;
        this.hasCachedData = hasCachedData;
        this.restored = restored;
        this.detectionFailed = detectionFailed;
    }
}
