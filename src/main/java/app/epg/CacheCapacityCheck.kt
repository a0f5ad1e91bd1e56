package app.epg

import kotlinx.coroutines.sync.withLock

class CacheCapacityCheck {
    /**
     * The size is read while holding the EpgRepository.ioScope lock, so concurrent writers cannot
     * change it mid-check.
     */
    suspend fun check(): Boolean = EpgRepository.ioScope.withLock {
        EpgRepository.programCache.size >= 7990
    }
}
