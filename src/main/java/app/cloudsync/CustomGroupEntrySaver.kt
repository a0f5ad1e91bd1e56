package app.cloudsync

import androidx.leanback.widget.k2_2

import com.albevo.wave_iptv.dao.CustomGroupEntryDao

/**
 * Returns nothing, so callers cannot tell whether any entry matched.
 */
suspend fun CustomGroupEntrySaver(
    userId: Long,
    customGroupId: Long,
    playlistId: Long,
    dataBase : k2_2,
    customGroupName : String
) {
    (dataBase.c as CustomGroupEntryDao).updateEntryName(userId, playlistId, customGroupId, customGroupName)
}
