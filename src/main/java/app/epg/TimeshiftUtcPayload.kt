/*
 * Holds a start parameter string and a Long duration as value data.
 */
package app.epg

data class TimeshiftUtcPayload(
    val startParameter: String,
    val durationMinutes: Long,
)
