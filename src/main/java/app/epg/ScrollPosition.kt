package app.epg

/**
 * Where the guide scrolls after new data is applied (EpgFragment.applyScrollPosition):
 * CURRENT brings the current time into view.
 */
enum class ScrollPosition {
    CURRENT
}
