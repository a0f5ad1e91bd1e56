package app.epg;

import app.background.PlaylistAuthRequest;

import java.util.Comparator;

// Comparateur pour mettre la playlist active en premier
public final class PlaylistComparator implements Comparator<PlaylistAuthRequest> {
    public final long playlistId;

    public PlaylistComparator(long playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * Active playlist first, then by name ignoring case. Two entries both matching the active id
     * fall through to the name order. A null name throws NullPointerException.
     */
    @Override
    public final int compare(PlaylistAuthRequest a, PlaylistAuthRequest b) {
        // Si a est la playlist active, la mettre en premier
        if (a.playlist.getPlaylistId() == playlistId && b.playlist.getPlaylistId() != playlistId) {
            return -1;
        }
        // Si b est la playlist active, la mettre en premier
        if (b.playlist.getPlaylistId() == playlistId && a.playlist.getPlaylistId() != playlistId) {
            return 1;
        }
        // Sinon, trier par nom
        return a.playlist.getName().compareToIgnoreCase(b.playlist.getName());
    }
}
