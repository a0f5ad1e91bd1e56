package app.model

/**
 * A custom group in the group lists of the custom-group screen: its id, name, entry-count label and
 * colour. playlistId holds the content type of the list it belongs to (LIVE, VOD or SERIE).
 */
data class ActionItem(
    val id: Long,
    val title: String,
    val subtitle: String,
    val accentColor: Int,
    val playlistId: String
)
