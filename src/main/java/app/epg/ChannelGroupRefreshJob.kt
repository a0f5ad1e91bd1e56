package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/**
 * Coroutine body that selects groupId in the fragment's group adapter.
 */
class ChannelGroupRefreshJob(val fragment: EpgFragment, val groupId: Long) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The adapter is only updated once it has been created
        val adapter = try {
            // Reading the adapter before it is set throws UninitializedPropertyAccessException, so
            // that case becomes null and the call is skipped.
            fragment.channelGroupAdapter
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
        adapter?.selectGroupById(groupId)
    }
}
