/*
 * Toggles a channel's favorite state. It runs FavoriteToggleDbTask on the IO dispatcher, then
 * stops if the fragment is no longer added. Otherwise a null result shows an error toast, and a
 * non-null result launches FavoriteStateApplyTask on IO in the view lifecycle scope with the new
 * state.
 */
package app.epg

import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FavoriteToggleCoroutine(
    val channelId: Long,
    val groupId: Long,
    val fragment: EpgFragment,
    val request: GuideRow,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val request = request
        // A null result means the favorite change failed.
        val result = withContext(Dispatchers.IO, FavoriteToggleDbTask(channelId, groupId, fragment, request))
        val fragment = fragment
        // This check comes before requireContext and viewLifecycleOwner, which throw once the
        // fragment is detached.
        if (!fragment.isAdded) {
            return
        }
        if (result == null) {
            Toast.makeText(fragment.requireContext(), R.string.error_favorite_action, Toast.LENGTH_SHORT).show()
            return
        }
        // The non-null result is the channel's new favorite flag and is passed on to the apply
        // task.
        val isFavorite: Boolean = result
        fragment.viewLifecycleOwner.lifecycleScope.launch(
            Dispatchers.IO,
            block = FavoriteStateApplyTask(fragment, isFavorite, channelId, groupId, request.channel),
        )
    }
}
