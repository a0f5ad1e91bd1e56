/*
 * A mutable holder for an index, a start time, an end time and a focus flag, with no logic of its
 * own.
 */
package app.epg;

public final class StateHolder {
    public int index;
    public long startTime;
    public long endTime;
    public boolean wasFocused;
}
