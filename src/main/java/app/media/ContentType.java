package app.media;

import java.util.Locale;

/**
 * The four kinds of content an update goes through, in the order it handles them: films, series,
 * channels, then the EPG.
 */
public enum ContentType {
    FILMS,
    SERIES,
    CHANNELS,
    EPG;

    /** The lowercase name ("films", "series", ...), used in preference keys and logs. */
    public final String key = name().toLowerCase(Locale.ROOT);
}
