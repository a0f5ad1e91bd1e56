/*
 * Shows a short toast with the user-session error text. It calls requireContext with no attachment
 * check, so it must run while the fragment is attached.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class SessionErrorToast(
    private val fragment: EpgFragment
) {

    fun show() {
        Toast.makeText(
            fragment.requireContext(),
            fragment.getString(R.string.toast_erreur_de_session_utilisateur),
            Toast.LENGTH_SHORT
        ).show()
    }
}
