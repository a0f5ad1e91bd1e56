/*
 * Empty marker interface with no members for implementers.
 */
package app.epg;

public interface Marker2 {
}
