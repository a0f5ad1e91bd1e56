package common

/** The guide's display mode under the name app/tagged/TaggedHolder gives it: EpgFragment's ViewMode (EPG or GRID). */
typealias DisplayMode = app.epg.ViewMode
