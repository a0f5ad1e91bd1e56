/*
 * Shows the favorite-action error toast only while the fragment is added and has a context, so it
 * does nothing once the fragment is detached.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

class FavoriteErrorToast(
    val fragment: EpgFragment,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.isAdded && fragment.context != null) {
            Toast.makeText(fragment.requireContext(), R.string.error_favorite_action, Toast.LENGTH_SHORT).show()
        }
    }
}
