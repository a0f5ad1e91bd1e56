/*
 * Loads one page of visible favourite channels from the database and maps each one to a
 * SimpleChannel. The list is then passed to the EPG channel update on the main thread. Any failure
 * is logged and reported through FavoritesErrorCoroutine, also on the main thread.
 */
package app.epg

import android.text.SpannedString
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
suspend fun EpgFavoritesLoader(
    fragment: EpgFragment,
    limit: Long,
    offset: Long,
    favoriteMap: LocalDate,
    favoriteIds: MutableMap<String, Boolean>
) {
    try {
        val entities = fragment.database.getChaineFavoriteDao()
            .getVisibleFavoriteChaines(limit, offset)

        // The name uses a non-empty customName, then nom, then an empty string; tvgId falls back
        // to the id text, and timeshift is set only when tvArchive is positive.
        val channels = entities.map { entity ->
            SimpleChannel(
                id = entity.id.toString(),
                name = SpannedString(entity.customName?.takeIf { it.isNotEmpty() } ?: entity.nom ?: ""),
                logoUrl = entity.logoUrl ?: "",
                videoUrl = entity.urlStream ?: "",
                tvgId = entity.tvgId ?: entity.id.toString(),
                hasTimeshift = entity.tvArchive > 0
            )
        }

        withContext(Dispatchers.Main) { EpgChannelsUpdateCoroutine(fragment, channels, favoriteMap, favoriteIds) }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement des favoris depuis le cache", e)
        withContext(Dispatchers.Main) { FavoritesErrorCoroutine(fragment, e).run() }
    }
}
