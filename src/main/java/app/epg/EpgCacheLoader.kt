/*
 * Loads the channels for a time window through EpgFragment and maps each one to an EpgChannel,
 * with a null name becoming empty text. The channels are then applied on the main thread together
 * with the program cache and cache state. If any step fails, the exception is logged and reported
 * on the main thread with the same updateTime.
 */
package app.epg

import android.text.SpannedString
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import epgcache.EpgCacheState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgCacheLoader(
    val fragment: EpgFragment,
    val startTime: Long,
    val endTime: Long,
    val updateTime: Long,
    val programCache: Map<*, *>,
    val cacheState: EpgCacheState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val programs = EpgFragment.loadEpgChannels(fragment, startTime, endTime, updateTime)
            val epgChannelPrograms =
                programs
                    .map { program ->
                        EpgChannel(
                            program.id.toString(),
                            SpannedString(program.name ?: ""),
                            program.logoUrl,
                            program.urlStream,
                            program.tvgId,
                            program.hasTimeshift(),
                        )
                    }
            // withContext suspends until the apply task finishes, and a failure inside that task
            // also falls into the catch below.
            withContext(Dispatchers.Main, EpgChannelsApplyTask(fragment, epgChannelPrograms, programCache, cacheState, updateTime))
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement avec cache EPG", e)
            withContext(Dispatchers.Main, EpgLoadErrorTask(fragment, updateTime, e))
        }
    }
}
