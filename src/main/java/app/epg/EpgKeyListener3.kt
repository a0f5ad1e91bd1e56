/*
 * Routes D-pad presses on an EPG view: up is consumed, down moves focus into the grid or the list,
 * and left or right in grid mode jumps to a live or favourites button when the matching arrow is
 * disabled. Other keys return false so default focus handling runs.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.albevo.wave_iptv.EpgFragment

class EpgKeyListener3(
    private val epgFragment: EpgFragment,
    private val btnLeft: View?,
    private val epgBtnLiveLeft: Button?,
    private val btnRight: View?,
    private val epgBtnLiveRight: Button?,
    private val epgBtnFavRight: Button?
) : View.OnKeyListener {
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Action 0 is KeyEvent.ACTION_DOWN and 19 to 22 are D-pad up, down, left and right, so
        // key-up events return false.
        if (event.action == 0) {
            when (keyCode) {
                19 -> return true
                20 -> {
                    // Move focus down into the grid, or to the list's focus view
                    val downTarget =
                        if (epgFragment.viewMode == ViewMode.GRID) epgFragment.gridView else epgFragment.listFocusView()
                    downTarget?.requestFocus()
                    return true
                }
                21 -> if (epgFragment.viewMode == ViewMode.GRID && btnLeft != null && !btnLeft.isEnabled) {
                    epgBtnLiveLeft?.requestFocus()
                    return true
                }
                22 -> if (epgFragment.viewMode == ViewMode.GRID && btnRight != null && !btnRight.isEnabled) {
                    val rightButton =
                        if (epgBtnLiveRight?.visibility == View.VISIBLE) epgBtnLiveRight else if (epgBtnFavRight?.visibility == View.VISIBLE) epgBtnFavRight else null
                    rightButton?.requestFocus()
                    return true
                }
            }
        }
        return false
    }
}
