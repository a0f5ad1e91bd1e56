package app.epg

/**
 * The search screen's results controller under the name EpgAdapter (mode 1) gives it: it is
 * [EpgLoader], whose disposables hold the rows' group lookups and whose database
 * DispatchingCallable reads them from.
 */
typealias ChannelSearchController = EpgLoader
