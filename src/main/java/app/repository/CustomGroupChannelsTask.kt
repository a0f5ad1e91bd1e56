package app.repository

import androidx.leanback.widget.GroupRepositoryOrReport
import app.cloudsync.CustomGroupItemsLoader
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.CoroutineScope

/**
 * The channels a custom group holds, in the group's order ([CustomGroupItemsLoader] over the
 * custom-group repository): its entries of [contentType] whose channel belongs to the user's
 * playlist, at most [limit] of them (0: all). The guide shows them as the group's channels.
 */
class CustomGroupChannelsTask(
    private val repository: GroupRepositoryOrReport,
    private val groupId: Long,
    private val userId: Long,
    private val playlistId: Long,
    private val contentType: String,
    private val limit: Long,
) : suspend (CoroutineScope) -> List<ChaineTVEntity> {
    override suspend fun invoke(scope: CoroutineScope): List<ChaineTVEntity> {
        val channels = CustomGroupItemsLoader(repository, groupId)
            .filter { it.type == contentType }
            .mapNotNull { it.original as? ChaineTVEntity }
            .filter { it.userId == userId && it.playlistId == playlistId }
        return if (limit > 0) channels.take(limit.toInt()) else channels
    }
}
