/*
 * Reloads the current group's channels into ChannelCache, using the user and playlist of the
 * active session. It first reads both ids and then resolves the group row by name. With that row,
 * it delegates the channel query to the fragment's loadChannelsForGroup. If either id is -1 or the
 * group name isn't found, it falls back to querying channels by group name alone.
 */
package app.epg

import app.session.SessionManager2
import com.albevo.wave_iptv.EpgFragment

/**
 * Recharge les chaînes du groupe courant dans ChannelCache.
 */
internal class ChannelCacheRefresher(private val epgFragment: EpgFragment) {
    /**
     * A suspend function, so it must run in a coroutine. Every one of its three exits ends by
     * replacing the whole ChannelCache content.
     */
    suspend fun run() {
        val sessionManager = SessionManager2.getInstance(epgFragment.requireContext())
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        
        // Si la session n'est pas valide, utiliser l'ancienne méthode (fallback)
        if (userId == -1L || playlistId == -1L) {
            android.util.Log.w("EpgFragment", "refreshChannelCache: Session invalide (userId=$userId, playlistId=$playlistId)")
            val chaineTVEntityList = epgFragment.database.getChaineTvDao().getChannelsByGroup(epgFragment.groupName)
            ChannelCache.setChannels(chaineTVEntityList)
            return
        }
        
        // Chercher le groupe pour obtenir groupId
        val groupEntity = epgFragment.database.getGroupDao().findByName(playlistId, epgFragment.groupName)
        // This also covers a group that was renamed or removed in the active playlist; the
        // name-only query still yields a list.
        if (groupEntity == null) {
            android.util.Log.w("EpgFragment", "refreshChannelCache: Groupe '${epgFragment.groupName}' non trouvé dans la playlist $playlistId, utilisation de l'ancienne méthode")
            val chaineTVEntityList = epgFragment.database.getChaineTvDao().getChannelsByGroup(epgFragment.groupName)
            ChannelCache.setChannels(chaineTVEntityList)
            return
        }
        
        val groupId = groupEntity.id
        
        // Charger les chaînes du groupe
        val chaineTVEntityList = epgFragment.loadChannelsForGroup(userId, playlistId, groupId, groupEntity)
        
        // The group's entity and id are both handed to loadChannelsForGroup, and its result
        // replaces the cache just as in the fallbacks.
        ChannelCache.setChannels(chaineTVEntityList)
    }
}
