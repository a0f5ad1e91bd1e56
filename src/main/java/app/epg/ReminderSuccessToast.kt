/*
 * Shows a short toast confirming that a reminder was set. It only does so while the fragment is
 * attached and has a context, because requireContext throws otherwise.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class ReminderSuccessToast(
    private val fragment: EpgFragment
) {

    fun show() {
        if (fragment.isAdded && fragment.context != null) {
            Toast.makeText(
                fragment.requireContext(),
                R.string.reminder_set_success,
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
