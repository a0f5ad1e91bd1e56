package app.epg

import com.albevo.wave_iptv.AppDatabase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The channel counts by group under the name EpgGroupsReloader uses: they are held by
 * [GroupCountCache].
 */
typealias AccountsCache = GroupCountCache

/**
 * The playlist's counts by group id (from the cache when it holds this playlist, else read from
 * the database into it). Blocking: call it off the main thread.
 */
@Suppress("UNCHECKED_CAST")
fun GroupCountCache.getGroupCountsFlowForPlaylist(userId: Long, playlistId: Long, database: AppDatabase): StateFlow<Map<Long, Int>> =
    MutableStateFlow(loadGroupCountsSingle(playlistId, userId, database).blockingGet() as Map<Long, Int>)

/** Sets one group's count, as [GroupCountCache.putCount]. */
fun GroupCountCache.updateGroupCount(count: Int, groupId: Long) = putCount(count, groupId)
