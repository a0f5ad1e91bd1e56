package app.time

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId

/** The hour of day of an instant in the guide's zone (the part-of-day filter picks its bucket from it). */
object HourCalculator {
    @JvmStatic
    fun hourOf(timeMs: Long, zone: ZoneId): HourOfDay = HourOfDay(Instant.ofEpochMilli(timeMs).atZone(zone).hour)

    class HourOfDay(private val value: Int) {
        fun hour(): Int = value
    }
}
