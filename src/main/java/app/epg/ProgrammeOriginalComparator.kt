package app.epg

/**
 * Orders guide entries by the times the provider first gave them (start, then end).
 */
class ProgrammeOriginalComparator : Comparator<ProgramGuideSchedule> {
    override fun compare(a: ProgramGuideSchedule, b: ProgramGuideSchedule): Int {
        val byStart = a.originalTimes.startsAtMillis.compareTo(b.originalTimes.startsAtMillis)
        return if (byStart != 0) byStart else a.originalTimes.endsAtMillis.compareTo(b.originalTimes.endsAtMillis)
    }
}
