package app.epg;

/**
 * Interface marqueur sans méthode.
 */
public interface ListenerMarker {
}
