/*
 * Lists up to 60 items of a single source group for one user and playlist, choosing the series,
 * channel or film query from contentType. Each row is mapped into a CustomGroupContent, with its
 * playlist name fetched per item. Live channels take their group name from the group table through
 * a per-call cache and fall back to the channel's own group field. Series and films take it from
 * their own category or genre.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport

import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao

suspend fun GroupItemsLoader(
    userId: Long,
    playlistId: Long,
    groupId: Long,
    database: GroupRepositoryOrReport,
    contentType: String,
): List<CustomGroupContent> {
    val playlistDao = database.j_2 as PlaylistDao

    // take(60) trims the list after the DAO has returned it, so the query itself is not limited.
    // Any contentType other than the three exact strings yields an empty list.
    return when (contentType) {
        "SERIE" -> {
            (database.e as SerieDao).findByRange(userId, playlistId, groupId)
                .take(60)
                .map { serie ->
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
                }
        }

        "LIVE" -> {
            // getOrPut stores and reuses only non-null names: a null stored value is recomputed,
            // so channels whose source group is missing query the DAO again. For example, 60
            // channels from 3 existing groups cost 3 lookups.
            val groupNameCache = mutableMapOf<Long, String?>()
            (database.f as ChaineTVDao).listByGroup(groupId, playlistId)
                .take(60)
                .map { chaine ->
                    val groupName = chaine.sourceId?.let { sourceId ->
                        groupNameCache.getOrPut(sourceId) {
                            (database.b as GroupDao).getGroupById(sourceId)?.let { group ->
                                group.customName ?: group.originalName
                            }
                        }
                    }
                    // groupName falls back to chaine.group when the channel has no sourceId or its
                    // group has no name.
                    CustomGroupContent(
                        id = chaine.id.toLong(),
                        playlistId = chaine.epochEnd,
                        type = "LIVE",
                        playlistName = playlistDao.getPlaylist(chaine.epochEnd)?.name,
                        title = chaine.name ?: chaine.customName,
                        subtitle = chaine.group,
                        posterUrl = chaine.tvgName,
                        original = chaine,
                        groupName = groupName ?: chaine.group,
                    )
                }
        }

        "VOD" -> {
            (database.d as FilmDao).getFilmsByPage(userId, playlistId, groupId)
                .take(60)
                .map { film ->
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
                }
        }

        else -> emptyList()
    }
}
