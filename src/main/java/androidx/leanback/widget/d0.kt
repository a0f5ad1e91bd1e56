/*
 * Supplies DiffUtil with list sizes and item comparisons for several kinds of lists, picked by an
 * integer mode set at construction. Each constructor fills the two untyped fields oldItems and
 * newItems, and every callback casts them back according to mode, so the mode must match the
 * shapes passed in. In mode 1 and the fallback mode the old side is a MultiTypeAdapter's items
 * list, while modes 2 and 3 compare plain lists of group entities and playlist auth requests.
 * Identity checks use keys such as ids, and content checks compare the displayed fields.
 */
package androidx.leanback.widget

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.ListItem
import app.util.HeaderItem
import app.util.MultiTypeAdapter
import app.util.UtcOffsetOption
import app.background.PlaylistAuthRequest
import com.albevo.wave_iptv.entity.GroupEntity
import app.customgroups.preview.ChannelItem
import java.util.Objects

class d0 : DiffUtil.Callback {
    /**
     * Holds a List in every mode except 1, where it holds the adapter whose items act as the old
     * list.
     */
    @JvmField
    val newItems: Any
    @JvmField
    val oldItems: Any
    /**
     * Selects the comparison branch: 0 to 3 have their own branches, and any other value falls
     * through to the MultiTypeAdapter versus List branch.
     */
    @JvmField
    val mode: Int

    /**
     * Used for mode 1: the adapter goes into newItems and the list into oldItems, and the size and
     * comparison methods swap them back so the adapter's items are the old side.
     */
    constructor(adapter: RecyclerView.Adapter<*>, list: ArrayList<*>, mode: Int) {
        this.mode = mode
        this.newItems = adapter
        this.oldItems = list
    }

    /**
     * For the fallback mode oldItems must be a MultiTypeAdapter; for modes 2 and 3 it must be a
     * list, and mode 3 requires an ArrayList.
     */
    constructor(oldItems: Any, newItems: List<*>, mode: Int) {
        this.mode = mode
        this.oldItems = oldItems
        this.newItems = newItems
    }

    /**
     * Fixes mode 2; a null old list becomes an empty ArrayList, so every new item is reported as
     * inserted.
     */
    constructor(list: ArrayList<*>?, newItems: ArrayList<*>) {
        this.mode = 2
        this.oldItems = list ?: ArrayList<Any>()
        this.newItems = newItems
    }

    /**
     * Mode 1 reads the adapter held in newItems, matching the swap made by the first constructor.
     */
    override fun getOldListSize(): Int {
        return when (this.mode) {
            0 -> (this.oldItems as ArrayList<*>).size
            else -> if (this.mode != 1) {
                when (this.mode) {
                    2 -> (this.oldItems as List<*>).size
                    3 -> (this.oldItems as ArrayList<*>).size
                    else -> ((this.oldItems as MultiTypeAdapter).items as ArrayList<*>).size
                }
            } else ((this.newItems as MultiTypeAdapter).items as ArrayList<*>).size
        }
    }

    /**
     * Mode 1 reads the list held in oldItems; all other modes read newItems as a List.
     */
    override fun getNewListSize(): Int {
        return when (this.mode) {
            0 -> (this.newItems as List<*>).size
            else -> if (this.mode != 1) {
                when (this.mode) {
                    2 -> (this.newItems as List<*>).size
                    3 -> (this.newItems as List<*>).size
                    else -> (this.newItems as List<*>).size
                }
            } else (this.oldItems as ArrayList<*>).size
        }
    }

