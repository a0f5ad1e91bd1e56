/*
 * Queries programs for a playlist, group and optional category through the fragment's EPG DAO, and
 * returns the result untyped.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class ProgramQueryLambda(
    val fragment: EpgFragment,
    val playlistId: Long,
    val groupId: Long,
    val categoryId: Int?
) {
    suspend fun invokeSuspend(): Any? {
        return fragment.database.getEpgDao().getPrograms(categoryId, playlistId, groupId)
    }
}
