package app.epg;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Comparator;

/**
 * Comparator chosen by `kind`: 7 and 9 order groups as the groups table does (display order, then
 * name ignoring case), 10 orders guide cells by start time.
 */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        if (kind == 10) {
            return Long.compare(((ProgramGuideSchedule) first).getStartsAtMillis(), ((ProgramGuideSchedule) second).getStartsAtMillis());
        }
        GroupEntity group = (GroupEntity) first;
        GroupEntity other = (GroupEntity) second;
        int byOrder = Integer.compare(group.order, other.order);
        return byOrder != 0 ? byOrder : String.CASE_INSENSITIVE_ORDER.compare(nameOf(group), nameOf(other));
    }

    private static String nameOf(GroupEntity group) {
        String name = group.customName != null ? group.customName : group.originalName;
        return name != null ? name : "";
    }
}
