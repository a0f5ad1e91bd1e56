package app.epg

/** One programme of the guide under the name its loaders use: it is [ProgramGuideSchedule]. */
typealias EpgProgramEntity = ProgramGuideSchedule
