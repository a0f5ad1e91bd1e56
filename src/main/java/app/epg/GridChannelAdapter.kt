/*
 * Shows one card per channel in a RecyclerView, with its logo, name, current programme and a
 * highlight for the selected or playing channel. updateData replaces the whole list through a
 * DiffUtil diff, updateProgram changes one channel's programme through a ChannelUpdatePayload
 * partial rebind, and setSelectedChannelId forces a full refresh. The attached RecyclerView
 * reference decides whether notifications run at once or are posted past a layout pass, and is
 * used to put focus back on the same channel after a change. Every programme stored also gets an
 * EPGEntity in entityCache.
 */
package app.epg

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.LruCache
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickHandler2
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

class GridChannelAdapter(
    val context: Context,
    val fragment: EpgFragment,
    val onChannelClickListener: (SimpleChannel) -> Unit,
    val onChannelLongClickListener: ItemActionListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Held only while attached; notify paths check it for isComputingLayout, and focus restore
     * finds views through it.
     */
    var recyclerView: RecyclerView? = null
    @JvmField var selectedChannelId: String? = null

    init { setHasStableIds(true); Log.d("GridChannelAdapter", "Adapter initialized with Stable IDs enabled.") }

    val channels = mutableListOf<SimpleChannel>()
    val currentPrograms = mutableMapOf<String, ProgramGuideSchedule>()
    val programCache = LruCache<Any, Any>(100)
    val entityCache = LruCache<String, EPGEntity>(500) // programId → entity

    val glideOptions = RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .error(R.drawable.programguide_icon_placeholder)
        .placeholder(R.drawable.programguide_icon_placeholder)

    /**
     * Builds an EPGEntity once per programme id: an existing entry is kept, so a later programme
     * with the same id does not replace it until the LRU evicts it.
     */
    private fun cacheEntity(program: ProgramGuideSchedule) {
        val key = program.id.toString()
        if (entityCache[key] != null) return
        entityCache.put(key, EPGEntity().apply {
            id = program.id; title = program.displayTitle
            // Times are written in UTC in the pattern yyyyMMddHHmmss Z, so epoch millis 0 becomes
            // 19700101000000 +0000.
            startTime = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(program.startsAtMillis))
            stopTime = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC).format(Instant.ofEpochMilli(program.endsAtMillis))
            hasReminder = program.isGap
            // channelName is the last path segment of the logo URL with .png and .jpg removed,
            // e.g. a/b/news.png gives news.
            program.channelLogoUrl?.split("/")?.takeIf { it.isNotEmpty() }?.let { channelName = it.last().replace(".png", "").replace(".jpg", "") }
            // startHour receives the programme length in whole minutes, truncated: 90 minutes 30
            // seconds gives 90.
            startHour = ((program.endsAtMillis - program.startsAtMillis) / 60000).toInt()
        })
    }

    fun getChannelId(position: Int) = if (position in 0..<channels.size) channels[position].id else null
    fun getChannelPosition(channelId: String) = channels.indexOfFirst { it.id == channelId }

    private fun bindChannel(holder: ChannelViewHolder2, position: Int) {
        val channel = channels[position]
        val program = currentPrograms[channel.id]
        Log.v("GridChannelAdapter", "Binding ViewHolder for position $position, channel: ${channel.name}")

        holder.channelName.text = channel.name.toString() ?: context.getString(R.string.text_chaine_sans_nom)

        // Glide is used only with a live FragmentActivity context; any other context, a null logo
        // URL or a thrown load error falls back to the placeholder.
        if (context is FragmentActivity && !context.isDestroyed && channel.logoUrl != null) {
            try { Glide.with(context).load(channel.logoUrl).apply(glideOptions).into(holder.channelLogo) 
            } catch (e: Exception) { Log.e("GridChannelAdapter", "Glide error loading logo for ${channel.name}", e); holder.channelLogo.setImageResource(R.drawable.programguide_icon_placeholder) }
        } else holder.channelLogo.setImageResource(R.drawable.programguide_icon_placeholder)

        holder.bind(channel, program)

        // Highlight channel based on current stream
        holder.channelCardRoot.setBackgroundResource(
            if (selectedChannelId == channel.id || fragment.isChannelPlaying(channel.id)) R.drawable.grid_channel_playing_background 
            else R.drawable.card_background_gradient
        )

        // New listener instances are made on every full bind, each holding this bind's programme
        // and position; a payload bind leaves them as they were.
        holder.itemView.setOnClickListener(ClickHandler2(program, this, 19))
        holder.itemView.setOnLongClickListener(ItemLongClickListener3(this, holder, 2))
        holder.itemView.setOnFocusChangeListener(FocusChangeListener(holder, position, program, this))
        holder.itemView.setOnKeyListener(ChannelKeyListener(holder, this, 6))
    }

    override fun getItemCount() = channels.size
    /**
     * Ids come from the channel id's hash, so a channel keeps its id across updateData and focus
     * restore can find it at a new position; out-of-range positions give -1.
     */
    override fun getItemId(position: Int) = if (position in channels.indices) channels[position].id.hashCode().toLong() else -1L

    @SuppressLint("NotifyDataSetChanged")
    fun setSelectedChannelId(channelId: String?) {
        if (selectedChannelId == channelId) return
        // While rv is computing a layout the full refresh is posted instead of run at once; with no attached
        // RecyclerView it runs immediately.
        selectedChannelId = channelId; recyclerView?.let { rv -> if (rv.isComputingLayout) rv.post { notifyDataSetChanged() } else notifyDataSetChanged() } ?: notifyDataSetChanged()
    }

    /**
     * Order matters: the focused item's id is read first, the diff is computed before the lists
     * are replaced, updates are dispatched after, and focus is restored in a post once
     * RecyclerView has applied them.
     */
    fun updateData(newChannels: List<SimpleChannel>, newCurrentPrograms: Map<String, ProgramGuideSchedule>) {
        var idToRestoreFocus: Long? = null
        // Walks up from the focused view until its parent is the RecyclerView, giving the item
        // view whose adapter position maps to a stable id.
        recyclerView?.findFocus()?.let { var child: View? = it; while (child != null && child.parent != recyclerView) child = child.parent as? View; child?.let { val adapterPos = recyclerView?.let {rv -> rv.getChildAdapterPosition(it) }; if (adapterPos != null && adapterPos != RecyclerView.NO_POSITION) idToRestoreFocus = getItemId(adapterPos) else Log.w("GridChannelAdapter","updateData - Impossible d'obtenir la position de l'adapter pour l'item view focusé.") } }
        Log.d("GridChannelAdapter", "updateData - Focused Item ID before update: $idToRestoreFocus")

        // The old lists are copied because channels and currentPrograms are cleared on the next
        // lines while the callback still reads them.
        val callback = ChannelProgramDiffCallback(channels.toList(), newChannels, HashMap(currentPrograms), newCurrentPrograms)
        val diffResult: DiffUtil.DiffResult = DiffUtil.calculateDiff(callback)
        channels.clear(); channels.addAll(newChannels)
        currentPrograms.clear(); currentPrograms.putAll(newCurrentPrograms)
        newCurrentPrograms.values.forEach { cacheEntity(it) }
        recyclerView?.let { rv->if(rv.isComputingLayout)rv.post{diffResult.dispatchUpdatesTo(this)} else diffResult.dispatchUpdatesTo(this)} ?: diffResult.dispatchUpdatesTo(this)

        // Searches by item id, not old position: a channel focused at position 2 that sits at 5
        // after the update gets focus at 5. If the id is gone or its view is not laid out, only a
        // warning is logged.
        if (idToRestoreFocus != null) recyclerView?.post { var targetPos = RecyclerView.NO_POSITION; for(i in channels.indices){ if(getItemId(i) == idToRestoreFocus){ targetPos = i; break } }; if(targetPos != RecyclerView.NO_POSITION){ val vh = recyclerView?.findViewHolderForAdapterPosition(targetPos) as? ChannelViewHolder2; val itemView = vh?.itemView; itemView?.let { itemView.requestFocus(); Log.d("GridChannelAdapter", "updateData - Focus restored to Item ID: $idToRestoreFocus, new Pos: $targetPos")} ?: Log.w("GridChannelAdapter","updateData - ViewHolder non trouvé pour restaurer le focus à la nouvelle position $targetPos") } else Log.w("GridChannelAdapter","updateData - Item ID $idToRestoreFocus non trouvé après la mise à jour, impossible de restaurer le focus.") }
    }

    /**
     * A null program removes the channel's current programme; an unknown channelId does nothing.
     */
    fun updateProgram(channelId: String, program: ProgramGuideSchedule?) {
        val position = channels.indexOfFirst { it.id == channelId }
        if (position != -1) {
            val vh = recyclerView?.findViewHolderForAdapterPosition(position)
            val hadFocus = vh?.itemView?.hasFocus() ?: false
            val prevId = getItemId(position)
            Log.d("GridChannelAdapter", "updateProgram - Updating position: $position, Item ID: $prevId, Had Focus: $hadFocus")
            if (program != null) { currentPrograms[channelId] = program; cacheEntity(program) } else currentPrograms.remove(channelId)
            // The ChannelUpdatePayload sends the rebind to the payload onBindViewHolder instead of
            // a full bindChannel.
            if (recyclerView?.isComputingLayout == false) notifyItemChanged(position, ChannelUpdatePayload()) else recyclerView?.post { notifyItemChanged(position, ChannelUpdatePayload()) }
            if (hadFocus) recyclerView?.post { var targetPos = RecyclerView.NO_POSITION; for(i in channels.indices){ if(getItemId(i) == prevId){ targetPos = i; break } }; if(targetPos != RecyclerView.NO_POSITION){ recyclerView?.findViewHolderForAdapterPosition(targetPos)?.itemView?.let{it.requestFocus(); Log.d("GridChannelAdapter", "updateProgram - Focus restored to Item ID: $prevId, new Pos: $targetPos")} ?: Log.w("GridChannelAdapter","updateProgram - ViewHolder non trouvé pour restaurer le focus") } else Log.w("GridChannelAdapter","updateProgram - Item ID $prevId non trouvé après la notification, impossible de restaurer le focus.")}
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) { super.onAttachedToRecyclerView(recyclerView); this.recyclerView = recyclerView }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder { Log.v("GridChannelAdapter", "Creating new ViewHolder via inflation"); return ChannelViewHolder2(this, LayoutInflater.from(parent.context).inflate(R.layout.grid_channel_item, parent, false)) }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) { bindChannel(holder as ChannelViewHolder2, position) }
    /**
     * Empty payloads mean a full bind. Otherwise only ChannelUpdatePayload entries are handled,
     * rebinding the programme when updateProgram is set; payloads of any other type cause no
     * rebinding.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val vh = holder as ChannelViewHolder2
        if (payloads.isEmpty()) bindChannel(vh, position)
        else { Log.v("GridChannelAdapter", "Binding ViewHolder with payload for position $position");
            payloads.filterIsInstance<ChannelUpdatePayload>().forEach { if (it.updateProgram) { val channel = channels[position]; val program = currentPrograms[channel.id]; Log.v("GridChannelAdapter", "Partial update: Updating program info for position $position"); vh.bind(channel, program) }
                // Maintenir la mise en évidence mise à jour même avec un rebinding partiel
                val channel = channels[position]
                vh.channelCardRoot.setBackgroundResource(if(selectedChannelId == channel.id || fragment.isChannelPlaying(channel.id)) R.drawable.grid_channel_playing_background else R.drawable.card_background_gradient)
            }
        }
    }

    /**
     * Clears any Glide request on the logo so a late load cannot land on the next channel, then
     * resets scale, alpha and both text views' selected state so a reused card starts from
     * defaults.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) { val vh = holder as ChannelViewHolder2; super.onViewRecycled(vh); Log.v("GridChannelAdapter", "View recycled for position: ${vh.adapterPosition}"); if (context is FragmentActivity && !context.isDestroyed) { try { Glide.with(context).clear(vh.channelLogo) } catch (e: Exception) { Log.w("GridChannelAdapter", "Error clearing Glide request in onViewRecycled", e) } }; vh.itemView.scaleX = 1.0f; vh.itemView.scaleY = 1.0f; vh.itemView.alpha = 1.0f; vh.channelName.isSelected = false; vh.programTitle.isSelected = false }
    /**
     * Drops the RecyclerView reference, so later updates skip posting and focus restore, and
     * empties both caches.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) { super.onDetachedFromRecyclerView(recyclerView); this.recyclerView = null; Log.d("GridChannelAdapter", "Destroying adapter resources (caches)"); programCache.evictAll(); entityCache.evictAll() }

    /**
     * The fade-in a channel card plays when its next programme appears (ChannelViewHolder2 asks
     * for kind 2, the only one there is).
     */
    fun loadFadeAnimation(kind: Int): Animation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in)
}
