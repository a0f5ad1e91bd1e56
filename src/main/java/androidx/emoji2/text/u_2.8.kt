package androidx.emoji2.text

import actionmode.ActionModeCallback
import android.database.Cursor
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.SystemIdInfo
import androidx.work.impl.model.SystemIdInfoDao
import bytes.Bytes
import cipher.AeadCipher
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import constraints.ConstraintListener
import database.DatabaseBase
import database.RoomSqlQuery
import java.security.GeneralSecurityException

/**
 * Each DAO and registry method here reads its state from the untyped fields b and c and casts it
 * to the type that method needs. An instance used through the wrong interface fails with a
 * ClassCastException at that cast.
 */
class u_2 : SerieDao, AeadCipher, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao,
    SerieFavoriteDao, SerieProgressDao, ActionModeCallback, ConstraintListener, SystemIdInfoDao {
    /**
     * Holds a different type depending on the role in use: AppDatabase_Impl in findAllInPlaylist,
     * WorkDatabase_Impl in z, and the serializer HashMap in z0.
     */
    @JvmField
    var b: Any? = null

    @JvmField
    var c: Any? = null

    @JvmField
    var e: Any? = null

    // Series with saved progress for the user and playlist, most recently watched first.
    override fun findAllInPlaylist(
        userId: Long,
        playlistId: Long
    ): ArrayList<SerieEntity> {
        // Two parameters are bound by position. userId goes to slot 1 and playlistId to slot 2,
        // following the order of the `?` marks in the SQL.
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(2, "SELECT s.* FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? ORDER BY sp.lastWatchedDate DESC")
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val __db: DatabaseBase = b as AppDatabase_Impl
        __db.assertNotMainThread()
        // The read runs inside a transaction so all rows come from one consistent snapshot of both
        // tables.
        __db.beginTransaction()
        try {
            val _cookie: Cursor = e_2.G(__db, _statement, false)
            try {
                // Column positions are looked up by name once, before the loop, and reused for
                // every row.
                val _cursorIndexOfSeriesId: Int = d_2.n("id", _cookie)
                val _cursorIndexOfTitle: Int = d_2.n("nom", _cookie)
                val _cursorIndexOfPosterUrl: Int = d_2.n("urlStream", _cookie)
                val _cursorIndexOfDateAdded: Int = d_2.n("userId", _cookie)
                val _cursorIndexOfUpdatedTime: Int = d_2.n("playlistId", _cookie)
                val _cursorIndexOfPlaylistId: Int = d_2.n("groupId", _cookie)
                val _cursorIndexOfGroupTitle: Int = d_2.n("logoUrl", _cookie)
                val _cursorIndexOfCategoryName: Int = d_2.n("groupe", _cookie)
                val _cursorIndexOfLanguage: Int = d_2.n("description", _cookie)
                val _cursorIndexOfReleaseYear: Int = d_2.n("note", _cookie)
                val _cursorIndexOfSeason: Int = d_2.n("idGroupe", _cookie)
                val _cursorIndexOfStartTime: Int = d_2.n("episodeProgress", _cookie)
                val _cursorIndexOfEndTime: Int = d_2.n("episodeDuration", _cookie)
                val _cursorIndexOfPlot: Int = d_2.n("tvgId", _cookie)
                val _cursorIndexOfCastList: Int = d_2.n("qualite", _cookie)
                val _cursorIndexOfFavorite: Int = d_2.n("isWatched", _cookie)
                val _cursorIndexOfDirector: Int = d_2.n("backdropUrl", _cookie)
                val _cursorIndexOfGenre: Int = d_2.n("trailerUrl", _cookie)
                val _cursorIndexOfRating: Int = d_2.n("dateAjout", _cookie)
                val _cursorIndexOfAirDate: Int = d_2.n("extension", _cookie)
                val _cursorIndexOfImdbId: Int = d_2.n("category_id", _cookie)
                val _cursorIndexOfEpisodeCount: Int = d_2.n("group_order", _cookie)
                val _cursorIndexOfExtraInfo: Int = d_2.n("nomSerie", _cookie)
                val _cursorIndexOfWatchedCount: Int = d_2.n("saisonN", _cookie)
                val _cursorIndexOfTotalEpisodes: Int = d_2.n("episodeN", _cookie)
                val _cursorIndexOfSourceUrl: Int = d_2.n("titreEpisode", _cookie)
                val _cursorIndexOfBackdropUrl: Int = d_2.n("genres", _cookie)
                val _cursorIndexOfTrailerUrl: Int = d_2.n("dateSortie", _cookie)
                val _cursorIndexOfRatingVotes: Int = d_2.n("dureeEpisode", _cookie)
                val _cursorIndexOfPlaylistName: Int = d_2.n("acteurs", _cookie)
                val _cursorIndexOfExtraMeta: Int = d_2.n("realisateur", _cookie)
                // The list is sized to the row count up front. An empty result returns an empty
                // list, never null.
                val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cookie.getCount())
                while (_cookie.moveToNext()) {
                    val _item: SerieEntity
                    _item = SerieEntity()
                    val _tmpSeriesId: Int
                    // Non-nullable numeric columns are read directly, with no null check.
                    _tmpSeriesId = _cookie.getInt(_cursorIndexOfSeriesId)
                    _item.seriesId = _tmpSeriesId
                    val _tmpTitle: String?
                    if (_cookie.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null
                    } else {
                        _tmpTitle = _cookie.getString(_cursorIndexOfTitle)
                    }
                    _item.title = _tmpTitle
                    val _tmpPosterUrl: String?
                    if (_cookie.isNull(_cursorIndexOfPosterUrl)) {
                        _tmpPosterUrl = null
                    } else {
                        _tmpPosterUrl = _cookie.getString(_cursorIndexOfPosterUrl)
                    }
                    _item.posterUrl = _tmpPosterUrl
                    val _tmpDateAdded: Long
                    _tmpDateAdded = _cookie.getLong(_cursorIndexOfDateAdded)
                    _item.dateAdded = _tmpDateAdded
                    val _tmpUpdatedTime: Long
                    _tmpUpdatedTime = _cookie.getLong(_cursorIndexOfUpdatedTime)
                    _item.updatedTime = _tmpUpdatedTime
                    val _tmpPlaylistId: Long?
                    if (_cookie.isNull(_cursorIndexOfPlaylistId)) {
                        _tmpPlaylistId = null
                    } else {
                        _tmpPlaylistId = _cookie.getLong(_cursorIndexOfPlaylistId)
                    }
                    _item.playlistId = _tmpPlaylistId
                    val _tmpGroupTitle: String?
                    if (_cookie.isNull(_cursorIndexOfGroupTitle)) {
                        _tmpGroupTitle = null
                    } else {
                        _tmpGroupTitle = _cookie.getString(_cursorIndexOfGroupTitle)
                    }
                    _item.groupTitle = _tmpGroupTitle
                    val _tmpCategoryName: String?
                    if (_cookie.isNull(_cursorIndexOfCategoryName)) {
                        _tmpCategoryName = null
                    } else {
                        _tmpCategoryName = _cookie.getString(_cursorIndexOfCategoryName)
                    }
                    _item.categoryName = _tmpCategoryName
                    val _tmpLanguage: String?
                    if (_cookie.isNull(_cursorIndexOfLanguage)) {
                        _tmpLanguage = null
                    } else {
                        _tmpLanguage = _cookie.getString(_cursorIndexOfLanguage)
                    }
                    _item.language = _tmpLanguage
                    val _tmpReleaseYear: String?
                    if (_cookie.isNull(_cursorIndexOfReleaseYear)) {
                        _tmpReleaseYear = null
                    } else {
                        _tmpReleaseYear = _cookie.getString(_cursorIndexOfReleaseYear)
                    }
                    _item.releaseYear = _tmpReleaseYear
                    val _tmpSeason: Int
                    _tmpSeason = _cookie.getInt(_cursorIndexOfSeason)
                    _item.season = _tmpSeason
                    val _tmpStartTime: Long
                    _tmpStartTime = _cookie.getLong(_cursorIndexOfStartTime)
                    _item.startTime = _tmpStartTime
                    val _tmpEndTime: Long
                    _tmpEndTime = _cookie.getLong(_cursorIndexOfEndTime)
                    _item.endTime = _tmpEndTime
                    val _tmpPlot: String?
                    if (_cookie.isNull(_cursorIndexOfPlot)) {
                        _tmpPlot = null
                    } else {
                        _tmpPlot = _cookie.getString(_cursorIndexOfPlot)
                    }
                    _item.plot = _tmpPlot
                    val _tmpCastList: String?
                    if (_cookie.isNull(_cursorIndexOfCastList)) {
                        _tmpCastList = null
                    } else {
                        _tmpCastList = _cookie.getString(_cursorIndexOfCastList)
                    }
                    _item.castList = _tmpCastList
                    val _tmpFavorite: Boolean
                    val _tmp: Int
                    _tmp = _cookie.getInt(_cursorIndexOfFavorite)
                    // Stored as an integer. Zero maps to false and any other value maps to true,
                    // so 1 and 2 both read as true.
                    _tmpFavorite = _tmp != 0
                    _item.favorite = _tmpFavorite
                    val _tmpDirector: String?
                    if (_cookie.isNull(_cursorIndexOfDirector)) {
                        _tmpDirector = null
                    } else {
                        _tmpDirector = _cookie.getString(_cursorIndexOfDirector)
                    }
                    _item.director = _tmpDirector
                    val _tmpGenre: String?
                    if (_cookie.isNull(_cursorIndexOfGenre)) {
                        _tmpGenre = null
                    } else {
                        _tmpGenre = _cookie.getString(_cursorIndexOfGenre)
                    }
                    _item.genre = _tmpGenre
                    val _tmpRating: Int
                    _tmpRating = _cookie.getInt(_cursorIndexOfRating)
                    _item.rating = _tmpRating
                    val _tmpAirDate: String?
                    if (_cookie.isNull(_cursorIndexOfAirDate)) {
                        _tmpAirDate = null
                    } else {
                        _tmpAirDate = _cookie.getString(_cursorIndexOfAirDate)
                    }
                    _item.airDate = _tmpAirDate
                    val _tmpImdbId: String?
                    if (_cookie.isNull(_cursorIndexOfImdbId)) {
                        _tmpImdbId = null
                    } else {
                        _tmpImdbId = _cookie.getString(_cursorIndexOfImdbId)
                    }
                    _item.imdbId = _tmpImdbId
                    val _tmpEpisodeCount: Int
                    _tmpEpisodeCount = _cookie.getInt(_cursorIndexOfEpisodeCount)
                    _item.episodeCount = _tmpEpisodeCount
                    val _tmpExtraInfo: String?
                    if (_cookie.isNull(_cursorIndexOfExtraInfo)) {
                        _tmpExtraInfo = null
                    } else {
                        _tmpExtraInfo = _cookie.getString(_cursorIndexOfExtraInfo)
                    }
                    _item.extraInfo = _tmpExtraInfo
                    val _tmpWatchedCount: Int
                    _tmpWatchedCount = _cookie.getInt(_cursorIndexOfWatchedCount)
                    _item.watchedCount = _tmpWatchedCount
                    val _tmpTotalEpisodes: Int
                    _tmpTotalEpisodes = _cookie.getInt(_cursorIndexOfTotalEpisodes)
                    _item.totalEpisodes = _tmpTotalEpisodes
                    val _tmpSourceUrl: String?
                    if (_cookie.isNull(_cursorIndexOfSourceUrl)) {
                        _tmpSourceUrl = null
                    } else {
                        _tmpSourceUrl = _cookie.getString(_cursorIndexOfSourceUrl)
                    }
                    _item.sourceUrl = _tmpSourceUrl
                    val _tmpBackdropUrl: String?
                    if (_cookie.isNull(_cursorIndexOfBackdropUrl)) {
                        _tmpBackdropUrl = null
                    } else {
                        _tmpBackdropUrl = _cookie.getString(_cursorIndexOfBackdropUrl)
                    }
                    _item.backdropUrl = _tmpBackdropUrl
                    val _tmpTrailerUrl: String?
                    if (_cookie.isNull(_cursorIndexOfTrailerUrl)) {
                        _tmpTrailerUrl = null
                    } else {
                        _tmpTrailerUrl = _cookie.getString(_cursorIndexOfTrailerUrl)
                    }
                    _item.trailerUrl = _tmpTrailerUrl
                    val _tmpRatingVotes: Int
                    _tmpRatingVotes = _cookie.getInt(_cursorIndexOfRatingVotes)
                    _item.ratingVotes = _tmpRatingVotes
                    val _tmpPlaylistName: String?
                    if (_cookie.isNull(_cursorIndexOfPlaylistName)) {
                        _tmpPlaylistName = null
                    } else {
                        _tmpPlaylistName = _cookie.getString(_cursorIndexOfPlaylistName)
                    }
                    _item.playlistName = _tmpPlaylistName
                    val _tmpExtraMeta: String?
                    if (_cookie.isNull(_cursorIndexOfExtraMeta)) {
                        _tmpExtraMeta = null
                    } else {
                        _tmpExtraMeta = _cookie.getString(_cursorIndexOfExtraMeta)
                    }
                    _item.extraMeta = _tmpExtraMeta
                    _result.add(_item)
                }
                // Marked successful only after every row has been copied. An exception in the loop
                // skips this line, so endTransaction rolls back.
                __db.setTransactionSuccessful()
                return _result
            } finally {
                // The cursor is closed and the statement released before the outer finally ends
                // the transaction. Resources are freed on both the success and failure paths.
                _cookie.close()
                _statement.release()
            }
        } finally {
            // Runs on every exit path, including the return above, so the transaction is never
            // left open.
            __db.endTransaction()
        }
    }

    // Registers a parser; registering again for the same index needs an equal parser.
    @Throws(GeneralSecurityException::class)
    fun y0(parser: com.google.crypto.tink.internal.c_2) {
        // The key pairs the fixed serialization class with the parser's object identifier. Parsers
        // for the same identifier but a different serialization class do not collide.
        val serializationClass: Class<com.google.crypto.tink.internal.s_2> =
            com.google.crypto.tink.internal.s_2::class.java
        val objectIdentifier: Bytes = parser.a
        val index = com.google.crypto.tink.internal.u_2(serializationClass, objectIdentifier)
        // The parser registry is the HashMap held in c.
        val parsers = this.c as HashMap<Any?, Any?>
        if (parsers.containsKey(index)) {
            val existing = parsers.get(index) as com.google.crypto.tink.internal.c_2
            // Equality is checked in both directions, so an asymmetric equals cannot let a
            // different parser pass as a duplicate. Re-registering an equal parser is a no-op and
            // keeps the first instance stored.
            if (!existing.equals(parser) || !parser.equals(existing)) {
                val message = "Attempt to register non-equal parser for already existing object of type: " + index
                throw GeneralSecurityException(message)
            }
        } else {
            parsers.put(index, parser)
        }
    }

    override fun z(generation: Int, workSpecId: String?): SystemIdInfo? {
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
        var _argIndex: Int = 1
        // A null id binds SQL NULL, and `work_spec_id = NULL` is never true. A null id therefore
        // always yields a null result rather than an error.
        if (workSpecId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, workSpecId)
        }
        _argIndex = 2
        // The Int generation is widened to Long because statement binding takes longs.
        _statement.bindLong(_argIndex, generation.toLong())
        // Unlike findAllInPlaylist, this read runs without an explicit transaction.
        val __db: DatabaseBase = b as WorkDatabase_Impl
        __db.assertNotMainThread()
        // The cursor is opened before the try block. Only failures after this point reach the
        // finally that closes it.
        val _cookie: Cursor = e_2.G(__db, _statement, false)
        val _result: SystemIdInfo?
        try {
            val _cursorIndexOfWorkSpecId: Int = d_2.n("work_spec_id", _cookie)
            val _cursorIndexOfGeneration: Int = d_2.n("generation", _cookie)
            val _cursorIndexOfSystemId: Int = d_2.n("system_id", _cookie)
            // Only the first row is read; any further matches are ignored. When nothing matches,
            // the result is null.
            if (_cookie.moveToFirst()) {
                val _tmpWorkSpecId: String?
                if (_cookie.isNull(_cursorIndexOfWorkSpecId)) {
                    _tmpWorkSpecId = null
                } else {
                    _tmpWorkSpecId = _cookie.getString(_cursorIndexOfWorkSpecId)
                }
                val _tmpGeneration: Int
                _tmpGeneration = _cookie.getInt(_cursorIndexOfGeneration)
                val _tmpSystemId: Int
                _tmpSystemId = _cookie.getInt(_cursorIndexOfSystemId)
                // The `!!` cannot fail for a matched row. The WHERE clause compares work_spec_id
                // with `=`, so a row whose work_spec_id is NULL is never returned.
                _result = SystemIdInfo(_tmpWorkSpecId!!, _tmpGeneration, _tmpSystemId)
            } else {
                _result = null
            }
        } finally {
            // The result is captured before cleanup and returned after the cursor is closed, so
            // callers never receive an open cursor.
            _cookie.close()
            _statement.release()
        }
        return _result
    }

    // Registers a serializer; registering again for the same index needs an equal serializer.
    @Throws(GeneralSecurityException::class)
    fun z0(serializer: com.google.crypto.tink.internal.e_2) {
        // The serializer key is built from (serializer.a, class), while the parser key in y0 is
        // built from (class, identifier). The two maps use different key types and are never
        // mixed.
        val index = com.google.crypto.tink.internal.v_2(
            serializer.a,
            com.google.crypto.tink.internal.s_2::class.java
        )
        // Serializers live in b and parsers live in c, so the two registries stay separate.
        val serializers = b as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers.get(index) as com.google.crypto.tink.internal.e_2
            // Equality is checked both ways, as for parsers. An equal duplicate leaves the stored
            // serializer unchanged, and a non-equal one throws without changing the map.
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: "
                        + index)
            }
        } else {
            serializers.put(index, serializer)
        }
    }
}
