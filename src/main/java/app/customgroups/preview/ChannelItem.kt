package app.customgroups.preview

/**
 * One row of the custom-group content grid: a channel (type "LIVE") or a film or series, with the
 * texts and poster it shows and whether it belongs to the selected group.
 */
data class ChannelItem(
    val id: Long,
    val name: String,
    val title: String?,
    val fallbackTitle: String?,
    val logoUrl: String?,
    val playlistId: Long,
    val type: String,
    val original: Any,
    val isChecked: Boolean,
    val subtitle: String?
)
