/*
 * Starts a batch load on the loader for the given range, date and page window, passing the group
 * list as both group arguments. The counts map goes to a ChannelLoadCallback, and the deferred and
 * the same counts map go to a ChannelDataCallback with the value 1.
 */
package app.epg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CompletableDeferred as s_2
import org.threeten.bp.LocalDate

suspend fun CoroutineScope.groupPageLoader(
                        loader: EpgBatchLoader,
                        rangeStart: Long,
                        rangeEnd: Long,
                        category: LocalDate,
                        groups: ArrayList<MarkerInterface2>,
                        pageOffset: Int,
                        pageSize: Int,
                        counts: LinkedHashMap<Any?, Any?>,
                        callback: s_2<Map<Any?, Any?>>
                ) =
                        loader.startLoading(rangeStart, rangeEnd, category, groups, groups, pageOffset, pageSize, ChannelLoadCallback(counts), ChannelDataCallback(callback, counts, 1))
