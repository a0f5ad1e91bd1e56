/*
 * Empties the preloader's program and channel caches and its key-tracking collections, each cache
 * under the mutex used with it; pendingJobs, inFlightKeys and activeKeys are cleared without
 * holding any lock.
 */
package app.epg

import app.epg.EpgPreloader.activeKeys
import app.epg.EpgPreloader.channelCache
import app.epg.EpgPreloader.clearingKeys
import app.epg.EpgPreloader.inFlightKeys
import app.epg.EpgPreloader.ioScope
import app.epg.EpgPreloader.jobScope
import app.epg.EpgPreloader.mainScope
import app.epg.EpgPreloader.pendingJobs
import app.epg.EpgPreloader.programCache
import app.epg.EpgPreloader.programCacheTime
import kotlinx.coroutines.sync.withLock

suspend fun CacheClearCoroutine()
{
    // Each cache is cleared while holding its own lock.
    ioScope.withLock {
        programCache.evictAll()
        programCacheTime.clear()
    }
    mainScope.withLock { channelCache.evictAll() }

    pendingJobs.clear()
    inFlightKeys.clear()
    activeKeys.clear()

    jobScope.withLock {
        clearingKeys.clear()
    }
}
