package epgcache

import org.threeten.bp.LocalDate

/**
 * What the live guide (EpgFragment) shows from the EPG cache: the playlist, the group, the day
 * and the generation of the cached entries. A refresh captures it when it starts; its programmes
 * belong to the guide only while the guide's state is still equal to the captured one.
 */
data class EpgCacheState(
    val playlistId: Long,
    val groupId: Long,
    val date: LocalDate?,
    val generation: Int,
)
