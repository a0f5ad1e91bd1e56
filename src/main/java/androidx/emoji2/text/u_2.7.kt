package androidx.emoji2.text

import android.database.Cursor
import android.os.Handler
import android.view.ActionMode
import androidx.leanback.widget.p2_2
import androidx.work.impl.model.SystemIdInfoDao
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import h8.HandlerMessage
import h8.HandlerRef
import i9.AeadCipher
import app.playlist.dao.Listener
import m.ActionModeCallback
import m.ActionModeHandle
import p2.DatabaseBase
import p2.RoomSqlQuery
import r6.ConstraintListener

// Selects which of the merged roles an instance plays; the slots below are read according to it.
class u_2(@JvmField val kind: Int) : SerieDao, AeadCipher, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, SerieFavoriteDao, SerieProgressDao, ActionModeCallback, ConstraintListener, SystemIdInfoDao {

    /**
     * Read as the Room database, the action-mode callback, the lock object, or the vertical p2_2,
     * depending on kind.
     */
    @JvmField
    var database: Any? = null

    /**
     * Read as the Handler, the set checked before registering, or the horizontal p2_2, depending
     * on kind.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Holds either a HandlerRef or the single Listener. Once a listener is stored, setListener
     * leaves it alone.
     */
    @JvmField
    var current: Any? = null

    /**
     * Cast to the listener host whose monitor receives the registration in setListener.
     */
    @JvmField
    var cache: Any? = null

