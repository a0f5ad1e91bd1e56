package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport

import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao

/**
 * Returns nothing, so callers cannot tell whether any entry matched.
 */
suspend fun CustomGroupEntrySaver(
    userId: Long,
    customGroupId: Long,
    playlistId: Long,
    dataBase : GroupRepositoryOrReport,
    customGroupName : String
) {
    // The custom group's name is the groups row's customName (custom_group_entries has no name column).
    (dataBase.b as GroupDao).deleteByName(customGroupId, customGroupName)
}
