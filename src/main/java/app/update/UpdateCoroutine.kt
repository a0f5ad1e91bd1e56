package app.update

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Update button: starts an update of the chosen contents unless one is already running.
 */
class UpdateCoroutine(private val viewModel: UpdateViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = viewModel.repository
        if (repository.stateFlow.value.isUpdating) return
        repository.startUpdateFromPrefs()
    }
}
