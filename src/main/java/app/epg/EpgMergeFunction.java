package app.epg;

import com.albevo.wave_iptv.EPGEntity;

import java.util.function.BinaryOperator;

/**
 * Picks one programme when two current programmes map to the same channel key: the one that
 * started later (start texts compare in time order), the first on a tie.
 */
public final class EpgMergeFunction implements BinaryOperator<Object> {
    @Override
    public Object apply(Object first, Object second) {
        String firstStart = ((EPGEntity) first).startTime;
        String secondStart = ((EPGEntity) second).startTime;
        if (firstStart == null) return second;
        if (secondStart == null) return first;
        return secondStart.compareTo(firstStart) > 0 ? second : first;
    }
}
