package app.update

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Posted once a running update has been stopped: starts a new update even though the state may
 * still show the old one as running.
 */
class ForceUpdateCheck(private val viewModel: UpdateViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.repository.startUpdateFromPrefs()
    }
}
