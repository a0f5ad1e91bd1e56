package app.epg

/**
 * The live player's deferred scroll under the name ClickHandler2 posts it: it is [TvActionTask]
 * (action 25 scrolls the list back to the selected channel).
 */
typealias DelayedScrollTask = TvActionTask
