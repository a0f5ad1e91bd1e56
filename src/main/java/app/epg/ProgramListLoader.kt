package app.epg

import android.content.Context
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import md.DateValue

/**
 * [ProgramListLoader] — loads the EPG of a single channel and turns it into sorted [ProgramSlot]s.
 */
internal class ProgramListLoader(
    private val activity: VideoPlayerActivity_TV,
    private val dayStart: Long,
    private val dayEnd: Long,
    private val channel: ChaineTVEntity,
    private val onResult: DateValue
) {

    /**
     * Returns one slot per EPG entry of this channel within dayStart..dayEnd, sorted by
     * ProgrammeOriginalComparator. The list is empty when the channel has no entries.
     */
    suspend fun load(): List<ProgramSlot> {
        val epgHelper = EpgHelper
        val context: Context = activity.getApplicationContext()
        val singleSelectedChannels: List<ChaineTVEntity> = listOf(channel)
        val singletonMap = epgHelper.loadEpgForChannels(context, dayStart, dayEnd, singleSelectedChannels, onResult, 3)
        val schedules: List<EpgSchedule> =
            epgHelper.findEpgEntries(singletonMap, channel).sortedWith(ProgrammeOriginalComparator())
        val slots: ArrayList<ProgramSlot> = ArrayList(schedules.size)

        for (schedule in schedules) {

            // Provider times win over the original ones when present
            val startMillis = schedule.providerStartUtcMillis ?: schedule.originalTimes.startMillis
            val endMillis = schedule.providerEndUtcMillis ?: schedule.originalTimes.endMillis
            val isGap = schedule.isGap

            val now = System.currentTimeMillis()
            val startTime = startMillis
            val endTime = endMillis
            // Gaps never count as playing. The start is inclusive and the end exclusive: with
            // start=1000 and end=2000, now=1999 is playing but now=2000 is not.
            val isPlaying = !isGap && startTime <= now && now < endTime

            val programResult = schedule.program as EpgProgram?
            val uniqueProgramId: String = programResult?.id ?: schedule.programId.toString()
            // The title ends in an empty string, so a slot never has a null title.
            val title: String = schedule.displayTitle ?: programResult?.channelName ?: ""
            val description: String = programResult?.description ?: ""

            slots.add(ProgramSlot(uniqueProgramId, title, description, startTime, endTime, isPlaying))
        }

        return slots
    }
}
