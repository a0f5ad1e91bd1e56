package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/**
 * The main-thread step of ChannelLoadCoroutine when the channel query failed: the guide shows the
 * error ([forceReload] is the load's flag, passed on).
 */
class ChannelLoadErrorTask(
    val forceReload: Boolean,
    val fragment: EpgFragment,
    val error: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded) return
        fragment.showError(error.message)
    }
}
