package app.media;

/**
 * The four kinds of content an update goes through, in the order it handles them: films, series,
 * channels, then the EPG.
 */
public enum ContentType {
    FILMS,
    SERIES,
    CHANNELS,
    EPG
}
