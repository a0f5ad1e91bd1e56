/*
 * Fetches one channel's EPG for the day window through EpgHelper and keeps only
 * ProgramGuideSchedule entries, sorted with ProgrammeOriginalComparator. It maps each entry to an
 * EpgItem with its effective start and end and a flag for whether it is airing now.
 */
package app.epg

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import org.threeten.bp.LocalDate

/**
 * [ProgramListLoader] — loads the EPG of a single channel and turns it into sorted [EpgItem]s.
 */
internal class ProgramListLoader(
    private val activity: VideoPlayerActivity_TV,
    private val dayStart: Long,
    private val dayEnd: Long,
    private val channel: ChaineTVEntity,
    private val onResult: LocalDate
) {

    suspend fun load(): List<EpgItem> {
        val epgHelper = EpgHelper
        val context: Context = activity.getApplicationContext()
        val singleSelectedChannels: List<ChaineTVEntity> = listOf(channel)
        // The channel is wrapped in a one-element list. The onResult date and the 3 are passed
        // through unchanged.
        val singletonMap = epgHelper.loadEpgForChannels(context, dayStart, dayEnd, singleSelectedChannels, onResult, 3)
        @Suppress("UNCHECKED_CAST")
        val entries = epgHelper.findEpgEntries(singletonMap, channel) as List<Any?>
        val schedules: List<ProgramGuideSchedule> =
            entries.filterIsInstance<ProgramGuideSchedule>().sortedWith(ProgrammeOriginalComparator())
        val slots: ArrayList<EpgItem> = ArrayList(schedules.size)

        for (schedule in schedules) {

            // Provider times win over the original ones when present
            val startMillis = schedule.providerStartUtcMillis ?: schedule.originalTimes.startsAtMillis
            val endMillis = schedule.providerEndUtcMillis ?: schedule.originalTimes.endsAtMillis
            val isGap = schedule.isGap

            // The clock is read for each schedule, so the flag reflects the time at which that
            // item is mapped.
            val now = System.currentTimeMillis()
            val startTime = startMillis
            val endTime = endMillis
            // This is a half-open interval, and gaps are never playing. For example, with start
            // 1000 and end 2000, now = 2000 gives false.
            val isPlaying = !isGap && startTime <= now && now < endTime

            val programResult = schedule.program as SimpleProgram?
            val uniqueProgramId: String = programResult?.id ?: schedule.id.toString()
            val title: String = schedule.displayTitle ?: programResult?.channelName ?: ""
            val description: String = programResult?.description ?: ""

            slots.add(EpgItem(uniqueProgramId, title, description, startTime, endTime, isPlaying))
        }

        return slots
    }
}
