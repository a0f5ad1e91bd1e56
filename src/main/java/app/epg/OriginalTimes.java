/*
 * Immutable value holding a start and an end timestamp as longs, with equality on both fields;
 * hashCode is 31 times the start's hash plus the end's, matching equals, and toString prints both
 * values by name.
 */
package app.epg;

import app.util.StringFormatter;

public final class OriginalTimes {
    public final long endsAtMillis;
    public final long startsAtMillis;

    /**
     * Takes start before end, although the fields are declared end first.
     */
    public OriginalTimes(long startsAtMillis, long endsAtMillis) {
        this.startsAtMillis = startsAtMillis;
        this.endsAtMillis = endsAtMillis;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof OriginalTimes)) {
            return false;
        }
        OriginalTimes originalTimes = (OriginalTimes) obj;
        return this.startsAtMillis == originalTimes.startsAtMillis && this.endsAtMillis == originalTimes.endsAtMillis;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.endsAtMillis) + (Long.hashCode(this.startsAtMillis) * 31);
    }

    @Override
    public final String toString() {
        return StringFormatter.appendAndBuild(new StringBuilder("OriginalTimes(startsAtMillis=").append(this.startsAtMillis).append(", endsAtMillis="), this.endsAtMillis, ")");
    }
}
