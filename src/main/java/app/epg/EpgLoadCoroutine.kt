/*
 * Fills caller-owned Ref holders with a channel's favorite flag, enrichment-history flag, stream
 * URL, id, group id and group name. Four fragment queries start together on the IO dispatcher
 * inside the receiver scope. Their results are then awaited in list order and cast back, because
 * the list only knows their common supertype. If a query throws, await rethrows it, and the refs
 * assigned after that point keep their previous values.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class EpgLoadCoroutine(
    private val hasEpgRef: Ref.BooleanRef,
    private val hasDetailRef: Ref.BooleanRef,
    private val channelNameRef: Ref.ObjectRef<String?>,
    private val channelNumberRef: Ref.IntRef,
    private val groupIdRef: Ref.LongRef,
    private val resultRef: Ref.ObjectRef<String?>,
    private val fragment: EpgFragment,
    private val channelIdStart: Long,
    private val channelIdEnd: Long,
    private val groupIdValue: Int?,
    private val channelNameFilter: String) {
    suspend fun CoroutineScope.load() {
        // All four lookups start at once and are awaited in order
        val deferredResults = listOf(
            async(Dispatchers.IO) {
                fragment.isFavoriteNow(channelIdStart, channelIdEnd, groupIdValue)
            },
            async(Dispatchers.IO) {
                fragment.isEpgEnrichissementHistory(channelIdStart, channelIdEnd, channelNameFilter)
            },
            async(Dispatchers.IO) {
                fragment.getChannelById(channelIdStart, channelIdEnd, groupIdValue)
            },
            async(Dispatchers.IO) {
                fragment.getGroupName(channelIdStart, channelIdEnd, groupIdValue)
            }
        )
        hasEpgRef.element = deferredResults[0].await() as Boolean
        hasDetailRef.element = deferredResults[1].await() as Boolean
        // When no channel is found, the name ref becomes null, while the number and group id refs
        // are left unchanged.
        val channel = deferredResults[2].await() as ChaineTVEntity?
        channelNameRef.element = channel?.urlStream
        channel?.let {
            channelNumberRef.element = it.id
            groupIdRef.element = it.groupId
        }
        resultRef.element = deferredResults[3].await() as String?
    }
}
