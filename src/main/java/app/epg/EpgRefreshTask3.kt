/*
 * Refreshes the EPG after an update. It starts the preloader, runs EpgRefreshLambda on the main
 * thread when a channel is selected, and then reloads the fragment's EPG. Any Exception is logged
 * and not rethrown.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgRefreshTask3(
    private val fragment: EpgFragment
) : suspend (CoroutineScope) -> Unit {

    /** Launched as the coroutine body (EpgFlowCollector, on a refresh event). */
    override suspend fun invoke(scope: CoroutineScope) = run()

    suspend fun run() {
        try {
            EpgPreloader.launch()
            // -1 marks that no channel is selected, so the main-thread step is skipped.
            if (fragment.selectedChannelId != -1L) {
                withContext(Dispatchers.Main) {
                    EpgRefreshLambda(fragment).run()
                }
            }
            fragment.reloadEpg()
        } catch (exception: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur lors du rafraîchissement de l'EPG après mise à jour",
                exception
            )
        }
    }
}
