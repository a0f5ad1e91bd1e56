/*
 * Tells RecyclerView's DiffUtil how two snapshots of the guide's channel rows differ, pairing each
 * channel list with a map from channel id to that channel's schedule entry. Rows are matched by
 * channel id alone. A matched row counts as unchanged only when the channel objects are equal and
 * both program lookups agree. A changed program yields a ChannelUpdatePayload so the row can be
 * rebound in part rather than fully.
 */
package app.epg

import android.util.Log
import androidx.recyclerview.widget.DiffUtil

class ChannelProgramDiffCallback(
    private val oldChannels: List<MarkerInterface2>,
    private val newChannels: List<MarkerInterface2>,
    private val oldPrograms: HashMap<String, ProgramGuideSchedule>,
    private val newPrograms: Map<String, ProgramGuideSchedule>
) : DiffUtil.Callback() {

    /**
     * Programs match when both are absent, or when id, title, start and end all agree; one present
     * and one absent counts as changed. Every entry must be a SimpleChannel or the cast throws.
     */
    override fun areContentsTheSame(oldRow: Int, newRow: Int): Boolean {
        val ip1 = oldChannels[oldRow]
        val ip2 = newChannels[newRow]

        val channelsSame = ip1 == ip2

        val channelId1 = (ip1 as SimpleChannel).id
        val program1 = oldPrograms[channelId1]
        val channelId2 = (ip2 as SimpleChannel).id
        val program2 = newPrograms[channelId2]

        val programsSame = if (program1 == null && program2 == null) {
            true
        } else if (program1 != null && program2 != null) {
            program1.id == program2.id &&
                    program1.displayTitle == program2.displayTitle &&
                    program1.startsAtMillis == program2.startsAtMillis &&
                    program1.endsAtMillis == program2.endsAtMillis
        } else {
            false
        }

        return channelsSame && programsSame
    }

    override fun areItemsTheSame(oldRow: Int, newRow: Int): Boolean {
        val channelId1 = (oldChannels[oldRow] as SimpleChannel).id
        val channelId2 = (newChannels[newRow] as SimpleChannel).id
        return channelId1 == channelId2
    }

    /**
     * Out-of-range rows return null. Here programs are compared with != (equals), not with the
     * four fields checked in areContentsTheSame.
     */
    override fun getChangePayload(oldRow: Int, newRow: Int): Any? {
        if (oldRow >= 0 && oldRow < oldChannels.size && newRow >= 0 && newRow < newChannels.size) {
            val ip1 = oldChannels[oldRow]
            val ip2 = newChannels[newRow]

            val channelId1 = (ip1 as SimpleChannel).id
            val oldProgram = oldPrograms[channelId1]
            val channelId2 = (ip2 as SimpleChannel).id
            val newProgram = newPrograms[channelId2]

            if ((ip1 as SimpleChannel).id == (ip2 as SimpleChannel).id && oldProgram != newProgram) {
                Log.v("DiffUtil", "getChangePayload: Program changed for pos $oldRow")
                return ChannelUpdatePayload()
            }
        }

        return null
    }

    override fun getNewListSize(): Int {
        return newChannels.size
    }

    override fun getOldListSize(): Int {
        return oldChannels.size
    }
}
