package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The programme refresh of EpgRefreshJob, run on IO: the guide's programmes between [startTime]
 * and [endTime] are reloaded, unless the guide has moved on meanwhile (another playlist is active
 * or the EPG cache state it was started under no longer matches what the guide shows).
 */
class EpgProgramsTask(
    val fragment: EpgFragment,
    val startTime: Long,
    val endTime: Long,
    val playlistId: Long,
    val signature: epgcache.EpgCacheState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.sessionManager.getActivePlaylistId() != playlistId) return
        withContext(Dispatchers.Main) {
            if (!fragment.isAdded || fragment.epgCacheState != signature) {
                Log.d("EpgFragment", "Rafraîchissement EPG ignoré ($startTime-$endTime): état changé")
                return@withContext
            }
            fragment.reloadEpg()
        }
    }
}
