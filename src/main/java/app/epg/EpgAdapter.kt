/*
 * Binds one RecyclerView in one of three layouts, chosen by which constructor built the adapter.
 * Mode 0 pairs each channel with a nested horizontal program row. Mode 1 shows a channel row whose
 * group label is looked up off the main thread. The remaining mode lists ActionItem entries with a
 * selection mark. The untyped fields hold different objects in each mode and are cast back in
 * every method, so each field must only be read the way its mode's constructor filled it.
 * Selection tracking through setSelectedId and submitItems works only in the group mode, where
 * data is the mutable item list.
 */
package app.epg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import app.model.ActionItem
import app.util.ClickHandler2 as ItemClickListener
import programs.ProgramActionListener
import app.epg.MultiTypeAdapter as ProgramAdapter
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

// Mode 0: channels with their programs, mode 1: search results, mode 2: custom group preview.
class EpgAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set once by the constructor and switched on by getItemCount, onBindViewHolder and
     * onCreateViewHolder; every value other than 0 and 1 takes the group-preview branch.
     */
    val mode: Int
    /**
     * In modes 0 and 1 this is the list of ChaineTVEntity that sets the row count; in mode 2 it
     * holds the second constructor argument, which the code here does not read.
     */
    val items: Any?
    val host: Any?
    val data: Any?
    var selectedId: Any?

    constructor(onGroupClicked: Function1<*, *>, onGroupLongPressed: Function2<*, *, *>) {
        // data starts as an empty list for submitItems to fill, and nothing is selected until
        // setSelectedId or submitItems sets an id.
        mode = 2
        host = onGroupClicked
        items = onGroupLongPressed
        data = ArrayList<Any?>()
        selectedId = null
    }

    /**
     * Mode 0 needs host to be a Context, items the channels, data a map from tvg id to program
     * lists, and selectedId the listener handed to every nested program adapter.
     */
    constructor(
        context: Context,
        configuredPrefixes: List<Any?>,
        onProgramClicked: HashMap<*, *>,
        onProgramLongClicked: ProgramActionListener,
    ) {
        mode = 0
        host = context
        items = configuredPrefixes
        data = onProgramClicked
        selectedId = onProgramLongClicked
    }

    /**
     * Mode 1 keeps the EpgLoader, whose disposables track group lookups, in selectedId, and keeps
     * the search activity in host for inflating rows and loading logos.
     */
    constructor(
        mainActivity: EpgLoader,
        globalSearchActivity: GlobalSearchActivity,
        configuredPrefixes: List<Any?>,
        onChannelSelectedListener: androidx.media3.exoplayer.analytics.PairCallback,
    ) {
        mode = 1
        selectedId = mainActivity
        host = globalSearchActivity
        items = configuredPrefixes
        data = onChannelSelectedListener
    }

    /**
     * Scans the mode 2 list for the ActionItem with this id and turns -1 into null; for example,
     * ids [5, 9] give 1 for 9 and null for 7.
     */
    fun indexOfId(id: Long): Int? {
        val index = (data as ArrayList<*>).indexOfFirst { (it as ActionItem).id == id }
        return index.takeIf { it != -1 }
    }

    /**
     * Rebinds only the rows that change: the old selection so its mark is cleared and the new one
     * so it is drawn. Passing the current id again returns before any notification, and ids
     * missing from the list are ignored.
     */
    fun setSelectedId(id: Long?) {
        if (selectedId as Long? == id) return
        val previous = selectedId as Long?
        selectedId = id
        previous?.let { indexOfId(it)?.let { index -> notifyItemChanged(index) } }
        id?.let { indexOfId(it)?.let { index -> notifyItemChanged(index) } }
    }

    /**
     * Replaces the list contents in place. The selection is kept if its id is still present, and
     * otherwise moves to the first new item, or to null for an empty list; with no prior selection
     * nothing gets chosen. For example, selected 4 and new ids [7, 8] leave 7 selected.
     */
    fun submitItems(newItems: List<Any>) {
        // Read before the list is replaced, so the check below compares against the old selection.
        val previousSelectedId = selectedId as Long?
        (data as ArrayList<Any?>).run {
            clear()
            addAll(newItems)
        }
        if (previousSelectedId != null) {
            val selectionStillExists = newItems.any { (it as ActionItem).id == previousSelectedId }
            if (selectionStillExists) {
                notifyDataSetChanged()
                return
            }
            // No per-row notification is needed here because the full refresh below rebinds every
            // row.
            selectedId = newItems.firstOrNull()?.let { it as ActionItem }?.id
        }
        notifyDataSetChanged()
    }

    /**
     * Modes 0 and 1 count the channel list; mode 2 counts the submitted items.
     */
    override fun getItemCount(): Int =
        when (mode) {
            0 -> (items as List<*>).size
            1 -> (items as List<*>).size
            else -> (data as ArrayList<*>).size
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder

        when (mode) {
            0 -> {
                val h = viewHolder as ChannelProgramViewHolder
                val channel = (items as List<*>)[position] as ChaineTVEntity
                h.channelName.text = channel.name
                val ctx = host as Context
                Glide.with(ctx)
                    .load(channel.logoUrl)
                    .into(h.channelLogo)

                h.itemView.setOnClickListener(ItemClickListener(this, channel, 8))

                val channelId = channel.tvgId
                // A channel whose tvgId has no entry gets an empty list, which leads to the
                // placeholder below.
                val epgList = (data as HashMap<String, List<EPGEntity>>).getOrDefault(
                    channelId,
                    ArrayList<EPGEntity>(),
                )

                // Without guide data a single placeholder program covering the next hour is shown
                val sorted =
                    epgList.ifEmpty {
                        val dummy = EPGEntity()
                        dummy.setTitle(ctx.getString(R.string.epg_info_unavailable))
                        // The same pattern is used when the offsets are parsed, so the placeholder
                        // gets a duration and offset like real entries.
                        val sdf = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                        dummy.startTime = sdf.format(Date())
                        val cal = Calendar.getInstance()
                        cal.add(Calendar.MINUTE, 60)
                        dummy.stopTime = sdf.format(cal.time)
                        dummy.placeholder = true
                        Arrays.asList(dummy)
                    }

                // Layout values are computed only when the guide has a start date. Duration runs
                // from the later of the program start and the guide start; offset runs from the
                // guide start. For example, with a guide start of 20:00, a 19:30–21:00 program
                // gives duration 60 and offset 0, and a 20:30–21:00 program gives duration 30 and
                // offset 30.
                if (EPGGuideActivity.startDate != null) {
                    for (epg in sorted) {
                        try {
                            val sdf2 = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault())
                            val start = sdf2.parse(epg.startTime)
                            val stop = sdf2.parse(epg.stopTime)

                            val remainingTime = stop.time - kotlin.math.max(EPGGuideActivity.startDate.time, start.time)
                            epg.durationMinutes = TimeUnit.MILLISECONDS.toMinutes(remainingTime).toInt()

                            if (start.before(EPGGuideActivity.startDate)) {
                                epg.offsetMinutes = 0
                            } else {
                                epg.offsetMinutes = TimeUnit.MILLISECONDS.toMinutes(start.time - EPGGuideActivity.startDate.time).toInt()
                            }
                        } catch (e: ParseException) {
                            // An unparsable time leaves that entry's duration and offset unchanged
                            // and the loop moves on.
                            e.printStackTrace()
                        }
                    }
                }

                // A new nested adapter and layout manager are built on every bind, so a recycled
                // row always shows this channel's programs.
                val epgAdapter = ProgramAdapter()
                epgAdapter.context = ctx
                epgAdapter.programs = sorted
                // In this mode selectedId holds the listener, not an id.
                epgAdapter.listener = selectedId as ProgramActionListener
                h.programList.layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
                h.programList.adapter = epgAdapter
            }

            1 -> {
                val holder = viewHolder as ChannelSelectionViewHolder
                val channel = (items as List<*>)[position] as ChaineTVEntity
                holder.channelName.text = channel.name

                // groupId decides whether a lookup runs. Any lookup still tagged on this recycled
                // row is disposed first, so a late result for the previous channel cannot reach
                // this row.
                val tvgId = channel.groupId
                (holder.itemView.getTag(R.id.channelGroup) as? io.reactivex.rxjava3.disposables.Disposable)?.dispose()
                if (tvgId != null && tvgId > 0L) {
                    val activity = selectedId as EpgLoader
                    val dataFuture = activity.disposables
                    // The callable runs on the io scheduler; of the two ChannelGroupCallback
                    // instances, 0 is passed as the success handler and 1 as the error handler.
                    val single = io.reactivex.rxjava3.core.Single.fromCallable(androidx.media3.datasource.DispatchingCallable(this, channel, 10)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    val mainThread = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()
                    // Results are delivered on the main thread.
                    val observer = single.observeOn(mainThread).subscribe(ChannelGroupCallback(holder, 0), ChannelGroupCallback(holder, 1), dataFuture)
                    // The observer is registered with the controller's disposables until it ends.
                    holder.itemView.setTag(R.id.channelGroup, observer)
                } else {
                    holder.channelGroup.visibility = View.GONE
                }

                val logoUrl = channel.logoUrl
                val logoView = holder.channelLogo
                // A null or empty URL shows the bundled TV icon, so a recycled row never keeps
                // another channel's logo.
                if (logoUrl.isNullOrEmpty()) {
                    logoView.setImageResource(R.drawable.ic_tv)
                } else {
                    // Glide is scoped to the search activity here and caches both the original and
                    // the transformed image on disk.
                    Glide.with(host as GlobalSearchActivity)
                        .load(logoUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(logoView)
                }

                // The icon is set in both branches, so reused rows do not carry over the previous
                // channel's icon state.
                holder.timeshiftIcon.visibility =
                    if (channel.hasTimeshift()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                holder.itemView.setOnClickListener(ItemClickListener(this, channel, 18))
            }

            else -> {
                viewHolder as CustomGroupViewHolder
                val group = (data as ArrayList<*>)[position] as ActionItem
                // Selection is matched by id rather than position, so it survives submitItems when
                // the same id reappears.
                val selected = selectedId as Long?
                val isSelected = selected != null && group.id == selected.toLong()

                viewHolder.run {
                    val color = (data as ArrayList<*>)[position] as ActionItem

                    // INVISIBLE keeps the indicator's space, so rows without a color keep the same
                    // layout as colored ones.
                    if (color.accentColor == 0) {
                        colorIndicator.visibility = View.INVISIBLE
                    } else {
                        colorIndicator.visibility = View.VISIBLE
                        colorIndicator.setBackgroundColor(color.accentColor)
                    }

                    nameText.text = color.title
                    subtitleText.text = color.subtitle

                    trailingView.visibility = View.VISIBLE

                    itemView.isSelected = isSelected

                    selectedIndicator.visibility = if (isSelected) View.VISIBLE else View.GONE

                    // TextView selection is what starts marquee scrolling when a text view is set
                    // up for it. It is switched on only for the focused row and never switched off
                    // here.
                    if (itemView.hasFocus()) {
                        nameText.isSelected = true
                        subtitleText.isSelected = true
                    }

                    itemView.setOnClickListener(ClickHandler(this@EpgAdapter, color, 17))

                    itemView.setOnLongClickListener(ItemLongClickListener3(this@EpgAdapter, color, 7))
                }
            }
        }
    }

    /**
     * Inflates the layout for the current mode. Modes 0 and 1 store their child views on the
     * holder once, and mode 2 passes only the view to its holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (mode) {
            0 -> {
                val view =
                    LayoutInflater.from(host as Context)
                        .inflate(R.layout.item_channel_program, parent, false)
                ChannelProgramViewHolder(view).apply {
                    channelName = view.findViewById(R.id.tvChannelName)
                    channelLogo = view.findViewById(R.id.ivChannelLogo)
                    programList = view.findViewById(R.id.rvPrograms)
                }
            }

            1 -> {
                val view =
                    LayoutInflater.from(host as GlobalSearchActivity)
                        .inflate(R.layout.item_channel_selection, parent, false)

                ChannelSelectionViewHolder(view).apply {
                    channelLogo = view.findViewById(R.id.channelLogo)
                    channelName = view.findViewById(R.id.channelName)
                    channelGroup = view.findViewById(R.id.channelGroup)
                    timeshiftIcon = view.findViewById(R.id.timeshiftIcon)
                }
            }

            else -> {
                // The parent's context is used because host holds a callback in this mode, not a
                // Context.
                val view =
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.item_custom_group_preview,
                        parent,
                        false,
                    )

                CustomGroupViewHolder(view)
            }
        }
}
