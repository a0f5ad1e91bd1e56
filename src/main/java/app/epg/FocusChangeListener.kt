/*
 * Reacts to focus changes on three kinds of list rows, selected by which constructor built the
 * listener and recorded in kind. The owner, holder and item fields are typed Any and their meaning
 * depends on kind, so onFocusChange casts them back to the types that constructor received. Kind 0
 * scales film or series posters, recolours the name and preloads the cover through Glide; kind 1
 * toggles text selection and poster scale on content rows and asks the EpgLoader to prefetch
 * metadata; kind 2 selects channel texts and pushes the row's schedule to every attached
 * EpgFragment.
 */
package app.epg

import com.bumptech.glide.load.engine.DiskCacheStrategy

import com.bumptech.glide.Priority

import com.bumptech.glide.Glide

import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import java.util.Locale

class FocusChangeListener : View.OnFocusChangeListener {
    /**
     * Branch selector for onFocusChange: 0 for FilmsAdapter rows, 1 for EpgLoader rows, 2 for
     * channel rows. Any other value takes the channel branch.
     */
    val kind: Int
    val owner: Any
    val position: Int
    val item: Any?
    val holder: Any?

    constructor(owner: FilmsAdapter, holder: FilmViewHolder, position: Int, item: Any?) {
        kind = 0
        this.owner = owner
        this.holder = holder
        this.position = position
        this.item = item
    }

    constructor(owner: EpgLoader, item: Any?, holder: ContentViewHolder2, position: Int) {
        kind = 1
        this.owner = owner
        this.item = item
        this.holder = holder
        this.position = position
    }

