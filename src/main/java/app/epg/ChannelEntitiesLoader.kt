package app.epg

import android.util.Log
import com.albevo.wave_iptv.EPGEntity

/**
 * The programme rows of the channels [tvgIds] between [startTimeText] and [endTimeText]
 * ("yyyyMMddHHmmss Z"), at most 1000 a channel, as EpgBatchLoader.startLoading reads its window:
 * BatchLoadCoroutine's slow path for the batch of the load keyed by [timestamp]. Blocking: call it
 * on IO.
 */
internal fun loadChannelEntities(
    loader: EpgBatchLoader,
    timestamp: Long,
    tvgIds: List<String>,
    startTimeText: String,
    endTimeText: String,
): List<EPGEntity> {
    Log.d(loader.logTag, "batch window for load $timestamp: ${tvgIds.size} channels")
    return loader.database.getEpgDao().fetchWindow(startTimeText, endTimeText, tvgIds, 1000) ?: emptyList()
}

/** The channel's tvg id, for the rows that are [SimpleChannel]s (null otherwise). */
val MarkerInterface2.tvgId: String?
    get() = (this as? SimpleChannel)?.tvgId
