/*
 * Resolves a navigation target's group ID through the group DAO. On the main dispatcher it then
 * either starts a group selection or shows a not-found toast. The lookup runs on the caller's
 * dispatcher, and only the UI work switches to Main.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import app.background.EpgNavigationTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NavigationTargetLambda(
    val fragment: EpgFragment,
    target: EpgNavigationTarget
) {
    val target: EpgNavigationTarget
    init {
        this.target = target
    }
    suspend fun invokeSuspend() {
        val epgFragment = fragment
        try {
            val targetGroup = epgFragment.database.getGroupDao().getGroupById(target.targetGroupId)
            if (targetGroup != null) {
                // A custom name, when set, takes precedence over the original name.
                val newGroupName = targetGroup.customName ?: targetGroup.originalName
                withContext(Dispatchers.Main) { GroupSelectCoroutine(fragment,target, newGroupName,targetGroup).invoke(this) }
            } else {
                Log.w("com.albevo.wave_iptv.EpgFragment", "observeNavigationTarget: Groupe ID " + target.targetGroupId + " non trouvé dans la DB.")
                withContext(Dispatchers.Main) { groupNotFoundToast(fragment) }
            }
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "observeNavigationTarget: Erreur lors de la récupération du nom du groupe", e)
            withContext(Dispatchers.Main) { ShowGroupErrorToast(fragment) }
        }
    }
}
