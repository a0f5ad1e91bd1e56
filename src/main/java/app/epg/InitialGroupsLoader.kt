/*
 * Loads the live channel groups for the active session, keeps the visible ones sorted by display
 * name, and hands them to applyGroups on the main thread. Database work runs on the caller's
 * dispatcher; only applyGroups switches to Main. A missing session or any failure passes empty
 * lists and playlist -1, so applyGroups is reached on every path.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.loadInitialGroups() {
    try {
        val pid = sessionManager.getActivePlaylistId()
        val uid = sessionManager.getActiveUserId()
        // -1 marks a missing playlist or user. The channel cache is pointed at the session before
        // the groups load.
        if (pid != -1L && uid != -1L) {
            ChannelCache.setActiveSession(uid, pid)

            val baseList = EpgFragment.loadGroups(this, uid, pid, "LIVE")
            val map = groupVisibilityDao.getVisibilityMap(uid)
            val visibleList = mutableListOf<GroupEntity>()
            // For example, a stored {5: false} hides group 5 even if its own flag is true, while a
            // group absent from the map falls back to isVisible.
            for (g in baseList) {
                // A stored visibility overrides the group's own flag
                val vis = map[g.id] ?: g.isVisible
                if (vis) {
                    visibleList.add(g)
                }
            }
            val finalList = visibleList.sortedBy { g -> groupDisplayName(g) }

            // The counts are loaded here but not handed on
            val counts = try {
                // blockingGet blocks the current thread until the count query finishes. Its own
                // catch keeps a count failure from emptying the group lists.
                GroupCountCache.loadGroupCountsSingle(pid, uid, database).blockingGet()
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur chargement comptes initiaux", e)
                emptyMap<Long, Int>()
            }

            withContext(kotlinx.coroutines.Dispatchers.Main) {
                applyGroups(baseList, finalList, pid)
            }
        } else {
            Log.e("com.albevo.wave_iptv.EpgFragment",
                "onViewCreated: Aucun playlistId ou userId actif trouvé!")
            withContext(kotlinx.coroutines.Dispatchers.Main) {
                applyGroups(emptyList<GroupEntity>(), emptyList<GroupEntity>(), -1L)
            }
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment","Erreur lors du chargement initial des groupes", e)

        withContext(kotlinx.coroutines.Dispatchers.Main) {
            applyGroups(emptyList<GroupEntity>(), emptyList<GroupEntity>(), -1L)
        }
    }
}
