/*
 * One displayable item of a custom group, keeping its playlist and the untyped original object.
 */
package app.cloudsync

data class CustomGroupContent(
    val id: Long,
    val playlistId: Long,
    val playlistName: String?,
    val title: String,
    val subtitle: String?,
    val posterUrl: String?,
    val type: String,
    val original: Any,
    val groupName: String?
)
