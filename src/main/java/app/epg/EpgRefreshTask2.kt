/*
 * Reloads the EPG for today's date, then shows a short confirmation toast; the fragment must be
 * attached.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

fun refreshTask2(fragment: EpgFragment) {
    fragment.refreshEpg(org.threeten.bp.LocalDate.now())
    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_epg_mis_a_jour), Toast.LENGTH_SHORT).show()
}
