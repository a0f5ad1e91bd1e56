/*
 * Immutable pair of a threshold and a scroll duration in milliseconds, compared by value. Two
 * stages are equal when both numbers match, and hashCode mixes the same two fields so equal stages
 * hash alike.
 */
package app.epg;

public final class Stage {
    public final long thresholdMs;
    public final long scrollDurationMs;

    public Stage(long thresholdMs, long scrollDurationMs) {
        this.thresholdMs = thresholdMs;
        this.scrollDurationMs = scrollDurationMs;
    }

    @Override
    public String toString() {
        return "Stage(thresholdMs=" + thresholdMs + ", scrollDurationMs=" + scrollDurationMs + ")";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Stage)) return false;
        Stage s = (Stage) o;
        return thresholdMs == s.thresholdMs && scrollDurationMs == s.scrollDurationMs;
    }

    @Override
    public int hashCode() {
        int r = Long.hashCode(thresholdMs);
        // Standard 31-multiplier combination; for example (0, 0) hashes to 0.
        r = 31 * r + Long.hashCode(scrollDurationMs);
        return r;
    }
}
