/*
 * Shows a short toast with a string resource; requireContext throws if the fragment is not
 * attached.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal fun LoadErrorToastCoroutine(fragment: EpgFragment) {
    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_erreur_chargement_chaines_groupe), Toast.LENGTH_SHORT).show()
}
