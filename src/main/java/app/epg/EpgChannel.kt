package app.epg

/** A channel row of the guide under the name EpgCacheLoader uses: it is [SimpleChannel]. */
typealias EpgChannel = SimpleChannel
