package app.epg

import com.albevo.wave_iptv.entity.ProgrammeTVEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lru.EpgCacheMap
import java.util.concurrent.ConcurrentHashMap

/**
 * Holds EPG caches keyed by playlist, group, date and generation. Expiry is checked on read, from
 * the stored timestamp.
 */
object EpgPreloader {

    private val pendingJobs = ConcurrentHashMap<String, ic.b_2<Boolean>>()
    private val preloadScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val jobScope = Mutex() // Protège clearingKeys

    var verbose = false

    private val ioScope = Mutex()
    private val mainScope = Mutex()
    private const val PROGRAM_CACHE_SIZE = 8000
    private const val CHANNEL_CACHE_SIZE = 5000

    private val cache = EpgCacheMap<String, Map<String, List<ProgrammeTVEntity>>>(PROGRAM_CACHE_SIZE)
    private val channel_cache = EpgCacheMap<String, String>(CHANNEL_CACHE_SIZE)
    private val program_cache_time = ConcurrentHashMap<String, Long>()
    private val channel_cache_time =EpgCacheMap<String, Long>(CHANNEL_CACHE_SIZE)

    /**
     * Plain HashSets; clearingKeys is only touched under the jobScope lock.
     */
    private val inFlightKeys = HashSet<String>()
    private val activeKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val clearingKeys = HashSet<String>()

    /**
     * The first matching branch wins: 6_000_000 ms is 100 minutes, TIMEOUT_HIGH is 36_000_000 ms,
     * and 50_000_000 ms is about 13.9 hours.
     */
    private fun getCacheDuration(date: md.g_2): Long {
        val today = md.g_2.w()

        val TIMEOUT_HIGH: Long = 10 * 60 * 60 * 1000L  // 10h

        return when {
            // 1. AUJOURD'HUI : cache court (100 min)
            date.n(today) == 0 -> 6_000_000L

            // 2. Cache de 10h
            date.t(today) -> TIMEOUT_HIGH

            // 3. TOUS LES AUTRES JOURS : cache d'environ 14h
            else -> 50_000_000L
        }
    }

    suspend fun launch() {
        withContext(Dispatchers.IO) {
        }

    }

    /**
     * Playlist 3, group 7, generation 2 gives "3-7-<date>-2". Lookups from one generation never
     * see another generation's entries.
     */
    private fun cacheKey(playlistId: Long, groupId: Long, date: md.g_2,generation:Int): String =
        "$playlistId-$groupId-$date-$generation"

    /**
     * Valid for 86_400_000 ms (24h). Without a timestamp the result is null even if a value is
     * cached.
     */
    fun getCachedChannel(channelId: String): String? {
        val timestamp = channel_cache_time[channelId] ?: return null

        val cacheDuration = 24 * 60 * 60 * 1000L
        return if (System.currentTimeMillis() - timestamp < cacheDuration) {

            channel_cache[channelId]
        } else {
            null
        }
    }

    fun getPreloadedPrograms(
        playlistId: Long,
        groupId: Long,
        date: md.g_2,
        generation: Int
    ): Map<String, List<ProgrammeTVEntity>>? {
        val key = cacheKey(playlistId, groupId, date,generation)
        val preloadedData = cache[key] ?: return null
        // A missing timestamp of 0 makes the age equal the current epoch time, far above any
        // duration, so the entry counts as expired.
        val timestamp = program_cache_time[key] ?: 0L // Utiliser 0L si le timestamp est manquant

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
     * Drops the entry along with its timestamp, pending flag and in-flight mark.
     */
    suspend fun clearEntry(playlistId: Long, groupId: Long, date: md.g_2, generation: Int) {
        val key = cacheKey(playlistId, groupId, date, generation)
        withContext(Dispatchers.IO) {
            cache.remove(key)
        }
        program_cache_time.remove(key)
        pendingJobs.remove(key)
        inFlightKeys.remove(key)
        jobScope.withLock {
            clearingKeys.remove(key)
        }
    }

    suspend fun storePreload(
        playlistId: Long,
        groupId: Long,
        date: md.g_2,
        generation: Int,
        programs: Map<String, List<ProgrammeTVEntity>>
    ) {
        val key = cacheKey(playlistId, groupId, date, generation)

        // Aucun programme pour aucune chaîne : on supprime l'entrée
        if (programs.values.all { it.isEmpty() }) {
            // all() is true on an empty map too, so an empty result removes the old entry instead
            // of storing it.
            clearEntry(playlistId, groupId, date, generation)
            pendingJobs[key]?.a(false)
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
            // Data and timestamp are written together, and the pending flag is cleared only after
            // both.
            cache[key] = programs
            program_cache_time[key] = System.currentTimeMillis()
        }
        pendingJobs[key]?.a(false)
    }

    /**
     * Creates the flag holder with false on first use, then sets it.
     */
    fun setPending(playlistId: Long, groupId: Long, date: md.g_2, generation: Int, pending: Boolean) {
        val key = cacheKey(playlistId, groupId, date, generation)
        pendingJobs.computeIfAbsent(key) { ic.b_2(false) }.a(pending)
    }
}
