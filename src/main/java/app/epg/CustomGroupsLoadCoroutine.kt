package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CoroutineScope

/** The user's custom LIVE groups of the playlist, for a guide cell's "add to group" option. */
class CustomGroupsLoadCoroutine(
    private val fragment: EpgFragment,
    private val userId: Long,
    private val playlistId: Long,
) : suspend (CoroutineScope) -> List<GroupEntity> {
    override suspend fun invoke(scope: CoroutineScope): List<GroupEntity> =
        fragment.loadCustomGroups(userId, playlistId)
}
