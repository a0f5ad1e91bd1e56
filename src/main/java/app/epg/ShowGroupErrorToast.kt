/*
 * Shows a short toast with the group-selection error string, using the fragment's context and
 * resources.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal fun ShowGroupErrorToast(fragment: EpgFragment) {
    Toast.makeText(
        fragment.requireContext(),
        fragment.getString(R.string.toast_erreur_lors_de_la_selection_du_groupe),
        Toast.LENGTH_SHORT
    ).show()
}
