package app.epg

import android.widget.PopupWindow
import com.albevo.wave_iptv.EpgFragment

/**
 * Dismissal of the guide's options tooltip (kind 0): the fragment forgets the popup.
 */
internal class EpgDismissListener(
    private val fragment: EpgFragment,
    private val kind: Int
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        fragment.optionsPopup = null
    }
}
