/*
 * Pushes a reloaded group list and its per-group counts into the fragment's group adapter, then
 * makes sure the selected group still exists. If the selected group is gone, it falls back to the
 * first group, or clears the selection when there is none. It refreshes the group views whenever
 * the adapter exists. If the adapter is null, it changes nothing and only logs a warning.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CoroutineScope

class GroupReloader(private val fragment: EpgFragment, private val groups: List<GroupEntity>, private val groupMap: Map<Long, Int>) : suspend (CoroutineScope) -> Unit {
    /** EpgGroupsReloader runs it as the Main step of its reload: withContext(Dispatchers.Main, this). */
    override suspend fun invoke(scope: CoroutineScope) = reload()

    fun reload() {
        fragment.groupAdapter?.let { adapter ->
            adapter.updateGroupsAndCounts(groups, groupMap)
            // The check is skipped while selection changes are ignored, or when nothing is
            // selected (-1).
            if (!fragment.ignoreGroupSelection && fragment.selectedGroupId != -1L) {
                val stillExists = groups.any { it.id == fragment.selectedGroupId }
                if (!stillExists) {
                    val firstGroup = groups.firstOrNull()
                    // A first group whose id is -1 is handled like an empty list. For example,
                    // with selected id 7 and group ids [3, 5], group 3 becomes selected.
                    if (firstGroup != null && firstGroup.id != -1L) {
                        fragment.selectGroup(firstGroup.id)
                        // The title uses the custom name, then the original name, and otherwise
                        // keeps the current title.
                        fragment.groupTitle = firstGroup.customName ?: firstGroup.originalName ?: fragment.groupTitle
                        fragment.selectedGroupIsCustom = firstGroup.isCustom
                        // If persisting the choice fails, the error is swallowed, so the in-memory
                        // selection is kept anyway.
                        try {
                            ChannelCache.setLastSelectedGroupId(firstGroup.id)
                        } catch (e: Exception) {}
                    } else {
                        fragment.selectGroup(-1L)
                        fragment.selectedGroupIsCustom = false
                    }
                }
            }
            // This runs whether or not the selection changed.
            fragment.refreshGroupViews()
        } ?: run {
            Log.w("com.albevo.wave_iptv.EpgFragment","ChannelGroupAdapter non initialisé lors du rechargement des groupes.")
        }
    }
}
