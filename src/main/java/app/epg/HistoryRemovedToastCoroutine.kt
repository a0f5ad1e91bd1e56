/*
 * Shows a short toast for a removed history entry, only while the fragment is attached and has a
 * context.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

suspend fun HistoryRemovedToastCoroutine(epgFragment: EpgFragment) {
    if (epgFragment.isAdded && epgFragment.context != null) {
        Toast.makeText(epgFragment.requireContext(), R.string.history_entry_removed, Toast.LENGTH_SHORT).show()
    }
}
