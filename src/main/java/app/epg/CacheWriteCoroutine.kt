/*
 * Writes a value and its current write time into the preloader's channel caches while holding a
 * shared lock.
 */
package app.epg

internal suspend fun cacheWriteCoroutine(
    keyArg: String, valueArg: String
): Long? {
    val mutex = EpgPreloader.mainScope
    mutex.lock()
    try {
        EpgPreloader.channelCache.put(keyArg, valueArg)
        return EpgPreloader.channelCacheTime.put(keyArg, System.currentTimeMillis())
    } finally {
        mutex.unlock()
    }
}
