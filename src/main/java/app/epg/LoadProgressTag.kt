package app.epg

/**
 * Which load an EpgFragment.showLoadProgress/hideLoadProgress call is about (the tag is logged).
 * PROGRAM_DB_LOAD: the programmes read from the database for the guide (ProgramGuideLoaded).
 */
enum class LoadProgressTag {
    PROGRAM_DB_LOAD,
}
