/*
 * Moves D-pad focus between screen regions for either the EPG fragment or the M3U loading
 * activity, chosen by which constructor built the listener, and the position picks the target
 * view. Each owner handles key-down events in one direction only, and anything else returns false
 * so normal focus search proceeds.
 */
package app.epg

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.M3ULoadingActivity

class FocusKeyListener : View.OnKeyListener {
    /**
     * mode 0 means owner is an EpgFragment and mode 1 means an M3ULoadingActivity; the casts below
     * rely on this pairing.
     */
    private val mode: Int; private val position: Int; private val owner: Any
    constructor(position: Int, fragment: EpgFragment) { this.mode=0; this.position=position; this.owner=fragment }
    constructor(activity: M3ULoadingActivity, position: Int) { this.mode=1; this.position=position; this.owner=activity }
    override fun onKey(v: View, keyCode: Int, e: KeyEvent): Boolean {
        when (mode) {
            0 -> {
                val fragment = owner as EpgFragment
                if (e.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false
                when (position) {
                    2 -> {
                        if (fragment.getDisplayPreferences().isGroupListVisible()) fragment.recyclerViewChannelGroups.requestFocus()
                        else fragment.requireView().findViewById<View?>(R.id.programguide_day_filter)?.requestFocus()
                    }
                    3 -> {
                        if (fragment.getDisplayPreferences().isGroupListVisible()) fragment.recyclerViewChannelGroups.requestFocus()
                        else fragment.requireView().findViewById<View?>(R.id.programguide_toggle_view_mode)?.requestFocus()
                    }
                    else -> fragment.requireView().findViewById<View?>(R.id.programguide_day_filter)?.requestFocus()
                }
                // The right-arrow press is consumed even when the target view is not found, so
                // focus stays where it is.
                return true
            }
            else -> {
                val activity = owner as M3ULoadingActivity
                if (e.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false
                when {
                    position == 0 && activity.qrFragment != null -> {
                        // Returns false only when the button is missing; the result of
                        // requestFocus itself is ignored.
                        activity.findViewById<Button?>(R.id.btnLoad)?.requestFocus() ?: return false
                    }
                    // Positions 1 and 2 hand focus to the matching child fragment.
                    position == 1 && activity.idFragment != null -> activity.idFragment!!.requestUrlFocus()
                    position == 2 && activity.directUrlFragment != null -> activity.directUrlFragment!!.requestEditTextFocus()
                    else -> return false
                }
                return true
            }
        }
    }
}
