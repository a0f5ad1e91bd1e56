/*
 * Removes stale entries from EpgPreloader's program cache and from the maps keyed the same way.
 * EpgPreloader.verbose serves as a reentry guard: a run that finds it set returns at once, and the
 * finally block always clears it. Keys are copied under the ioScope lock and scanned without it.
 * Chosen keys are then removed from programCache under the lock, while programCacheTime,
 * pendingJobs and inFlightKeys are cleared after the lock is released.
 */
package app.epg

import android.util.Log
import kotlinx.coroutines.sync.withLock

class EpgCacheCleanup() {
    suspend fun run() {
        if (EpgPreloader.verbose) return
        EpgPreloader.verbose = true
        try {
            val toRemove = mutableListOf<String>()
            val currentTimeMillis = System.currentTimeMillis()
            val today = org.threeten.bp.LocalDate.now().toString()
            Log.d(
                "EPGCache",
                "Nettoyage du cache - Taille avant: ${EpgPreloader.programCache.size()}"
            )
            val keys = EpgPreloader.ioScope.withLock { EpgPreloader.programCache.snapshot().keys.toList() }
            for (key in keys) {
                // A key with no recorded time gets 0, so it is older than every TTL and always
                // counts as expired.
                val timestamp = EpgPreloader.programCacheTime[key] ?: 0L
                // The text before the last dash is split into at most three pieces, and the text
                // after the last dash is appended. Any count other than four is logged and queued
                // for removal.
                val parts = key.substringBeforeLast("-").split("-", limit = 3) + key.substringAfterLast("-")
                if (parts.size != 4) {
                    Log.w("EPGCache", "Clé de cache invalide trouvée lors du nettoyage: $key")
                    toRemove.add(key)
                    continue
                }
                val (sName, sStart, sDate) = parts
                val channel = sName.toLongOrNull()
                val start = sStart.toLongOrNull()
                // A date that does not parse throws out of run. The finally block still resets the
                // guard, but nothing is removed.
                val date = org.threeten.bp.LocalDate.parse(sDate)
                val todayDate = org.threeten.bp.LocalDate.now()
                // Entries for today expire sooner than those for other days
                val ttl = when {
                    date.compareTo(todayDate) == 0 -> 6_000_000L
                    date.isAfter(todayDate) -> 36_000_000L
                    else -> 50_000_000L
                }
                // Protection applies only when the start part parses as a Long found in
                // activeKeys. It spares an entry from the past-date rule, but not from TTL expiry.
                val protectedKey = start != null && EpgPreloader.activeKeys.contains(start)
                val expired = currentTimeMillis - timestamp > ttl
                // The ISO date strings compare as text, so this is a plain lexical check against
                // today.
                val pastDate = sDate < today && !protectedKey
                if (expired || pastDate) {
                    toRemove.add(key)
                    // Collection stops at a quarter of the current size: 40 entries stop at 10.
                    // With fewer than 4 entries the limit is 0, so the first match ends the scan.
                    if (toRemove.size >= EpgPreloader.programCache.size() / 4) break
                }
            }
            // Returning here still passes through finally, which clears the guard.
            if (toRemove.isEmpty()) return
            EpgPreloader.ioScope.withLock {
                toRemove.forEach { EpgPreloader.programCache.remove(it) }
            }
            toRemove.forEach {
                EpgPreloader.programCacheTime.remove(it)
                EpgPreloader.pendingJobs.remove(it)
                EpgPreloader.inFlightKeys.remove(it)
            }
            Log.d(
                "EPGCache",
                "Nettoyage du cache - ${toRemove.size} entrées supprimées, taille après: ${EpgPreloader.programCache.size()}"
            )
        } finally {
            EpgPreloader.verbose = false
        }
    }
}
