/*
 * Loads the channels of one group for the active user and playlist, then on the main thread
 * applies them through GroupSelectLambda, with focus requested afterwards.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupFocusLoader(private val fragment: EpgFragment, private val group: GroupEntity, private val groupId: Long, private val loadState: org.threeten.bp.LocalDate) {
    /**
     * pendingFocusAfterLoad is set before GroupSelectLambda runs; invalid ids are logged and
     * return without touching the UI, and any exception is logged and shows an error toast on the
     * main thread.
     */
    suspend fun load() { try { val userId = fragment.sessionManager.getActiveUserId(); val playlistId = fragment.sessionManager.getActivePlaylistId(); if (userId == -1L || playlistId == -1L) { Log.e("com.albevo.wave_iptv.EpgFragment", "loadChannelsForIntegratedMenuWithFocus: User ID ou Playlist ID invalide."); return }; val programsForGroup = fragment.loadChannelsForGroup(userId, playlistId, groupId, group); withContext(Dispatchers.Main) { fragment.pendingFocusAfterLoad = true; GroupSelectLambda(fragment, loadState, programsForGroup).invokeSuspend() } } catch (e: Exception) { Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement du groupe ${groupId} avec focus", e); withContext(Dispatchers.Main) { ShowGroupErrorToast(fragment) } } }
}
