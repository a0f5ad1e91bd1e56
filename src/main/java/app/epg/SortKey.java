/*
 * A mutable pair of a list position and a long timestamp, with no behavior.
 */
package app.epg;

public final class SortKey {
    public int position;
    public long timestamp;
}
