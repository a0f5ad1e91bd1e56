/*
 * Declares an empty marker interface with no methods.
 */
package app.epg;

public interface EventMarker {}
