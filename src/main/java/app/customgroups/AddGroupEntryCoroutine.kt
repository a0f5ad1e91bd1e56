package app.customgroups

import app.cloudsync.AddCustomGroupEntryLambda
import app.customgroups.preview.ChannelItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ajoute un contenu au groupe dans le dépôt ; renvoie false s'il y était déjà.
 */
class AddGroupEntryCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long,
    private val sessionUserId: Long,
    private val playlistId: Long,
    private val item: ChannelItem
) {
    /**
     * The stored type is read from activity.selectedType at call time, not from item.type. A false
     * result means the entry already existed.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(): Boolean {
        // Le corps du dépôt s'exécute sur le dispatcher IO.
        return withContext(
            Dispatchers.IO,
            { AddCustomGroupEntryLambda(activity.repository, groupId, sessionUserId, playlistId, activity.selectedType, item.id)() }
        )
    }
}
