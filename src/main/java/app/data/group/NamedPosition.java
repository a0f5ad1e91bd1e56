/*
 * Mutable holder pairing a text label with an integer position.
 */
package app.data.group;

public final class NamedPosition {
    public String label;
    public int position;
}
