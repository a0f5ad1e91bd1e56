/*
 * Reacts to focus changes for several screens through one View.OnFocusChangeListener whose mode
 * selects a branch. Owner and extra are cast to the types that branch needs, so a wrong pairing
 * throws ClassCastException. Some branches only restyle the focused view. Others move an adapter's
 * selected position and scroll to it. Modes 1 and 5 debounce an action by posting a runnable 500
 * ms after focus arrives and cancelling it when focus leaves or moves on.
 */
package app.util

import androidx.core.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.IntArgTaskRunnable
import app.callbacks.CallbackAdapter
import app.epg.ChannelNavigatorAdapter
import app.epg.ChannelViewHolder
import app.epg.ChannelViewHolder5
import app.epg.EpgMiniAdapter
import app.epg.GroupNavigatorAdapter
import app.epg.MiniEpgViewHolder
import app.epg.MultiTypeAdapter
import app.epg.MultiViewAdapter
import app.epg.NavigatorViewHolder
import app.epg.TabViewHolder
import com.google.firebase.firestore.local.PostedTaskRunnable
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity

/**
 * Focus listener shared by several screens; [mode] selects which behaviour runs.
 */
class FocusChangeHandler(val owner: Any, val extra: Any, val mode: Int) :
    View.OnFocusChangeListener {

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (mode) {
            // Keeps the row highlighted while focused. On losing focus it is cleared only if the
            // option is not the selected one, so the chosen option stays highlighted.
            0 -> {
                val viewHolder = owner as ItemViewHolder
                val option = extra as UtcOffsetOption
                if (hasFocus) {
                    viewHolder.itemView.isSelected = true
                } else {
                    if (!option.isSelected) {
                        viewHolder.itemView.isSelected = false
                    }
                }
            }
            1 -> {
                val viewHolder = owner as ChannelNavigatorAdapter
                val channelVH = extra as ChannelViewHolder5
                // Recomputed on every focus change, from selectedPosition as it stands before this
                // branch updates it.
                channelVH.updateSelectionState(channelVH.bindingAdapterPosition == viewHolder.selectedPosition)
                val title = channelVH.title
                val handler = viewHolder.handler
                if (hasFocus) {
                    if (viewHolder.playerActivity != null) {
                        val position = channelVH.bindingAdapterPosition
                        // -1 is RecyclerView's NO_POSITION, which a holder reports while it has no
                        // adapter position. Such a holder is ignored.
                        if (position != -1) {
                            viewHolder.setSelectedPosition(position)
                            val channel = viewHolder.currentList[position] as ChaineTVEntity?
                            if (channel != null) {
                                // Debounce: a runnable still waiting from an earlier focus is
                                // cancelled, and the new one runs only if it is not cancelled
                                // within 500 ms. Example: focus crossing three channels within 500
                                // ms leaves only the third channel's runnable to run.
                                val pendingRunnable = viewHolder.pendingRunnable
                                if (pendingRunnable != null) {
                                    handler.removeCallbacks(pendingRunnable)
                                    viewHolder.pendingRunnable = null
                                }
                                val taskRunnable2 = IntArgTaskRunnable(viewHolder, channel, position, 7)
                                viewHolder.pendingRunnable = taskRunnable2
                                handler.postDelayed(taskRunnable2, 500L)
                            }
                            // Set even when the list entry at this position is null, in which case
                            // no runnable is posted.
                            title.isSelected = true
                            viewHolder.scrollItemToCenter(channelVH)
                        }
                    }
                } else {
                    // Losing focus cancels the pending runnable, so a channel that focus has
                    // already left is never acted on.
                    title.isSelected = false
                    val pendingRunnable2 = viewHolder.pendingRunnable
                    if (pendingRunnable2 != null) {
                        handler.removeCallbacks(pendingRunnable2)
                        viewHolder.pendingRunnable = null
                    }
                }
            }
            2 -> {
                val adapter = owner as MultiViewAdapter
                // Focus on any tab shows the default channel-visibility help text when a listener
                // is set. The listener must be a ChannelVisibilityManagementFragment, or the cast
                // throws.
                if (hasFocus) {
                    val listener = adapter.listener
                    val programmeDetailsListener = listener as ChannelVisibilityManagementFragment?
                    if (programmeDetailsListener != null) {
                        (extra as TabViewHolder).bindingAdapterPosition
                        programmeDetailsListener.setHelpText(R.string.help_channel_visibility_default)
                    }
                }
            }
            // Tints the button with the accent colour while focused and white otherwise. Mode 4
            // does the same for a plain ImageView.
            3 -> {
                val filmsActivity = owner as FilmsActivity
                val imageButton = extra as ImageButton
                if (hasFocus) {
                    imageButton.setImageTintList(ContextCompat.getColorStateList(filmsActivity, R.color.accent_color))
                } else {
                    imageButton.setImageTintList(ContextCompat.getColorStateList(filmsActivity, android.R.color.white))
                }
            }
            4 -> {
                val filmsActivity = owner as FilmsActivity
                val imageView = extra as ImageView
                if (hasFocus) {
                    imageView.setImageTintList(ContextCompat.getColorStateList(filmsActivity, R.color.accent_color))
                } else {
                    imageView.setImageTintList(ContextCompat.getColorStateList(filmsActivity, android.R.color.white))
                }
            }
            // Group version of mode 1, with the same selection refresh, NO_POSITION check and 500
            // ms debounce. Here the runnable carries the group, its display name and its position.
            5 -> {
                val viewHolder = owner as GroupNavigatorAdapter
                val groupVH = extra as NavigatorViewHolder
                groupVH.updateSelectionState(groupVH.bindingAdapterPosition == viewHolder.selectedPosition)
                val text = groupVH.labelText
                val handler = viewHolder.handler
                if (hasFocus) {
                    if (viewHolder.playerActivity != null) {
                        val position = groupVH.bindingAdapterPosition
                        if (position != -1) {
                            viewHolder.setSelectedPosition(position)
                            val group = viewHolder.currentList[position] as GroupEntity
                            // The custom name wins when set; otherwise the group's original name
                            // is used.
                            val displayName = group.customName ?: group.originalName
                            val pendingRunnable = viewHolder.pendingCallback
                            if (pendingRunnable != null) {
                                handler.removeCallbacks(pendingRunnable)
                                viewHolder.pendingCallback = null
                            }
                            val groupProgrammeCallback = PostedTaskRunnable(viewHolder, group, displayName, position, 4)
                            viewHolder.pendingCallback = groupProgrammeCallback
                            handler.postDelayed(groupProgrammeCallback, 500L)
                            text.isSelected = true
                            viewHolder.centerItem(groupVH)
                        }
                    }
                } else {
                    text.isSelected = false
                    val pendingRunnable2 = viewHolder.pendingCallback
                    if (pendingRunnable2 != null) {
                        handler.removeCallbacks(pendingRunnable2)
                        viewHolder.pendingCallback = null
                    }
                }
            }
            // The class name is fully qualified because mode 8's unqualified MultiTypeAdapter
            // resolves to the imported app.epg class. In Kotlin, explicit imports take precedence
            // over same-package names.
            6 -> {
                val viewHolder = owner as app.util.MultiTypeAdapter
                val context = v.context
                val backgroundColor = ContextCompat.getColor(context, if (hasFocus) R.color.Settings_focus_background else R.color.Settings_card_background)
                val groupVH2 = extra as ChannelViewHolder
                groupVH2.cardView.setCardBackgroundColor(backgroundColor)
                // Focused cards get the focus background and elevation 6. Unfocused cards go back
                // to the card background and elevation 2.
                val cardElevation = if (hasFocus) 6.0f else 2.0f
                groupVH2.cardView.setCardElevation(cardElevation)
                val channelHistoryManager = viewHolder.source as GroupVisibilityListFragment
                if (hasFocus) {
                    // Only focus gain notifies the fragment; losing focus just restyles the card.
                    channelHistoryManager.notifyFragmentState(4)
                }
            }
            7 -> {
                val viewHolder = owner as EpgMiniAdapter
                val channelVH2 = extra as MiniEpgViewHolder
                channelVH2.setSelectionState(channelVH2.bindingAdapterPosition == viewHolder.selectedPosition)
                if (hasFocus) {
                    val videoPlayerActivityTV = viewHolder.playerActivity
                    if (videoPlayerActivityTV != null) {
                        val position = channelVH2.bindingAdapterPosition
                        val textView = channelVH2.timeView
                        if (position != -1) {
                            // This adapter and the player's EPG adapter, when present, are moved
                            // to the same position, so the two lists stay in step.
                            viewHolder.setSelectedPosition(position)
                            val programme = viewHolder.currentList[position] as EPGEntity?
                            val epgAdapter = videoPlayerActivityTV.epgAdapter
                            if (epgAdapter != null) {
                                epgAdapter.setSelectedPosition(position)
                            }
                            textView.isSelected = true
                            viewHolder.scrollToViewHolder(channelVH2)
                        } else {
                            // A holder with no adapter position clears its time view's selection
                            // instead.
                            textView.isSelected = false
                        }
                    }
                }
            }
            // On focus gain, opens the focused programme's details by going from the adapter's
            // host to its target. That chain must end in an EPGGuideActivity.
            8 -> {
                val adapter = owner as MultiTypeAdapter
                if (hasFocus) {
                    val listener = adapter.host
                    val callbackAdapter = listener as CallbackAdapter
                    val epgGuideActivity = callbackAdapter.target as EPGGuideActivity
                    epgGuideActivity.showProgramDetails(extra as EPGEntity)
                }
            }
            else -> {
                val customGroupManagementActivity = owner as CustomGroupManagementActivity
                val editText = extra as TextView
                // The keyboard is hidden only when the text field loses focus; gaining focus does
                // nothing here.
                if (!hasFocus) {
                    customGroupManagementActivity.hideKeyboard(editText, false)
                }
            }
        }
    }
}
