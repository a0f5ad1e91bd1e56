package app.epg

import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.haxapps.waveiptv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * After a favourite toggle (FavoriteToggleCoroutine, on IO): the favourites count of the group
 * list is read again, then on the main thread the change is confirmed and the favourites view
 * follows it.
 */
class FavoriteStateApplyTask(
    private val fragment: EpgFragment,
    private val isFavorite: Boolean,
    private val userId: Long,
    private val playlistId: Long,
    private val channel: SimpleChannel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        GroupCountCache.refreshFavoritesCount(userId, playlistId, fragment.database)
        withContext(Dispatchers.Main) {
            if (!fragment.isAdded) return@withContext
            Toast.makeText(
                fragment.requireContext(),
                if (isFavorite) R.string.favorite_added else R.string.favorite_removed,
                Toast.LENGTH_SHORT
            ).show()
            if (isFavorite) fragment.favoriteChannelIds[channel.id] = true else fragment.favoriteChannelIds.remove(channel.id)
            fragment.groupAdapter?.notifyDataSetChanged()
            fragment.onFavoriteToggled(!isFavorite, userId, playlistId)
        }
    }
}
