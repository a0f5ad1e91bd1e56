/*
 * Decides whether a group is shown, as a Predicate over GroupEntity objects. A per-id override map
 * wins over the entity's own visibility flag, and the group with id -1000 is dropped unless
 * includeHidden is set.
 */
package app.epg;

import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Map;
import java.util.function.Predicate;

public final class GroupVisibilityFilter implements Predicate {
    public final boolean includeHidden;
    public final Map overrides;

    public GroupVisibilityFilter(Map map, boolean includeHidden) {
        this.includeHidden = includeHidden;
        this.overrides = map;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        GroupEntity groupEntity = (GroupEntity) obj;
        DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
        // A null entry is never kept.
        if (groupEntity == null) {
            return false;
        }
        if (!this.includeHidden && groupEntity.getId() == -1000) {
            return false;
        }
        // An override replaces the stored flag: a group with isVisible true but an override of
        // false is filtered out, while a group with no entry in the map keeps its own flag.
        Boolean bool = (Boolean) this.overrides.get(groupEntity.getId());
        return bool != null ? bool.booleanValue() : groupEntity.isVisible();
    }
}
