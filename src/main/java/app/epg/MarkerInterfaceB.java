/*
 * Empty interface with no methods; types mark themselves by implementing it.
 */
package app.epg;

public interface MarkerInterfaceB {
}
