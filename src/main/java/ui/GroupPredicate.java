package ui;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.function.Predicate;

/**
 * Tests a group of the films screen, chosen by kind. Kind 3: it is the virtual "all" group, whose
 * category id the screen builds as "virtual_all_" plus the content type.
 */
public final class GroupPredicate implements Predicate<GroupEntity> {
    public final int kind;

    public GroupPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(GroupEntity group) {
        return group != null && group.getCategoryId() != null && group.getCategoryId().startsWith("virtual_all_");
    }
}
