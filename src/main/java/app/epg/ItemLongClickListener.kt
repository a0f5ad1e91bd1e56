/*
 * Handles a long press in one of two ways, chosen by variant: it opens a delete popup above a
 * favorite item or hands the press to a playlist item callback. The favorite branch always
 * consumes the press, while the other returns the callback's answer, or false when there is no
 * callback.
 */
package app.epg

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity

class ItemLongClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val variant: Int
) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {
        return when (variant) {
            // CODE 0 : Gestion des Favoris
            0 -> {
                val holder = first as FavoriteViewHolder
                val position = holder.bindingAdapterPosition

                // A holder without an adapter position, as during removal, gets no popup, though
                // the press is still consumed.
                if (position != RecyclerView.NO_POSITION) {
                    val manager = second as ChannelFavoritesManager

                    manager.dismissPopup()

                    val inflater = LayoutInflater.from(manager.activity)
                    val popupView = inflater.inflate(R.layout.favorite_options_tooltip, null)

                    val deleteFavoriteOption: View = popupView.findViewById<LinearLayout>(R.id.deleteFavoriteOption)

                    // The true argument makes the popup focusable, which lets requestFocus below
                    // put D-pad focus on the delete option; any earlier popup was closed first.
                    manager.popupWindow = PopupWindow(
                        popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true
                    ).apply {
                        setAnimationStyle(android.R.style.Animation_Dialog)
                    }

                    deleteFavoriteOption.setOnClickListener(
                        ActionClickListener(manager, third as ChaineTVEntity, position - 1, 0)
                    )

                    val location = IntArray(2)
                    v.getLocationOnScreen(location)
                    popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    val popupWidth = popupView.measuredWidth
                    val popupHeight = popupView.measuredHeight
                    // Centers the popup over the view, 10 px above it: a view at (400, 300) that
                    // is 200 wide, with a 120×60 popup, gives x = 440 and y = 230.
                    val xPos = location[0] + (v.width / 2) - (popupWidth / 2)
                    val yPos = location[1] - popupHeight - 10

                    manager.popupWindow?.showAtLocation(v, Gravity.NO_GRAVITY, xPos, yPos)
                    deleteFavoriteOption.requestFocus()
                }
                true
            }

            else -> {
                val channelId = second as String
                val schedule = third as ProgramGuideSchedule
                val callback = first as PlaylistItemCallback?

                callback?.onItemSelected(v, channelId, schedule) ?: false
            }
        }
    }
}
