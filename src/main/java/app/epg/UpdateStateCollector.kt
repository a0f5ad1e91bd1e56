package app.epg

import android.util.Log
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import update.AuthError
import update.DatabaseError2
import update.NetworkError
import update.UnknownError
import app.update.UpdateState
import app.update.UpdateStatus

class UpdateStateCollector(private val fragment: EpgFragment) {
    fun collect(state: UpdateState) {
        // Only the first matching branch runs, so a loading state shows the spinner even when it
        // also carries an error.
        when {
            state.isLoading -> {
                fragment.showLoading(true)
            }
            state.status == UpdateStatus.COMPLETED && state.error == null -> {
                fragment.showLoading(false)
            }
            // Also reached for COMPLETED with an error. An ERROR status with a null error only
            // hides the spinner and shows no toast.
            state.status == UpdateStatus.ERROR || state.error != null -> {
                Log.e("com.albevo.wave_iptv.EpgFragment","Échec de la mise à jour: ${state.error}")
                fragment.showLoading(false)
                // The inner when has no else, so it compiles only while these four types cover
                // every possible error.
                state.error?.let { error ->
                    val message = when (error) {
                        is NetworkError -> "Erreur réseau lors de la mise à jour"
                        is DatabaseError2 -> "Erreur de base de données lors de la mise à jour"
                        is AuthError -> "Erreur d'authentification"
                        is UnknownError -> "Erreur inconnue lors de la mise à jour"
                    }
                    Toast.makeText(fragment.requireContext(), message, Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
