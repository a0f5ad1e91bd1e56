/*
 * Routes DPAD focus on the EPG screen, with the mode given at construction choosing one of two
 * behaviours. In mode 0, right moves focus to a visible button or the fallback view, left moves to
 * the channel menu, down moves to the grid or list target, and up is swallowed. Any other mode
 * consumes up and left, and left moves focus to a button or the fallback view.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class EpgKeyListener4(
    private val fragment: EpgFragment,
    private val primaryButton: Button?,
    private val secondaryButton: Button?,
    private val fallbackView: View?,
    private val mode: Int
) : View.OnKeyListener {

    // Key codes 19 to 22 are DPAD up, down, left and right; only key-down events are handled
    override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
        // Returning true consumes the key, so the default focus search does not run. Keys not
        // handled here return false.
        when (mode) {
            0 -> {
                if (event.action == 0) {
                    when (keyCode) {
                        22 -> {
                            // In grid mode the first visible button wins, primary before
                            // secondary; visibility 0 is View.VISIBLE.
                            if (fragment.viewMode == ViewMode.GRID) {
                                (if (primaryButton != null && primaryButton.visibility == 0) {
                                    primaryButton
                                } else if (secondaryButton != null && secondaryButton.visibility == 0) {
                                    secondaryButton
                                } else {
                                    fallbackView
                                })?.requestFocus()
                            } else {
                                fallbackView?.requestFocus()
                            }
                            return true
                        }
                        21 -> {
                            fragment.view?.findViewById<View>(R.id.menuChainesClickable)?.requestFocus()
                            return true
                        }
                        20 -> {
                            (if (fragment.viewMode == ViewMode.GRID) fragment.gridFocusTarget else fragment.listFocusTarget())?.requestFocus()
                            return true
                        }
                        19 -> {
                            // Up is consumed without moving focus.
                            return true
                        }
                    }
                }
                return false
            }
            else -> {
                if (event.action == 0) {
                    // Up skips to return true with no focus change, left moves focus, and every
                    // other key is left unhandled.
                    if (keyCode != 19) {
                        if (keyCode != 21) {
                            return false
                        }
                        // In grid mode primaryButton is focused directly. Otherwise a visible
                        // secondaryButton is tried before the fallback view.
                        if (fragment.viewMode == ViewMode.GRID) {
                            primaryButton?.requestFocus()
                        } else if (secondaryButton != null && secondaryButton.visibility == 0) {
                            secondaryButton.requestFocus()
                        } else {
                            fallbackView?.requestFocus()
                        }
                    }
                    return true
                }
                return false
            }
        }
    }
}
