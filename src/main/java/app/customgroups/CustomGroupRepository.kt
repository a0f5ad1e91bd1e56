package app.customgroups

import androidx.leanback.widget.GroupRepositoryOrReport
import app.cloudsync.CreateCustomGroupLambda
import app.cloudsync.CustomGroupContent
import app.cloudsync.CustomGroupItemsLoader
import app.cloudsync.GroupItemsLoader
import app.cloudsync.RecentItemsLoader
import com.albevo.wave_iptv.ChaineTVDao
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.GroupEntity

/*
 * The custom-group repository (GroupRepositoryOrReport over the database) under the names the custom-group screen's
 * steps call. Each runs on the caller's dispatcher (the steps switch to IO themselves).
 */

/** The first 60 items of one standard group ([GroupItemsLoader]). */
suspend fun GroupRepositoryOrReport.searchContentByGroup(
    userId: Long,
    playlistId: Long,
    groupId: Long,
    repository: GroupRepositoryOrReport,
    contentType: String,
): List<CustomGroupContent> = GroupItemsLoader(userId, playlistId, groupId, repository, contentType)

/** The recent items of one type ([RecentItemsLoader]). */
suspend fun GroupRepositoryOrReport.loadRecentItems(userId: Long, playlistId: Long, contentType: String): List<CustomGroupContent> =
    RecentItemsLoader(userId, playlistId, this, contentType)

/** The items a custom group holds, in its order ([CustomGroupItemsLoader]). */
suspend fun GroupRepositoryOrReport.mapToExportGroup(groupId: Long): List<CustomGroupContent> = CustomGroupItemsLoader(this, groupId)

/** Creates a custom group, or returns the one of that name ([CreateCustomGroupLambda]). */
suspend fun GroupRepositoryOrReport.createCustomGroup(userId: Long, playlistId: Long, type: String, name: String, hex: String): GroupEntity =
    checkNotNull(CreateCustomGroupLambda(this, userId, playlistId, type, name, hex)())

/** Stores a new accent colour for a group; an unknown group is ignored. */
fun GroupRepositoryOrReport.updateGroup(groupId: Long, accentColor: String?) {
    val groupDao = b as GroupDao
    val group = groupDao.getGroupById(groupId) ?: return
    group.setAccentColor(accentColor)
    groupDao.updateGroup(group)
}

/**
 * Items of one type whose name holds [query], at most [page] of them: channels ("LIVE"), series
 * ("SERIE"), else films. Rows are built as the group loaders build them.
 */
fun GroupRepositoryOrReport.searchContent(query: String, contentType: String, userId: Long, playlistId: Long, page: Int): List<CustomGroupContent> {
    val playlistDao = j_2 as PlaylistDao
    val pattern = "%$query%"
    return when (contentType) {
        "LIVE" -> (f as ChaineTVDao).searchByName(query, userId, page, playlistId).map { chaine ->
            CustomGroupContent(
                id = chaine.id.toLong(),
                playlistId = chaine.epochEnd,
                type = "LIVE",
                playlistName = playlistDao.getPlaylist(chaine.epochEnd)?.name,
                title = chaine.name ?: chaine.customName,
                subtitle = chaine.group,
                posterUrl = chaine.tvgName,
                original = chaine,
                groupName = chaine.group,
            )
        }
        "SERIE" -> (e as SerieDao).searchSeries(pattern, userId, page, playlistId).map { serie ->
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
        else -> (d as FilmDao).searchFilmsByName(pattern, userId, page, playlistId).map { film ->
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
}
