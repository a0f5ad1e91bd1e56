package app.customgroups

import app.cloudsync.RemoveCustomGroupEntryLambda
import app.customgroups.preview.ChannelItem
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Retire un contenu du groupe dans le dépôt.
 */
class UpdateGroupEntryCoroutine(
    private val activity: CustomGroupManagementActivity,
    private val groupId: Long,
    private val playlistId: Long,
    private val item: ChannelItem
) {
    /**
     * Removal is keyed by group, playlist, content id and item type. Unlike the add path, no user
     * id is passed, and the result is not returned.
     */
    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke() {
        // Le corps du dépôt s'exécute sur le dispatcher IO.
        withContext(
            Dispatchers.IO,
            { RemoveCustomGroupEntryLambda(activity.repository, groupId, playlistId, item.id, item.type)() }
        )
    }
}
