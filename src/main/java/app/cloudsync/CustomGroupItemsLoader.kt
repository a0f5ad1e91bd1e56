/*
 * Builds the displayable items of one custom group: it reads the group's entries, resolves each
 * one to a series, channel or film row according to its contentType, and maps that row into a
 * CustomGroupContent. The group's own name, customName first and then originalName, is looked up
 * once and becomes every item's groupName. Only when that name is missing does each type fall back
 * to a name of its own. Entries whose row is gone or whose type is unknown are dropped, so the
 * result can be shorter than the entry list.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport

import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao

/**
 * Charge les contenus d'un groupe personnalisé en recherchant dans les tables
 * selon le contentType de chaque entrée.
 */
suspend fun CustomGroupItemsLoader(
    database: GroupRepositoryOrReport,
    groupId: Long,
): List<CustomGroupContent> {
    val entries = (database.c as CustomGroupEntryDao).getEntries(groupId)
    val groupDao = database.b as GroupDao
    val groupEntity = groupDao.getGroupById(groupId)
    // This is null only when the group row itself is missing or both of its names are null.
    val customGroupName = groupEntity?.let { g -> g.customName ?: g.originalName }
    // Output order follows the entry order; returning null from the lambda skips that entry
    // instead of failing the whole load.
    return entries.mapNotNull { entry ->
        val t = entry.contentType
        // The DAO lookups take an Int, so the stored Long id is narrowed with toInt, which keeps
        // only its low 32 bits.
        val rowId = entry.contentId.toInt()
        val playlistDao = database.j_2 as PlaylistDao

        // Type strings must match exactly, so "live" or any other value reaches the else branch
        // and the entry is skipped.
        when (t) {
            "SERIE" -> {
                val serie = (database.e as SerieDao).findById(rowId) ?: return@mapNotNull null
                CustomGroupContent(
                    id = serie.seriesId.toLong(),
                    playlistId = serie.updatedTime,
                    type = "SERIE",
                    playlistName = playlistDao.getPlaylist(serie.updatedTime)?.name,
                    title = serie.extraInfo ?: serie.title ?: "Serie ${serie.seriesId}",
                    subtitle = serie.language,
                    posterUrl = serie.groupTitle ?: serie.director,
                    original = serie,
                    groupName = customGroupName ?: serie.categoryName,
                )
            }
            "LIVE" -> {
                // LIVE rows are resolved by id with findByPosition, as the other types use an id
                // lookup.
                val chaine = (database.f as ChaineTVDao).findByPosition(rowId) ?: return@mapNotNull null
                // Fallback: Si pas de nom de groupe entré, regarder le nom personnalisé de la chaîne et ensuite son groupe
                val resolvedGroupName = customGroupName ?: run {
                    // A blank customName such as "  " counts as absent and falls through to the
                    // source group lookup.
                    val fromEntry = chaine.customName?.takeIf { it.isNotBlank() }
                    if (fromEntry != null) {
                        fromEntry
                    } else {
                        // A null sourceId is looked up as -1L, and the branch yields whatever the
                        // DAO returns for that id.
                        val sourceId = chaine.sourceId ?: -1L
                        val originalGroupName = groupDao.getGroupById(sourceId)?.let { g -> g.customName ?: g.originalName }
                        originalGroupName
                    }
                }
                CustomGroupContent(
                    id = chaine.id.toLong(),
                    playlistId = chaine.epochEnd,
                    type = "LIVE",
                    playlistName = playlistDao.getPlaylist(chaine.epochEnd)?.name,
                    title = chaine.name ?: chaine.customName,
                    subtitle = chaine.group,
                    posterUrl = chaine.tvgName,
                    original = chaine,
                    groupName = resolvedGroupName,
                )
            }
            "VOD" -> {
                val film = (database.d as FilmDao).findFilmById(rowId) ?: return@mapNotNull null
                CustomGroupContent(
                    id = film.streamId.toLong(),
                    playlistId = film.lengthMs,
                    type = "VOD",
                    playlistName = playlistDao.getPlaylist(film.lengthMs)?.name,
                    title = film.name,
                    subtitle = film.description,
                    posterUrl = film.coverUrl ?: film.imdbId,
                    original = film,
                    groupName = customGroupName ?: film.genre,
                )
            }
            else -> null
        }
    }
}
