/*
 * One RecyclerView adapter drives six different lists, chosen by the constructor and fixed in
 * viewType: timezone options with headers (0), group visibility rows (1), a single-choice list
 * (2), playlist selection (3), custom-group channel and content previews (4) and the custom-group
 * picker (5). Each constructor puts a data list and a callback into the two untyped slots items
 * and source, but which slot holds which differs by kind. So getItemCount, onBindViewHolder and
 * every listener setup cast the slots according to viewType. For kinds 0 and 4, getItemViewType
 * splits the rows further, and onCreateViewHolder uses both numbers to pick a layout.
 */
package app.util

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.PlaylistEntity

import app.customgroups.CustomGroupCallback
import app.epg.CheckedChangeHandler
import app.epg.ChannelKeyListener
import app.epg.ChannelViewHolder
import app.epg.ClickHandler
import app.epg.ItemLongClickListener3 as ItemLongClickHandler
import app.epg.LabelViewHolder
import app.epg.PendingRequest
import app.ui.PlaylistViewHolder
import app.epg.ProfileDialogHolder
import app.epg.ResultCallback
import app.epg.SelectionItem
import app.epg.ViewFocusListener
import app.customgroups.preview.ChannelItem
import app.customgroups.preview.ChannelPreviewHolder
import app.customgroups.preview.ContentPreviewHolder
import app.customgroups.picker.CustomGroupPickerViewHolder
import app.customgroups.picker.GroupPickListener
import androidx.core.content.ContextCompat

import java.text.DateFormat
import java.util.ArrayList
import java.util.Locale

class MultiTypeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed per constructor and never changed, so one adapter instance serves exactly one screen.
     * It is not the per-row viewType parameter of onCreateViewHolder, which comes from
     * getItemViewType.
     */
    val viewType: Int
    // Holds the item list or the callback, depending on viewType.
    @JvmField
    var items: Any? = null
    /**
     * For kinds 3 and 5 this slot holds the data list. For kinds 0, 2 and 4 it holds the callback.
     * Kind 1 leaves it null.
     */
    @JvmField
    var source: Any? = null

    /** Java readers call both the field and its getter. */
    fun getSource(): Any? = source

    /**
     * Kind 2: the SelectionItem list goes in items and the ResultCallback in source. The list is
     * stored by reference, so later changes the caller makes to it are seen by getItemCount and
     * the next bind.
     */
    constructor(list: ArrayList<out Any>, item: ResultCallback) {
        this.viewType = 2
        this.items = list
        this.source = item
    }


    /**
     * Kind 0 starts with an empty list; UtcOffsetOption and HeaderItem rows are expected to be
     * added to items afterwards.
     */
    constructor(onItemClicked: SelectionDismissLambda) {
        this.viewType = 0
        this.items = ArrayList<Any>()
        this.source = onItemClicked
    }

    /** Multi-playlist selection (kind 3). */
    constructor(list: List<out Any>, OnItemClicked: ProfileDialogHolder) {
        // Here the callback sits in items and the playlists in source, the reverse of kind 2,
        // which is why getItemCount counts source for this kind.
        this.viewType = 3
        this.items = OnItemClicked  // callback in items slot
        this.source = list
    }

    /** Custom-group picker (kind 5). */
    constructor(items: List<out Any>, onClick: GroupPickListener) {
        this.viewType = 5
        this.items = onClick  // callback in items slot
        this.source = items
    }

    /** Group visibility (kind 1). */
    constructor() {
        // Both slots start null, so items must be given an ArrayList of PendingRequest before the
        // adapter is attached; getItemCount and bind both cast it.
        this.viewType = 1
        this.items = null
        this.source = null
    }

    /** Custom group channel/content preview (kind 4). */
    constructor(onAddClicked: CustomGroupCallback) {
        this.viewType = 4
        this.items = java.util.ArrayList<ChannelItem>()
        this.source = onAddClicked
        // Stable IDs come from getItemId below. RecyclerView refuses to change this flag once
        // observers are registered, so it is set here in the constructor, before the adapter can
        // be attached.
        setHasStableIds(true)
    }

    /**
     * Scans the kind-2 list in order and returns the first selected index, or -1 when none is
     * selected or the list is empty. For example, [unselected, selected, selected] gives 1.
     */
    fun indexOfSelected(): Int {
        val list = items as ArrayList<SelectionItem>
        for (i in list.indices) {
            if (list[i].isSelected) return i
        }
        return -1
    }

    /**
     * Kinds 3 and 5 keep their rows in source, and the else branch covers kind 5 and any other
     * value; every other kind counts items.
     */
    final override fun getItemCount(): Int {
        when (viewType) {
            0 -> return (items as ArrayList<*>).size
            1 -> return (items as ArrayList<*>).size
            2 -> return (items as ArrayList<*>).size
            3 -> return (source as List<*>).size
            4 -> return (items as ArrayList<*>).size
            else -> return (source as List<*>).size
        }
    }

    override fun getItemId(position: Int): Long {
        when (viewType) {
            4 -> {
                val item = (items as ArrayList<ChannelItem>)[position]
                // Packs the type's hash into the high 32 bits and the id into the low 32. The mask
                // stops a negative id from sign-extending over the hash: id -1 becomes
                // 0xFFFFFFFFFFFFFFFF as a Long, and without the mask the OR would set every high
                // bit. Rows with the same type and id get the same ID.
                return item.type.hashCode().toLong() shl 32 or (item.id.toLong() and 0xffffffffL)
            }
            else -> return super.getItemId(position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        when (viewType) {
            4 -> {
                val item = (items as ArrayList<ChannelItem>)[position]
                // The comparison is exact and case-sensitive. "LIVE" rows get type 1 and a
                // ChannelPreviewHolder; every other type, including "live", gets 0 and a
                // ContentPreviewHolder.
                return if (item.type == "LIVE") 1 else 0
            }
            0 -> {
                val item = (items as ArrayList<ListItem>)[position]
                // This when is used as a value and has no else branch, so the compiler accepts it
                // only because these two cases cover every ListItem. Type 1 is an option and 2 a
                // header, matching the layouts chosen in onCreateViewHolder.
                return when (item) {
                    is UtcOffsetOption -> 1
                    is HeaderItem -> 2
                }
            }
            else -> return super.getItemViewType(position)
        }
    }

    /**
     * Each kind casts the holder and its data slot to the types its own constructor and
     * onCreateViewHolder set up. Every bind replaces text, visibility, selection state and
     * listeners, so a recycled holder keeps nothing from its previous row.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            4 -> {
                val item = (items as ArrayList<ChannelItem>)[position]
                if (holder is ContentPreviewHolder) {
                    // Non-live content preview
                    holder.titleText.text = item.name.uppercase(Locale.getDefault())
                    // Blank strings count as missing. Example: title "  " and fallbackTitle "News"
                    // fall through to "News", shown as "NEWS"; if both are blank or null, the
                    // subtitle is hidden.
                    val channelName = item.title?.takeIf { it.isNotBlank() } ?: item.fallbackTitle?.takeIf { it.isNotBlank() }
                    holder.subtitleText.apply {
                        if (!channelName.isNullOrBlank()) {
                            visibility = View.VISIBLE
                            holder.subtitleText.text = channelName.uppercase(Locale.getDefault())
                        } else {
                            visibility = View.GONE
                        }
                    }
                    
                    val imageView = holder.imageView
                    // Glide shows default_image while loading and on failure; with no URL, the
                    // same resource is set directly.
                    if (!item.logoUrl.isNullOrEmpty()) {
                        Glide.with(imageView.context)
                            .load(item.logoUrl)
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(imageView)
                    } else {
                        imageView.setImageResource(R.drawable.default_image)
                    }

                    // Styling based on selection state (content)
                    val statusIcon = holder.statusIcon
                    val ctx = statusIcon.context
                    // The check state chooses the icon and its tint, and itemView.isSelected
                    // mirrors it so any selected-state styling on the row follows the check.
                    if (item.isChecked) {
                        statusIcon.setImageResource(R.drawable.ic_check)
                        statusIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.custom_group_success_green))
                        holder.itemView.isSelected = true
                    } else {
                        statusIcon.setImageResource(R.drawable.ic_add)
                        statusIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.white))
                        holder.itemView.isSelected = false
                    }

                    // Focus overlay wiring (content)
                    val hasFocus = holder.itemView.hasFocus()
                    // Focus is read at bind time, so a row rebound while it holds focus keeps its
                    // overlay and selected text; rows bound without focus start with the overlay
                    // hidden.
                    holder.focusOverlay.visibility = if (hasFocus) View.VISIBLE else View.GONE
                    holder.titleText.isSelected = hasFocus
                    holder.subtitleText.isSelected = hasFocus
                    
                } else if (holder is ChannelPreviewHolder) {
                    // Live channel preview
                    holder.titleText.text = item.name.uppercase(Locale.getDefault())
                    // Unlike the content branch, fallbackTitle is not blank-checked here, but the
                    // isNullOrBlank test below still hides a blank result.
                    val title = item.title?.takeIf { it.isNotBlank() } ?: item.fallbackTitle
                    holder.subtitleText.apply {
                        if (!title.isNullOrBlank()) {
                            visibility = View.VISIBLE
                            holder.subtitleText.text = title.uppercase(Locale.getDefault())
                        } else {
                            visibility = View.GONE
                        }
                    }
                    
                    // The detail line is dropped when it only repeats the subtitle. Example:
                    // subtitle "news" with title "News" is hidden, while "Sports" is shown as
                    // "SPORTS".
                    val detail = item.subtitle?.takeIf { it.isNotBlank() }?.takeIf { !it.equals(title, ignoreCase = true) }
                    holder.detailText.apply {
                        if (!detail.isNullOrBlank()) {
                            visibility = View.VISIBLE
                            holder.detailText.text = detail.uppercase(Locale.getDefault())
                        } else {
                            visibility = View.GONE
                        }
                    }
                    
                    val imageView = holder.logoView
                    if (!item.logoUrl.isNullOrEmpty()) {
                        // Loaded logos fill the view with CENTER_CROP, and the default image uses
                        // CENTER_INSIDE. Both branches set the scale type because a recycled view
                        // keeps whatever the last row used.
                        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        Glide.with(imageView.context)
                            .load(item.logoUrl)
                            .placeholder(R.drawable.default_image)
                            .error(R.drawable.default_image)
                            .into(imageView)
                    } else {
                        imageView.setImageResource(R.drawable.default_image)
                        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    }

                    // Styling based on selection state (Live)
                    val statusIcon = holder.statusIcon
                    val ctx = statusIcon.context
                    if (item.isChecked) {
                        statusIcon.setImageResource(R.drawable.ic_check)
                        statusIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.custom_group_success_green))
                        holder.itemView.isSelected = true
                    } else {
                        statusIcon.setImageResource(R.drawable.ic_add)
                        statusIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(ctx, R.color.white))
                        holder.itemView.isSelected = false
                    }

                    // Focus state (Live)
                    val hasFocus = holder.itemView.hasFocus()
                    holder.titleText.isSelected = hasFocus
                    holder.subtitleText.isSelected = hasFocus
                }

                // One handler per bind, built from this adapter and the current item, is shared by
                // the status icon and the whole row, so tapping either does the same thing for
                // both holder types.
                val handler = ClickHandler(this, item, 16)
                when (holder) {
                    is ContentPreviewHolder -> {
                        holder.statusIcon.setOnClickListener(handler)
                        holder.itemView.setOnClickListener(handler)
                    }
                    is ChannelPreviewHolder -> {
                        holder.statusIcon.setOnClickListener(handler)
                        holder.itemView.setOnClickListener(handler)
                    }
                }
                return
            }
            0 -> {
                val item = (items as ArrayList<ListItem>)[position]
                when (item) {
                    is UtcOffsetOption -> {
                        val tvOption = holder as ItemViewHolder
                        val timezones = item
                        // For kind 0 the callback lives in source, as stored by the
                        // SelectionDismissLambda constructor.
                        val OnItemClicked = source as SelectionDismissLambda
                        tvOption.label.text = timezones.title
                        tvOption.subtitle.visibility = View.GONE
                        val isSelected = timezones.isSelected
                        val icon = tvOption.selectedIcon
                        val badge = tvOption.badge
                        // Only the selected option shows the check icon and the "current" badge;
                        // all others hide both, so a reused row drops a stale badge.
                        if (isSelected) {
                            icon.visibility = View.VISIBLE
                            tvOption.itemView.isSelected = true
                            badge.visibility = View.VISIBLE
                            badge.text = tvOption.itemView.context.getString(R.string.prefs_timezone_current_badge)
                        } else {
                            icon.visibility = View.GONE
                            tvOption.itemView.isSelected = false
                            badge.visibility = View.GONE
                        }
                        // The click listener gets the callback and the option, and the focus
                        // listener gets the holder and the option; both are replaced on every
                        // bind.
                        tvOption.itemView.setOnClickListener(ItemClickHandler(OnItemClicked, timezones, 1))
                        tvOption.itemView.onFocusChangeListener = FocusChangeHandler(tvOption, timezones, 0)
                    }
                    is HeaderItem -> {
                        (holder as TextViewHolder).textView.text = item.title
                    }
                }
            }
            1 -> {
                val holder = holder as ChannelViewHolder
                val item = (items as ArrayList<PendingRequest>)[position]
                // Card color and elevation are set on every bind, so a reused card always starts
                // from these values.
                holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.context, R.color.Settings_card_background))
                holder.cardView.setCardElevation(2f)
                holder.titleText.text = item.name
                val count = item.count
                holder.subtitleText.apply {
                    // A negative count hides the subtitle, while zero still shows as "0".
                    if (count >= 0) {
                        holder.subtitleText.text = count.toString()
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
                holder.imageView.apply { visibility = if (item.pending) View.VISIBLE else View.GONE }
                val switchCompat = holder.switchView
                // The old listener is removed before isChecked is set. Otherwise, setting the
                // state on a recycled switch would fire the previous listener and report a
                // programmatic change as a user toggle.
                switchCompat.setOnCheckedChangeListener(null)
                switchCompat.isChecked = item.flagged
                holder.switchView.setOnCheckedChangeListener(CheckedChangeHandler(this, holder, 0))
                // The focus, key, click and long-click listeners are given the holder rather than
                // the item.
                holder.itemView.onFocusChangeListener = FocusChangeHandler(this, holder, 6)
                holder.itemView.setOnKeyListener(ChannelKeyListener(this, holder, 8))
                holder.itemView.setOnClickListener(com.google.android.material.datepicker.ViewClickListener(holder, 7))
                holder.itemView.setOnLongClickListener(ItemLongClickHandler(this, holder, 3))
            }
            2 -> {
                val holder = holder as LabelViewHolder
                // Kind 2 rows use the timezone option layout, read through a LabelViewHolder.
                val item = (items as ArrayList<SelectionItem>)[position]
                holder.labelView.text = item.title
                val subtitle = item.subtitle
                val subtitleView = holder.subtitleView
                // Null and empty subtitles are treated the same way and hide the view; the badge
                // below follows the same rule.
                if (subtitle != null && subtitle.length > 0) {
                    subtitleView.visibility = View.VISIBLE
                    subtitleView.text = subtitle
                } else {
                    subtitleView.visibility = View.GONE
                }
                val badge = item.badge
                val badgeView = holder.badgeView
                if (badge != null && badge.length > 0) {
                    badgeView.visibility = View.VISIBLE
                    badgeView.text = badge
                } else {
                    badgeView.visibility = View.GONE
                }
                val z = item.isSelected
                holder.selectedIcon.visibility = if (z) View.VISIBLE else View.GONE
                val isSelected = item.isSelected
                val itemView = holder.itemView
                itemView.isSelected = isSelected
                // Clicks go to the ResultCallback stored in source for this kind, together with
                // the tapped item.
                itemView.setOnClickListener(ItemClickHandler(source as ResultCallback, item, 27))
                itemView.onFocusChangeListener = ViewFocusListener(item, 10)
            }
            3 -> {
                val holder = holder as PlaylistViewHolder
                // Playlists come from source and the ProfileDialogHolder callback from items, as
                // swapped by the kind-3 constructor.
                val item = (source as List<PlaylistEntity>)[position]
                holder.titleText.setText(item.name)
                val type = item.type
                holder.subtitleText.apply {
                    if (type != null) {
                        // The type is inserted into a formatted string resource; a null type hides
                        // the line.
                        text = holder.itemView.context.getString(R.string.playlist_type_format, item.type)
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
                val addedDate = item.addedDate
                holder.detailText.apply {
                    if (addedDate != null) {
                        // The added date is formatted in the default locale's date style and
                        // inserted into a string resource; with no date, the line is hidden.
                        text = holder.itemView.context.getString(R.string.playlist_added_format, DateFormat.getDateInstance().format(addedDate))
                        visibility = View.VISIBLE
                        setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.text_secondary))
                    } else {
                        visibility = View.GONE
                    }
                }
                // The click listener goes on logoView, which onCreateViewHolder binds to the
                // playlist container, not on itemView.
                holder.logoView.setOnClickListener(ClickHandler(items as ProfileDialogHolder, item, 0))
            }
            5 -> {
                val holder = holder as CustomGroupPickerViewHolder
                val item = (source as List<GroupEntity>)[position]
                val callback = items as GroupPickListener
                // Only null falls through this chain: customName, then originalName, then the
                // header title string. An empty customName is kept and shows as empty text.
                holder.titleText.text = item.customName ?: item.originalName ?: holder.itemView.context.getString(R.string.custom_groups_header_title)
                val accentHex = item.accentColor
                if (!accentHex.isNullOrBlank()) {
                    try {
                        // The value is trimmed first, so " #FF0000 " still parses. parseColor
                        // throws IllegalArgumentException for formats it does not accept, and the
                        // catch below then hides the accent instead of failing the bind.
                        val color = android.graphics.Color.parseColor(accentHex.trim())
                        val accentView = holder.accentView
                        // Tint the accent view with the parsed color
                        val bg = accentView.background
                        if (bg is android.graphics.drawable.GradientDrawable) {
                            // The drawable is mutated before it is tinted, because drawables
                            // inflated from one resource share state; changing it in place could
                            // recolor other rows' accents too.
                            val mutable = bg.mutate() as android.graphics.drawable.GradientDrawable
                            mutable.setColor(color)
                            accentView.background = mutable
                        } else {
                            accentView.setBackgroundColor(color)
                        }
                        accentView.visibility = View.VISIBLE
                    } catch (_: IllegalArgumentException) {
                        holder.accentView.visibility = View.GONE
                    }
                } else {
                    holder.accentView.visibility = View.GONE
                }
                holder.itemView.setOnClickListener(ClickHandler(callback, item, 18))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The adapter's own kind picks the screen, and only kinds 0 and 4 then look at the per-row
        // viewType argument.
        when (this.viewType) {
            4 -> {
                val inflater = LayoutInflater.from(parent.context)
                // Row type 1 comes from "LIVE" items in getItemViewType.
                return if (viewType == 1) {
                    val view = inflater.inflate(
                        R.layout.item_custom_group_channel_preview,
                        parent,
                        false
                    )
                    ChannelPreviewHolder(view)
                } else {
                    val view = inflater.inflate(
                        R.layout.item_custom_group_content_preview,
                        parent,
                        false
                    )
                    ContentPreviewHolder(view)
                }
            }
            0 -> {
                val inflater = LayoutInflater.from(parent.context)
                // Type 1 is a UtcOffsetOption, and everything else (type 2, a HeaderItem) gets the
                // header layout.
                return if (viewType == 1) {
                    val view = inflater.inflate(R.layout.item_timezone_option, parent, false)
                    ItemViewHolder(view)
                } else {
                    val view = inflater.inflate(R.layout.item_timezone_header, parent, false)
                    TextViewHolder(view)
                }
            }
            1 -> {
                val view = StringFormatter.inflate(parent, R.layout.item_group_visibility, parent, false)
                val holder = ChannelViewHolder(view)
                // The root of this layout must be a CardView, since the cast throws otherwise. The
                // holder's view fields are filled here, after construction, from the layout's ids.
                holder.cardView = view as CardView
                holder.titleText = view.findViewById<TextView>(R.id.tvGroupNameVisibility)
                holder.subtitleText = view.findViewById<TextView>(R.id.tvItemCountVisibility)
                holder.imageView = view.findViewById<ImageView>(R.id.ivLockIndicator)
                holder.switchView = view.findViewById<SwitchCompat>(R.id.switchVisibility)
                return holder
            }
            2 -> {
                val view = StringFormatter.inflate(parent, R.layout.item_timezone_option, parent, false)
                return LabelViewHolder(view)
            }
            3 -> {
                val view = StringFormatter.inflate(parent, R.layout.item_multiple_playlist_selection, parent, false)
                val holder = PlaylistViewHolder(view)
                holder.titleText = view.findViewById<TextView>(R.id.tvPlaylistName)
                holder.subtitleText = view.findViewById<TextView>(R.id.tvPlaylistInfo)
                holder.detailText = view.findViewById<TextView>(R.id.tvExpirationDate)
                holder.logoView = view.findViewById<View>(R.id.playlistContainer)
                return holder
            }
            else -> {
                // Reached for kind 5 and any other kind value; it inflates the picker option row.
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.item_custom_group_picker_option, parent, false)
                return CustomGroupPickerViewHolder(view)
            }
        }
    }
}