    override fun areContentsTheSame(i: Int, i2: Int): Boolean {
        when (this.mode) {
            0 -> {
                val source = this.newItems as List<*>
                val oldItem = (this.oldItems as ArrayList<*>)[i]
                val newItem = source[i2]
                // Any non-null item fails the callback's item cast
                if (oldItem != null) {
                    throw ClassCastException()
                }
                if (newItem != null) {
                    throw ClassCastException()
                }
                return true
            }
            // Position i indexes the adapter's items and i2 the plain list, mirroring the sizes.
            1 -> return ((this.newItems as MultiTypeAdapter).items as ArrayList<*>)[i] == (this.oldItems as ArrayList<*>)[i2]
            2 -> {
                // A null entry on either side never matches. The shown name is customName when
                // set, else originalName, so an entry with customName null and originalName "News"
                // equals one with customName "News" if their orders also agree.
                val groupEntity = (this.oldItems as List<*>)[i] as GroupEntity?
                val groupEntity2 = (this.newItems as List<*>)[i2] as GroupEntity?
                return groupEntity != null && groupEntity2 != null && groupEntity.order == groupEntity2.order && Objects.equals(
                    if (groupEntity.customName != null) groupEntity.customName else groupEntity.originalName,
                    if (groupEntity2.customName != null) groupEntity2.customName else groupEntity2.originalName
                )
            }
            3 -> {
                val it = (this.oldItems as ArrayList<*>)[i] as PlaylistAuthRequest
                val it2 = (this.newItems as List<*>)[i2] as PlaylistAuthRequest
                // Requires equal playlist name, user name (null when user is null), server URL,
                // username, isIdType, active, label and showErrors; any difference drops to the
                // false return below.
                if (it.playlist.name == it2.playlist.name) {
                    val userEntity = it.user
                    val name = if (userEntity != null) userEntity.name else null
                    val userEntity2 = it2.user
                    if (Objects.equals(name, if (userEntity2 != null) userEntity2.name else null) && Objects.equals(
                            it.playlist.serverUrl,
                            it2.playlist.serverUrl
                        ) && Objects.equals(it.playlist.username, it2.playlist.username) && it.isIdType == it2.isIdType && it.active == it2.active && Objects.equals(it.label, it2.label) && it.showErrors == it2.showErrors
                    ) {
                        return true
                    }
                }
            }
            else -> return ((this.oldItems as MultiTypeAdapter).items as ArrayList<*>)[i] == (this.newItems as List<*>)[i2]
        }
        // Reached only by mode 3 when some compared field differs.
        return false
    }

    override fun areItemsTheSame(i: Int, i2: Int): Boolean {
        when (this.mode) {
            0 -> {
                val source = this.newItems as List<*>
                val oldItem = (this.oldItems as ArrayList<*>)[i]
                val newItem = source[i2]
                // Any non-null item fails the callback's item cast
                if (oldItem != null) {
                    throw ClassCastException()
                }
                if (newItem != null) {
                    throw ClassCastException()
                }
                return true
            }
            1 -> {
                // Indexes the adapter's items with i and the list with i2, as in the content
                // check.
                val listItem = ((this.newItems as MultiTypeAdapter).items as ArrayList<*>)[i] as ListItem
                val listItem2 = (this.oldItems as ArrayList<*>)[i2] as ListItem
                // Two UtcOffsetOption entries match when offsetMinutes and isSystem agree, for
                // example 60 and false on both. Two HeaderItem entries match by title. Any other
                // pairing, including mixed types, is not the same item.
                return if (listItem is UtcOffsetOption && listItem2 is UtcOffsetOption) listItem.offsetMinutes == listItem2.offsetMinutes && listItem.isSystem == listItem2.isSystem else if (!(listItem is HeaderItem) || !(listItem2 is HeaderItem)) {
                    false
                } else listItem.title == listItem2.title
            }
            2 -> {
                // Identity is the group id alone; a null on either side gives false.
                val groupEntity = (this.oldItems as List<*>)[i] as GroupEntity?
                val groupEntity2 = (this.newItems as List<*>)[i2] as GroupEntity?
                return groupEntity != null && groupEntity2 != null && groupEntity.id == groupEntity2.id
            }
            3 -> {
                // Playlists are keyed by playlistId, so renaming one keeps it the same item and
                // only triggers a content change.
                return ((this.oldItems as ArrayList<*>)[i] as PlaylistAuthRequest).playlist.playlistId == ((this.newItems as List<*>)[i2] as PlaylistAuthRequest).playlist.playlistId
            }
            else -> {
                // The fallback mode keys channels by both id and name, so a renamed channel counts
                // as a removal plus an insertion rather than a change.
                val channelItem = ((this.oldItems as MultiTypeAdapter).items as ArrayList<*>)[i] as ChannelItem
                val channelItem2 = (this.newItems as List<*>)[i2] as ChannelItem
                return channelItem.id == channelItem2.id && channelItem.name == channelItem2.name
            }
        }
    }

    override fun getChangePayload(i: Int, i2: Int): Any? {
        // Every mode other than 0 uses the DiffUtil.Callback default, which returns null.
        return when (this.mode) {
            0 -> {
                val source = this.newItems as List<*>
                // Both items are read, but no payload is produced
                (this.oldItems as ArrayList<*>)[i]
                source[i2]
                null
            }
            else -> super.getChangePayload(i, i2)
        }
    }
}
