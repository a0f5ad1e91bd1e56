package app.epg

import kotlinx.coroutines.CoroutineScope
import mc.s_2
import org.threeten.bp.LocalDate

/**
 * The same groups list is passed twice, and both callbacks are built with mode 1 and share one
 * counts map.
 */
suspend fun CoroutineScope.groupPageLoader(
                        loader: EpgBatchLoader,
                        rangeStart: Long,
                        rangeEnd: Long,
                        category: LocalDate,
                        groups: ArrayList<Any>,
                        pageOffset: Int,
                        pageSize: Int,
                        counts: LinkedHashMap<Long, Int>,
                        callback: s_2
                ) =
                        loader.startLoading(rangeStart, rangeEnd, category, groups, groups, pageOffset, pageSize, ChannelLoadCallback(counts, 1), ChannelDataCallback(callback, counts, 1))
