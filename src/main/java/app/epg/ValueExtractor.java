/*
 * Maps an EpgItem to its startTime; any other object fails the cast.
 */
package app.epg;

import java.util.function.ToLongFunction;

public final class ValueExtractor implements ToLongFunction {
    @Override
    public long applyAsLong(Object o) {
        return ((app.epg.EpgItem) o).startTime;
    }
}
