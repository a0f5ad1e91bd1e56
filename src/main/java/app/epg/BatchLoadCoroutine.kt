/*
 * Drains a shared queue of channel markers in batches, taking each batch's programs from
 * EpgBatchLoader's fast path or, when that is empty, loading entities on the IO dispatcher, then
 * mapping, normalizing and saving them. Results build up in one map that goes to onBatch on the
 * main thread after each batch, with delays between batches. onFinished runs on the main thread
 * whether the loop ends or fails, and loader.loading is always cleared at the end.
 */
package app.epg

import android.util.Log
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

class BatchLoadCoroutine(
    private val scope: CoroutineScope,
    private val items: ArrayList<MarkerInterface2>,
    private val loader: EpgBatchLoader,
    private val startTime: Long,
    private val endTime: Long,
    private val range: LocalDate,
    private val chunkLimit: Int,
    private val startTimeText: String,
    private val endTimeText: String,
    private val zoneInfo: DayTimeSource,
    private val startOfDaySystem: DayClock,
    private val endOfDaySystem: DayClock,
    private val onBatch: (Map<String, List<Any>>) -> Unit,
    private val onFinished: () -> Unit
) {
    suspend fun run() {
        try {
            val results = linkedMapOf<String, List<Any>>()
            var lastMark = System.currentTimeMillis()
            while (scope.isActive && items.isNotEmpty()) {
                val batch = items.take(minOf(loader.batchSize, items.size))
                // removeAll drops every queued marker equal to one in the batch, so the queue
                // shrinks on each pass and the loop ends; for example, 25 markers with batchSize
                // 10 go as 10, 10, 5.
                items.removeAll(batch)
                val channelIds = batch.mapNotNull { it.tvgId }
                // The batch is already out of the queue, so a batch with no tvgId is lost and the
                // loop moves straight to the next one with no delay.
                if (channelIds.isEmpty()) {
                    continue
                }
                val optimizedRaw = EpgBatchLoader.loadProgramsForChannels(
                    loader, startTime, endTime, range, chunkLimit, batch
                )
                if (optimizedRaw.isNotEmpty()) {
                    results.putAll(optimizedRaw)
                } else {
                    // Nothing from the fast path: load the entities on IO, map and store them
                    val count = withContext(Dispatchers.IO) {
                        loadChannelEntities(loader, startTime, channelIds, startTimeText, endTimeText)
                    }
                    val fallbackRaw = EpgBatchLoader.mapEntitiesToPrograms(
                        loader, count, batch, zoneInfo, startOfDaySystem, endOfDaySystem, chunkLimit
                    )
                    val normalized = loader.normalizeAll(fallbackRaw)
                    results.putAll(normalized)
                    EpgBatchLoader.saveBatch(loader, startTime, endTime, range, chunkLimit, normalized)
                }
                withContext(Dispatchers.Main) {
                    // results is cumulative, so each call gets every channel loaded so far, not
                    // just this batch.
                    onBatch(results)
                }
                delay(loader.batchDelayMs)
                // After running for longer than pauseMs, yield and take a longer break
                if (System.currentTimeMillis() - lastMark > loader.pauseMs) {
                    yield()
                    delay(loader.gapMs)
                    lastMark = System.currentTimeMillis()
                }
            }
            withContext(Dispatchers.Main) {
                onFinished()
            }
        } catch (errorRaw: Exception) {
            // A cancellation thrown by delay or withContext is also an Exception, so it lands
            // here.
            Log.e(loader.logTag, "Erreur lors du chargement par lots", errorRaw)
            // NonCancellable lets onFinished still reach the main thread after the scope was
            // cancelled.
            withContext(NonCancellable + Dispatchers.Main) {
                onFinished()
            }
        } finally {
            loader.loading.set(false)
        }
    }
}
