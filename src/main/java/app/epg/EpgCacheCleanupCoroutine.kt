/*
 * Drops every cached EPG entry for one day by looking for the day's ISO text (LocalDate.toString,
 * yyyy-MM-dd) inside cache keys. It prunes the program cache under one lock, then the timestamp
 * map and the pending-job map, then the clearing-key set under a second lock.
 */
package app.epg

import android.util.Log

suspend fun cleanupEpgCache(date: org.threeten.bp.LocalDate): Int {
    val dateStr = date.toString()
    Log.d("EPGCache", "🗑️ Nettoyage du cache EPG pour la date: $dateStr")

    val keysToRemove = ArrayList<String>()
    val lock = EpgPreloader.ioScope
    lock.lock()
    try {
        // Keys are gathered first and removed afterwards, so the collection being walked is not
        // changed mid-loop.
        for (key in EpgPreloader.programCache.snapshot().keys) {
            if (key.contains(dateStr)) {
                keysToRemove.add(key)
            }
        }
        for (key in keysToRemove) {
            EpgPreloader.programCache.remove(key)
            Log.v("EPGCache", "🗑️ Cache supprimé: $key")
        }
        Log.d(
            "EPGCache",
            "🗑️ ${keysToRemove.size} entrées de cache supprimées pour $dateStr"
        )
    } finally {
        lock.unlock()
    }

    val expirationKeysToRemove = ArrayList<String>()
    for (key in EpgPreloader.programCacheTime.keys) {
        if (key.contains(dateStr)) {
            expirationKeysToRemove.add(key)
        }
    }
    for (key in expirationKeysToRemove) {
        EpgPreloader.programCacheTime.remove(key)
    }

    val loadingKeysToRemove = ArrayList<String>()
    for (key in EpgPreloader.pendingJobs.keys) {
        if (key.contains(dateStr)) {
            loadingKeysToRemove.add(key)
        }
    }
    for (key in loadingKeysToRemove) {
        EpgPreloader.pendingJobs.remove(key)
    }

    val lock2 = EpgPreloader.jobScope
    lock2.lock()
    try {
        // Only keys removed from programCache are taken out here; timestamp and pending-job keys
        // are not.
        EpgPreloader.clearingKeys.removeAll(keysToRemove)
    } finally {
        lock2.unlock()
    }

    // The returned Int is the value of this Log.i call.
    return Log.i(
        "EPGCache",
        "✅ Cache nettoyé pour " + dateStr + " : " +
                keysToRemove.size + " entrées, " +
                expirationKeysToRemove.size + " expirations, " +
                loadingKeysToRemove.size + " sujets de chargement supprimés"
    )
}
