/*
 * Looks up a group by id and passes its display name to selectChannelGroup on the main thread. A
 * group that is missing, or a failure, is only logged.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.resumeGroupName(
    fragment: EpgFragment,
    groupId: Long?
) {
    try {
        // A null groupId throws at the !! before any database access; the catch below then logs
        // it.
        val groupEntity: GroupEntity? = fragment.database.getGroupDao().getGroupById(groupId!!)
        if (groupEntity != null) {
            // The custom name wins; if both names are null, null is passed on.
            val groupName: String? = groupEntity.customName ?: groupEntity.originalName
            withContext(Dispatchers.Main) {
                fragment.selectChannelGroup(groupId, groupName)
            }
        } else {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "onResume: Impossible de trouver les détails pour groupId $groupId dans la DB."
            )
            withContext(Dispatchers.Main) {
            }
        }
    } catch (e: Exception) {
        Log.e(
            "com.albevo.wave_iptv.EpgFragment",
            "onResume: Erreur lors de la récupération du nom du groupe $groupId",
            e
        )
        withContext(Dispatchers.Main) {
        }
    }
}
