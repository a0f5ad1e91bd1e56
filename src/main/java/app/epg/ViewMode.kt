package app.epg

/** How the EPG screen shows its channels: the programme guide, a channel grid, or a list. Saved by name. */
enum class ViewMode {
    EPG,
    GRID,
    LIST
}
