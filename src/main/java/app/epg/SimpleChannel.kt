package app.epg

import android.text.SpannedString

/**
 * Data class: equality and hashCode cover all six fields, including the SpannedString name.
 */
data class SimpleChannel(
    val id: String,
    val name: SpannedString,
    val logoUrl: String?,
    val videoUrl: String,
    val tvgId: String,
    val hasTimeshift: Boolean
) : MarkerInterface2
