/*
 * Adds playlistId to the shared activeKeys collection, drops the first element its iterator yields
 * once it holds more than five, waits 500 ms, then removes key from clearingKeys.
 */
package app.epg

import app.epg.EpgPreloader.activeKeys
import app.epg.EpgPreloader.clearingKeys
import app.epg.EpgPreloader.jobScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

internal suspend fun evictCacheEntry(playlistId: Long, key: String) {
    try {
        activeKeys.add(playlistId)
        // Limite le nombre d'identifiants conservés
        if (activeKeys.size > 5) {
            val iterator = activeKeys.iterator()
            val keyToRemove: Long? = iterator.next()
            if (keyToRemove != null) {
                activeKeys.remove(keyToRemove)
            }
        }
        delay(500L)
    } finally {
        // This runs in finally, so key leaves clearingKeys under the shared Mutex even when the
        // delay is cancelled.
        jobScope.withLock {
            clearingKeys.remove(key)
        }
    }
}
