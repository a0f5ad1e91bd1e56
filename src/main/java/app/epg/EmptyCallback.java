package app.epg;

/**
 * Interface sans méthode.
 */
public interface EmptyCallback {
}
