/*
 * Shows the group channel-loading error string as a short toast; requireContext throws if the
 * fragment is detached.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal suspend fun channelLoadErrorToast(fragment: EpgFragment) {
    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_erreur_chargement_chaines_groupe), Toast.LENGTH_SHORT).show()
}
