/*
 * Compares two item lists for DiffUtil in one of two modes chosen by kind. Kind 0 matches media
 * items by the type-and-id key from itemKey and compares their contents with equals. Other kinds
 * treat both lists as users plus one trailing footer row at index size, and a footer only matches
 * another footer.
 */
package app.epg;

import androidx.recyclerview.widget.DiffUtil;

import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

/**
 * Diff callback for media items (kind 0) or for users followed by one extra footer row (other
 * kinds).
 */
public final class ItemDiffCallback2 extends DiffUtil.Callback {
    public final int kind;
    public final ArrayList oldItems;
    public final ArrayList newItems;

    public ItemDiffCallback2(ArrayList arrayList, ArrayList arrayList2, int i) {
        this.kind = i;
        this.oldItems = arrayList;
        this.newItems = arrayList2;
    }

    /** Stable key of an item, built from its type and id. */
    public static String itemKey(Object obj) {
        if (obj instanceof FilmEntity) {
            return "film_" + ((FilmEntity) obj).streamId;
        }
        if (obj instanceof SerieEntity) {
            return "serie_" + ((SerieEntity) obj).seriesId;
        }
        if (obj instanceof ChaineTVEntity) {
            return "channel_" + ((ChaineTVEntity) obj).id;
        }
        if (obj instanceof EPGEntity) {
            return "program_" + ((EPGEntity) obj).id;
        }
        if (obj instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) obj;
            return searchResult.type + "_" + searchResult.id;
        }
        return "unknown_" + obj.hashCode();
    }

    @Override
    public final boolean areContentsTheSame(int i, int i2) {
        switch (this.kind) {
            case 0:
                // Relies on the item classes' equals. Without an override this compares identity,
                // so every fresh copy counts as changed.
                return this.oldItems.get(i).equals(this.newItems.get(i2));
            default:
                // Index size is the footer row added by the list sizes below. For example, with 3
                // old users, old index 3 is the footer.
                boolean oldIsFooter = i >= this.oldItems.size();
                boolean newIsFooter = i2 >= this.newItems.size();
                if (!oldIsFooter && !newIsFooter) {
                    UserEntity userEntity = (UserEntity) this.oldItems.get(i);
                    UserEntity userEntity2 = (UserEntity) this.newItems.get(i2);
                    // Contents match only when the id, name and avatar all agree. A null name or
                    // avatar equals only another null.
                    if (userEntity.getUserId() == userEntity2.getUserId() && (userEntity.getName() == null
                            ? userEntity2.getName() == null : userEntity.getName().equals(userEntity2.getName()))) {
                        String avatar = userEntity.getAvatar();
                        String avatar2 = userEntity2.getAvatar();
                        if (avatar == null ? avatar2 == null : avatar.equals(avatar2)) {
                            return true;
                        }
                    }
                } else if (oldIsFooter == newIsFooter) {
                    // Two footers have the same content; a footer compared with a user never does.
                    return true;
                }
                return false;
        }
    }

    @Override
    public final boolean areItemsTheSame(int i, int i2) {
        switch (this.kind) {
            case 0:
                Object obj = this.oldItems.get(i);
                Object obj2 = this.newItems.get(i2);
                return itemKey(obj).equals(itemKey(obj2));
            default:
                boolean oldIsFooter = i >= this.oldItems.size();
                boolean newIsFooter = i2 >= this.newItems.size();
                if (!oldIsFooter && !newIsFooter) {
                    if (((UserEntity) this.oldItems.get(i)).getUserId() != ((UserEntity) this.newItems.get(i2)).getUserId()) {
                        return false;
                    }
                } else if (oldIsFooter != newIsFooter) {
                    return false;
                }
                return true;
        }
    }

    @Override
    public final int getNewListSize() {
        switch (this.kind) {
            case 0:
                return this.newItems.size();
            default:
                // The +1 is the footer. Two users give a list size of 3, so an empty user list
                // still has one row.
                return this.newItems.size() + 1;
        }
    }

    @Override
    public final int getOldListSize() {
        switch (this.kind) {
            case 0:
                return this.oldItems.size();
            default:
                return this.oldItems.size() + 1;
        }
    }
}