    /**
     * The second parameter fills the playlistId placeholder. One entry is returned per matching
     * row, and NULL movieId values are kept as null entries rather than skipped.
     */
    override fun getUserFavorites(userId: Long, email: Long): ArrayList<Int?> {
        val _sql: String = "SELECT movieId FROM movie_favorites WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.create(2, _sql)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, email)
        // In the DAO roles the database slot must hold AppDatabase_Impl; anything else throws
        // ClassCastException before the query runs.
        val __db: DatabaseBase = database as AppDatabase_Impl
        __db.beforeQuery()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(__db, _statement, false)
        try {
            // The list is presized to the row count, so no regrowth occurs while copying. An empty
            // result gives an empty list, never null.
            val _result: ArrayList<Int?> = ArrayList<Int?>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: Int?
                if (_cursor.isNull(0)) {
                    _item = null
                } else {
                    _item = _cursor.getInt(0)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun searchSeriesPaged(query: String, userId: Long, limit: Int, email: Long): ArrayList<SerieEntity> {
        // Seven placeholders are bound in this order: userId, playlistId, the query three times
        // for nom, nomSerie and description, then limit and offset.
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR nomSerie LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.create(7, _sql)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, email)
        _argIndex = 3
        // The query is bound unchanged into each LIKE, so % and _ in it act as wildcards. Without
        // them only whole-value matches, case-insensitive for ASCII, are found.
        _statement.bindString(_argIndex, query)
        _argIndex = 4
        _statement.bindString(_argIndex, query)
        _argIndex = 5
        _statement.bindString(_argIndex, query)
        _argIndex = 6
        _statement.bindLong(_argIndex, limit.toLong())
        _argIndex = 7
        // Offset is bound to 0, so every call starts at the newest row by dateAjout; limit alone
        // caps the count. For example, limit 20 returns at most rows 1 to 20.
        _statement.bindLong(_argIndex, 0)
        val __db: DatabaseBase = database as AppDatabase_Impl
        __db.beforeQuery()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(__db, _statement, false)
        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter. Each
            // name must still exist in the series table.
            val _cursorIndexOfId: Int = com.bumptech.glide.d_2.n("id", _cursor)
            val _cursorIndexOfNom: Int = com.bumptech.glide.d_2.n("nom", _cursor)
            val _cursorIndexOfUrlStream: Int = com.bumptech.glide.d_2.n("urlStream", _cursor)
            val _cursorIndexOfUserId: Int = com.bumptech.glide.d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId: Int = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _cursorIndexOfGroupId: Int = com.bumptech.glide.d_2.n("groupId", _cursor)
            val _cursorIndexOfLogoUrl: Int = com.bumptech.glide.d_2.n("logoUrl", _cursor)
            val _cursorIndexOfGroupe: Int = com.bumptech.glide.d_2.n("groupe", _cursor)
            val _cursorIndexOfDescription: Int = com.bumptech.glide.d_2.n("description", _cursor)
            val _cursorIndexOfNote: Int = com.bumptech.glide.d_2.n("note", _cursor)
            val _cursorIndexOfIdGroupe: Int = com.bumptech.glide.d_2.n("idGroupe", _cursor)
            val _cursorIndexOfEpisodeProgress: Int = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
            val _cursorIndexOfEpisodeDuration: Int = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
            val _cursorIndexOfTvgId: Int = com.bumptech.glide.d_2.n("tvgId", _cursor)
            val _cursorIndexOfQualite: Int = com.bumptech.glide.d_2.n("qualite", _cursor)
            val _cursorIndexOfIsWatched: Int = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl: Int = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl: Int = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout: Int = com.bumptech.glide.d_2.n("dateAjout", _cursor)
            val _cursorIndexOfExtension: Int = com.bumptech.glide.d_2.n("extension", _cursor)
            val _cursorIndexOfCategoryId: Int = com.bumptech.glide.d_2.n("category_id", _cursor)
            val _cursorIndexOfGroupOrder: Int = com.bumptech.glide.d_2.n("group_order", _cursor)
            val _cursorIndexOfNomSerie: Int = com.bumptech.glide.d_2.n("nomSerie", _cursor)
            val _cursorIndexOfSaisonN: Int = com.bumptech.glide.d_2.n("saisonN", _cursor)
            val _cursorIndexOfEpisodeN: Int = com.bumptech.glide.d_2.n("episodeN", _cursor)
            val _cursorIndexOfTitreEpisode: Int = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
            val _cursorIndexOfGenres: Int = com.bumptech.glide.d_2.n("genres", _cursor)
            val _cursorIndexOfDateSortie: Int = com.bumptech.glide.d_2.n("dateSortie", _cursor)
            val _cursorIndexOfDureeEpisode: Int = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
            val _cursorIndexOfActeurs: Int = com.bumptech.glide.d_2.n("acteurs", _cursor)
            val _cursorIndexOfRealisateur: Int = com.bumptech.glide.d_2.n("realisateur", _cursor)
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.count)
            // moveToNext starts before the first row, so an empty cursor skips the loop and
            // returns an empty list.
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                // A new entity is made for each row, so list entries never alias one another.
                _item = SerieEntity()
                // Primitive fields are read without an isNull check. A NULL in these columns
                // arrives as the cursor's default numeric value rather than as null.
                _item.seriesId = _cursor.getInt(_cursorIndexOfId)
                val _tmpNom: String?
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _tmpNom = null
                } else {
                    _tmpNom = _cursor.getString(_cursorIndexOfNom)
                }
                _item.title = _tmpNom
                val _tmpUrlStream: String?
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _tmpUrlStream = null
                } else {
                    _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream)
                }
                _item.posterUrl = _tmpUrlStream
                _item.dateAdded = _cursor.getLong(_cursorIndexOfUserId)
                _item.updatedTime = _cursor.getLong(_cursorIndexOfPlaylistId)
                val _tmpGroupId: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _item.playlistId = _tmpGroupId
                val _tmpLogoUrl: String?
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _tmpLogoUrl = null
                } else {
                    _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                _item.groupTitle = _tmpLogoUrl
                val _tmpGroupe: String?
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmpGroupe = null
                } else {
                    _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe)
                }
                _item.categoryName = _tmpGroupe
                val _tmpDescription: String?
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                }
                _item.language = _tmpDescription
                val _tmpNote: String?
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote)
                }
                _item.releaseYear = _tmpNote
                _item.season = _cursor.getInt(_cursorIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId)
                }
                _item.plot = _tmpTvgId
                val _tmpQualite: String?
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite)
                }
                _item.castList = _tmpQualite
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                // isWatched is stored as an integer, and any non-zero value maps to true. For
                // example, 1 gives true and 0 gives false.
                _item.favorite = _tmp != 0
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _item.director = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.genre = _tmpTrailerUrl
                _item.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                val _tmpExtension: String?
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension)
                }
                _item.airDate = _tmpExtension
                val _tmpCategoryId: String?
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _item.imdbId = _tmpCategoryId
                _item.episodeCount = _cursor.getInt(_cursorIndexOfGroupOrder)
                // Assigned straight to the field with no temporary, but with the same null
                // handling as the other string columns.
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.extraInfo = null
                } else {
                    _item.extraInfo = _cursor.getString(_cursorIndexOfNomSerie)
                }
                _item.watchedCount = _cursor.getInt(_cursorIndexOfSaisonN)
                _item.totalEpisodes = _cursor.getInt(_cursorIndexOfEpisodeN)
                val _tmpTitreEpisode: String?
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode)
                }
                _item.sourceUrl = _tmpTitreEpisode
                val _tmpGenres: String?
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres)
                }
                _item.backdropUrl = _tmpGenres
                val _tmpDateSortie: String?
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _tmpDateSortie = null
                } else {
                    _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie)
                }
                _item.trailerUrl = _tmpDateSortie
                _item.ratingVotes = _cursor.getInt(_cursorIndexOfDureeEpisode)
                val _tmpActeurs: String?
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _tmpActeurs = null
                } else {
                    _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs)
                }
                _item.playlistName = _tmpActeurs
                val _tmpRealisateur: String?
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _tmpRealisateur = null
                } else {
                    _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur)
                }
                _item.extraMeta = _tmpRealisateur
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * True only when a reference is held, the message is non-null, and the reference's weak target
     * is that exact message by identity (===), not by equals. A cleared weak reference yields
     * false.
     */
    fun isCurrent(message: HandlerMessage?): Boolean {
        val ref: HandlerRef? = current as HandlerRef?
        return ref != null && message != null && ref.callback.get() === message
    }

    /**
     * In this role the database slot must hold an ActionMode.Callback. The handle is wrapped
     * before the platform callback sees it.
     */
    override fun destroyActionMode(actionMode: ActionModeHandle) {
        (database as ActionMode.Callback).onDestroyActionMode(getOrCreateMenuWrapper(actionMode))
    }

    /**
     * Returns the first matching row, or null when none matches. The second parameter fills the
     * userId placeholder, the third fills playlistId, and id goes last.
     */
    override fun findOne(id: Int, email: Long, userId: Long): SerieEntity? {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id = ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.create(3, _sql)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, email)
        _argIndex = 2
        _statement.bindLong(_argIndex, userId)
        _argIndex = 3
        _statement.bindLong(_argIndex, id.toLong())
        val __db: DatabaseBase = database as AppDatabase_Impl
        __db.beforeQuery()
        val _cursor: Cursor = com.bumptech.glide.e_2.G(__db, _statement, false)
        try {
            val _cursorIndexOfId: Int = com.bumptech.glide.d_2.n("id", _cursor)
            val _cursorIndexOfNom: Int = com.bumptech.glide.d_2.n("nom", _cursor)
            val _cursorIndexOfUrlStream: Int = com.bumptech.glide.d_2.n("urlStream", _cursor)
            val _cursorIndexOfUserId: Int = com.bumptech.glide.d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId: Int = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _cursorIndexOfGroupId: Int = com.bumptech.glide.d_2.n("groupId", _cursor)
            val _cursorIndexOfLogoUrl: Int = com.bumptech.glide.d_2.n("logoUrl", _cursor)
            val _cursorIndexOfGroupe: Int = com.bumptech.glide.d_2.n("groupe", _cursor)
            val _cursorIndexOfDescription: Int = com.bumptech.glide.d_2.n("description", _cursor)
            val _cursorIndexOfNote: Int = com.bumptech.glide.d_2.n("note", _cursor)
            val _cursorIndexOfIdGroupe: Int = com.bumptech.glide.d_2.n("idGroupe", _cursor)
            val _cursorIndexOfEpisodeProgress: Int = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
            val _cursorIndexOfEpisodeDuration: Int = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
            val _cursorIndexOfTvgId: Int = com.bumptech.glide.d_2.n("tvgId", _cursor)
            val _cursorIndexOfQualite: Int = com.bumptech.glide.d_2.n("qualite", _cursor)
            val _cursorIndexOfIsWatched: Int = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _cursorIndexOfBackdropUrl: Int = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
            val _cursorIndexOfTrailerUrl: Int = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
            val _cursorIndexOfDateAjout: Int = com.bumptech.glide.d_2.n("dateAjout", _cursor)
            val _cursorIndexOfExtension: Int = com.bumptech.glide.d_2.n("extension", _cursor)
            val _cursorIndexOfCategoryId: Int = com.bumptech.glide.d_2.n("category_id", _cursor)
            val _cursorIndexOfGroupOrder: Int = com.bumptech.glide.d_2.n("group_order", _cursor)
            val _cursorIndexOfNomSerie: Int = com.bumptech.glide.d_2.n("nomSerie", _cursor)
            val _cursorIndexOfSaisonN: Int = com.bumptech.glide.d_2.n("saisonN", _cursor)
            val _cursorIndexOfEpisodeN: Int = com.bumptech.glide.d_2.n("episodeN", _cursor)
            val _cursorIndexOfTitreEpisode: Int = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
            val _cursorIndexOfGenres: Int = com.bumptech.glide.d_2.n("genres", _cursor)
            val _cursorIndexOfDateSortie: Int = com.bumptech.glide.d_2.n("dateSortie", _cursor)
            val _cursorIndexOfDureeEpisode: Int = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
            val _cursorIndexOfActeurs: Int = com.bumptech.glide.d_2.n("acteurs", _cursor)
            val _cursorIndexOfRealisateur: Int = com.bumptech.glide.d_2.n("realisateur", _cursor)
            val _result: SerieEntity?
            if (_cursor.moveToFirst()) {
                // A fresh entity is built per call, so callers never share the returned object
                // between lookups.
                _result = SerieEntity()
                _result.seriesId = _cursor.getInt(_cursorIndexOfId)
                val _tmpNom: String?
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _tmpNom = null
                } else {
                    _tmpNom = _cursor.getString(_cursorIndexOfNom)
                }
                _result.title = _tmpNom
                val _tmpUrlStream: String?
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _tmpUrlStream = null
                } else {
                    _tmpUrlStream = _cursor.getString(_cursorIndexOfUrlStream)
                }
                _result.posterUrl = _tmpUrlStream
                _result.dateAdded = _cursor.getLong(_cursorIndexOfUserId)
                _result.updatedTime = _cursor.getLong(_cursorIndexOfPlaylistId)
                val _tmpGroupId: Long?
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _tmpGroupId = null
                } else {
                    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _result.playlistId = _tmpGroupId
                val _tmpLogoUrl: String?
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _tmpLogoUrl = null
                } else {
                    _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                _result.groupTitle = _tmpLogoUrl
                val _tmpGroupe: String?
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _tmpGroupe = null
                } else {
                    _tmpGroupe = _cursor.getString(_cursorIndexOfGroupe)
                }
                _result.categoryName = _tmpGroupe
                val _tmpDescription: String?
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _tmpDescription = null
                } else {
                    _tmpDescription = _cursor.getString(_cursorIndexOfDescription)
                }
                _result.language = _tmpDescription
                val _tmpNote: String?
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _tmpNote = null
                } else {
                    _tmpNote = _cursor.getString(_cursorIndexOfNote)
                }
                _result.releaseYear = _tmpNote
                _result.season = _cursor.getInt(_cursorIndexOfIdGroupe)
                _result.startTime = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _result.endTime = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                val _tmpTvgId: String?
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _tmpTvgId = null
                } else {
                    _tmpTvgId = _cursor.getString(_cursorIndexOfTvgId)
                }
                _result.plot = _tmpTvgId
                val _tmpQualite: String?
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _tmpQualite = null
                } else {
                    _tmpQualite = _cursor.getString(_cursorIndexOfQualite)
                }
                _result.castList = _tmpQualite
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _result.favorite = _tmp != 0
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _result.director = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _result.genre = _tmpTrailerUrl
                _result.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                val _tmpExtension: String?
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpExtension = null
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfExtension)
                }
                _result.airDate = _tmpExtension
                val _tmpCategoryId: String?
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _tmpCategoryId = null
                } else {
                    _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _result.imdbId = _tmpCategoryId
                _result.episodeCount = _cursor.getInt(_cursorIndexOfGroupOrder)
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _result.extraInfo = null
                } else {
                    _result.extraInfo = _cursor.getString(_cursorIndexOfNomSerie)
                }
                _result.watchedCount = _cursor.getInt(_cursorIndexOfSaisonN)
                _result.totalEpisodes = _cursor.getInt(_cursorIndexOfEpisodeN)
                val _tmpTitreEpisode: String?
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _tmpTitreEpisode = null
                } else {
                    _tmpTitreEpisode = _cursor.getString(_cursorIndexOfTitreEpisode)
                }
                _result.sourceUrl = _tmpTitreEpisode
                val _tmpGenres: String?
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpGenres = null
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfGenres)
                }
                _result.backdropUrl = _tmpGenres
                val _tmpDateSortie: String?
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _tmpDateSortie = null
                } else {
                    _tmpDateSortie = _cursor.getString(_cursorIndexOfDateSortie)
                }
                _result.trailerUrl = _tmpDateSortie
                _result.ratingVotes = _cursor.getInt(_cursorIndexOfDureeEpisode)
                val _tmpActeurs: String?
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _tmpActeurs = null
                } else {
                    _tmpActeurs = _cursor.getString(_cursorIndexOfActeurs)
                }
                _result.playlistName = _tmpActeurs
                val _tmpRealisateur: String?
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _tmpRealisateur = null
                } else {
                    _tmpRealisateur = _cursor.getString(_cursorIndexOfRealisateur)
                }
                _result.extraMeta = _tmpRealisateur
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The database slot doubles as the lock here, so it must be set first, or !! throws. Setting
     * paused before removing makes a second cancel of the same message a no-op. Only callbacks and
     * messages posted with ref as their token are removed from the secondary Handler.
     */
    fun cancelCallback(message: HandlerMessage?) {
        synchronized(database!!) {
            if (isCurrent(message)) {
                val ref = current as HandlerRef
                if (!ref.paused) {
                    ref.paused = true
                    val handler = secondary as Handler
                    handler.removeCallbacksAndMessages(ref)
                }
            }
        }
    }

    /**
     * The first listener wins. If current already holds one, the call returns without replacing
     * it. Registration with the monitor happens outside the lock, and only when the secondary set
     * was empty at the moment the listener was stored.
     */
    fun setListener(listener: Listener) {
        var shouldNotify = false
        synchronized(database!!) {
            if ((current as Listener?) != null) {
                return
            }
            current = listener
            val targets = secondary as java.util.HashSet<*>
            shouldNotify = targets.isEmpty()
        }
        // shouldNotify is captured inside the lock, so register sees the state from the moment of
        // assignment, not later changes to the set.
        if (shouldNotify) {
            val cp = cache as kb.ListenerHost
            val monitor = cp.monitor
            monitor.register(listener)
        }
    }

    /**
     * Only kind 1 has a custom form, with secondary printed as horizontal and database as
     * vertical. Both must then hold p2_2, or the casts throw.
     */
    override fun toString(): String {
        val h: Int = kind
        return if (h == 1) {
            "horizontal=" + (secondary as p2_2) + "; vertical=" + (database as p2_2)
        } else {
            super.toString()
        }
    }

}
