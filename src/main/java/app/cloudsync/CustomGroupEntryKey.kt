/*
 * Identifies one entry by content id, playlist and type; data-class equality compares all three.
 */
package app.cloudsync

data class CustomGroupEntryKey(
    val contentId: Long,
    val playlistId: Long,
    val contentType: String
)
