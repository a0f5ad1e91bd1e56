/*
 * A plain mutable record holding a name, a timestamp, a count and two flags.
 */
package app.epg;

public final class PendingRequest {
    public String name;
    public long timestamp;
    public int count;
    public boolean pending;
    public boolean flagged;

}
