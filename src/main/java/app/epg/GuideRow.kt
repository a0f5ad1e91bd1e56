package app.epg

/** A row of the guide that an action is about: its channel and the programme focused in it, if any. */
data class GuideRow(
    val channel: SimpleChannel,
    val schedule: ProgramGuideSchedule?,
)
