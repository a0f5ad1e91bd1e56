package app.epg

import com.albevo.wave_iptv.EpgFragment
import epgcache.EpgCacheState
import kotlinx.coroutines.CoroutineScope

/**
 * The group's channels with its preloaded programmes (EpgCacheLoader), on the main thread: shown
 * through [ApplyCacheCoroutine] unless the guide has moved on since the load started (its EPG
 * cache state is no longer [cacheState]).
 */
class EpgChannelsApplyTask(
    private val fragment: EpgFragment,
    private val channels: List<SimpleChannel>,
    private val programCache: Map<*, *>,
    private val cacheState: EpgCacheState,
    private val groupId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded || fragment.epgCacheState != cacheState) {
            fragment.logDebug("applyCachedEpg:stale", "group=$groupId")
            return
        }
        val date = cacheState.date ?: fragment.selectedDate
        fragment.renderedGroupId = groupId
        fragment.renderedDate = date
        ApplyCacheCoroutine(fragment.loadStartTime, System.currentTimeMillis(), fragment, ArrayList(channels), programCache, date, false)
            .invoke(scope)
    }
}
