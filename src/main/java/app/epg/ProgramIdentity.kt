package app.epg

/** The programme's id (its EPG row's), as ChannelInfoLoader reads it off the selected cell. */
val ProgramGuideSchedule.programId: Long get() = id
