/*
 * Collects the recent or latest items of one type for a user and playlist into CustomGroupContent
 * entries, using the same field mapping as the group loaders. Series and films come straight from
 * their "latest" and "recent" DAO queries. Live channels come from the full channel list with
 * hidden ones removed. No size cap is applied, so every row the DAO returns is added in DAO order.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport

import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao

suspend fun RecentItemsLoader(
    userId: Long,
    playlistId: Long,
    database: GroupRepositoryOrReport,
    contentType: String,
): List<CustomGroupContent> {
    val playlistDao = database.j_2 as PlaylistDao
    val type = contentType
    // Each branch appends into this list, and the function returns it.
    val items = mutableListOf<CustomGroupContent>()

        // Only "SERIE" and "LIVE" are matched explicitly; every other value, including unknown
        // ones, takes the film branch and is labelled "VOD".
        if (type == "SERIE") {
            (database.e as SerieDao)
                .findLatestSeries(userId, playlistId)
                .forEach { serie ->
                    items.add(
                        CustomGroupContent(
                            id = serie.seriesId.toLong(),
                            playlistId = serie.updatedTime,
                            type = "SERIE",
                            playlistName = playlistDao.getPlaylist(serie.updatedTime)?.name,
                            title = serie.extraInfo ?: serie.title ?: "Serie ${serie.seriesId}",
                            subtitle = serie.language,
                            posterUrl = serie.groupTitle ?: serie.director,
                            original = serie,
                            groupName = serie.categoryName,
                        )
                        
                    )
                }

        } else if (type == "LIVE") {
            // The cache lives for this call only. As with getOrPut generally, a null name is not
            // kept and is looked up again for the next channel with the same sourceId.
            val groupNameCache = mutableMapOf<Long, String?>()
            (database.f as ChaineTVDao)
                .getChannels(userId, playlistId).filter { !it.hidden }
                .forEach { chaine ->
                    // Lookup the group name from GroupDao if sourceId is available
                    val groupName = chaine.sourceId?.let { sourceId ->
                        groupNameCache.getOrPut(sourceId) {
                            (database.b as GroupDao).getGroupById(sourceId)?.let { group ->
                                group.customName ?: group.originalName
                            }
                        }
                    }
                    
                    // Unlike GroupItemsLoader, there is no fallback to chaine.group here, so
                    // groupName stays null when the channel has no sourceId or its group is
                    // missing.
                    items.add(
                        CustomGroupContent(
                            id = chaine.id.toLong(),
                            playlistId = chaine.epochEnd,
                            type = "LIVE",
                            playlistName = playlistDao.getPlaylist(chaine.epochEnd)?.name,
                            title = chaine.name ?: chaine.customName,
                            subtitle = chaine.group,
                            posterUrl = chaine.tvgName,
                            original = chaine,
                            groupName = groupName,
                        )
                    )
                }

        } else {
            (database.d as FilmDao)
                .getRecentFilms(userId, playlistId)
                .forEach { film ->
                    items.add(
                        CustomGroupContent(
                            id = film.streamId.toLong(),
                            playlistId = film.lengthMs,
                            type = "VOD",
                            playlistName = playlistDao.getPlaylist(film.lengthMs)?.name,
                            title = film.name,
                            subtitle = film.description,
                            posterUrl = film.coverUrl ?: film.imdbId,
                            original = film,
                            groupName = film.genre,
                        )
                    )
                }
        }

    // When the DAO returns nothing, this is an empty list rather than null.
    return items
}
