/*
 * Empty interface that declares no methods for its implementers.
 */
package app.epg;

public interface Marker5 {
}
