/*
 * Maps each update state to the fragment's loading indicator and, on failure, to a long toast in
 * French. Conditions are checked in order and the first match wins. Any state that matches none of
 * them changes nothing.
 */
package app.epg

import android.util.Log
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import app.update2.model.AuthError
import app.update2.model.DatabaseError2
import app.update2.model.NetworkError
import app.update2.model.UnknownError
import app.update.UpdateState
import app.update.UpdateStatus

class UpdateStateCollector(private val fragment: EpgFragment) {
    fun collect(state: UpdateState) {
        when {
            // An active update wins even if lastError is set.
            state.isUpdating -> {
                fragment.showLoading(true)
            }
            state.status == UpdateStatus.COMPLETED && state.lastError == null -> {
                fragment.showLoading(false)
            }
            // With ERROR status but a null lastError, the log shows "null" and no toast appears.
            state.status == UpdateStatus.ERROR || state.lastError != null -> {
                Log.e("com.albevo.wave_iptv.EpgFragment","Échec de la mise à jour: ${state.lastError}")
                fragment.showLoading(false)
                // The when has no else, so it compiles only while these four types cover every
                // possible error.
                state.lastError?.let { error ->
                    val message = when (error) {
                        is NetworkError -> "Erreur réseau lors de la mise à jour"
                        is DatabaseError2 -> "Erreur de base de données lors de la mise à jour"
                        is AuthError -> "Erreur d'authentification"
                        is UnknownError -> "Erreur inconnue lors de la mise à jour"
                    }
                    // requireContext throws if the fragment is detached.
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
