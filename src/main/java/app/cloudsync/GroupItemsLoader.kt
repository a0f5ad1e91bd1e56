package app.cloudsync

import androidx.leanback.widget.k2_2

import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao

/**
 * Builds at most 60 entries for one group, picking the table by contentType. An unknown
 * contentType gives an empty list.
 */
suspend fun GroupItemsLoader(
    userId: Long,
    playlistId: Long,
    groupId: Long,
    database: k2_2,
    contentType: String,
): List<CustomGroupContent> {
    val playlistDao = database.j_2 as PlaylistDao

    // Each branch applies take(60) to the list the DAO returns, so the cap trims the results after
    // the query rather than limiting the query.
    return when (contentType) {
        "SERIE" -> {
            (database.e as SerieDao).getSeriesByGroupId(userId, playlistId, groupId)
                .take(60)
                .map { serie ->
                    CustomGroupContent(
                        id = serie.seriesId,
                        playlistId = serie.updatedTime,
                        type = "SERIE",
                        sourceName = playlistDao.getPlaylist(serie.updatedTime)?.name,
                        name = serie.extraInfo ?: serie.title ?: "Serie ${serie.seriesId}",
                        audio = serie.language,
                        cover = serie.groupTitle ?: serie.director,
                        entity = serie,
                        customGroupName = serie.category,
                    )
                }
        }

        "LIVE" -> {
            // getOrPut recomputes when the stored value is null. Only resolved names avoid another
            // lookup; a missing group is queried again for each channel.
            val groupNameCache = mutableMapOf<Long, String?>()
            (database.f as ChaineTVDao).getChannelsByGroupId(userId, playlistId, groupId)
                .take(60)
                .map { chaine ->
                    val groupName = chaine.sourceId?.let { sourceId ->
                        groupNameCache.getOrPut(sourceId) {
                            (database.b as GroupDao).getGroupById(sourceId)?.let { group ->
                                group.customName ?: group.originalName
                            }
                        }
                    }
                    // customGroupName falls back to chaine.group when sourceId is null or the
                    // group lookup gives no name.
                    CustomGroupContent(
                        id = chaine.id,
                        playlistId = chaine.epochEnd,
                        type = "LIVE",
                        sourceName = playlistDao.getPlaylist(chaine.epochEnd)?.name,
                        name = chaine.name ?: chaine.customName,
                        audio = chaine.group,
                        cover = chaine.tvgName,
                        entity = chaine,
                        customGroupName = groupName ?: chaine.group,
                    )
                }
        }

        "VOD" -> {
            (database.d as FilmDao).getFilmsByGroupId(userId, playlistId, groupId)
                .take(60)
                .map { film ->
                    CustomGroupContent(
                        id = film.streamId,
                        playlistId = film.lengthMs,
                        type = "VOD",
                        sourceName = playlistDao.getPlaylist(film.lengthMs)?.name,
                        name = film.nom,
                        audio = film.description,
                        cover = film.coverUrl ?: film.imdbId,
                        entity = film,
                        customGroupName = film.genre,
                    )
                }
        }

        else -> emptyList()
    }
}
