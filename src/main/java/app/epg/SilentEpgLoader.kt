/*
 * When the channel list is not empty, it puts the fragment in the loading state, logs the group
 * and channel count, and launches work on the IO dispatcher that creates a LoadEpgCoroutine2. It
 * then returns the launched Job. With no channels it clears isLoadingEpg, logs, and returns Unit,
 * so callers receive either a Job or Unit.
 */
package app.epg

import org.threeten.bp.LocalDate

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * [SilentEpgLoader] — starts a background EPG load for a group, or records that it has no channels.
 */
internal class SilentEpgLoader(
    private val groupId: Long,
    private val rangeEnd: Long,
    private val fragment: EpgFragment,
    private val channels: ArrayList<MarkerInterface2>,
    private val onResult: LocalDate
) {

    fun load(scope: CoroutineScope): Any {
        val group = groupId
        if (channels.isNotEmpty()) {
            fragment.setState(FallbackHolder.INSTANCE)
            fragment.logState(
                "loadEpgDataSilently:setStateLoading",
                "group=" + group + " channels=" + channels.size
            )
            // Channel ids that do not parse as Int are dropped, and the rest are copied into a new
            // list before the coroutine starts.
            return scope.launch(Dispatchers.IO) {
                LoadEpgCoroutine2(
                    rangeEnd,
                    fragment,
                    ArrayList(channels.mapNotNull { it.channelId.toIntOrNull() }),
                    onResult,
                    group
                )
            }
        } else {
            // Clearing the flag here keeps an empty group from staying marked as loading.
            fragment.isLoadingEpg = false
            fragment.logState("loadEpgDataSilently:noChannels", "group=" + group)
            return Unit
        }
    }
}
