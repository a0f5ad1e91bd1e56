/*
 * Shows a short options error toast only while the fragment is attached and has a context, because
 * requireContext throws otherwise.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal class ErrorToastTask(private val fragment: EpgFragment) {
    fun run() {
        if (!fragment.isAdded || fragment.context == null) return
        Toast.makeText(fragment.requireContext(), R.string.error_tooltip_options, Toast.LENGTH_SHORT).show()
    }
}
