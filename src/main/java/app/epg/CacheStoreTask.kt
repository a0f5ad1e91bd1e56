/*
 * Under the lock held in EpgPreloader.ioScope, stores one schedule map in the program cache and
 * records when it was stored.
 */
package app.epg


internal class CacheStoreTask(
    private val key: String,
    private val value: Map<String, List<ProgramGuideSchedule>>,
) {
    suspend fun run() {
        val mu = EpgPreloader.ioScope
        mu.lock()
        try {
            EpgPreloader.programCache.put(key, value)
            EpgPreloader.programCacheTime[key] = System.currentTimeMillis()
        } finally {
            mu.unlock()
        }
    }
}
