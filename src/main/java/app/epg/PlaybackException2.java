package app.epg;

/**
 * Exception that keeps its message as a detail string.
 */
public final class PlaybackException2 extends Exception {

    public final String detail;

    /**
     * The detail is the same string as getMessage() and may be null.
     */
    public PlaybackException2(String detail) {
        super(detail);
        this.detail = detail;
    }

    public String getDetail() { return detail; }
}
