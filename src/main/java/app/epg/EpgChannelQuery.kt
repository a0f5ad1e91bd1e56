/*
 * Looks up one channel by id within the session's active playlist and user. The Long id is
 * narrowed to Int.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class EpgChannelQuery(
    private val fragment: EpgFragment,
    private val channelId: Long
) {

    suspend fun query() = fragment.database.getChaineTvDao().findFirstById(channelId.toInt(), fragment.sessionManager.getActivePlaylistId(), fragment.sessionManager.getActiveUserId())
}
