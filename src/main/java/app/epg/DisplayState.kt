package app.epg

/** The guide's display mode under the name its callers use: it is [ViewMode] (EpgFragment.viewMode). */
typealias DisplayState = ViewMode
