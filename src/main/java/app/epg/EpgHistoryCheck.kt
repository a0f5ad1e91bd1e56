/*
 * Asks the watch-history DAO whether channelId is recorded within the bounds d0 and d1, logging
 * any exception and returning false.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment

fun historyCheck(fragment: EpgFragment, d0: Long, d1: Long, channelId: String): Boolean {
    return try {
        fragment.database.getWatchHistoryDao().isLiveChannelInHistory(d0, d1, channelId)
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur isInHistoryNow DAO", e)
        false
    }
}
