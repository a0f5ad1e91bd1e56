package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

/** The options popup could not be shown: [ErrorToastTask]'s message, on the main thread. */
class TooltipErrorCoroutine(private val fragment: EpgFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ErrorToastTask(fragment).run()
}
