package app.epg

/**
 * A row of the live player's channel history under the name the history tooltip uses: it is
 * [ChannelHistoryItem] (channel, programme title, start, end, progress).
 */
typealias ChannelHistoryEntry = ChannelHistoryItem
