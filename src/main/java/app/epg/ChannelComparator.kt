/*
 * Orders either program guide schedules or groups, depending on sortMode. Modes 4, 5, 7 and 8
 * compare GroupEntity by order, and modes 6 and 9 compare GroupEntity by display name. Every other
 * mode compares ProgramGuideSchedule by start time.
 */
package app.epg

import com.albevo.wave_iptv.entity.GroupEntity
import java.util.Locale

/** Comparateur polyvalent pour horaires du guide et groupes, paramétré par un mode de tri. */
internal class ChannelComparator(private val sortMode: Int) : Comparator<Any> {
    /**
     * Both arguments must be of the type the mode expects; any other type fails the cast with
     * ClassCastException.
     */
    override fun compare(a: Any, b: Any): Int {
        return when (sortMode) {
            0 -> compareValues((a as ProgramGuideSchedule).startsAtMillis, (b as ProgramGuideSchedule).startsAtMillis)
            1 -> compareValues((a as ProgramGuideSchedule).startsAtMillis, (b as ProgramGuideSchedule).startsAtMillis)
            2 -> compareValues((a as ProgramGuideSchedule).startsAtMillis, (b as ProgramGuideSchedule).startsAtMillis)
            3 -> compareValues((a as ProgramGuideSchedule).startsAtMillis, (b as ProgramGuideSchedule).startsAtMillis)
            4 -> compareValues((a as GroupEntity).order, (b as GroupEntity).order)
            5 -> compareValues((a as GroupEntity).order, (b as GroupEntity).order)
            6 -> {
                // The display name is customName, else originalName, else empty, lowercased in the
                // default locale. For example, "Sport" and "sport" compare equal, and a group with
                // neither name sorts before every named one.
                val nameA = ((a as GroupEntity).customName ?: a.originalName ?: "").lowercase(Locale.getDefault())
                val nameB = ((b as GroupEntity).customName ?: b.originalName ?: "").lowercase(Locale.getDefault())
                compareValues(nameA, nameB)
            }
            7 -> compareValues((a as GroupEntity).order, (b as GroupEntity).order)
            8 -> compareValues((a as GroupEntity).order, (b as GroupEntity).order)
            9 -> {
                val nameA = ((a as GroupEntity).customName ?: a.originalName ?: "").lowercase(Locale.getDefault())
                val nameB = ((b as GroupEntity).customName ?: b.originalName ?: "").lowercase(Locale.getDefault())
                compareValues(nameA, nameB)
            }
            // Mode 10 and any unknown value, negatives included, fall back to start-time order.
            10 -> compareValues((a as ProgramGuideSchedule).startsAtMillis, (b as ProgramGuideSchedule).startsAtMillis)
            else -> compareValues((a as ProgramGuideSchedule).startsAtMillis, (b as ProgramGuideSchedule).startsAtMillis)
        }
    }
}
