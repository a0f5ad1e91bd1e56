/*
 * Works out which channel and channel group a program-guide schedule belongs to, and returns them
 * as a pair of channel id and group id. It first asks the fragment to resolve the channel; failing
 * that, it searches the active playlist by tvg id. Any exception yields a pair of two nulls.
 */
package app.epg

import android.util.Log
import app.session.SessionManager2
import com.albevo.wave_iptv.EpgFragment

fun resolveFullscreenTarget(
    fragment: EpgFragment,
    schedule: ProgramGuideSchedule
): Pair<Int?, Long?> {
    return try {
        var channelIndex = fragment.resolveChannelIndex(schedule)
        val sessionManager = SessionManager2.getInstance(fragment.requireContext())
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        
        var realGroupId: Long? = null

        // Both lookups are scoped to the active playlist and user. The group id is the channel
        // row's sourceId and stays null if no row matches, so a known channel can still come back
        // with a null group.
        if (channelIndex != null) {
            // fetch the real group id from the channel itself
            realGroupId = fragment.database.getChaineTvDao().findFirstById(channelIndex, playlistId, userId)?.sourceId
        } else {
            // fallback to id if resolveChannelIndex failed
            val tvgId: String? = schedule.id.toString()
            // The schedule's id, as text, is looked up as a tvg id.
            if (tvgId != null) {
                val channel = fragment.database.getChaineTvDao().getChannelByTvgId(userId, playlistId, tvgId)
                if (channel != null) {
                    channelIndex = channel.id
                    realGroupId = channel.sourceId
                } else {
                    Log.w("com.albevo.wave_iptv.EpgFragment", "switchToFullscreen: Impossible de trouver l'entité via tvgId/id string: $tvgId dans la playlist $playlistId")
                }
            } else {
                Log.w("com.albevo.wave_iptv.EpgFragment", "switchToFullscreen: ID du schedule est null")
            }
        }

        Pair(channelIndex, realGroupId)
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "switchToFullscreen: Erreur lors de la récupération des infos de chaîne/groupe", e)
        Pair(null, null)
    }
}
