package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.threeten.bp.LocalDate
/**
 * Waits up to 90 seconds for the EPG data of one channel, then updates the
 * fragment on the main thread with the result, the timeout or the error.
 */
internal class EpgDataLoader(
    private val startTime: Long,
    private val endTime: Long,
    private val channel: LocalDate,
    private val position: Int,
    private val fragment: EpgFragment,
    private val channelId: String,
    private val channelName: String
) {

    suspend fun load() {
        try {
            // The limit is 90000 milliseconds, i.e. 90 seconds; when it expires, EpgTimeoutTask is
            // cancelled.
            val schedules = withTimeoutOrNull(
                90000L,
                EpgTimeoutTask(fragment, startTime, endTime, channelId, channelName)
            )
            // A null result means the timeout expired.
            if (schedules == null) {
                withContext(Dispatchers.Main, EpgLoadingTask(fragment))
            } else {
                EpgPreloader.clearEntry(startTime, endTime, channel, position)
                withContext(Dispatchers.Main, EpgFetchTask(fragment, channel))
            }
        } catch (e: Exception) {
            // Cancellation is not treated as an error: it is neither logged nor shown, so a
            // cancelled load leaves the fragment unchanged.
            if (e !is CancellationException) {
                Log.e(
                    "com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'attente des données EPG",
                    e
                )
                withContext(Dispatchers.Main, EpgErrorTask(fragment))
            }
        }
    }
}
