/*
 * Lists the programs of one channel, picked by channelIndex from the fragment's ProgramGuide.
 * onConfirm, also run from init, caches that channel's id and program count; binding then fetches
 * each position through getProgramOrPlaceholder with that id. The count is read and written under
 * the adapter's own monitor, and recycled holders are stripped of their listeners, tag and
 * schedule.
 */
package app.epg

import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ProgramGuideFragment

class ProgramGuideListAdapter(
    res: Resources,
    private val programGuideFragment: ProgramGuideFragment<*>,
    private val channelIndex: Int,
    private val itemClickHandler: PlaylistItemCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ActionListener {

    private val dataSource: ProgramGuide
    private val noProgramTitle: String
    private val logTag = "ProgramGuideListAdapter"

    private var selectedChannelId = ""
    private var itemCount = 0

    init {
        // Stable ids here are just positions (see getItemId), so RecyclerView keys each row by its
        // index.
        setHasStableIds(true)
        this.dataSource = programGuideFragment.programManager
        this.noProgramTitle = res.getString(R.string.programguide_title_no_program)
        onConfirm()
    }

    override fun onCancel() {
    }

    /**
     * Must run on the main thread, since it calls notifyDataSetChanged; a null channel or a thrown
     * exception leaves the old id and count in place and only logs.
     */
    override fun onConfirm() {
        try {
            val selectedChannel = dataSource.getChannel(channelIndex)
            if (selectedChannel != null) {
                selectedChannelId = (selectedChannel as SimpleChannel).id
                synchronized(this) {
                    itemCount = dataSource.getProgramCount(selectedChannelId)
                }
                notifyDataSetChanged()
            } else {
                Log.e(logTag, "Canal null pour l'index: $channelIndex")
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors de la mise à jour des programmes", e)
        }
    }

    override fun getItemCount(): Int {
        synchronized(this) {
            return itemCount
        }
    }

    override fun getItemId(position: Int): Long {
        try {
            synchronized(this) {
                // Ids equal positions; an out-of-range position gives -1, the value of
                // RecyclerView.NO_ID.
                return if (position < 0 || position >= itemCount) -1L else position.toLong()
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors de la récupération de l'ID à la position $position", e)
            return -1L
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate
        // viewType directly; only one type exists.
        return R.layout.programguide_item_program_container
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ProgramViewHolder2
        try {
            synchronized(this) {
                // Positions outside the cached count are logged, and the holder keeps its previous
                // content.
                if (position >= 0 && position < itemCount) {
                    val program = dataSource.getProgramOrPlaceholder(position, selectedChannelId)
                    viewHolder.bind(
                        program,
                        programGuideFragment,
                        noProgramTitle,
                        itemClickHandler,
                        selectedChannelId
                    )
                } else {
                    Log.w(logTag, "Position invalide pour onBindViewHolder: $position")
                }
            }
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors du binding de la vue à la position $position", e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val viewHolder = ProgramViewHolder2(view)
        // Clipping to the background outline makes the item's children follow the background's
        // shape, such as rounded corners.
        view.outlineProvider = ViewOutlineProvider.BACKGROUND
        view.clipToOutline = true
        return viewHolder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val viewHolder = holder as ProgramViewHolder2
        // Clears listeners, tag and schedule so that a recycled view keeps no reference to its
        // former program or callbacks.
        val view = viewHolder.programItemView
        if (view != null) {
            view.setOnClickListener(null as View.OnClickListener?)
        }
        val view2 = viewHolder.programItemView
        if (view2 != null) {
            view2.setOnLongClickListener(null as View.OnLongClickListener?)
        }
        val view3 = viewHolder.programItemView
        if (view3 != null) {
            view3.setTag(null as Any?)
            view3.schedule = null
        }
    }
}
