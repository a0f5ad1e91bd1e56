/*
 * Routes key presses from EPG views to the EpgFragment. The kind picks one of five navigation
 * policies, and any other kind forwards key-down events to handleKeyDown. Only key-down events
 * (action 0) are acted on. Returning true consumes the key, so a branch that returns true without
 * acting still blocks the default focus move.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import app.remote.ColorButton
import app.remote.RemoteMappings
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

/**
 * Generic [View.OnKeyListener] whose branch in [onKey] depends on [kind].
 * Each kind acts on the captured [fragment].
 */
class EpgKeyListener(val kind: Int, val fragment: EpgFragment) :
    View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
        when (kind) {
            0 -> {
                val action = event.action
                // Keycode 22 is DPAD_RIGHT. While the drawer is closed and its start side (gravity
                // 8388611) is not visible at all, the press clicks menuToggle; otherwise focus
                // moves to the channel-group list. The key is consumed either way, even when
                // menuToggle is null.
                if (action == 0 && keyCode == 22) {
                    if (!fragment.requireDrawerLayout().isOpen) {
                        val drawer = fragment.requireDrawerLayout()
                        if (!drawer.isDrawerVisible(8388611)) {
                            val channelClickable = fragment.menuToggle
                            channelClickable?.performClick()
                            return true
                        }
                    }
                    fragment.recyclerViewChannelGroups.requestFocus()
                    return true
                }
                return false
            }

            1 -> {
                val action2 = event.action
                if (action2 == 0) {
                    when (keyCode) {
                        // DPAD_UP (19) is always swallowed. DPAD_LEFT (21) is also swallowed but
                        // posts a kind-4 EpgFocusAction only in guide mode. Other keys pass
                        // through.
                        19 -> return true

                        21 -> {
                            if (fragment.isGuideMode) {
                                if (fragment.isGuideMode) {
                                    fragment.postFocusAction(EpgFocusAction(4, fragment))
                                }
                            }
                            return true
                        }

                        else -> return false
                    }
                }
                return false
            }

            2 -> {
                val action3 = event.action
                // Color buttons act only on the first key-down (repeatCount 0) while the fragment
                // is attached. The mapping is reloaded from the context on each press and is used
                // only if color buttons are enabled and handleColorAction returns true.
                if (action3 == 0 && event.repeatCount == 0 && fragment.isAdded()) {
                    val context = fragment.requireContext()
                    val colorButton = ColorButton.fromKeyCode(keyCode)
                    val action4 =
                        if (colorButton != null) RemoteMappings.loadColorEpgActions(context)[colorButton] else null
                    if (action4 != null && fragment.areColorButtonsEnabled()) {
                        if (fragment.handleColorAction(action4)) {
                            return true
                        }
                    }
                }
                // Any other event is ignored unless it is BACK (4) held long enough to repeat at
                // least once, which is treated as a long press.
                if (keyCode != 4 || event.action != 0 || event.repeatCount < 1) {
                    return false
                }
                return fragment.handleBackLongPress(event)
            }

            3 -> {
                val action5 = event.action
                if (action5 == 0 && keyCode == 21) {
                    val view = fragment.view
                    if (view != null) {
                        val menuChainesClickable =
                            view.findViewById<View>(R.id.menuChainesClickable)
                        if (menuChainesClickable != null) {
                            menuChainesClickable.requestFocus()
                        }
                    }
                    // DPAD_LEFT is consumed even when the view or menuChainesClickable is missing.
                    return true
                }
                return false
            }

            4 -> {
                val action6 = event.action
                if (action6 == 0) {
                    if (keyCode != 21) {
                        // DPAD_RIGHT is consumed without action, so focus cannot move right from
                        // here. Other keys are not consumed.
                        return keyCode == 22
                    }
                    fragment.onNavigateLeft()
                    return true
                }
                return false
            }

            else -> return event.action == 0 && fragment.handleKeyDown(keyCode)
        }
    }
}
