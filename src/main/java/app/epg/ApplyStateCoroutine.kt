package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Shows a guide cell's options popup ([EpgTooltipBuilder]) with the states StateLoadCoroutine
 * looked up and the custom groups; runs on the main thread.
 */
class ApplyStateCoroutine(
    private val fragment: EpgFragment,
    private val channelNumberRef: Ref.IntRef,
    private val channelId: Int?,
    private val customGroups: List<*>,
    private val schedule: ProgramGuideSchedule?,
    private val anchorView: View,
    private val channelKey: String,
    private val isFavoriteRef: Ref.BooleanRef,
    private val hasHistoryRef: Ref.BooleanRef,
    private val userId: Long,
    private val playlistId: Long,
    private val logoRef: Ref.ObjectRef<Any?>,
    private val groupIdRef: Ref.LongRef,
    private val groupNameRef: Ref.ObjectRef<Any?>,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        // The popup needs the fragment's context and window.
        if (!fragment.isAdded) return
        EpgTooltipBuilder(
            fragment, channelNumberRef, channelId, customGroups.filterIsInstance<GroupEntity>(), schedule,
            anchorView, channelKey, isFavoriteRef, hasHistoryRef, userId, playlistId,
            logoRef as Ref.ObjectRef<String?>, groupIdRef, groupNameRef as Ref.ObjectRef<String?>
        ).show()
    }
}
