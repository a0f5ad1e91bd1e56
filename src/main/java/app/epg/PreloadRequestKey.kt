/*
 * Value key for one preload request, compared by playlist, group and date.
 */
package app.epg

data class PreloadRequestKey(
    val playlistId: Long,
    val groupId: Long,
    val date: org.threeten.bp.LocalDate
)
