/*
 * A process-wide cache of counts keyed by group id, tied to one playlistId. replaceCounts swaps in
 * a full set and marks it valid, and invalidate empties it and resets playlistId and cacheValid.
 * putCount and refreshFavoritesCount change single entries and leave validity and playlistId
 * alone.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.AppDatabase
import java.util.concurrent.ConcurrentHashMap

object GroupCountCache {
    val counts = ConcurrentHashMap<Long, Int>()
    /**
     * -1 means no playlist is cached.
     */
    var playlistId: Long = -1
    var cacheValid = false

    fun invalidate() {
        counts.clear()
        cacheValid = false
        playlistId = -1
        Log.d("GroupCountCache", "Cache invalidé.")
    }

    /**
     * The load runs when the Single is subscribed (or its value is taken with blockingGet).
     */
    fun loadGroupCountsSingle(playlistId: Long, userId: Long, database: AppDatabase): io.reactivex.rxjava3.core.Single<Any> {
        // If call returns null, the !! throws, and fromCallable delivers that as the Single's
        // error.
        return io.reactivex.rxjava3.core.Single.fromCallable { BackgroundLoadTask(playlistId, userId, database).call()!! }
    }

    fun refreshFavoritesCount(userId: Long, playlistId: Long, database: AppDatabase) {
        // A failed query is only logged, and the favourites count keeps its previous value.
        try {
            val favoritesCount = database.getChaineFavoriteDao().countFavorites(userId, playlistId)
            // -999 : identifiant du groupe des favoris
            putCount(favoritesCount, -999L)
        } catch (e: Exception) {
            Log.e("GroupCountCache", "refreshFavoritesCount: erreur pour playlist=$playlistId user=$userId", e)
        }
    }

    fun putCount(count: Int, groupId: Long) {
        counts[groupId] = count
        Log.d("GroupCountCache", "Count défini pour groupId=$groupId -> $count")
    }

    fun replaceCounts(groupCounts: ArrayList<Pair<Long, Int>>, playlistId: Long) {
        // Groups absent from groupCounts are dropped; for a duplicate id, the later pair wins.
        counts.clear()
        for ((id, count) in groupCounts) {
            counts[id] = count
        }
        this.playlistId = playlistId
        cacheValid = true
        Log.d("GroupCountCache", "Cache mis à jour pour playlistId ${playlistId} avec ${groupCounts.size} comptes.")
    }
}
