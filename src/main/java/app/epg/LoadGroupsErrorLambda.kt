/*
 * Reports a failed group load in a fixed order: first an error UI state with a message, then a
 * short toast, then the fragment's onGroupsLoadError callback.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class LoadGroupsErrorLambda(
    val fragment: EpgFragment
) {
    suspend fun invokeSuspend() {
        val epgFragment = fragment
        epgFragment.setUiState(
            ErrorResult(
                epgFragment.getString(R.string.error_erreur_chargement_groupes)
            )
        )
        // requireContext throws if the fragment is detached, and that would also skip
        // onGroupsLoadError.
        Toast.makeText(
            epgFragment.requireContext(),
            epgFragment.getString(R.string.toast_erreur_chargement_des_groupes),
            Toast.LENGTH_SHORT
        ).show()

        epgFragment.onGroupsLoadError()
    }
}
