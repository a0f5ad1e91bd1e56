/*
 * Loads EPG programs for a list of channels over a time window. Each channel row becomes a
 * SimpleChannel, and the list is handed to EpgBatchLoader along with a map shared with two
 * callbacks. load() then suspends until the loading job completes, at which point a snapshot of
 * that map completes the deferred it awaits. The loader is cancelled afterwards on both the normal
 * and failing paths.
 */
package app.epg

import android.content.Context
import android.text.SpannedString
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.CompletableDeferred
import org.threeten.bp.LocalDate
class EpgChannelLoader(
    private val channels: ArrayList<ChaineTVEntity>,
    private val context: Context,
    private val startTime: Long,
    private val endTime: Long,
    private val source: LocalDate,
    private val offset: Int,
    private val limit: Int
) {

    suspend fun load() {
        // An empty list returns before the database is opened or any loading starts.
        if (channels.isEmpty()) {
            return
        }
        val appDatabase = AppDatabase.getInstance(context)!!
        val epgBatchLoader = EpgBatchLoader(appDatabase)
        val arrayList = ArrayList<MarkerInterface2>(channels.size)
        for (canal in channels) {
            val channelItem = SimpleChannel(
                id = canal.id.toString(),
                name = SpannedString(
                    (canal.customName ?: "").ifBlank {
                        canal.nom ?: ""
                    }
                ),
                logoUrl = canal.logoUrl ?: "",
                videoUrl = canal.urlStream ?: "",
                tvgId = canal.tvgId ?: "",
                hasTimeshift = canal.tvArchive > 0
            )
            arrayList.add(channelItem)
        }
        val linkedHashMap = LinkedHashMap<Any?, Any?>()
        val completableDeferred = CompletableDeferred<Map<Any?, Any?>>()
        val channelPrograms = epgBatchLoader.startLoading(
            startTime, endTime, source, arrayList, arrayList, offset, limit,
            ChannelLoadCallback(linkedHashMap),
            ChannelDataCallback(completableDeferred, linkedHashMap, 0)
        )
        // Releases the wait below once loading has ended
        channelPrograms.invokeOnCompletion {
            completableDeferred.complete(linkedHashMap.toMap())
        }
        // If the wait fails or is cancelled, the job is still joined and the loader cancelled
        // before the error is rethrown.
        try {
            completableDeferred.await()
        } catch (th: Throwable) {
            channelPrograms.join()
            epgBatchLoader.cancelLoading()
            throw th
        }
        channelPrograms.join()
        epgBatchLoader.cancelLoading()
    }
}
