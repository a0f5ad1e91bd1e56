/*
 * Asks the fragment database's favorite-channel DAO whether the slot from startTime to endTime on
 * a channel is a favorite, returning false when no channel is given or the lookup throws.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

// Vérifie si un programme en cours est favori via le DAO
class IsFavoriteNowCheck(
    val startTime: Long,
    val endTime: Long,
    val fragment: EpgFragment,
    val channelId: Int?
) : suspend (Any?) -> Boolean {
    override suspend fun invoke(scope: Any?): Boolean {
        return try {
            val dao = fragment.database.getChaineFavoriteDao()
            // A null channelId short-circuits to false, so the DAO is never queried.
            channelId != null && dao.isFavorite(channelId, startTime, endTime)
        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur isFavoriteNow DAO",
                e
            )
            false
        }
    }
}
