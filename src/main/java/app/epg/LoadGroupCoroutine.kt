/*
 * Loads the channels of one group for the active user and playlist with the current channel
 * filter. It then runs GroupSelectLambda with the date and entries on the main dispatcher. If
 * either id is -1, it logs and returns without touching the UI. Any exception is logged with the
 * group id, and ShowGroupErrorToast is created on the main dispatcher.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.loadGroup(
    group: GroupEntity,
    groupId: Long,
    date: org.threeten.bp.LocalDate
) {
    try {
        val userId = sessionManager.activeUserId
        val playlistId = sessionManager.activePlaylistId

        if (userId == -1L || playlistId == -1L) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "loadChannelsForGroup: User ID ou Playlist ID invalide."
            )
            return
        }
        // This runs in the caller's coroutine context; only the UI steps switch to Main.
        val finalEntries = loadGroupChannels(
            userId,
            playlistId,
            channelFilterId,
            group
        )

        withContext(Dispatchers.Main) {
            GroupSelectLambda(
                this@loadGroup,
                date,
                finalEntries
            ).invokeSuspend()
        }
    } catch (e: Exception) {
        Log.e(
            "com.albevo.wave_iptv.EpgFragment",
            "Erreur lors du chargement du groupe $groupId",
            e
        )
        withContext(Dispatchers.Main) {
            ShowGroupErrorToast(this@loadGroup)
        }
    }
}
