package app.epg

/**
 * How the EPG screen shows its channels: the programme guide (EPG) or the channel grid (GRID), the
 * two states its view toggle switches between. Saved by name.
 */
enum class ViewMode {
    EPG,
    GRID
}
