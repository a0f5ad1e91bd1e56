/*
 * Process-wide, insertion-ordered set of pending positive ids, guarded by the class lock. Adding
 * ignores ids of zero or less and duplicates. Draining returns a snapshot and clears the set.
 * Example: adding 5, 3, 5 and 0 and then draining yields {5, 3}.
 */
package app.epg;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

public abstract class PendingIdQueue {
    public static final LinkedHashSet<Long> pendingIds = new LinkedHashSet<Long>();

    public static final synchronized Set<Long> drainPendingIds() {
        if (pendingIds.isEmpty()) {
            return SetsKt.emptySet();
        }
        // The snapshot is taken before clearing, so the returned set keeps its contents.
        final Set<Long> set = CollectionsKt.toSet(pendingIds);
        pendingIds.clear();
        return set;
    }

    public static final synchronized void addPendingId(final long n) {
        if (n > 0L) {
            pendingIds.add(n);
        }
    }
}
