package app.epg

internal class CacheStoreTask(
    private val key: String,
    private val value: MutableMap<String, Any?>,
) {
    suspend fun run() {
        val mu = EpgPreloader.cacheMutex
        mu.lock()
        // Both maps change under one lock, keeping each entry paired with its timestamp.
        try {
            EpgPreloader.cacheEntries[key] = value
            EpgPreloader.cacheTimestamps[key] = System.currentTimeMillis()
        } finally {
            mu.unlock()
        }
    }
}
