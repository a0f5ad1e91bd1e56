package androidx.emoji2.text

import actions.ActionHandler
import android.database.Cursor
import androidx.work.impl.model.SystemIdInfoDao
import callbacks.ResultCallback
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import database.Database
import database.SqlQuery
import providers.ValueProvider

/**
 * Runs read queries on the series table through the database held in b. Every method follows the
 * same order: bind arguments, check the database, run the query, read the rows, then close the
 * cursor and release the statement in a finally block.
 */
class u_2 : SerieDao, ResultCallback, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao,
    SerieFavoriteDao, SerieProgressDao, ActionHandler, ValueProvider, SystemIdInfoDao {
  // The object this instance works on; the series queries use it as the app database.
  @JvmField
  public var b: Any? = null

  /**
   * Returns at most 30 series for one user and playlist, newest dateAjout first. The limit is
   * fixed in the bound argument, not taken from the caller. If nothing matches, the list is empty,
   * never null.
   */
  public override fun findAllActive(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
    // The placeholders are filled by position, 1-based, in the order they appear. A new
    // placeholder must be added in the same order below, and the count passed to acquire must be
    // raised to match.
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
    val _stmt: SqlQuery = SqlQuery.acquire(3, _sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, playlistId)
    _argIndex = 3
    // This is the row cap for the LIMIT placeholder. Changing it changes how many rows this method
    // can return.
    _stmt.bindLong(_argIndex, 30L)
    // The cast throws if b is null or holds any other type, so b must be set before any query
    // runs.
    val _db: Database = b as AppDatabase_Impl
    _db.assertQueryAllowed()
    // The cursor is opened before the try block. If opening it fails, the finally block never
    // runs, so the statement is not released on that path.
    val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _stmt, false)
    try {
      // Every column index is computed once, before the row loop, and reused for each row. These
      // lookups go by column name, so the order of columns in the table does not matter.
      val _columnIndexOfId: Int = com.bumptech.glide.d_2.n("id", _cursor)
      val _columnIndexOfNom: Int = com.bumptech.glide.d_2.n("nom", _cursor)
      val _columnIndexOfUrlStream: Int = com.bumptech.glide.d_2.n("urlStream", _cursor)
      val _columnIndexOfUserId: Int = com.bumptech.glide.d_2.n("userId", _cursor)
      val _columnIndexOfPlaylistId: Int = com.bumptech.glide.d_2.n("playlistId", _cursor)
      val _columnIndexOfGroupId: Int = com.bumptech.glide.d_2.n("groupId", _cursor)
      val _columnIndexOfLogoUrl: Int = com.bumptech.glide.d_2.n("logoUrl", _cursor)
      val _columnIndexOfGroupe: Int = com.bumptech.glide.d_2.n("groupe", _cursor)
      val _columnIndexOfDescription: Int = com.bumptech.glide.d_2.n("description", _cursor)
      val _columnIndexOfNote: Int = com.bumptech.glide.d_2.n("note", _cursor)
      val _columnIndexOfIdGroupe: Int = com.bumptech.glide.d_2.n("idGroupe", _cursor)
      val _columnIndexOfEpisodeProgress: Int = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
      val _columnIndexOfEpisodeDuration: Int = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
      val _columnIndexOfTvgId: Int = com.bumptech.glide.d_2.n("tvgId", _cursor)
      val _columnIndexOfQualite: Int = com.bumptech.glide.d_2.n("qualite", _cursor)
      val _columnIndexOfIsWatched: Int = com.bumptech.glide.d_2.n("isWatched", _cursor)
      val _columnIndexOfBackdropUrl: Int = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
      val _columnIndexOfTrailerUrl: Int = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
      val _columnIndexOfDateAjout: Int = com.bumptech.glide.d_2.n("dateAjout", _cursor)
      val _columnIndexOfExtension: Int = com.bumptech.glide.d_2.n("extension", _cursor)
      val _columnIndexOfCategoryId: Int = com.bumptech.glide.d_2.n("category_id", _cursor)
      val _columnIndexOfGroupOrder: Int = com.bumptech.glide.d_2.n("group_order", _cursor)
      val _columnIndexOfNomSerie: Int = com.bumptech.glide.d_2.n("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = com.bumptech.glide.d_2.n("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = com.bumptech.glide.d_2.n("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = com.bumptech.glide.d_2.n("genres", _cursor)
      val _columnIndexOfDateSortie: Int = com.bumptech.glide.d_2.n("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = com.bumptech.glide.d_2.n("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = com.bumptech.glide.d_2.n("realisateur", _cursor)
      // The list is sized to the row count up front, so adding rows never grows it.
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.seriesId = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfNom)) {
          _item.title = null
        } else {
          _item.title = _cursor.getString(_columnIndexOfNom)
        }
        if (_cursor.isNull(_columnIndexOfUrlStream)) {
          _item.posterUrl = null
        } else {
          _item.posterUrl = _cursor.getString(_columnIndexOfUrlStream)
        }
        _item.dateAdded = _cursor.getLong(_columnIndexOfUserId)
        _item.updatedTime = _cursor.getLong(_columnIndexOfPlaylistId)
        if (_cursor.isNull(_columnIndexOfGroupId)) {
          _item.playlistId = null
        } else {
          _item.playlistId = _cursor.getLong(_columnIndexOfGroupId)
        }
        if (_cursor.isNull(_columnIndexOfLogoUrl)) {
          _item.groupTitle = null
        } else {
          _item.groupTitle = _cursor.getString(_columnIndexOfLogoUrl)
        }
        if (_cursor.isNull(_columnIndexOfGroupe)) {
          _item.categoryName = null
        } else {
          _item.categoryName = _cursor.getString(_columnIndexOfGroupe)
        }
        _item.language = if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
        _item.releaseYear = if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
        _item.season = _cursor.getInt(_columnIndexOfIdGroupe)
        _item.startTime = _cursor.getLong(_columnIndexOfEpisodeProgress)
        _item.endTime = _cursor.getLong(_columnIndexOfEpisodeDuration)
        _item.plot = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
        _item.castList = if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
        // The flag is stored as an integer. Any nonzero value counts as true; for example, 1 or 2
        // gives true and 0 gives false.
        val _tmp: Int = _cursor.getInt(_columnIndexOfIsWatched)
        _item.favorite = _tmp != 0
        if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
          _item.director = null
        } else {
          _item.director = _cursor.getString(_columnIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
          _item.genre = null
        } else {
          _item.genre = _cursor.getString(_columnIndexOfTrailerUrl)
        }
        _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
        if (_cursor.isNull(_columnIndexOfExtension)) {
          _item.airDate = null
        } else {
          _item.airDate = _cursor.getString(_columnIndexOfExtension)
        }
        if (_cursor.isNull(_columnIndexOfCategoryId)) {
          _item.imdbId = null
        } else {
          _item.imdbId = _cursor.getString(_columnIndexOfCategoryId)
        }
        _item.episodeCount = _cursor.getInt(_columnIndexOfGroupOrder)
        if (_cursor.isNull(_columnIndexOfNomSerie)) {
          _item.extraInfo = null
        } else {
          _item.extraInfo = _cursor.getString(_columnIndexOfNomSerie)
        }
        _item.watchedCount = _cursor.getInt(_columnIndexOfSaisonN)
        _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.sourceUrl = null
        } else {
          _item.sourceUrl = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.ratingVotes = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.playlistName = null
        } else {
          _item.playlistName = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.extraMeta = null
        } else {
          _item.extraMeta = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Counts distinct series ids for one user, playlist and group. Rows that share an id are counted
   * once.
   */
  public override fun countMatching(
    userId: Long,
    playlistId: Long,
    groupId: Long,
  ): Int {
    val _sql: String = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ? AND groupId = ?"
    val _stmt: SqlQuery = SqlQuery.acquire(3, _sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, playlistId)
    _argIndex = 3
    _stmt.bindLong(_argIndex, groupId)
    val _db: Database = b as AppDatabase_Impl
    _db.assertQueryAllowed()
    val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _stmt, false)
    try {
      val _result: Int
      // COUNT always yields one row. The 0 fallback only applies if the cursor comes back with no
      // rows at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0)
      } else {
        _result = 0
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Searches one user's playlist by matching query against the description and acteurs columns,
   * newest dateAjout first. The caller's limit caps the results. The offset is always 0, so only
   * the first page is returned.
   */
  public override fun searchSeriesFiltered(
    query: String?,
    userId: Long,
    limit: Int,
    playlistId: Long,
  ): ArrayList<SerieEntity> {
    // LIKE receives the query exactly as passed. No % wildcards are added here, so a plain word
    // only matches a whole column value. Callers must add % themselves for a substring search. For
    // example, "%drama%" matches "a drama series", but "drama" does not.
    val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
    val _stmt: SqlQuery = SqlQuery.acquire(6, _sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    _stmt.bindLong(_argIndex, playlistId)
    _argIndex = 3
    // The same query fills both LIKE slots, so a row matches if either column matches.
    _stmt.bindString(_argIndex, query)
    _argIndex = 4
    _stmt.bindString(_argIndex, query)
    _argIndex = 5
    // SQLite treats a negative LIMIT as no limit. A limit of -1 therefore returns every match,
    // while 0 returns none.
    _stmt.bindLong(_argIndex, limit.toLong())
    _argIndex = 6
    // The OFFSET is fixed at 0, so paging past the first page is not possible through this method.
    _stmt.bindLong(_argIndex, 0L)
    val _db: Database = b as AppDatabase_Impl
    _db.assertQueryAllowed()
    val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _stmt, false)
    try {
      val _columnIndexOfId: Int = com.bumptech.glide.d_2.n("id", _cursor)
      val _columnIndexOfNom: Int = com.bumptech.glide.d_2.n("nom", _cursor)
      val _columnIndexOfUrlStream: Int = com.bumptech.glide.d_2.n("urlStream", _cursor)
      val _columnIndexOfUserId: Int = com.bumptech.glide.d_2.n("userId", _cursor)
      val _columnIndexOfPlaylistId: Int = com.bumptech.glide.d_2.n("playlistId", _cursor)
      val _columnIndexOfGroupId: Int = com.bumptech.glide.d_2.n("groupId", _cursor)
      val _columnIndexOfLogoUrl: Int = com.bumptech.glide.d_2.n("logoUrl", _cursor)
      val _columnIndexOfGroupe: Int = com.bumptech.glide.d_2.n("groupe", _cursor)
      val _columnIndexOfDescription: Int = com.bumptech.glide.d_2.n("description", _cursor)
      val _columnIndexOfNote: Int = com.bumptech.glide.d_2.n("note", _cursor)
      val _columnIndexOfIdGroupe: Int = com.bumptech.glide.d_2.n("idGroupe", _cursor)
      val _columnIndexOfEpisodeProgress: Int = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
      val _columnIndexOfEpisodeDuration: Int = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
      val _columnIndexOfTvgId: Int = com.bumptech.glide.d_2.n("tvgId", _cursor)
      val _columnIndexOfQualite: Int = com.bumptech.glide.d_2.n("qualite", _cursor)
      val _columnIndexOfIsWatched: Int = com.bumptech.glide.d_2.n("isWatched", _cursor)
      val _columnIndexOfBackdropUrl: Int = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
      val _columnIndexOfTrailerUrl: Int = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
      val _columnIndexOfDateAjout: Int = com.bumptech.glide.d_2.n("dateAjout", _cursor)
      val _columnIndexOfExtension: Int = com.bumptech.glide.d_2.n("extension", _cursor)
      val _columnIndexOfCategoryId: Int = com.bumptech.glide.d_2.n("category_id", _cursor)
      val _columnIndexOfGroupOrder: Int = com.bumptech.glide.d_2.n("group_order", _cursor)
      val _columnIndexOfNomSerie: Int = com.bumptech.glide.d_2.n("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = com.bumptech.glide.d_2.n("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = com.bumptech.glide.d_2.n("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = com.bumptech.glide.d_2.n("genres", _cursor)
      val _columnIndexOfDateSortie: Int = com.bumptech.glide.d_2.n("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = com.bumptech.glide.d_2.n("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = com.bumptech.glide.d_2.n("realisateur", _cursor)
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.seriesId = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfNom)) {
          _item.title = null
        } else {
          _item.title = _cursor.getString(_columnIndexOfNom)
        }
        if (_cursor.isNull(_columnIndexOfUrlStream)) {
          _item.posterUrl = null
        } else {
          _item.posterUrl = _cursor.getString(_columnIndexOfUrlStream)
        }
        _item.dateAdded = _cursor.getLong(_columnIndexOfUserId)
        _item.updatedTime = _cursor.getLong(_columnIndexOfPlaylistId)
        if (_cursor.isNull(_columnIndexOfGroupId)) {
          _item.playlistId = null
        } else {
          _item.playlistId = _cursor.getLong(_columnIndexOfGroupId)
        }
        if (_cursor.isNull(_columnIndexOfLogoUrl)) {
          _item.groupTitle = null
        } else {
          _item.groupTitle = _cursor.getString(_columnIndexOfLogoUrl)
        }
        if (_cursor.isNull(_columnIndexOfGroupe)) {
          _item.categoryName = null
        } else {
          _item.categoryName = _cursor.getString(_columnIndexOfGroupe)
        }
        _item.language = if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
        _item.releaseYear = if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
        _item.season = _cursor.getInt(_columnIndexOfIdGroupe)
        _item.startTime = _cursor.getLong(_columnIndexOfEpisodeProgress)
        _item.endTime = _cursor.getLong(_columnIndexOfEpisodeDuration)
        _item.plot = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
        _item.castList = if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
        val _tmp: Int = _cursor.getInt(_columnIndexOfIsWatched)
        _item.favorite = _tmp != 0
        if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
          _item.director = null
        } else {
          _item.director = _cursor.getString(_columnIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
          _item.genre = null
        } else {
          _item.genre = _cursor.getString(_columnIndexOfTrailerUrl)
        }
        _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
        if (_cursor.isNull(_columnIndexOfExtension)) {
          _item.airDate = null
        } else {
          _item.airDate = _cursor.getString(_columnIndexOfExtension)
        }
        if (_cursor.isNull(_columnIndexOfCategoryId)) {
          _item.imdbId = null
        } else {
          _item.imdbId = _cursor.getString(_columnIndexOfCategoryId)
        }
        _item.episodeCount = _cursor.getInt(_columnIndexOfGroupOrder)
        if (_cursor.isNull(_columnIndexOfNomSerie)) {
          _item.extraInfo = null
        } else {
          _item.extraInfo = _cursor.getString(_columnIndexOfNomSerie)
        }
        _item.watchedCount = _cursor.getInt(_columnIndexOfSaisonN)
        _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.sourceUrl = null
        } else {
          _item.sourceUrl = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.ratingVotes = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.playlistName = null
        } else {
          _item.playlistName = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.extraMeta = null
        } else {
          _item.extraMeta = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Returns full series rows, not just ids, for the series a user favorited in one playlist. The
   * most recently added favorite comes first, and there is no limit on the count.
   */
  public override fun getFavoriteSerieIds(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
    // The join requires id, userId and playlistId to all match. A favorite recorded under another
    // playlist or user never pulls in a series row here. If serie_favorites holds the same
    // favorite twice, that series appears twice in the result.
    val _sql: String = "SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? ORDER BY sf.addedDate DESC"
    val _stmt: SqlQuery = SqlQuery.acquire(2, _sql)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, userId)
    _argIndex = 2
    // Only the two WHERE values are bound. The join conditions compare columns directly and take
    // no arguments.
    _stmt.bindLong(_argIndex, playlistId)
    val _db: Database = b as AppDatabase_Impl
    _db.assertQueryAllowed()
    val _cursor: Cursor = com.bumptech.glide.e_2.G(_db, _stmt, false)
    try {
      // The selection uses s.* only, so the cursor carries just the series columns. The name
      // lookups below resolve the same way as in the single-table queries.
      val _columnIndexOfId: Int = com.bumptech.glide.d_2.n("id", _cursor)
      val _columnIndexOfNom: Int = com.bumptech.glide.d_2.n("nom", _cursor)
      val _columnIndexOfUrlStream: Int = com.bumptech.glide.d_2.n("urlStream", _cursor)
      val _columnIndexOfUserId: Int = com.bumptech.glide.d_2.n("userId", _cursor)
      val _columnIndexOfPlaylistId: Int = com.bumptech.glide.d_2.n("playlistId", _cursor)
      val _columnIndexOfGroupId: Int = com.bumptech.glide.d_2.n("groupId", _cursor)
      val _columnIndexOfLogoUrl: Int = com.bumptech.glide.d_2.n("logoUrl", _cursor)
      val _columnIndexOfGroupe: Int = com.bumptech.glide.d_2.n("groupe", _cursor)
      val _columnIndexOfDescription: Int = com.bumptech.glide.d_2.n("description", _cursor)
      val _columnIndexOfNote: Int = com.bumptech.glide.d_2.n("note", _cursor)
      val _columnIndexOfIdGroupe: Int = com.bumptech.glide.d_2.n("idGroupe", _cursor)
      val _columnIndexOfEpisodeProgress: Int = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
      val _columnIndexOfEpisodeDuration: Int = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
      val _columnIndexOfTvgId: Int = com.bumptech.glide.d_2.n("tvgId", _cursor)
      val _columnIndexOfQualite: Int = com.bumptech.glide.d_2.n("qualite", _cursor)
      val _columnIndexOfIsWatched: Int = com.bumptech.glide.d_2.n("isWatched", _cursor)
      val _columnIndexOfBackdropUrl: Int = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
      val _columnIndexOfTrailerUrl: Int = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
      val _columnIndexOfDateAjout: Int = com.bumptech.glide.d_2.n("dateAjout", _cursor)
      val _columnIndexOfExtension: Int = com.bumptech.glide.d_2.n("extension", _cursor)
      val _columnIndexOfCategoryId: Int = com.bumptech.glide.d_2.n("category_id", _cursor)
      val _columnIndexOfGroupOrder: Int = com.bumptech.glide.d_2.n("group_order", _cursor)
      val _columnIndexOfNomSerie: Int = com.bumptech.glide.d_2.n("nomSerie", _cursor)
      val _columnIndexOfSaisonN: Int = com.bumptech.glide.d_2.n("saisonN", _cursor)
      val _columnIndexOfEpisodeN: Int = com.bumptech.glide.d_2.n("episodeN", _cursor)
      val _columnIndexOfTitreEpisode: Int = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
      val _columnIndexOfGenres: Int = com.bumptech.glide.d_2.n("genres", _cursor)
      val _columnIndexOfDateSortie: Int = com.bumptech.glide.d_2.n("dateSortie", _cursor)
      val _columnIndexOfDureeEpisode: Int = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
      val _columnIndexOfActeurs: Int = com.bumptech.glide.d_2.n("acteurs", _cursor)
      val _columnIndexOfRealisateur: Int = com.bumptech.glide.d_2.n("realisateur", _cursor)
      val _result: ArrayList<SerieEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item: SerieEntity
        _item = SerieEntity()
        _item.seriesId = _cursor.getInt(_columnIndexOfId)
        if (_cursor.isNull(_columnIndexOfNom)) {
          _item.title = null
        } else {
          _item.title = _cursor.getString(_columnIndexOfNom)
        }
        if (_cursor.isNull(_columnIndexOfUrlStream)) {
          _item.posterUrl = null
        } else {
          _item.posterUrl = _cursor.getString(_columnIndexOfUrlStream)
        }
        _item.dateAdded = _cursor.getLong(_columnIndexOfUserId)
        _item.updatedTime = _cursor.getLong(_columnIndexOfPlaylistId)
        if (_cursor.isNull(_columnIndexOfGroupId)) {
          _item.playlistId = null
        } else {
          _item.playlistId = _cursor.getLong(_columnIndexOfGroupId)
        }
        if (_cursor.isNull(_columnIndexOfLogoUrl)) {
          _item.groupTitle = null
        } else {
          _item.groupTitle = _cursor.getString(_columnIndexOfLogoUrl)
        }
        if (_cursor.isNull(_columnIndexOfGroupe)) {
          _item.categoryName = null
        } else {
          _item.categoryName = _cursor.getString(_columnIndexOfGroupe)
        }
        _item.language = if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
        _item.releaseYear = if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
        _item.season = _cursor.getInt(_columnIndexOfIdGroupe)
        _item.startTime = _cursor.getLong(_columnIndexOfEpisodeProgress)
        _item.endTime = _cursor.getLong(_columnIndexOfEpisodeDuration)
        _item.plot = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
        _item.castList = if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
        val _tmp: Int = _cursor.getInt(_columnIndexOfIsWatched)
        _item.favorite = _tmp != 0
        if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
          _item.director = null
        } else {
          _item.director = _cursor.getString(_columnIndexOfBackdropUrl)
        }
        if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
          _item.genre = null
        } else {
          _item.genre = _cursor.getString(_columnIndexOfTrailerUrl)
        }
        _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
        if (_cursor.isNull(_columnIndexOfExtension)) {
          _item.airDate = null
        } else {
          _item.airDate = _cursor.getString(_columnIndexOfExtension)
        }
        if (_cursor.isNull(_columnIndexOfCategoryId)) {
          _item.imdbId = null
        } else {
          _item.imdbId = _cursor.getString(_columnIndexOfCategoryId)
        }
        _item.episodeCount = _cursor.getInt(_columnIndexOfGroupOrder)
        if (_cursor.isNull(_columnIndexOfNomSerie)) {
          _item.extraInfo = null
        } else {
          _item.extraInfo = _cursor.getString(_columnIndexOfNomSerie)
        }
        _item.watchedCount = _cursor.getInt(_columnIndexOfSaisonN)
        _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
        if (_cursor.isNull(_columnIndexOfTitreEpisode)) {
          _item.sourceUrl = null
        } else {
          _item.sourceUrl = _cursor.getString(_columnIndexOfTitreEpisode)
        }
        if (_cursor.isNull(_columnIndexOfGenres)) {
          _item.backdropUrl = null
        } else {
          _item.backdropUrl = _cursor.getString(_columnIndexOfGenres)
        }
        if (_cursor.isNull(_columnIndexOfDateSortie)) {
          _item.trailerUrl = null
        } else {
          _item.trailerUrl = _cursor.getString(_columnIndexOfDateSortie)
        }
        _item.ratingVotes = _cursor.getInt(_columnIndexOfDureeEpisode)
        if (_cursor.isNull(_columnIndexOfActeurs)) {
          _item.playlistName = null
        } else {
          _item.playlistName = _cursor.getString(_columnIndexOfActeurs)
        }
        if (_cursor.isNull(_columnIndexOfRealisateur)) {
          _item.extraMeta = null
        } else {
          _item.extraMeta = _cursor.getString(_columnIndexOfRealisateur)
        }
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }
}
