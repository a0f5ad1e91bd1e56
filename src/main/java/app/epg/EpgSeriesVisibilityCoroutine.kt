/*
 * Loads the account's series groups and visibility overrides, then passes the first visible group,
 * or null if none is visible, to showSeriesGroup on the main thread.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.loadSeriesVisibility(playlistId: Long, accountId: Long) {
    val series = loadGroupsByType(playlistId, accountId, "SERIE")
    // Keyed by group id; example: with overrides {7: false} and groups 7 and 9 both isVisible, 7
    // is skipped and 9 is picked.
    val overrides = database.getGroupVisibilityDao().getVisibilityMap(accountId)

    // Premier groupe visible : la surcharge enregistrée prime sur la visibilité par défaut
    val hiddenOverride = series.firstOrNull { category ->
        overrides[category.id] ?: category.isVisible
    }

    withContext(Dispatchers.Main) {
        showSeriesGroup(hiddenOverride)
    }
}
