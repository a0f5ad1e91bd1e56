package viewmodels

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The update screen's resume step (PlaylistSettingsFragment.onResume launches it in the view
 * model's scope): the repository joins the update service again and takes over a run that is
 * still going on, or the stored progress when the service is gone.
 */
class ResumeStatusTask(
    private val model: UpdateViewModel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        model.repository.syncWithService()
    }
}
