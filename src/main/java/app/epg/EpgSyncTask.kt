/*
 * Runs one sync pass of the EPG fragment. When a group id is given, it first selects, loads and
 * refreshes that group. It then starts the preloader, restores the EPG state, seeks timeshift,
 * pauses 400 ms and restores the position. fragment.isSyncing stays true for the whole pass and is
 * cleared in finally. Any exception ends the pass silently, so the caller never sees a failure.
 */
package app.epg

import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class EpgSyncTask(
    private val fragment: EpgFragment,
    private val channelId: Long,
    private val refreshing: Boolean,
    private val selectedId: Long?,
    private val request: LocalDate,
    private val hasChanged: Boolean,
    private val startTime: Long,
    private val isFavorite: Boolean,
    private val groupName: String

) {
    suspend fun run() {
            try {
                fragment.isSyncing = true
                // 1. Select the group

                if (channelId != -1L) {

                        // This block is skipped when channelId is the -1 sentinel. Selection
                        // happens before loading.
                        fragment.selectGroup(channelId)
                        fragment.loadGroup(channelId,null)

                    try {
                        // A failure here is caught on its own, so the group refresh below still
                        // runs.
                        ChannelCache.setLastSelectedGroupId(channelId)

                    } catch (e: Exception) {
                        // Remembering the last selection is best effort
                    }

                    withContext(Dispatchers.Main) {
                        ChannelGroupRefreshJob(fragment, channelId)
                    }

                }

                // 2. Run the EPG preloader
                EpgPreloader.launch()

                // 3. Restore the EPG state
                fragment.restoreEpgState()

                // 4. Seek timeshift/EPG
                withContext(Dispatchers.Main) {
                    TimeshiftSeekCoroutine(
                        refreshing,
                        fragment,
                        selectedId,
                        channelId,
                        request
                    )
            }

        // 5. Restore the position after a short delay
        delay(400)

        // This runs after the fixed 400 ms pause and gets the task's flags, start time and group
        // name unchanged.
        withContext(Dispatchers.Main) {
            EpgStateRestorer(
                fragment,
                channelId,
                refreshing,
                selectedId,
                hasChanged,
                startTime,
                isFavorite,
                groupName
            )
        }

    } catch (e: Exception) {
        // Errors are ignored
    } finally {
        // Runs on success, on a caught exception and on cancellation, so isSyncing never stays
        // true after run ends.
        fragment.isSyncing = false
    }
}
}
