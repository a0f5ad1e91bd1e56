package app.epg;

/**
 * Declares no members, so implementing it adds no behavior.
 */
public interface Marker {
}
