package app.epg

/** The zone a guide day is counted in (BatchLoadCoroutine): an org.threeten.bp ZoneId. */
typealias DayTimeSource = org.threeten.bp.ZoneId
