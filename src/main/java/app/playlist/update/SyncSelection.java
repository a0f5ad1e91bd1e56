/*
 * Three independent flags, fixed at construction, one for each content type a playlist update can
 * import.
 */
package app.playlist.update;

/**
 * Which contents a playlist update imports.
 */
public final class SyncSelection {
    public final boolean films;
    public final boolean series;
    public final boolean channels;

    /**
     * Arguments go in films, series, channels order.
     */
    public SyncSelection(boolean films, boolean series, boolean channels) {
        this.films = films;
        this.series = series;
        this.channels = channels;
    }
}
