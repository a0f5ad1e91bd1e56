/*
 * Preloads EPG data for the visible live groups of the active playlist in the background, after a
 * startup delay, paced so the fragment is not flooded with requests.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class EpgPreloader2(private val fragment: EpgFragment) {
    /**
     * A per-user visibility entry overrides the group's own isVisible flag; groups go in batches
     * of five with 500 ms between batches, skipping any already cached for the date read at that
     * moment, and cancellation ends the run without a log entry.
     */
    suspend fun run(scope: CoroutineScope) { try { delay(1500); val playlistId = fragment.sessionManager.getActivePlaylistId(); val userId = fragment.sessionManager.getActiveUserId(); if (playlistId == -1L || userId == -1L) { Log.w("com.albevo.wave_iptv.EpgFragment", "onViewCreated Preload: PlaylistId ou UserId invalide."); return }; if (!scope.isActive) return; val groups = fragment.database.getGroupDao().getGroupsOfType(playlistId, "LIVE"); val visibilityMap = fragment.groupVisibilityDao.getVisibilityMap(userId); val visibleGroups = groups!!.filter { group -> (visibilityMap[group.id] as Boolean?) ?: group.isVisible }; val sortedGroups = visibleGroups.sortedWith(compareBy { it.customName }); if (sortedGroups.isEmpty()) return; sortedGroups.chunked(5).forEach { chunk -> if (!scope.isActive) return; chunk.forEach { group -> if (!scope.isActive) return; val dateState = fragment.selectedDate; if (fragment.isAdded && fragment.getCachedGroupEpg(playlistId, group.id, dateState) == null) fragment.preloadGroupEpg(playlistId, group.id, dateState) }; delay(500) } } catch (e: Exception) { if (e !is CancellationException) Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur dans le préchargement EPG de onViewCreated", e) } }
}
