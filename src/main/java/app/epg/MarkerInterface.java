/*
 * Empty interface with no members; implementing it adds no behaviour.
 */
package app.epg;

public interface MarkerInterface {}
