/*
 * Runs one EPG preload for a playlist, group and date under the fragment's shared semaphore, and
 * logs any failure instead of throwing it. Cancellation is rethrown. In every case the request key
 * is finally removed from the pending preloads.
 */
package app.epg

import android.util.Log
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException

internal class EpgPreloadTask(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val groupId: Long,
    private val loadingKey: PreloadRequestKey,
    private val groupCallback: LocalDate,
) {

    suspend fun run() {
        val f = fragment
        try {
            // Preloads share a permit so only a limited number run at once
            f.epgPreloadSemaphore.acquire()
            try {
                f.preloadEpg(playlistId, groupId, groupCallback)
            } finally {
                f.epgPreloadSemaphore.release()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "scheduleEpgPreload: échec preload (playlist=$playlistId, group=$groupId)",
                e,
            )
        } finally {
            // This runs after success, failure or cancellation, so the key never stays marked as
            // pending.
            f.pendingEpgPreloads.remove(loadingKey)
        }
    }
}
