package app.epg;

/** Interface marqueur sans membre. */
public interface Marker3 {
}
