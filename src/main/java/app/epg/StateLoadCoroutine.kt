package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * The state lookups of a guide cell's options (LoadGuideCoroutine): favourite, history, logo,
 * channel number, group id and group name, run by [EpgLoadCoroutine] into the shared refs.
 */
class StateLoadCoroutine(
    private val isFavoriteRef: Ref.BooleanRef,
    private val hasHistoryRef: Ref.BooleanRef,
    private val logoRef: Ref.ObjectRef<Any?>,
    private val channelNumberRef: Ref.IntRef,
    private val groupIdRef: Ref.LongRef,
    private val groupNameRef: Ref.ObjectRef<Any?>,
    private val fragment: EpgFragment,
    private val userId: Long,
    private val playlistId: Long,
    private val channelId: Int?,
    private val channelKey: String,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val lookups = EpgLoadCoroutine(
            isFavoriteRef, hasHistoryRef, logoRef as Ref.ObjectRef<String?>, channelNumberRef, groupIdRef,
            groupNameRef as Ref.ObjectRef<String?>, fragment, userId, playlistId, channelId, channelKey
        )
        with(lookups) { scope.load() }
    }
}
