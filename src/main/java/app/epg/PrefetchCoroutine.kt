/*
 * Starts a background EPG fetch for a channel while holding the shared EpgPrefetchState mutex. A
 * channel already in inFlightKeys is skipped.
 */
package app.epg

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock

internal suspend fun prefetchChannel(
    context: CoroutineScope,
    channelId: String,
    epgId: Long
) {
    EpgPrefetchState.jobScope.withLock {
        if (channelId !in EpgPrefetchState.inFlightKeys) {
            // At most two fetches run at the same time
            if (EpgPrefetchState.clearingKeys.size < 2) {
                EpgPrefetchState.inFlightKeys.add(channelId)
                EpgPrefetchState.clearingKeys.add(channelId)
                // Past 30 tracked keys the whole in-flight set is reset, so earlier channels can
                // be prefetched again.
                if (EpgPrefetchState.inFlightKeys.size > 30) {
                    EpgPrefetchState.inFlightKeys.clear()
                }
                // launch returns at once, so the mutex guards only the set updates, not the fetch
                // itself.
                context.launch(Dispatchers.IO) {
                    fetchChannelEpg(channelId, epgId)
                }
            }
        }
    }
}
