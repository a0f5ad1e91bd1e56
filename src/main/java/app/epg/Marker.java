package app.epg;

/**
 * Empty interface with no members, usable only as a type.
 */
public interface Marker {}
