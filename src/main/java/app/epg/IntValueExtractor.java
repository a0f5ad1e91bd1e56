/*
 * Supplies an int key from an object, with the variant fixed at construction deciding which type
 * the object is cast to. Variants 0 and 1 read a ChannelItem position, 2 a group order and 3 an
 * episode season number. Variant 4 unboxes an Integer, and any other value takes a list's size.
 */
package app.epg;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.List;
import java.util.function.ToIntFunction;

public final class IntValueExtractor implements ToIntFunction {
    public final int variant;

    public IntValueExtractor(int i) {
        this.variant = i;
    }

    @Override // java.util.function.ToIntFunction
    public final int applyAsInt(Object obj) {
        // An object of the wrong type for the variant throws ClassCastException, and a null
        // argument throws NullPointerException in every variant.
        switch (this.variant) {
            case 0:
                return ((ChannelItem) obj).position;
            case 1:
                return ((ChannelItem) obj).position;
            case 2:
                return ((GroupEntity) obj).getOrder();
            case 3:
                return ((EpisodeEntity) obj).seasonNumber;
            case 4:
                return ((Integer) obj).intValue();
            default:
                return ((List) obj).size();
        }
    }
}
