package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import kotlinx.coroutines.CoroutineScope

/**
 * Adds the row's channel to the user's favourites of the playlist, or removes it when it is one
 * already (FavoriteToggleCoroutine, on IO). Returns the new state, or null when the database
 * change failed.
 */
class FavoriteToggleDbTask(
    private val userId: Long,
    private val playlistId: Long,
    private val fragment: EpgFragment,
    private val row: GuideRow,
) : suspend (CoroutineScope) -> Boolean? {
    override suspend fun invoke(scope: CoroutineScope): Boolean? {
        return try {
            val channelId = row.channel.id.toInt()
            val dao = fragment.database.getChaineFavoriteDao()
            if (dao.isFavorite(channelId, userId, playlistId)) {
                dao.removeFavorite(channelId, userId, playlistId)
                false
            } else {
                dao.insertFavorite(ChaineFavoriteEntity(userId, playlistId, channelId))
                true
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur DAO favori pour channelId=${row.channel.id}", e)
            null
        }
    }
}
