package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Cherche la chaîne correspondant au numéro donné, puis renvoie son nom de groupe
 * (nom personnalisé s'il existe, sinon le nom original).
 */
internal class GroupNameResolver(
    private val userId: Long,
    private val playlistId: Long,
    private val epgFragment: EpgFragment,
    private val channelNumber: Int?
) {
    suspend operator fun invoke(): String? {
        return try {
            val channel = epgFragment.database.getChaineTvDao().findFirstById(channelNumber ?: return null, playlistId, userId)
            // The channel's groupId is the id of its groups row.
            val groupId = channel?.groupId
            if (groupId != null) {
                val group = epgFragment.database.getGroupDao().getGroupById(groupId.toLong())
                group?.customName ?: group?.originalName
            } else null
        } catch (_: Exception) { null }
    }
}
