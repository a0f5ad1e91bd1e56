/*
 * Loads the playlist's LIVE groups, keeps those visible for the profile, sorts them, and passes
 * the result to GroupMenuUpdater on the main thread. The database calls run on the caller's
 * dispatcher. Any exception is logged, and a GroupMenuRefresher is built on the main thread
 * instead.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gère le chargement des groupes de chaînes pour le menu intégré
 */
class GroupMenuLoader(
    private val fragment: EpgFragment,
    private val playlistId: Long,
    private val profileId: Long
) {
    suspend fun load() {
        try {
            val allGroups = fragment.database.getGroupDao().getGroupsOfType(playlistId, "LIVE")

            val hiddenGroups = fragment.groupVisibilityDao.getVisibilityMap(profileId)

            // A per-profile map entry overrides the group's own isVisible, and groups with no
            // entry keep isVisible. A null group list throws here and goes to the catch.
            val visibleGroups = allGroups!!
                .filter { (hiddenGroups[it.id] as Boolean?) ?: it.isVisible }
                .sortedWith(SortComparator(8))

            // Utiliser GroupMenuUpdater pour mettre à jour le menu
            withContext(Dispatchers.Main) {
                GroupMenuUpdater(fragment, profileId, playlistId, visibleGroups).update()
            }
        } catch (e: Exception) {
            Log.e(
                "com.albevo.wave_iptv.EpgFragment",
                "Erreur lors du chargement des groupes pour le menu intégré",
                e
            )
            withContext(Dispatchers.Main) {
                GroupMenuRefresher(fragment, playlistId)
            }
        }
    }
}
