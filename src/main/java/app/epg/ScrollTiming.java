/*
 * Immutable pair of millisecond values, a scroll duration and a focus delay, with value equality.
 */
package app.epg;

/**
 * Objet conteneur pour les valeurs de timing dérivées (en millisecondes).
 */
public final class ScrollTiming {
    public final long scrollDurationMs;
    public final long focusDelayMs;

    public ScrollTiming(long scrollDurationMs, long focusDelayMs) {
        this.scrollDurationMs = scrollDurationMs;
        this.focusDelayMs = focusDelayMs;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ScrollTiming)) {
            return false;
        }
        ScrollTiming other = (ScrollTiming) o;
        // Both fields must match, and only ScrollTiming instances can be equal; the class is
        // final, so no subclass can break symmetry.
        if (scrollDurationMs != other.scrollDurationMs) {
            return false;
        }
        return focusDelayMs == other.focusDelayMs;
    }

    @Override
    public final int hashCode() {
        // Combines the fields with a 31 multiplier, so swapping the values usually changes the
        // hash: (1,2) gives 31*1+2 = 33, while (2,1) gives 63.
        int result = Long.hashCode(scrollDurationMs) * 31;
        return Long.hashCode(focusDelayMs) + result;
    }

    @Override
    public final String toString() {
        return new StringBuilder("ScrollTiming(scrollDurationMs=").append(scrollDurationMs)
                .append(", focusDelayMs=").append(focusDelayMs).append(")").toString();
    }
}
