/*
 * Rebuilds the integrated menu's adapter from the groups held by the main channel group adapter,
 * prepending a favorites group when favorites should show and none is listed. It then restores the
 * selection and shows the menu when it is enabled. It does nothing if the fragment is not added,
 * is detached, or has no channel group adapter yet.
 */
package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment

internal fun GroupMenuRefresher(fragment: EpgFragment, playlistId: Long) {
    if (!fragment.isAdded || fragment.isDetached) {
        return
    }
    val currentAdapter = fragment.channelGroupAdapter ?: return
    
    var filteredGroups = currentAdapter.groups
    
    // An exception while checking or creating favorites is swallowed, leaving the list without a
    // favorites group.
    try {
        if (fragment.shouldShowFavorites(null)) {
            val favoritesVisible = filteredGroups.any { it.id == fragment.favoritesGroupId }
            if (!favoritesVisible) {
                val favoritesGroup = fragment.createFavoritesGroup(playlistId)
                filteredGroups = listOf(favoritesGroup) + filteredGroups
            }
        }
    } catch (e: Exception) {
        // Ignore
    }
    
    fragment.integratedMenuAdapter = ChannelGroupAdapter(
        fragment.requireContext(),
        fragment,
        filteredGroups.toList(),
        EpgCallbackHandler(8, fragment) as (Long) -> Unit,
        EpgFocusAction(8, fragment) as () -> Unit,
        onGroupFocused = EpgCallbackHandler(9, fragment) as (Long) -> Unit
    )

    fragment.integratedMenuRecyclerView?.adapter = fragment.integratedMenuAdapter
    
    val groupId = fragment.resolveGroupIdToSelect(filteredGroups, fragment.favoritesMode || fragment.isFavoritesGroupSelected())
    // -1 means there is no group to select, so the selection is cleared.
    if (groupId != -1L) {
        fragment.integratedMenuAdapter?.selectGroupById(groupId)
    } else {
        fragment.integratedMenuAdapter?.setSelectedGroup(null)
    }
    
    Log.d(
        "com.albevo.wave_iptv.EpgFragment",
        "Adapter du menu int\u00e9gr\u00e9 configur\u00e9 avec fallback drawer - ${filteredGroups.size} groupes"
    )
    if (fragment.integratedMenuEnabled) {
        fragment.setIntegratedMenuVisibility(View.VISIBLE)
    }
}
