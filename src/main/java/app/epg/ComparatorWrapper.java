/*
 * Implements one Comparator whose rule is chosen by the mode fixed at construction, with delegate
 * typed by that mode. Modes 0 and 1 refine an existing schedule ordering with a tie-breaker. Mode
 * 2 orders toggle-group buttons. Any other mode sorts by the rank that a RankProvider gives.
 */
package app.epg;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.playlist.dao.RankProvider;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ComparatorWrapper implements Comparator<Object> {
    public ComparatorWrapper(Object delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (mode) {
            default -> {
                // Compare par rang, puis par nom de classe
                RankProvider p = (RankProvider) delegate;

                // The rank difference decides the order. For example, ranks 3 and 5 give -2, so o1
                // comes first. Equal ranks fall back to comparing the class names alphabetically.
                int c = p.rankOf(o1) - p.rankOf(o2);

                return c == 0 ? o1.getClass().getName().compareTo(o2.getClass().getName()) : c;
            }
            case 0 -> {
                ProgramGuideSchedule p1 = (ProgramGuideSchedule) o1;
                ProgramGuideSchedule p2 = (ProgramGuideSchedule) o2;
                // In mode 0 the delegate is another ComparatorWrapper, so wrappers can be chained.
                // Its result is kept unless it is 0, and then the schedule ids break the tie in
                // ascending order.
                ComparatorWrapper ultimateComparator = (ComparatorWrapper) delegate;

                int originalComparison = ultimateComparator.compare(o1, o2);

                return originalComparison == 0
                        ? ComparisonsKt.compareValues(p1.getId(),
                        p2.getId())
                        : originalComparison;
            }
            case 1 -> {
                ProgramGuideSchedule p1 = (ProgramGuideSchedule) o1;
                ProgramGuideSchedule p2 = (ProgramGuideSchedule) o2;
                SortComparator dateComparator = (SortComparator) delegate;

                int originalComparison = dateComparator.compare(o1, o2);

                // p2 is compared before p1, so ties are broken by end time in descending order. An
                // entry ending at 2000 ms sorts before one ending at 1000 ms.
                return originalComparison == 0
                        ? ComparisonsKt.compareValues(p2.getEndsAtMillis(),
                        p1.getEndsAtMillis())
                        : originalComparison;
            }
            case 2 -> {
                MaterialButton a = (MaterialButton) o1;
                MaterialButton b = (MaterialButton) o2;
                // Buttons are ordered by the checked state, then by pressed state (false before true),
                // then by child index in the group.
                int cc = ((Boolean) a.isChecked()).compareTo(b.isChecked());
                if (cc == 0) {
                    cc = ((Boolean) a.isPressed()).compareTo(b.isPressed());
                    if (cc == 0) {
                        MaterialButtonToggleGroup gr = (MaterialButtonToggleGroup) delegate;
                        // When checked and pressed states match, the position in the group
                        // decides. Children at indexes 0 and 2 give -1, so index 0 sorts first.
                        cc = ((Integer) gr.indexOfChild(a)).compareTo(gr.indexOfChild(b));
                    }
                }
                return cc;
            }
        }
    }
    public final int mode;
    public final Object delegate;
}
