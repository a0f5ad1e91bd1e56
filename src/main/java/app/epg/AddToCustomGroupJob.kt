/*
 * Adds a channel item to a custom group on the IO dispatcher and reports the outcome with a toast.
 * The add yields true when it added the item, false when the group already holds it, and null when
 * it threw. Only success invalidates group counts, queues the group id and reloads groups.
 */
package app.epg

import android.util.Log
import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun EpgFragment.addToCustomGroupJob(
    group: GroupEntity,
    channelIdA: Long,
    channelIdB: Long,
    itemId: Long
) {
    val added = try {
        withContext(Dispatchers.IO) {
            addChannelToCustomGroup(group, channelIdA, channelIdB, itemId)
        }
    } catch (throwable: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de l'ajout au groupe personnalisé", throwable)
        null
    }
    // The fragment may have detached while the IO work ran, and requireContext would then throw.
    if (!isAdded || context == null) return

    // Falls back to originalName, then to the numeric id, so a group with neither name shows as,
    // e.g., 42.
    val groupName = group.customName ?: group.originalName ?: group.id.toString()

    when (added) {
        true -> {
            GroupCountCache.invalidate()
            PendingIdQueue.addPendingId(group.id)
            reloadGroups()
            Toast.makeText(
                requireContext(),
                getString(R.string.custom_groups_add_to_group_success, groupName),
                Toast.LENGTH_SHORT
            ).show()
        }

        false -> Toast.makeText(
            requireContext(),
            R.string.custom_groups_toast_content_exists,
            Toast.LENGTH_SHORT
        ).show()

        null -> Toast.makeText(
            requireContext(),
            getString(R.string.custom_groups_add_to_group_error, groupName),
            Toast.LENGTH_SHORT
        ).show()
    }
}
