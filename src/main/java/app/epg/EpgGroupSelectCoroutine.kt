/*
 * Loads the channels of a newly selected group for the active user and playlist and shows them on
 * the main thread. A missing session shows the session error, and any exception is logged and
 * shows the group-change error.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.onGroupSelected(fragment: EpgFragment, group: GroupEntity) {
    try {
        val userId: Long = fragment.sessionManager.getActiveUserId()
        val playlistId: Long =
            fragment.sessionManager.getActivePlaylistId()

        // -1 from the session manager means there is no active user or playlist.
        if (userId != -1L && playlistId != -1L) {
            val lastLiveGroupId: Long = fragment.lastLiveGroupId
            // Charger les chaînes du groupe sélectionné
            val channels = fragment.loadGroupChannels(userId, playlistId, lastLiveGroupId, group)

            // Revenir sur le thread principal pour mettre à jour l'UI
            withContext(Dispatchers.Main) {
                fragment.showGroupChannels(channels)
            }

        } else {
            Log.e("com.albevo.wave_iptv.EpgFragment", "onGroupSelected: User ID ou Playlist ID invalide.")
            withContext(Dispatchers.Main) {
                fragment.showSessionError()
            }
        }
    } catch (e: Exception) {
        // This covers exceptions from the session lookups, from loadGroupChannels and from
        // showGroupChannels.
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du changement de groupe", e)
        withContext(Dispatchers.Main) {
            fragment.showGroupChangeError()
        }
    }
}
