/*
 * Builds the options popup for one selected EPG cell and shows it next to that cell. show() fills
 * the labels and icons from the mutable Ref holders passed in, then hands the same holders and
 * values to separate click-listener objects, one for each option. It then measures the popup,
 * works out a position relative to the anchor view, and stores the popup on the fragment as
 * optionsPopup before showing it. Finally it moves focus to the first visible option.
 */
package app.epg

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlin.jvm.internal.Ref

/**
 * Builds the EPG options tooltip (favorite, add to group, reminder, history,
 * details, open with) and shows it as a popup anchored on the selected cell.
 */
internal class EpgTooltipBuilder(
    private val fragment: EpgFragment,
    private val inputChannelId: Ref.IntRef,
    private val selectedIndex: Int?,
    private val channelGroups: List<GroupEntity>,
    private val program: ProgramGuideSchedule?,
    private val anchorView: View,
    private val channelId: String?,
    private val isFavorite: Ref.BooleanRef,
    private val hasHistory: Ref.BooleanRef,
    private val startTime: Long,
    private val endTime: Long,
    private val uniqueProgramGuideSchedule: Ref.ObjectRef<String?>,
    private val selectedStartAtTime: Ref.LongRef,
    private val liveStreamDetails: Ref.ObjectRef<String?>
) {

    /**
     * Inflates `epg_options_tooltip`, wires the option click listeners and
     * shows the popup, clamped to the screen.
     */
    fun show() {
        // Returning here, before anything is inflated, keeps requireContext() from throwing when
        // the fragment is detached.
        if (!fragment.isAdded || fragment.context == null) return
        val tooltipView: View = LayoutInflater.from(
            fragment.requireContext()
        ).inflate(R.layout.epg_options_tooltip, null)
        val tvContentTitle = tooltipView.findViewById<TextView>(R.id.tvContentTitle)!!
        val llFavoriteOption = tooltipView.findViewById<LinearLayout>(R.id.llFavoriteOption)!!
        val ivFavoriteIcon = tooltipView.findViewById<ImageView>(R.id.ivFavoriteIcon)!!
        val tvFavoriteOption = tooltipView.findViewById<TextView>(R.id.tvFavoriteOption)!!
        val llAddToGroupOption = tooltipView.findViewById<LinearLayout>(R.id.llAddToGroupOption)!!
        val llReminderOption = tooltipView.findViewById<LinearLayout>(R.id.llReminderOption)!!
        val llHistoryOption = tooltipView.findViewById<LinearLayout>(R.id.llHistoryOption)!!
        val llDetailsOption = tooltipView.findViewById<LinearLayout>(R.id.llDetailsOption)!!
        val llOpenWithOption = tooltipView.findViewById<LinearLayout>(R.id.llOpenWithOption)!!
        val currentChannelId = inputChannelId.element
        // The channel number comes from inputChannelId when that is positive, and from
        // selectedIndex otherwise, which must then be non-null. For example, an element of 42
        // gives 42, while an element of 0 with selectedIndex 7 gives 7.
        val channelNumber: Long =
            if (currentChannelId <= 0) selectedIndex!!.toLong() else currentChannelId.toLong()
        // The add-to-group option is shown and wired only when there is at least one group to
        // offer.
        if (channelGroups.isNotEmpty()) {
            llAddToGroupOption.visibility = View.VISIBLE
            llAddToGroupOption.setOnClickListener(
                EpgGroupClickListener(
                    fragment,
                    anchorView, channelGroups, channelNumber, startTime, endTime
                )
            )
        } else {
            llAddToGroupOption.visibility = View.GONE
        }
        // The title falls back in order: the program's channel name, then the text of the anchor's
        // channel_name view, then a formatted string built from channelId.
        tvContentTitle.text = (program?.program as SimpleProgram?)?.channelName
            ?: anchorView.findViewById<TextView?>(R.id.channel_name)?.text
            ?: fragment.getString(R.string.epg_channel_with_id, channelId)
        tvContentTitle.setSelected(true)
        // The icon and label show isFavorite as it is when the popup is built. The listener
        // receives the Ref itself, not a copy of its value.
        ivFavoriteIcon.setImageResource(if (isFavorite.element) R.drawable.ic_star_filled else R.drawable.ic_star_empty)
        tvFavoriteOption.text = fragment.getString(
            if (isFavorite.element) R.string.tooltip_remove_favorite else R.string.tooltip_add_favorite
        )
        llFavoriteOption.setOnClickListener(
            EpgItemClickListener(
                fragment,
                startTime, endTime, selectedIndex, isFavorite
            )
        )
        // A reminder can only be set for a program that has not started yet.
        val canSetReminder = program != null && program.startsAtMillis > System.currentTimeMillis()
        llReminderOption.visibility = if (canSetReminder) View.VISIBLE else View.GONE
        if (canSetReminder) llReminderOption.setOnClickListener(
            ReminderClickListener(
                fragment,
                startTime, program
            )
        )
        llHistoryOption.visibility = if (hasHistory.element) View.VISIBLE else View.GONE
        // The history listener is attached even when the option is hidden, so it takes effect only
        // when hasHistory is true.
        llHistoryOption.setOnClickListener(
            EpgItemClickListener(
                fragment,
                startTime, endTime, channelId
            )
        )
        llDetailsOption.visibility = if (program != null) View.VISIBLE else View.GONE
        llDetailsOption.setOnClickListener(ActionClickListener(fragment, program, 10))
        llOpenWithOption.setOnClickListener(
            EpgItemClickListener2(
                uniqueProgramGuideSchedule, fragment, program, anchorView, channelId, inputChannelId,
                selectedIndex, selectedStartAtTime, liveStreamDetails
            )
        )
        val popupWindow = PopupWindow(
            tooltipView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
        popupWindow.animationStyle = android.R.style.Animation_Dialog
        // The popup is kept on the fragment so that code outside this builder can reach it. The
        // dismiss listener receives the fragment and 0.
        fragment.optionsPopup = popupWindow
        tooltipView.elevation = 24f
        fragment.optionsPopup?.isOutsideTouchable = true
        fragment.optionsPopup?.setOnDismissListener(EpgDismissListener(fragment, 0))
        // Passing 0 for both sizes means MeasureSpec.UNSPECIFIED, which gives the popup's natural
        // size before it is shown. The position math below needs that size.
        tooltipView.measure(0, 0)
        val measuredHeight = tooltipView.getMeasuredHeight()
        val measuredWidth = tooltipView.getMeasuredWidth()
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val anchorX = location[0]
        val anchorY = location[1]
        val width = anchorView.getWidth()
        val height = anchorView.getHeight()
        var popupX: Int
        var popupY: Int
        // In grid mode the popup is centered on the anchor. Otherwise it is centered horizontally
        // and placed just above the anchor. For example, anchorX 100, width 200 and measuredWidth
        // 300 give popupX = 100 + 100 - 150 = 50.
        if (fragment.viewMode == ViewMode.GRID) {
            popupX = (anchorX + width / 2) - (measuredWidth / 2)
            popupY = (anchorY + height / 2) - (measuredHeight / 2)
        } else {
            popupX = (anchorX + width / 2) - (measuredWidth / 2)
            popupY = anchorY - measuredHeight
        }
        val screenWidth = fragment.resources.displayMetrics.widthPixels
        val screenHeight = fragment.resources.displayMetrics.heightPixels
        // Keep the popup on screen: clamp horizontally, move below or above the anchor vertically.
        if (popupX < 0) popupX = 0
        if (popupX + measuredWidth > screenWidth) popupX = screenWidth - measuredWidth
        if (popupY < 0) popupY = anchorY + height
        // For example, with screenHeight 1080, anchorY 900, height 150 and measuredHeight 400,
        // grid mode gives popupY = 900 + 75 - 200 = 775. Since 775 + 400 overflows 1080, the popup
        // moves to 900 - 400 = 500. If even that were negative, it would be pinned to the bottom
        // edge.
        if (popupY + measuredHeight > screenHeight) {
            popupY = anchorY - measuredHeight
            if (popupY < 0) popupY = screenHeight - measuredHeight
        }
        // Gravity 0 is Gravity.NO_GRAVITY, so popupX and popupY are treated as absolute screen
        // coordinates, matching getLocationOnScreen.
        fragment.optionsPopup?.showAtLocation(anchorView, 0, popupX, popupY)
        // Focus goes to the first visible option among favorite, reminder and history, and falls
        // back to details, so focus starts inside the popup.
        if (llFavoriteOption.visibility == View.VISIBLE) {
            llFavoriteOption.requestFocus()
        } else if (llReminderOption.visibility == View.VISIBLE) {
            llReminderOption.requestFocus()
        } else if (llHistoryOption.visibility == View.VISIBLE) {
            llHistoryOption.requestFocus()
        } else {
            llDetailsOption.requestFocus()
        }
    }
}
