/*
 * Stream predicate that keeps a group when its visibility override, looked up by id, is true, or
 * when there is no override and the group's own visible flag is true.
 */
package app.epg;

import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.Map;
import java.util.function.Predicate;

public final class GroupVisibilityFilter2 implements Predicate {
   public final Map visibilityOverrides;

   public GroupVisibilityFilter2(Map visibilityOverrides) {
      super();
      this.visibilityOverrides = visibilityOverrides;
   }

   @Override
   public final boolean test(Object item) {
      GroupEntity g = (GroupEntity)item;
      boolean visible;
      // A null entry is dropped instead of failing the stream.
      if (g == null) {
         visible = false;
      } else {
         // Une valeur explicite prime sur la visibilité du groupe
         Long id = g.getId();
         Boolean override = (Boolean)this.visibilityOverrides.get(id);
         visible = override != null ? override.booleanValue() : g.isVisible();
      }
      return visible;
   }
}
