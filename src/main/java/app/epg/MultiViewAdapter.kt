/*
 * One RecyclerView adapter drives five kinds of list: filter options with radio icons, channel
 * visibility rows, group tabs, subtitle colour swatches and track options. The secondary
 * constructor that is used fixes the kind in viewType, and every callback switches on that field
 * rather than on a per-item view type. selectedPosition marks the chosen row. For options,
 * channels and tabs it is compared with the row index. For colours and tracks it is compared with
 * a value taken from each IntPair. setSelectedPosition sends a SELECTION payload so channel rows
 * only repaint their marker, while setSelectedPositionSafe asks for full rebinds.
 */
package app.epg

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import app.util.ClickHandler2
import app.util.FocusChangeHandler
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChannelVisibilityListFragment
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.entity.GroupEntity
import androidx.core.content.ContextCompat
import app.util.StringFormatter

/**
 * Adapter shared by several lists; the list kind is fixed by the constructor used.
 */
class MultiViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are the adapter's own kind codes; getItemViewType is not overridden, so the viewType
     * argument RecyclerView passes in is never consulted.
     */
    companion object {
        private const val TYPE_EPG_CHANNEL = 0
        private const val TYPE_GROUP_TAB = 1
        private const val TYPE_LIST_OPTION = 2
        private const val TYPE_SUBTITLE_COLOR = 3
        private const val TYPE_TRACK_OPTION = 4
    }

    /**
     * Fixed list kind; onCreateViewHolder has a parameter of the same name, so it reads
     * this.viewType explicitly.
     */
    val viewType: Int
    /**
     * Untyped rows; each kind casts them to its own element type: FilterOption, ChannelItem,
     * GroupEntity or IntPair.
     */
    @JvmField val items: ArrayList<Any?>
    @JvmField
    var selectedPosition: Int
    /**
     * Holds a lambda, a fragment or a PlayerViewState depending on the constructor, so code
     * reading it must cast it to match the kind.
     */
    @JvmField val listener: Any?

    // Main constructor; the secondary constructors pick the list kind.
    private constructor(type: Int, items: ArrayList<Any?>, selectedPosition: Int, listener: Any?) {
        // The track and subtitle-colour constructors take the same (items, Int, PlayerViewState)
        // arguments; the trailing Byte only selects the track overload.
        this.viewType = type
        this.items = items
        this.selectedPosition = selectedPosition
        this.listener = listener
        // setHasStableIds must be called before any observer is attached or RecyclerView throws,
        // so it is done here. Option lists skip it, and their getItemId falls through to the
        // default NO_ID.
        if (type != TYPE_LIST_OPTION) {
            this.setHasStableIds(true)
        }
    }

    // --- PUBLIC SECONDARY CONSTRUCTORS for each item type ---

    // Secondary Constructor for TYPE_LIST_OPTION
    constructor(items: ArrayList<Any?>, currentSelection: Int, listener: (Int) -> Unit) : this(TYPE_LIST_OPTION, items, currentSelection, listener)

    // Secondary Constructor for TYPE_GROUP_TAB
    constructor(items: ArrayList<Any?>, listener: ChannelVisibilityManagementFragment) : this(TYPE_GROUP_TAB, items, 0, listener)

    // Secondary Constructor for TYPE_EPG_CHANNEL
    constructor(items: ArrayList<Any?>, listener: ChannelVisibilityListFragment) : this(TYPE_EPG_CHANNEL, items, -1, listener)

    // Secondary Constructor for TYPE_TRACK_OPTION
    constructor(items: ArrayList<Any?>, currentSelectedId: Int, listener: PlayerViewState, dummy: Byte) : this(TYPE_TRACK_OPTION, items, currentSelectedId, listener)

    // Secondary Constructor for TYPE_SUBTITLE_COLOR
    constructor(items: ArrayList<Any?>, currentSelectedId: Int, listener: PlayerViewState) : this(TYPE_SUBTITLE_COLOR, items, currentSelectedId, listener)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The list kind comes from the constructor, not from the view type argument
        return when (this.viewType) {
            TYPE_LIST_OPTION -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_selector_item, parent, false)
                OptionViewHolder(view)
            }
            TYPE_EPG_CHANNEL -> {
                val view = StringFormatter.inflate(parent, R.layout.item_channel_visibility, parent, false)
                ChannelViewHolder6(this, view)
            }
            TYPE_GROUP_TAB -> {
                val view = StringFormatter.inflate(parent, R.layout.item_tab_group_management, parent, false)
                TabViewHolder(view)
            }
            TYPE_SUBTITLE_COLOR -> {
                val view = StringFormatter.inflate(parent, R.layout.item_subtitle_color_option, parent, false)
                SubtitleColorViewHolder(this, view)
            }
            else -> {
                // Any kind not matched above is TYPE_TRACK_OPTION, the only one left.
                val view = StringFormatter.inflate(parent, R.layout.item_subtitle_text_option, parent, false)
                TrackOptionViewHolder(this, view)
            }
        }
    }

    /**
     * Partial bind: only channel rows react to the SELECTION payload. Any other case goes to
     * super, which calls the two-argument full bind below.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        when (viewType) {
            TYPE_EPG_CHANNEL -> {
                val channelHolder = holder as ChannelViewHolder6
                // When SELECTION is among several payloads, only the marker and the selected state
                // are refreshed; the name, switch and listeners stay as last bound.
                if (payloads.isNotEmpty() && payloads.contains(SelectionMode2.SELECTION)) {
                    val isSelected = position == selectedPosition
                    channelHolder.selectionView.visibility = if (isSelected) View.VISIBLE else View.GONE
                    channelHolder.itemView.isSelected = isSelected
                } else {
                    super.onBindViewHolder(holder, position, payloads)
                }
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            TYPE_LIST_OPTION -> {
                val optionHolder = holder as OptionViewHolder
                // Option rows show FilterOption.displayTitle; a row whose item has a different
                // type fails this cast.
                val option = (items[position] as FilterOption).displayTitle
                optionHolder.optionText.text = option
                // Rows must be focusable so D-pad navigation can land on them.
                optionHolder.itemView.isFocusable = true
                optionHolder.itemView.isFocusableInTouchMode = true

                // Radio icon reflects the current selection
                val currentPosition = this.selectedPosition
                if (position == currentPosition) {
                    optionHolder.selectionIcon.setImageResource(R.drawable.ic_radio_button_checked_wave)
                } else {
                    optionHolder.selectionIcon.setImageResource(R.drawable.ic_radio_button_unchecked_wave)
                }

                // The listener captures the position at bind time.
                optionHolder.itemView.setOnClickListener(IndexClickListener(this, position))
            }
            TYPE_EPG_CHANNEL -> {
                val channelHolder = holder as ChannelViewHolder6
                val channel = items[position] as ChannelItem
                val isSelected = position == selectedPosition
                channelHolder.nameView.text = channel.name

                if (channel.hidden) {
                    channelHolder.statusView.visibility = View.VISIBLE
                } else {
                    channelHolder.statusView.visibility = View.GONE
                }
                // The status text is always the hidden label; whether it shows depends only on
                // channel.hidden above.
                channelHolder.statusView.text = channelHolder.itemView.context.getString(R.string.channel_status_hidden)

                // The old listener is cleared first so that setting isChecked on a recycled row
                // does not fire the listener left from its previous channel.
                channelHolder.visibilitySwitch.setOnCheckedChangeListener(null)
                channelHolder.visibilitySwitch.isChecked = !channel.hidden
                channelHolder.visibilitySwitch.setOnCheckedChangeListener(CheckChangeListener(channelHolder, 0))

                channelHolder.itemView.setOnClickListener(com.google.android.material.datepicker.ViewClickListener(channelHolder, 2))
                channelHolder.itemView.setOnLongClickListener(LongClickHandler(channelHolder, 0))
                channelHolder.itemView.setOnKeyListener(ViewKeyRouter(channelHolder, 3))
                channelHolder.itemView.setOnFocusChangeListener(ViewFocusListener(channelHolder, 3))
                channelHolder.selectionView.visibility = if (isSelected) View.VISIBLE else View.GONE
                channelHolder.itemView.isSelected = isSelected

                val isHidden = channel.hidden
                val context = channelHolder.itemView.context
                val primaryColor = ContextCompat.getColor(
                    context, R.color.Settings_text_primary
                )
                val secondaryColor = ContextCompat.getColor(
                    context, R.color.Settings_text_secondary
                )
                // Hidden channels are drawn with the secondary colour, visible ones with the
                // primary colour.
                channelHolder.nameView.setTextColor(if (isHidden) secondaryColor else primaryColor)
            }
            TYPE_SUBTITLE_COLOR -> {
                val colorHolder = holder as SubtitleColorViewHolder
                // For colour rows, first is a string resource used as the label and second is the
                // colour value, which also serves as the selection key. A row is checked when
                // selectedPosition equals its colour value.
                val intPair = items[position] as IntPair
                val itemId = intPair.second
                val isSelected = itemId == selectedPosition

                colorHolder.labelView.setText(intPair.first)

                val colorView = colorHolder.swatchView
                val color = intPair.second
                if (colorView.background is GradientDrawable) {
                    // mutate() gives this swatch its own drawable state; without it, swatches
                    // sharing one background would all show the last colour set.
                    val newBackground = colorView.background.mutate() as GradientDrawable
                    newBackground.setColor(color)
                } else {
                    colorView.setBackgroundColor(color)
                }

                colorHolder.checkmarkView.visibility = if (isSelected) View.VISIBLE else View.GONE

                // A focused row also keeps the selected look, so the D-pad cursor stays
                // highlighted.
                colorHolder.itemView.isSelected = isSelected || colorHolder.itemView.isFocused
            }
            TYPE_GROUP_TAB -> {
                val tabHolder = holder as TabViewHolder
                // Out-of-range positions leave the holder untouched.
                if (position >= 0 && position < this.items.size) {
                    val entity = this.items[position] as GroupEntity
                    // A non-empty custom name takes precedence over the original group name.
                    val name = if (!entity.customName.isNullOrEmpty()) {
                        entity.customName
                    } else {
                        entity.originalName
                    }
                    tabHolder.tabText.setText(name)

                    val isSelected = position == selectedPosition
                    val textView = tabHolder.tabText
                    if (isSelected) {
                        // The selected tab gets the indicator foreground and accent text; the
                        // others have their foreground cleared and use secondary text, so recycled
                        // tabs do not keep a stale indicator.
                        textView.setForeground(ContextCompat.getDrawable(tabHolder.itemView.getContext(), R.drawable.selected_indicator))
                        textView.setTextColor(ContextCompat.getColor(tabHolder.itemView.getContext(), R.color.Settings_accent_color))
                    } else {
                        textView.setForeground(null)
                        textView.setTextColor(ContextCompat.getColor(tabHolder.itemView.getContext(), R.color.Settings_text_secondary))
                    }
                    tabHolder.itemView.setSelected(isSelected)

                    tabHolder.itemView.setOnClickListener(ClickHandler2(this, tabHolder, 6))
                    tabHolder.itemView.setOnFocusChangeListener(FocusChangeHandler(this, tabHolder, 2))
                }
            }
            else -> {
                val trackHolder = holder as TrackOptionViewHolder
                val intPair = items[position] as IntPair
                // Track rows reverse the colour layout: first is the id and the selection key, and
                // second is the label resource. For example, IntPair(3, label) is checked when
                // selectedPosition is 3.
                val itemId = intPair.first
                val isSelected = itemId == selectedPosition
                trackHolder.labelView.setText(intPair.second)

                trackHolder.checkmarkView.visibility = if (isSelected) View.VISIBLE else View.GONE

                trackHolder.itemView.isSelected = isSelected || trackHolder.itemView.isFocused
            }
        }
    }

    /**
     * Old and new rows are notified with the SELECTION payload, and -1 is skipped on either side.
     * Going from 2 to 5 notifies 2 and 5, going from -1 to 4 notifies only 4, and reselecting 3
     * notifies row 3 twice. No bounds check is made.
     */
    fun setSelectedPosition(newPosition: Int) {
        val oldPosition = this.selectedPosition
        this.selectedPosition = newPosition
        val payload = SelectionMode2.SELECTION
        if (oldPosition != -1) {
            notifyItemChanged(oldPosition, payload)
        }
        if (selectedPosition != -1) {
            notifyItemChanged(selectedPosition, payload)
        }
    }

    /**
     * Positions outside 0 until items.size are ignored, so with four items p = 4 changes nothing.
     * Notifications carry no payload, so channel rows get a full rebind instead of the marker-only
     * path.
     */
    fun setSelectedPositionSafe(p: Int) {
        if (p >= 0 && p < items.size) {
            val old = selectedPosition
            selectedPosition = p
            if (old != selectedPosition) {
                notifyItemChanged(old)
                notifyItemChanged(selectedPosition)
            } else {
                // Reselecting the same row still rebinds it once.
                notifyItemChanged(p)
            }
        }
    }

    /**
     * Every kind counts all rows; the branches differ only in kind.
     */
    override fun getItemCount(): Int {
        when (viewType) {
            TYPE_LIST_OPTION -> return items.size
            TYPE_EPG_CHANNEL -> return items.size
            TYPE_GROUP_TAB -> return items.size
            TYPE_SUBTITLE_COLOR -> return items.size
            else -> return items.size
        }
    }

    /**
     * Stable ids come from the row data: the channel id, the group id, the track's first value or
     * the colour's second value. Option lists fall to super.
     */
    override fun getItemId(position: Int): Long {
        when (viewType) {
            TYPE_EPG_CHANNEL -> {
                if (position >= 0 && position < items.size) {
                    // Channel and tab lookups check the bounds and return NO_ID outside them;
                    // track and colour lookups do not.
                    return (items[position] as ChannelItem).id.toLong()
                }
                return RecyclerView.NO_ID
            }
            TYPE_GROUP_TAB -> {
                if (position >= 0 && position < items.size) {
                    return (items[position] as GroupEntity).id
                }
                return RecyclerView.NO_ID
            }
            TYPE_TRACK_OPTION -> return (items[position] as IntPair).first.toLong()
            TYPE_SUBTITLE_COLOR -> return (items[position] as IntPair).second.toLong()
            else -> return super.getItemId(position)
        }
    }
}
