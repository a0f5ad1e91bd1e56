/*
 * Mutable holder for a last-update time, null until set, and a counter.
 */
package app.epg;

public final class TimestampHolder {
    public Long lastUpdated = null;
    public int count;
}
