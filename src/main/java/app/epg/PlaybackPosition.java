package app.epg;

public final class PlaybackPosition {
    public int position;
    /**
     * Mutable holder. lastWatched is a boxed Long and may be null, unlike position.
     */
    public Long lastWatched;
}
