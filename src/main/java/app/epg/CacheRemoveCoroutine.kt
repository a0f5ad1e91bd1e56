/*
 * Removes one entry from the EPG program cache while holding the preloader's lock.
 */
package app.epg

import kotlinx.coroutines.sync.withLock

suspend fun CacheRemoveCoroutine(cacheKey: String): Map<*, *>? {
    return EpgPreloader.ioScope.withLock {
        EpgPreloader.programCache.remove(cacheKey)
    }
}
