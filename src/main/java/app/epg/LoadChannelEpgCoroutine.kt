/*
 * Loads one channel's guide entries through EpgHelper, sorts them by start time and turns each
 * into an EPGEntity with formatted timestamps.
 */
package app.epg

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate

suspend fun LoadChannelEpgCoroutine(
    activity: VideoPlayerActivity_TV,
    startTime: Long,
    endTime: Long,
    channel: ChaineTVEntity,
    dayValue: LocalDate
): List<EPGEntity> {
    val entries = EpgHelper.loadEpgForChannels(
        activity.applicationContext,
        startTime,
        endTime,
        listOf(channel),
        dayValue,
        3,
    )
    return EpgHelper.findEpgEntries(entries, channel)
        .sortedBy { it.startsAtMillis }
        .map { entry ->
            val original = entry.originalTimes
            EPGEntity().apply {
                id = entry.id
                channelId = channel.id.toLong()
                // A null or blank tvgId falls back to the id as text, e.g. tvgId "  " with id 12
                // gives "12".
                channelName = channel.tvgId?.trim().orEmpty().ifEmpty { channel.id.toString() }
                // Without a display title, uses the program's channelName when the program is an
                // EPGEntity, else an empty string.
                title = entry.displayTitle ?: (entry.program as? EPGEntity)?.channelName.orEmpty()
                description = (entry.program as? EPGEntity)?.description.orEmpty()
                // Provider UTC times take precedence, and the original times are used when they
                // are null.
                this.startTime = EpgHelper.timestampFormatter.format(
                    Instant.ofEpochMilli(entry.providerStartUtcMillis ?: original.startsAtMillis)
                )
                stopTime = EpgHelper.timestampFormatter.format(
                    Instant.ofEpochMilli(entry.providerEndUtcMillis ?: original.endsAtMillis)
                )
                hasReminder = entry.isGap
            }
        }
}
