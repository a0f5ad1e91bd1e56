package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Supprime l'historique de visionnage de la chaîne, puis met à jour l'interface sur le thread principal. */
internal class ClearWatchHistoryTask(
    private val epgFragment: EpgFragment,
    private val fromTime: Long,
    private val toTime: Long,
    private val channelId: String
) {
    /**
     * historyCleared turns true only once the DAO update has returned, so the Throwable branch
     * below knows whether the deletion went through.
     */
    suspend fun run() {
        var historyCleared = false
        try {
            val dao = epgFragment.database.getWatchHistoryDao()
            dao.removeFromHistory("LIVE", channelId, fromTime, toTime)
            historyCleared = true
            // An Exception thrown by this reload is also caught below, which then runs
            // HistoryErrorToast instead.
            withContext(Dispatchers.Main) { HistoryRemovedToastCoroutine(epgFragment) }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la suppression de l'historique pour channelId=$channelId", e)
            withContext(Dispatchers.Main) { HistoryErrorToast(epgFragment).show() }
        } catch (t: Throwable) {
            // Erreur non récupérable : l'interface n'est rafraîchie que si la suppression n'a pas abouti
            if (!historyCleared) {
                withContext(Dispatchers.Main) { HistoryErrorToast(epgFragment).show() }
            }
            // Throwables that are not Exceptions are always rethrown after the optional UI
            // refresh.
            throw t
        }
    }
}
