package app.epg;

/**
 * Empty interface with no members, usable only as a type.
 * Declares no members, so implementing it adds no behavior.
 */
public interface Marker {}
