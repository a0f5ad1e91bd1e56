package app.model;

/**
 * Outcome of saving a new playlist (AddPlaylistViewModel.saveResult): on success the owner user
 * id and the new playlist id, on failure the error message.
 */
public final class PlaylistSaveResult {
    public final boolean success;
    public final String errorMessage;
    public final long userId;
    public final long playlistId;

    public PlaylistSaveResult(boolean success, String errorMessage, long userId, long playlistId) {
        this.success = success;
        this.errorMessage = errorMessage;
        this.userId = userId;
        this.playlistId = playlistId;
    }
}