    /**
     * Channel row: the holder field carries the program schedule (nullable) and the item field
     * carries the GridChannelAdapter, so the field names do not match their contents for this
     * kind.
     */
    constructor(owner: ChannelViewHolder2, position: Int, holder: ProgramGuideSchedule?, item: GridChannelAdapter) {
        kind = 2
        this.owner = owner
        this.position = position
        this.holder = holder
        this.item = item
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (this.kind) {
            0 -> {
                val this_ = this.owner as FilmsAdapter
                val holder = this.holder as FilmViewHolder
                var adapterPos = holder.getAdapterPosition()
                // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row is
                // detached or being rebound; in that case the position captured at bind time is
                // used.
                val position = if (adapterPos != -1) adapterPos else this.position
                String.format(Locale.getDefault(), "FocusChange: Pos=%d, HasFocus=%b", position, hasFocus)
                val items = this_.items
                val context = this_.context
                val logoView = holder.logoView
                val nameView = holder.nameView
                val item = this.item
                if (hasFocus) {
                    // Films use their cover URL and series their logo URL; any other item type
                    // gets no preload.
                    val coverUrl = when (item) {
                        is FilmEntity -> item.coverUrl
                        is SerieEntity -> item.logoUrl
                        else -> null
                    }
                    if (coverUrl != null && coverUrl.isNotEmpty()) {
                        // Caches the image on disk at immediate priority, so opening the details
                        // screen can reuse the download started on focus.
                        val priority = Glide.with(holder.context).load(coverUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                        priority.priority(Priority.IMMEDIATE).preload()
                    }
                    logoView.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200L).setInterpolator(AccelerateDecelerateInterpolator()).start()
                    if (nameView != null) {
                        val selected = true
                        nameView.setSelected(selected)
                        // Visibility 0 is View.VISIBLE, so the name stays shown in both focus
                        // states and only its colour and selection change.
                        nameView.setTextColor(ContextCompat.getColor(context, R.color.accent_color))
                        nameView.setVisibility(0)
                    }
                    if (nameView != null && !nameView.isSelected()) {
                        nameView.setSelected(false)
                        nameView.post(SwitchRunnable(holder, 1))
                    }
                    if (this_.onFocusChangeListener != null) {
                        // The outer callback gets the item's index in the adapter's current list.
                        // If the item is no longer there (indexOf returns -1), the row position is
                        // used, for example 7 when the item was removed but the row still sits at
                        // 7.
                        var index = items.indexOf(item)
                        if (index == -1) {
                            index = position
                        }
                        this_.onFocusChangeListener?.onItemFocusChanged(index, view, true)
                    }
                } else {
                    // Losing focus reverses the 1.1 scale over the same 200 ms and resets the name
                    // to white.
                    logoView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L).setInterpolator(AccelerateDecelerateInterpolator()).start()
                    if (nameView != null) {
                        nameView.setSelected(false)
                        nameView.setTextColor(ContextCompat.getColor(context, android.R.color.white))
                        nameView.setVisibility(0)
                    }
                    if (this_.onFocusChangeListener != null) {
                        var index2 = items.indexOf(item)
                        if (index2 == -1) {
                            index2 = position
                        }
                        this_.onFocusChangeListener?.onItemFocusChanged(index2, view, false)
                    }
                }
            }
            1 -> {
                val this_2 = this.owner as EpgLoader
                val holder2 = this.holder as ContentViewHolder2
                val titleText = holder2.titleText
                // Marks the text views selected while the row has focus, which is the state
                // Android uses to scroll marquee text.
                titleText?.setSelected(hasFocus)
                val durationText = holder2.duration
                durationText?.setSelected(hasFocus)
                val yearText = holder2.yearText
                if (yearText != null) {
                    yearText.setSelected(hasFocus)
                }
                val poster = holder2.poster
                if (hasFocus) {
                    // On focus, each present text view is deselected again and then handed to a
                    // runnable posted to its message queue, so that runnable runs after this focus
                    // callback returns.
                    titleText?.setSelected(false)
                    if (titleText != null) {
                        titleText.post(ViewActionRunnable2(titleText, 1))
                    }
                    if (durationText != null) {
                        durationText.setSelected(false)
                        durationText.post(ViewActionRunnable2(durationText, 1))
                    }
                    if (yearText != null) {
                        yearText.setSelected(false)
                        yearText.post(ViewActionRunnable2(yearText, 1))
                    }
                    if (poster != null) {
                        poster.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150L).start()
                    }
                } else if (poster != null) {
                    poster.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150L).start()
                }
                // These secondary texts are always left unselected, whatever the focus state.
                val subtitleText = holder2.subtitleText
                if (subtitleText != null) {
                    subtitleText.setSelected(false)
                }
                val detailText = holder2.date
                if (detailText != null) {
                    detailText.setSelected(false)
                }
                val ratingText = holder2.ratingText
                if (ratingText != null) {
                    ratingText.setSelected(false)
                }
                val metaText = holder2.time
                if (metaText != null) {
                    metaText.setSelected(false)
                }
                val infoText = holder2.infoText
                if (infoText != null) {
                    infoText.setSelected(false)
                }
                val castText = holder2.castText
                if (castText != null) {
                    castText.setSelected(false)
                }
                val tagText = holder2.tagText
                if (tagText != null) {
                    tagText.setSelected(false)
                }
                val divider = holder2.divider
                if (divider != null) {
                    // The divider is shown only on the focused row: 0 is View.VISIBLE and 8 is
                    // View.GONE.
                    divider.setVisibility(if (hasFocus) 0 else 8)
                }
                if (hasFocus) {
                    // Uses the position captured when the listener was built, not the holder's
                    // current adapter position.
                    this_2.prefetchMetadata(this.position)
                }
            }
            else -> {
                val holder3 = this.owner as ChannelViewHolder2
                val itemData = this.item as GridChannelAdapter
                // Channel name and program title are selected together, following focus.
                holder3.channelName.isSelected = hasFocus
                holder3.programTitle.isSelected = hasFocus
                Log.v("GridChannelAdapter", "Focus changed for position " + this.position + ", hasFocus: " + hasFocus)
                if (hasFocus) {
                    // Without a schedule for this row, focus only toggles the text selection.
                    val program = this.holder as ProgramGuideSchedule?
                    if (program != null) {
                        val context2 = itemData.context
                        // The adapter's context must be a FragmentActivity to reach its fragment
                        // manager. If it is not, nothing is shown.
                        val activity = context2 as? FragmentActivity
                        val manager = if (activity != null) activity.getSupportFragmentManager() else null
                        if (manager != null) {
                            val fragments = manager.fragments
                            if (fragments != null) {
                                // Every EpgFragment currently held by the activity's fragment
                                // manager receives the schedule, not only the first one found.
                                for (fragment in fragments) {
                                    if (fragment is EpgFragment) {
                                        fragment.showProgram(program)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
