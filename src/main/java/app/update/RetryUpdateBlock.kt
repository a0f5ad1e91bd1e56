package app.update

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Retry after a failed update: the caller has already cleared the error, this starts the same
 * update again.
 */
class RetryUpdateBlock(private val viewModel: UpdateViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.repository.startUpdateFromPrefs()
    }
}
