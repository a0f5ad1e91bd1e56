package app.epg

import app.ui.UiResult

/**
 * Load state of the guide once its channels and programmes are shown (EpgChannelsUpdateCoroutine
 * hands it to EpgFragment.showResult). One shared instance.
 */
object SuccessResult : UiResult()
