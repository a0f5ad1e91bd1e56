package app.epg;

/**
 * Interface with no members; implementing it adds no methods.
 */
public interface EmptyMarker2 {}
