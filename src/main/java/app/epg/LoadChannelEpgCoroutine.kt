package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import datetime.DateValue
import datetime.Timestamp

suspend fun LoadChannelEpgCoroutine(
    activity: VideoPlayerActivity_TV,
    startTime: Long,
    endTime: Long,
    channel: ChaineTVEntity,
    dayValue: DateValue
): List<EPGEntity> {
    val entries = EpgHelper.instance.loadEpgForChannels(
        activity.applicationContext,
        startTime,
        endTime,
        listOf(channel),
        dayValue,
        3,
    )
    // Entries come out in ascending start time, whatever order the lookup returns.
    return EpgHelper.instance.findEpgEntries(entries, channel)
        .sortedBy { it.startEpochSeconds }
        .map { entry ->
            val original = entry.originalTimes
            EPGEntity().apply {
                id = entry.programId
                channelId = startTime
                // Falls back to the channel id as text when tvgId is null or blank after trimming.
                channelName = channel.tvgId?.trim().orEmpty().ifEmpty { channel.id.toString() }
                // Without a display title this uses the program's channel name, or empty when
                // there is no program.
                title = entry.displayTitle ?: entry.program?.channelName.orEmpty()
                description = entry.program?.description.orEmpty()
                // Provider UTC times win; the original times are used only when they are null.
                this.startTime = EpgHelper.timestampFormatter.format(
                    Timestamp.fromEpochMillis(entry.providerStartUtcMillis ?: original.startsAtMillis)
                )
                stopTime = EpgHelper.timestampFormatter.format(
                    Timestamp.fromEpochMillis(entry.providerEndUtcMillis ?: original.endsAtMillis)
                )
                hasReminder = entry.isGap
            }
        }
}
