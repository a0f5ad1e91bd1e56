/*
 * Shows a short toast from a string resource for the EPG fragment.
 */
package app.epg

import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment

// Classe utilitaire pour afficher un Toast
class ToastCoroutine(private val fragment: EpgFragment, private val messageResId: Int) {
    fun show() {
        // Skipped when the fragment is detached, since requireContext would throw.
        if (fragment.isAdded() && fragment.getContext() != null) {
            Toast.makeText(fragment.requireContext(), messageResId, Toast.LENGTH_SHORT).show()
        }
    }
}
