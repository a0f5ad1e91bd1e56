/*
 * Mutable holder of a finished flag, an int index, position and duration.
 */
package app.epg;

public final class PositionState {
    public boolean finished;
    public int index;
    public long position;
    public long duration;
}
