package app.epg

/** A point of the guide's day (BatchLoadCoroutine: the start and end of the day loaded). */
typealias DayClock = org.threeten.bp.Instant
