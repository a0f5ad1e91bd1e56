package app.epg

import android.util.Log
import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

/**
 * Puts the visible live groups that GroupMenuLoader read for the profile into the EPG's integrated
 * group menu (main thread): the favourites group in front when it is shown, a new menu adapter
 * with the menu callbacks GroupMenuRefresher also hands it, the group to select, the menu shown.
 */
class GroupMenuUpdater(
    private val fragment: EpgFragment,
    private val profileId: Long,
    private val playlistId: Long,
    private val groups: List<GroupEntity>,
) {
    fun update() {
        if (!fragment.isAdded || fragment.isDetached) {
            return
        }
        var menuGroups = groups
        if (fragment.shouldShowFavorites(null) && menuGroups.none { it.id == fragment.favoritesGroupId }) {
            menuGroups = listOf(fragment.createFavoritesGroup(playlistId)) + menuGroups
        }
        fragment.integratedMenuAdapter = ChannelGroupAdapter(
            fragment.requireContext(),
            fragment,
            menuGroups,
            EpgCallbackHandler(8, fragment) as (Long) -> Unit,
            EpgFocusAction(8, fragment) as () -> Unit,
            onGroupFocused = EpgCallbackHandler(9, fragment) as (Long) -> Unit
        )
        fragment.integratedMenuRecyclerView?.adapter = fragment.integratedMenuAdapter
        val groupId = fragment.resolveGroupIdToSelect(menuGroups, fragment.favoritesMode || fragment.isFavoritesGroupSelected())
        if (groupId != -1L) {
            fragment.integratedMenuAdapter?.selectGroupById(groupId)
        } else {
            fragment.integratedMenuAdapter?.setSelectedGroup(null)
        }
        Log.d(
            "com.albevo.wave_iptv.EpgFragment",
            "Menu int\u00e9gr\u00e9 mis \u00e0 jour pour le profil $profileId - ${menuGroups.size} groupes"
        )
        if (fragment.integratedMenuEnabled) {
            fragment.setIntegratedMenuVisibility(View.VISIBLE)
        }
    }
}
