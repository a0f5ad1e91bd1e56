package app.epg

/**
 * The prefetch bookkeeping (lock, keys in flight, keys being cleared) under the name
 * prefetchChannel uses: it is held by [EpgPreloader].
 */
typealias EpgPrefetchState = EpgPreloader
