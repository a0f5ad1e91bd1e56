/*
 * Suspend block that reads the fragment's custom group repository and the group's id, then runs a
 * CustomGroupChannelsTask for the given time window and time shift inside withContext on the IO
 * dispatcher, and returns whatever that task produces.
 */
package app.epg

import app.repository.CustomGroupChannelsTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelGroupUpdateCoroutine(
    val fragment: EpgFragment,
    val group: GroupEntity,
    val fromTime: Long,
    val toTime: Long,
    val timeShift: Long,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val repository = fragment.customGroupRepository
        val id = group.id
        // The repository work runs on the IO dispatcher for live channels.
        return withContext(Dispatchers.IO, CustomGroupChannelsTask(repository, id, fromTime, toTime, "LIVE", timeShift))
    }
}
