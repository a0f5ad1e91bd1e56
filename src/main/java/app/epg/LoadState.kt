package app.epg

import app.ui.UiResult

/**
 * The guide's load states under the names the EPG helpers use. Each one is the UiResult that
 * ProgramGuideFragment.setLoadState shows: LOADING the loading screen, READY the guide, ERROR and
 * Error(message) the error screen (the generic message when none is given).
 */
object LoadState {
    @JvmField
    val LOADING: UiResult = FallbackHolder.INSTANCE

    @JvmField
    val READY: UiResult = DefaultInstanceHolder.INSTANCE

    @JvmField
    val ERROR: UiResult = ErrorResult(null)

    @JvmStatic
    fun Error(message: String?): UiResult = ErrorResult(message)
}
