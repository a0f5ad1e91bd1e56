/*
 * Shows the target-group-not-found string as a short toast in the fragment's context.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal suspend fun groupNotFoundToast(fragment: EpgFragment) {
    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_groupe_cible_introuvable), Toast.LENGTH_SHORT).show()
}
