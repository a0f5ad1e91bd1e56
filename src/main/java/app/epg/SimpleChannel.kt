package app.epg

import android.text.SpannedString

/**
 * Data class: equality and hashCode cover all six fields, including the SpannedString name.
 */
data class SimpleChannel(
    val id: String,
    val name: SpannedString,
    @get:JvmName("logoUrlValue") val logoUrl: String?,
    @get:JvmName("videoUrlValue") val videoUrl: String,
    val tvgId: String,
    val hasTimeshift: Boolean
) : MarkerInterface2 {
    // The guide reads the row through MarkerInterface2: its channel id is this row's id.
    override fun getChannelId(): String = id

    override fun getLogoUrl(): String? = logoUrl

    override fun getVideoUrl(): String = videoUrl
}
