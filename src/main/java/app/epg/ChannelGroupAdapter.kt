package app.epg

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickHandler2
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Adaptateur pour la liste des groupes.
 * Utilise drawer_group_item_tv.xml.
 */
class ChannelGroupAdapter(
    val context: Context,
    val fragment: EpgFragment,
    var groups: List<GroupEntity>,
    val onGroupSelected: (Long) -> Unit,
    val onSelectionCleared: (() -> Unit)?,
    val showCounts: Boolean = false,
    val onGroupFocused: ((Long) -> Unit)? = null,
    val showAll: Boolean = false,
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var selectedGroupId: Long? = null /** Trouve la position d'un groupe par son ID */
    fun findPosition(id: Long?): Int? {
        if (id == null) return null
        val pos = groups.indexOfFirst { it.id == id }
        return if (pos == -1) null else pos
    }

    /** Trouve l'index d'un groupe par son ID */
    fun indexOfId(id: Long): Int {
        return groups.indexOfFirst { it.id == id }
    }

    /** True: UP/DOWN in the group list go to the fragment's channel navigation (ViewKeyRouter 2). */
    var forwardNavigation = false

    /** Run on LEFT in the group list (ViewKeyRouter 2); the host sets it. */
    var onNavigateLeft: (() -> Unit)? = null

    /** Sélectionne un groupe par son ID */
    fun selectGroupById(id: Long) {
        if (indexOfId(id) != -1) {
            setSelectedGroup(id)
        } else {
            Log.w("ChannelGroupAdapter", "setSelectedGroupById: Groupe avec ID $id non trouvé dans la liste actuelle.")
        }
    }

    /** Permet de définir le groupe sélectionné programmatiquement */
    fun setSelectedGroup(id: Long?) {
        // Reselecting the current id, including null to null, returns early, so there are no
        // redundant notifications or log lines.
        if (id == selectedGroupId) return

        // Both positions are looked up before selectedGroupId changes, or the previous row would
        // never be redrawn as unselected.
        val oldPosition = findPosition(selectedGroupId)
        val newPosition = findPosition(id)
        selectedGroupId = id

        // A null position means that id is not in groups, so only rows actually present are
        // notified.
        if (oldPosition != null) {
            notifyItemChanged(oldPosition)
        }
        if (newPosition != null) {
            notifyItemChanged(newPosition)
        }
        Log.d("ChannelGroupAdapter", "Groupe sélectionné mis à jour programmatiquement: $id")
    }

    override fun getItemCount(): Int {
        return groups.size
    }

    override fun getItemId(position: Int): Long {
        // An out-of-range position yields -1L instead of throwing.
        return if (position in groups.indices) {
            groups[position].id
        } else {
            -1L
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position in groups.indices) {
            // viewType dérivé de l'ID du groupe
            (groups[position].id % Int.MAX_VALUE).toInt()
        } else {
            0
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.drawer_group_item_tv, parent, false)
        return GroupViewHolder3(view)
    }

    /** Met à jour le cache partagé avec les compteurs fournis et notifie les ViewHolders */
    fun updateCounts(newCounts: HashMap<Long, Int>) {
        // Cache write failures are swallowed, and the visible rows are still refreshed.
        try {
            // Mettre à jour le cache partagé
            for ((key, value) in newCounts) {
                GroupCountCache.putCount(value, key)
            }
        } catch (e: Exception) {
        }
        if (groups.isNotEmpty()) {
            // Every row is rebound because any group's count may have changed.
            notifyItemRangeChanged(0, groups.size)
        }
    }

    fun updateGroups(newGroups: List<GroupEntity>) {
        val oldPosition = findPosition(selectedGroupId)
        groups = newGroups

        // Préserver la sélection si elle était définie
        if (selectedGroupId != null && newGroups.any { it.id == selectedGroupId }) {
            val newPosition = findPosition(selectedGroupId)
            notifyDataSetChanged()
        } else {
            selectedGroupId = null // Effacer la sélection si le groupe n'existe plus
            notifyDataSetChanged()
        }

        Log.d("ChannelGroupAdapter", "Groupes mis à jour : ${newGroups.size} groupes.")
    }

    fun updateGroupsAndCounts(newGroups: List<GroupEntity>, newCounts: Map<Long, Int>) {
        val oldPosition = findPosition(selectedGroupId)
        groups = newGroups

        // Préserver la sélection si elle était définie
        if (selectedGroupId != null && newGroups.any { it.id == selectedGroupId }) {
            // Ne rien effacer
        } else if (selectedGroupId != null) {
            Log.d("ChannelGroupAdapter", "Le groupe sélectionné (${selectedGroupId}) n'est plus dans la liste. Déselection.")
            selectedGroupId = null
        }

        // Mettre à jour les compteurs partagés
        try {
            // Counts are written before notifyDataSetChanged so the rebound rows read the new
            // values.
            for ((key, value) in newCounts) {
                key.let { GroupCountCache.putCount(value, it) }
            }
        } catch (e: Exception) {
        }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holderGeneric: RecyclerView.ViewHolder, position: Int) {
        val holder = holderGeneric as GroupViewHolder3
        // Guards against a position left over from a list that has since shrunk.
        if (position < 0 || position >= groups.size) {
            Log.e("ChannelGroupAdapter", "Position invalide: $position, taille: ${groups.size}")
            return
        }

        val group = groups[position]
        val groupId = group.id
        val displayName = group.customName ?: group.originalName

        // Nettoyer les anciens listeners

        holder.itemView.setOnClickListener(null)
        holder.itemView.setOnFocusChangeListener(null)
        holder.itemView.setOnKeyListener(null)
        holder.itemView.isSelected = false

        // Configuration du nom du groupe
        holder.groupName.text = displayName
        // Accent couleur dédiée (si présente et groupe custom)
        holder.accentView?.let { bar ->
            if (group.isCustom) {
                val colorHex = group.accentColor
                val color = if (!colorHex.isNullOrBlank()) {
                    // Custom groups with an unparseable color get a fixed fallback. A blank color
                    // hides the bar but keeps its space, and non-custom groups remove it.
                    runCatching { Color.parseColor(colorHex) }.getOrElse { Color.parseColor("#FFB300") }
                } else null
                if (color != null) {
                    bar.visibility = View.VISIBLE
                    bar.setBackgroundColor(color)
                } else {
                    bar.visibility = View.INVISIBLE
                }
            } else {
                bar.visibility = View.GONE
            }
        }

        // Configuration du compteur
        val count = GroupCountCache.counts[groupId] ?: 0
        // A group missing from the cache shows 0. A negative count hides the number but keeps its
        // layout space.
        if (count >= 0) {
            holder.groupCount.text = count.toString()
            holder.groupCount.visibility = View.VISIBLE
        } else {
            // Compteur négatif : masquer le nombre
            holder.groupCount.visibility = View.INVISIBLE
        }

        // Styles de sélection/focus
        val isSelected = (selectedGroupId != null && selectedGroupId == groupId)
        // Selection is matched by id rather than position, so it survives reordering.
        holder.itemView.isSelected = isSelected

        // Listeners (avec groupId capturé)
        holder.itemView.setOnClickListener(ClickHandler2(holder, this, 3))

        holder.itemView.onFocusChangeListener =
            FocusChangeListener4(this, groupId, holder)
        holder.itemView.setOnKeyListener(ViewKeyRouter(this, 2))
    }
}

/** GroupViewHolder3's views under the names this adapter binds them by. */
private val GroupViewHolder3.groupName: android.widget.TextView get() = tvName
private val GroupViewHolder3.groupCount: android.widget.TextView get() = tvCount
private val GroupViewHolder3.accentView: View? get() = accent
