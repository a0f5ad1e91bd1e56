package app.filter;

/**
 * Which playlists the playlist management screen leaves out: an id that is no stored playlist row
 * (Room's ids start at 1; -1 stands for "no playlist").
 */
public final class PlaylistFilter {

    private PlaylistFilter() {
    }

    public static boolean isFiltered(long playlistId) {
        return playlistId <= 0L;
    }
}
