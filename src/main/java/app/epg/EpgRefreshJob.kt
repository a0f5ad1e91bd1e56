/*
 * When EPG is enabled and a program refresh was requested, this starts a program-loading task for
 * the given window. The task receives the active playlist id and the current cache state.
 */
package app.epg

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EpgRefreshJob(
    val fragment: EpgFragment,
    val refreshPrograms: Boolean,
    val startTime: Long,
    val endTime: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            EpgFragment.getSelectedChannelId(fragment)
        } catch (e1: Exception) {
        }

        if (fragment.isEpgEnabled && refreshPrograms) {
            try {
                val currentEpgContentSignature = fragment.epgCacheState
                val serverURL = fragment.sessionManager.getActivePlaylistId()
                val viewLifecycleOwner = fragment.viewLifecycleOwner
                // The task is launched as a separate job in the view lifecycle scope, so this
                // function returns without waiting and the task is cancelled when the view is
                // destroyed; failures while setting it up are swallowed.
                viewLifecycleOwner.lifecycleScope.launch(
                    Dispatchers.IO,
                    block = EpgProgramsTask(fragment, startTime, endTime, serverURL, currentEpgContentSignature),
                )
            } catch (e1: Exception) {
            }
        }
    }
}
