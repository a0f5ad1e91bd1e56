package app.intro;

/**
 * All counts start at zero. The summary treats zero or less as having no content of that kind.
 */
public final class ContentCounts {
    // Classe simple pour encapsuler les compteurs
    public int filmCount;
    public int seriesCount;
    public int channelCount;
}
