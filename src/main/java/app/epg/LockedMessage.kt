package app.epg

import app.ui.UiResult

/**
 * The guide's locked state: ProgramGuideFragment shows the message on its locked screen (the
 * group is protected by the parental code).
 */
data class LockedMessage(
    val message: String
) : UiResult()
