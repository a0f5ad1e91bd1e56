package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate

/**
 * The main-thread step of ChannelLoadCoroutine: the channel rows loaded for [date] (window
 * [fromTime]..[toTime], shifted by [timeShift]) go to the guide with the programmes it holds;
 * a forced reload then moves the focus to the default channel.
 */
class ChannelListApplyTask(
    val toTime: Long,
    val fromTime: Long,
    val timeShift: Long,
    val fragment: EpgFragment,
    val channels: List<SimpleChannel>,
    val date: LocalDate,
    val forceReload: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!fragment.isAdded) return
        fragment.showChannels(channels, fragment.currentPrograms, date)
        if (forceReload) fragment.focusDefaultChannel()
    }
}
