/*
 * Rebuilds the drawer's group list off the main thread. It checks the active user and playlist,
 * loads LIVE groups, filters them by per-user visibility overrides, sorts them, and computes
 * counts with an all-channels total under key -999. The results go to GroupReloader on the main
 * thread, and any failure is logged without updating the UI.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EpgGroupsReloader(private val fragment: EpgFragment) {
    suspend fun reload() {
        try {
            val playlistId = fragment.sessionManager.getActivePlaylistId()
            val userId = fragment.sessionManager.getActiveUserId()

            // -1 means no active id, so the groups are cleared on the main thread and the reload
            // stops.
            if (playlistId == -1L || userId == -1L) {
                Log.e(
                    "com.albevo.wave_iptv.EpgFragment",
                    "reloadGroupsForDrawer: Aucun playlistId ou userId actif trouvé!",
                )
                withContext(Dispatchers.Main) { ClearChannelGroupsTask(fragment).run() }
                return
            }

            // The active session is set in ChannelCache before the groups are loaded.
            ChannelCache.setActiveSession(userId, playlistId)
            val allGroups = EpgFragment.loadGroups(fragment, userId, playlistId, "LIVE")

            val visibleOverrides = fragment.groupVisibilityDao.getVisibilityMap(userId)

            // A per-user override takes precedence over the group's own flag; for example,
            // isVisible true with an override of false hides the group, and no override keeps
            // isVisible.
            val visibleGroups =
                allGroups
                    .filter { group ->
                        visibleOverrides[group.id] ?: group.isVisible
                    }.sortedWith(SortComparator(7))

            val countsMap =
                try {
                    val rawCounts =
                        AccountsCache
                            .getGroupCountsFlowForPlaylist(
                                userId,
                                playlistId,
                                fragment.database,
                            ).value

                    // Copies the counts so the cached map is not changed when the -999 total is
                    // added.
                    val adjusted = HashMap(rawCounts)
                    val totalVisibleCount = fragment.database.getChaineTvDao().getVisibleChannelCount(userId, playlistId)
                    // -999 is the key of the "all channels" count
                    adjusted[-999L] = totalVisibleCount
                    // The total is also stored in AccountsCache under -999.
                    AccountsCache.updateGroupCount(totalVisibleCount, -999L)
                    adjusted.toMap()
                } catch (e: Exception) {
                    Log.e(
                        "com.albevo.wave_iptv.EpgFragment",
                        "Erreur chargement comptes dans reloadGroupsForDrawer",
                        e,
                    )
                    emptyMap()
                }

            // GroupReloader is the block that withContext runs on the main thread.
            withContext(Dispatchers.Main, GroupReloader(fragment, visibleGroups, countsMap))
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du rechargement des groupes pour le drawer", e)
        }
    }
}
