/*
 * Applies focus feedback for many screens from one listener, with variant deciding what target is
 * cast to and what changes. Most branches mirror hasFocus into a view's selected state, which a
 * TextView set up for marquee ellipsizing needs in order to scroll. Several also animate the
 * focused view to a larger scale and back to 1.0. The rest hand focus changes to their screen:
 * they hide the keyboard or update focus state on loss, restore selection or collapse an input on
 * gain, or add a URL scheme when an address field loses focus.
 */
package app.epg

import android.view.View
import app.adapters.KeywordViewHolder as OptionViewHolder
import app.sidebar.SidebarActionViewHolder
import app.sidebar.SidebarItemViewHolder
import app.sidebar.SidebarRowViewHolder
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AddEditProfileActivity
import com.albevo.wave_iptv.DirectUrlFragment
import com.albevo.wave_iptv.EditPlaylistActivity
import com.albevo.wave_iptv.SettingsActivity
import com.albevo.wave_iptv.IdFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity

class ViewFocusListener(
    val target: Any?, // Data/Controller
    val variant: Int   // Variant Selector
) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        when (variant) {
            0 -> {
                val activity = target as AddEditProfileActivity
                // Only focus loss is passed to the activity; gaining focus does nothing here.
                if (!hasFocus) {
                    activity.updateFocusState(view, false)
                }
            }

            // Both halves set the same fields to hasFocus; only the scale target differs, 1.1 on
            // gain and 1.0 on loss.
            1 -> if (hasFocus) {
                view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                (target as ChannelProgramViewHolder).apply {
                    channelName.isSelected = hasFocus
                    programTitle.isSelected = hasFocus
                }
            } else {
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                (target as ChannelProgramViewHolder).apply {
                    channelName.isSelected = hasFocus
                    programTitle.isSelected = hasFocus
                }
            }

            2 -> {
                val controller = target as ChannelHistoryAdapter
                if (!hasFocus) {
                    controller.dismissPopup()
                }
            }

            3 -> (target as ChannelViewHolder6).nameView.isSelected = hasFocus

            4 -> {
                (target as DirectUrlFragment).getString(R.string.text_unknown_id)
                try {
                    view.resources.getResourceEntryName(view.id)
                } catch (e: Exception) {
                }
            }

            5 -> {
                val activity = target as EditPlaylistActivity
                if (!hasFocus) {
                    activity.hideKeyboard(view, false)
                }
            }

            6 -> {
                val element = target as PosterViewHolder
                if (hasFocus) {
                    // Focus turns the title light blue and enlarges the item by 5 %; losing focus
                    // restores white text and full size.
                    element.titleView.setTextColor(element.itemView.context.resources.getColor(android.R.color.holo_blue_light))
                    element.itemView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start()
                    element.titleView.isSelected = true
                } else {
                    element.titleView.setTextColor(element.itemView.context.resources.getColor(android.R.color.white))
                    element.itemView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                    element.titleView.isSelected = false
                }
            }

            7 -> (target as GroupRowViewHolder).nameView.isSelected = hasFocus

            8 -> {
                val element = target as FavoriteViewHolder
                if (hasFocus) {
                    view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(150).start()
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                }
                element.channelName.isSelected = hasFocus
                element.programTitle.isSelected = hasFocus
            }

            9 -> (target as TitleViewHolder).title.isSelected = hasFocus

            // Items already marked selected in the data keep their view state untouched; others
            // show selection only while focused.
            10 -> if (!(target as SelectionItem).isSelected) {
                view.isSelected = hasFocus
            }

            11 -> (target as ChannelRowViewHolder).channelNameView.isSelected = hasFocus

            12 -> {
                val activity = target as SettingsActivity
                if (hasFocus) {
                    activity.restoreSelection()
                }
            }

            13 -> {
                val holder = target as OptionViewHolder
                // Scale and elevation move together, 1.1 and 8 when focused and 1.0 and 4
                // otherwise, while the text switches between the accent and primary colors.
                var scale = 1.1f
                if (!hasFocus) {
                    scale = 1.0f
                }
                view.animate().scaleX(scale).scaleY(scale).setDuration(200).start()
                val adapter = holder.itemView
                val label = holder.keywordText
                if (hasFocus) {
                    view.elevation = 8.0f
                    label.setTextColor(adapter.context.resources.getColor(R.color.colorAccent))
                } else {
                    view.elevation = 4.0f
                    label.setTextColor(adapter.context.resources.getColor(R.color.text_primary))
                }
            }

            14 -> (target as app.ui.AvatarChoiceViewHolder).avatarImage.isSelected = hasFocus

            17 -> {
                val fragment = target as IdFragment
                if (!hasFocus) {
                    val url = fragment.urlEditText.text.toString().trim { it <= ' ' }
                    // Adds a scheme when the user typed a bare address
                    if (url.isNotEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
                        fragment.urlEditText.setText("http://$url")
                    }
                }
            }

            18 -> {
                val activity = target as CustomGroupManagementActivity
                if (!hasFocus) {
                    activity.updateFocusState(view, false)
                }
            }

            19 -> {
                val activity = target as SubscriptionActivity
                if (hasFocus) {
                    activity.collapseFireRedeemInput()
                }
            }

            20 -> {
                val holder = target as SidebarRowViewHolder
                // The indicator is visible only while the row has focus.
                holder.indicator.visibility = if (!hasFocus) View.GONE else View.VISIBLE
                holder.titleView.isSelected = hasFocus
                holder.subtitleView.isSelected = hasFocus
            }

            21 -> {
                val holder = target as SidebarItemViewHolder
                holder.titleView.isSelected = hasFocus
                holder.subtitleView.isSelected = hasFocus
            }

            else -> {
                // Every variant not matched above, including 15 and 16, ends here and casts target
                // to SidebarActionViewHolder.
                val holder = target as SidebarActionViewHolder
                holder.titleView.isSelected = hasFocus
                holder.subtitleView.isSelected = hasFocus
            }
        }
    }
}
