package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/** The cached-guide load of group [groupId] failed (EpgCacheLoader): [EpgLoadErrorHandler], on the main thread. */
class EpgLoadErrorTask(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val error: Exception,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        fragment.isLoading = false
        EpgLoadErrorHandler(fragment, groupId, error).run()
    }
}
