/*
 * Immutable pair of two int values, read as first and second.
 */
package app.epg;

public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
