/*
 * Mutable holder of a name and a long timestamp, both public and defaulting to null and 0.
 */
package app.epg;

public final class StreamInfo {
    public String name;
    public long timestamp;

    public StreamInfo() {}
}
