/*
 * Keeps an in-memory cache of EPG program schedules keyed by playlist, group, date and generation,
 * plus a separate channel-string cache with its own timestamps. storePreload writes a program map
 * and its store time. getPreloadedPrograms hands that map back only while it is younger than a
 * window chosen from the date. clearEntry drops every trace of a key. Per-key MutableStateFlow
 * flags in pendingJobs let other code watch whether a load for a key is still running: setPending
 * raises or lowers them, and both exit paths of storePreload lower them.
 */
package app.epg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import androidx.collection.LruCache
import kotlinx.coroutines.flow.MutableStateFlow
import org.threeten.bp.LocalDate
import java.util.concurrent.ConcurrentHashMap

object EpgPreloader {

    /**
     * One flag per cache key, true while a load is pending and created on demand by setPending.
     */
    val pendingJobs = ConcurrentHashMap<String, MutableStateFlow<Boolean>>()
    private val preloadScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val jobScope = Mutex() // Protège clearingKeys

    var verbose = false

    val ioScope = Mutex()
    val mainScope = Mutex()
    /**
     * androidx LruCache counts each entry as size 1 by default, so both limits are entry counts,
     * not bytes.
     */
    private const val PROGRAM_CACHE_SIZE = 8000
    private const val CHANNEL_CACHE_SIZE = 5000

    val programCache = LruCache<String, Map<String, List<ProgramGuideSchedule>>>(PROGRAM_CACHE_SIZE)
    val channelCache = LruCache<String, String>(CHANNEL_CACHE_SIZE)
    val programCacheTime = ConcurrentHashMap<String, Long>()
    /**
     * Channel values and their timestamps sit in two caches that evict independently, so a fresh
     * timestamp can still point to an evicted value.
     */
    val channelCacheTime =LruCache<String, Long>(CHANNEL_CACHE_SIZE)

    val inFlightKeys = HashSet<String>()
    val activeKeys: MutableSet<Long> = ConcurrentHashMap.newKeySet()
    val clearingKeys = HashSet<String>()

    /**
     * Past dates land in the else branch because future dates are matched first.
     */
    private fun getCacheDuration(date: LocalDate): Long {
        val today = LocalDate.now()

        val TIMEOUT_HIGH: Long = 10 * 60 * 60 * 1000L  // 10h

        return when {
            // 1. AUJOURD'HUI : cache court (100 min)
            date.compareTo(today) == 0 -> 6_000_000L

            // 2. Cache de 10h
            date.isAfter(today) -> TIMEOUT_HIGH

            // 3. TOUS LES AUTRES JOURS : cache d'environ 14h
            else -> 50_000_000L
        }
    }

    suspend fun launch() {
        withContext(Dispatchers.IO) {
        }

    }

    /**
     * Example: playlist 3, group 12 and generation 2 give "3-12-<ISO date>-2". Raising the
     * generation makes older entries miss on lookup without deleting them.
     */
    private fun cacheKey(playlistId: Long, groupId: Long, date: LocalDate,generation:Int): String =
        "$playlistId-$groupId-$date-$generation"

    /**
     * Returns null when no timestamp exists, when the timestamp is 24 h old or more, or when the
     * value itself was evicted.
     */
    fun getCachedChannel(channelId: String): String? {
        val timestamp = channelCacheTime[channelId] ?: return null

        val cacheDuration = 24 * 60 * 60 * 1000L
        return if (System.currentTimeMillis() - timestamp < cacheDuration) {

            channelCache[channelId]
        } else {
            null
        }
    }

    fun getPreloadedPrograms(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        generation: Int
    ): Map<String, List<ProgramGuideSchedule>>? {
        val key = cacheKey(playlistId, groupId, date,generation)
        val preloadedData = programCache[key] ?: return null
        // With 0 the elapsed time equals the current epoch millis, so an entry without a timestamp
        // always counts as expired.
        val timestamp = programCacheTime[key] ?: 0L // Utiliser 0L si le timestamp est manquant

        val cacheDuration = getCacheDuration(date)

        // Si toutes les vérifications passent, on retourne les données.
        if (System.currentTimeMillis() - timestamp < cacheDuration) {
            // 3. On lance le prefetch seulement si les données sont valides et pas déjà en cours.
            val key = cacheKey(playlistId, groupId, date,generation)
            if (key !in inFlightKeys) {
                preloadScope.launch(Dispatchers.Default) {
                }
            }
            return preloadedData
        }
        // Les données sont en cache, mais la durée de validité a expiré.

        return null
    }

    /**
     * Removes the key from the cache, the timestamps, the pending flags, the in-flight set and the
     * clearing set. Collectors of the removed flag are not told, so a caller that must release
     * them has to grab the flow first, as storePreload does.
     */
    suspend fun clearEntry(playlistId: Long, groupId: Long, date: LocalDate, generation: Int) {
        val key = cacheKey(playlistId, groupId, date, generation)
        withContext(Dispatchers.IO) {
            programCache.remove(key)
        }
        programCacheTime.remove(key)
        pendingJobs.remove(key)
        inFlightKeys.remove(key)
        jobScope.withLock {
            clearingKeys.remove(key)
        }
    }

    suspend fun storePreload(
        playlistId: Long,
        groupId: Long,
        date: LocalDate,
        generation: Int,
        programs: Map<String, List<ProgramGuideSchedule>>
    ) {
        val key = cacheKey(playlistId, groupId, date, generation)

        // Aucun programme pour aucune chaîne : on supprime l'entrée
        if (programs.values.all { it.isEmpty() }) {
            // Read before clearEntry removes the flow from pendingJobs, so lowering it afterwards
            // still releases anyone collecting it.
            val pending = pendingJobs[key]
            clearEntry(playlistId, groupId, date, generation)
            pending?.value = false
            return
        }

        val ready = withContext(Dispatchers.Default) {
            true
        }
        if (ready && !verbose) {
            preloadScope.launch(Dispatchers.IO) {
            }
        }
        withContext(Dispatchers.Default) {
        }
        withContext(Dispatchers.IO) {
            programCache.put(key, programs)
            programCacheTime[key] = System.currentTimeMillis()
        }
        // Only an existing flag is lowered. No flow is created if setPending was never called for
        // this key.
        pendingJobs[key]?.value = false
    }

    fun setPending(playlistId: Long, groupId: Long, date: LocalDate, generation: Int, pending: Boolean) {
        val key = cacheKey(playlistId, groupId, date, generation)
        // computeIfAbsent keeps a single flow per key, so collectors from an earlier setPending
        // see later values.
        pendingJobs.computeIfAbsent(key) { MutableStateFlow(false) }.value = pending
    }
}
