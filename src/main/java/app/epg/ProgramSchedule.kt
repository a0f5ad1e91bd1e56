package app.epg

/**
 * The guide cell whose options LoadGuideCoroutine shows: a [ProgramGuideSchedule], or null for a
 * channel row without a programme.
 */
typealias ProgramSchedule = ProgramGuideSchedule?
