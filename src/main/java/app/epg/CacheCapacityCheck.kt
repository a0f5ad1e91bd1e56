package app.epg

import kotlinx.coroutines.sync.withLock

class CacheCapacityCheck {
    /**
     * The size is read while holding the EpgPreloader.ioScope lock, so concurrent writers cannot
     * change it mid-check.
     */
    suspend fun check(): Boolean = EpgPreloader.ioScope.withLock {
        EpgPreloader.programCache.size() >= 7990
    }
}
