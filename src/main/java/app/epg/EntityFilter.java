/*
 * A predicate whose test depends on the kind chosen at construction. Kind 0 accepts any non-null
 * string. Kinds 1 and 2 accept an entity with a non-null channel name. Any other kind accepts only
 * a non-null group whose ID is -1000.
 */
package app.epg;

import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Objects;
import java.util.function.Predicate;

public final class EntityFilter implements Predicate {
    public final int kind;

    public EntityFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object item) {
        boolean result = false;
        switch (this.kind) {
            case 0:
                // The cast throws ClassCastException when the item is not a String, while a null
                // item passes the cast and yields false.
                return Objects.nonNull((String) item);
            case 1: {
                EPGEntity p = (EPGEntity) item;
                if (p != null && p.channelName != null) result = true;
                return result;
            }
            case 2: {
                EPGEntity p = (EPGEntity) item;
                if (p != null && p.channelName != null) result = true;
                return result;
            }
            default: {
                // Groupe spécial d'identifiant -1000
                GroupEntity p = (GroupEntity) item;
                if (p != null && p.getId() == -1000L) result = true;
                return result;
            }
        }
    }
}
