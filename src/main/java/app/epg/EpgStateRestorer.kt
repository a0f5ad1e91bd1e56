/*
 * Reapplies saved guide state by selecting the saved group and, optionally, a secondary group. It
 * then either shifts the program window and scrolls to a restored channel or refreshes the guide.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

suspend fun EpgStateRestorer(
    fragment: EpgFragment,
    stream: Long,
    shouldSuspend: Boolean,
    streamUrl: Long?,
    kind: Boolean,
    lastUrl: Long,
    hasXtreamCredentials: Boolean,
    restoredChannelId: String?
) {
    // Select the group via the adapter
    fragment.groupAdapter?.let {
        if (stream != -1L) it.selectGroupById(stream)
    }

    if (shouldSuspend) {
        try {
            // A null streamUrl falls back to stream, and -1 means no group to select; any
            // exception thrown during selection is swallowed.
            val groupToSelect = streamUrl ?: stream
            if (groupToSelect != -1L) {
                fragment.secondaryGroupAdapter?.let { it.selectGroupById(groupToSelect) }
            }
        } catch (e: Exception) {
        }
    }

    if (kind) {
        fragment.programManager?.shiftWindowBy(lastUrl)
        if (hasXtreamCredentials) {
            restoredChannelId?.let {
                // A failed lookup becomes null, so the scroll is skipped rather than aborting the
                // restore.
                val index = try { fragment.programManager?.indexOfChannel(restoredChannelId) } catch (e: Exception) { null }
                if (index != null) {
                    fragment.gridView?.let { view ->
                        view.post(androidx.media3.exoplayer.audio.ViewActionRunnable(view, index, 4))
                    }
                }
            }
        }
    } else {
        fragment.refreshGuide()
    }
}
