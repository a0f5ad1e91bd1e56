package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

/**
 * Affiche un toast d'erreur lors du chargement des chaînes
 */
class ChannelsLoadErrorToast(
    private val fragment: EpgFragment
) {
    /**
     * requireContext throws if the fragment is not attached, so call this only while it is
     * attached.
     */
    fun showError() {
        Toast.makeText(
            fragment.requireContext(),
            fragment.getString(R.string.toast_erreur_chargement_chaines_groupe),
            Toast.LENGTH_SHORT
        ).show()
    }
}
