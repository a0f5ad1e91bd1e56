package app.epg

/**
 * Immutable schedule metadata for a single program cell.
 */
data class ProgramGuideSchedule(
    val id: Long,
    val startsAtMillis: Long,
    val endsAtMillis: Long,
    val originalTimes: OriginalTimes,
    val isClickable: Boolean,
    val displayTitle: String?,
    val program: Any?,
    val channelLogoUrl: String?,
    val videoUrl: String,
    val isGap: Boolean,
    val providerStartUtcMillis: Long?,
    val providerEndUtcMillis: Long?
) {
    /**
     * True if the current system time falls within this cell's window (bounds included).
     */
    fun isAiringNow(): Boolean {
        // Both bounds are inclusive, so at a shared boundary instant two adjacent cells both
        // report airing.
        val now = System.currentTimeMillis()
        return now in startsAtMillis..endsAtMillis
    }
}
