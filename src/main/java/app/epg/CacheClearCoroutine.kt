package app.epg

import kotlinx.coroutines.sync.withLock

suspend fun CacheClearCoroutine()
{
    // Each cache is cleared while holding its own lock.
    ioScope.withLock { programCache.evictAll() }
    // The two caches are cleared under separate locks, not as one atomic step.
    mainScope.withLock { channelCache.evictAll() }

    programCacheTime.clear()

    pendingJobs.clear()
    inFlightKeys.clear()
    activeKeys.clear()

    jobScope.withLock {
        clearingKeys.clear()
    }
}
