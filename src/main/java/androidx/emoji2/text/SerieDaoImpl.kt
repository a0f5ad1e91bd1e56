/*
 * Reads and writes the series, progress and favorite tables through one class that takes a
 * different DAO role per instance. The constructor keeps the AppDatabase_Impl in mInstance and, by
 * kind, fills label, description and selectedContent with that role's adapters or shared
 * statements; methods cast a slot back, so they only work on an instance whose kind stored the
 * expected type. Queries acquire a pooled RoomSQLiteQuery, bind by position, map rows by column
 * index and release in finally. Writes run between beginTransaction and endTransaction, so an
 * exception rolls them back. Top-level helpers build the adapters and bind fields in column order.
 */
package androidx.emoji2.text

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.albevo.wave_iptv.entity.SerieProgressEntity
import app.epg.SqlQueryProvider
import app.epg.SqlQueryStatement
import com.albevo.wave_iptv.AppDatabase_Impl
import app.util.IptvUtils
import android.database.Cursor
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.FilmEntity
import java.util.ArrayList
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.FilmProgressEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import app.epg.StateHolder
import app.data.group.WorkQuery
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import app.epg.GroupCountRow
import app.data.group.UserDataQuery

/**
 * The Room DAOs of the series, favorite and progress tables, one instance per kind that
 * AppDatabase_Impl builds: 6 series, 12 episode progress, 13 film progress, 14 movie favorites,
 * 15 serie favorites, 16 serie progress. The four slots hold that kind's adapters and statements.
 */
class SerieDaoImpl : com.albevo.wave_iptv.SerieDao, com.albevo.wave_iptv.dao.EpisodeProgressDao,
    com.albevo.wave_iptv.dao.FilmProgressDao, com.albevo.wave_iptv.dao.MovieFavoriteDao,
    com.albevo.wave_iptv.dao.SerieFavoriteDao, com.albevo.wave_iptv.dao.SerieProgressDao {
    // Selects which DAO this instance is
    @JvmField val kind: Int
    /** The Room database. */
    @JvmField var mInstance: Any? = null
    /**
     * Per-kind slot. The series role keeps serieInsert here for insertSerie and insertAll, kinds
     * 14 and 15 keep their favorite insert adapter for addFavorite, and kinds 12, 13 and 16 keep
     * the shared statement that deleteProgress or deleteFilmProgress reads. Every reader casts the
     * slot, so an instance of the wrong kind fails with ClassCastException before it writes
     * anything.
     */
    @JvmField var label: Any? = null
    /**
     * Per-kind slot. The series role keeps the serieUpdate adapter that updateSerie reads, kinds
     * 12, 13 and 16 keep the statement that clearForUser acquires, and kinds 14 and 15 keep the
     * statement that removeFavorite acquires. The type is Any, so the compiler cannot check these
     * pairings; only the constructor's when keeps them in step with the readers.
     */
    @JvmField var description: Any? = null
    /**
     * Per-kind slot. Kinds 12, 13 and 16 keep the upsert adapter read by the matching saveProgress
     * overload, kinds 14 and 15 keep the statement clearFavorites casts to UserDataQuery, and the
     * series role keeps the SqlQueryProvider that markSerieWatched casts to SharedSQLiteStatement.
     */
    @JvmField var selectedContent: Any? = null

    /**
     * Looks up at most one film_progress row for the user, playlist and film. An empty result
     * makes moveToFirst return false and the method return null; if several rows match, only the
     * first is mapped. The SQL binds userId, playlistId and filmId in that order, which is not the
     * order of the parameters.
     */
    override fun getFilmProgress(filmId: Int, userId: Long, playlistId: Long): com.albevo.wave_iptv.entity.FilmProgressEntity? {
        val sql = "SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?"
        // acquire takes a RoomSQLiteQuery from Room's pool, sized for three arguments; release in
        // the finally returns it to the pool, so the query object must not be kept or used after
        // this method returns.
        val _statement = RoomSQLiteQuery.acquire(sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // filmId is widened from Int to Long because a SQLite statement binds every integer
        // through bindLong.
        _statement.bindLong(_argIndex, filmId.toLong())
        val _db = (mInstance as AppDatabase_Impl)
        // Room check that throws when the call is made from a coroutine context tied to a
        // suspending transaction; unlike assertNotMainThread, used by other methods in this class,
        // it does not test which thread is running.
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            // Column indexes are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws IllegalArgumentException when the result lacks the
            // column, so renaming or dropping a film_progress column makes this read fail before
            // any field is mapped.
            val _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfFilmId = _cursor.getColumnIndexOrThrow("filmId")
            val _cursorIndexOfProgressMs = _cursor.getColumnIndexOrThrow("progress")
            val _cursorIndexOfDurationMs = _cursor.getColumnIndexOrThrow("duration")
            val _cursorIndexOfIsWatched = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfLastWatchedDate = _cursor.getColumnIndexOrThrow("lastWatchedDate")
            val _result: com.albevo.wave_iptv.entity.FilmProgressEntity?
            if (_cursor.moveToFirst()) {
                _result = com.albevo.wave_iptv.entity.FilmProgressEntity()
                _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.filmId = _cursor.getInt(_cursorIndexOfFilmId)
                _result.progress = _cursor.getLong(_cursorIndexOfProgressMs)
                _result.duration = _cursor.getLong(_cursorIndexOfDurationMs)
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                // SQLite has no boolean type: the stored integer 0 reads as false and any other
                // value, 2 as much as 1, reads as true.
                _result.isWatched = _tmp != 0
                // lastWatchedDate is the only column here checked with isNull first; the others
                // use getLong or getInt, which return 0 for a NULL column on Android, while this
                // one keeps the NULL as null.
                val _tmpLastWatchedDate: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _tmpLastWatchedDate = null
                } else {
                    _tmpLastWatchedDate = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                val _tmpDate = IptvUtils.toDate(_tmpLastWatchedDate)
                _result.lastWatchedDate = _tmpDate
            } else {
                _result = null
            }
            return _result
        } finally {
            // The finally closes the cursor and returns the query to the pool on every path,
            // including when a column lookup throws or the row mapping fails.
            _cursor.close()
            _statement.release()
        }
    }

    // Builds the adapters and statements of the DAO role selected by k
    constructor(database: AppDatabase_Impl, k: Int) {
        // kind is stored so that the methods shared by several roles (removeFavorite,
        // clearForUser, clearFavorites, isFavorite, deleteFilmProgress) can choose their branch
        // after construction.
        this.kind = k
        // Kinds 12 to 16 get their own branches; any other value, 6 included, builds the series
        // role. Every branch sets mInstance, so after construction the casts of mInstance in the
        // query methods find the database.
        when (k) {
            12 -> {
                this.mInstance = database
                SqlQueryStatement(database, 19)
                SqlQueryStatement(database, 20)
                this.label = SqlQueryStatement(database, 21)
                this.description = SqlQueryStatement(database, 22)
                // Kind 12 pairs the episode_progress insert and update adapters. Room's
                // EntityUpsertionAdapter runs the insert first and, only when it fails on a unique
                // constraint, runs the update keyed on userId, playlistId and episodeId; other
                // constraint failures are rethrown.
                this.selectedContent = EntityUpsertionAdapter(episodeProgressInsert(database), episodeProgressUpdate(database))
            }
            13 -> {
                this.mInstance = database
                SqlQueryStatement(database, 23)
                SqlQueryStatement(database, 24)
                this.label = SqlQueryStatement(database, 25)
                this.description = SqlQueryStatement(database, 26)
                // Same pairing for film_progress: a second save for the same userId, playlistId
                // and filmId fails the insert on the unique key and rewrites the existing row
                // through the update.
                this.selectedContent = EntityUpsertionAdapter(filmProgressInsert(database), filmProgressUpdate(database))
            }
            14 -> {
                this.mInstance = database
                // Kind 14 keeps the movie_favorites INSERT OR REPLACE adapter in label;
                // addFavorite(MovieFavoriteEntity) casts it back to EntityInsertionAdapter.
                this.label = movieFavoriteInsert(database)
                // removeFavorite casts description to SharedSQLiteStatement and clearFavorites
                // casts selectedContent to UserDataQuery, so the objects stored here must keep
                // those types for kind 14 to work.
                this.description = UserDataQuery(database, 8)
                this.selectedContent = UserDataQuery(database, 9)
            }
            15 -> {
                this.mInstance = database
                // Kind 15 mirrors kind 14 for serie_favorites: addFavorite(SerieFavoriteEntity)
                // inserts through this adapter, and description and selectedContent feed
                // removeFavorite and clearFavorites.
                this.label = serieFavoriteInsert(database)
                this.description = UserDataQuery(database, 25)
                this.selectedContent = UserDataQuery(database, 26)
            }
            16 -> {
                this.mInstance = database
                UserDataQuery(database, 27)
                UserDataQuery(database, 28)
                // For kind 16, label feeds deleteSerieProgress through the else branch of
                // deleteFilmProgress, which casts it to UserDataQuery, and description feeds the
                // else branch of clearForUser.
                this.label = UserDataQuery(database, 29)
                this.description = WorkQuery(database, 0)
                // The serie_progress upsert: its update half matches userId, playlistId and
                // serieId, so saveProgress(SerieProgressEntity) keeps one row per series for a
                // user and playlist as long as those columns form a unique key.
                this.selectedContent = EntityUpsertionAdapter(serieProgressInsert(database), serieProgressUpdate(database))
            }
            else -> {
                this.mInstance = database
                // Series role: label gets serieInsert, read by insertSerie and insertAll, and
                // description gets serieUpdate, read by updateSerie.
                this.label = serieInsert(database)
                this.description = serieUpdate(database)
                // markSerieWatched casts this slot to SharedSQLiteStatement and binds two values,
                // so the object built here has to be of that type with two placeholders.
                this.selectedContent = SqlQueryProvider(database, 29)
                SqlQueryStatement(database, 0)
                SqlQueryStatement(database, 1)
                SqlQueryStatement(database, 2)
                SqlQueryStatement(database, 3)
                SqlQueryStatement(database, 4)
                SqlQueryProvider(database, 26)
                SqlQueryProvider(database, 27)
                SqlQueryProvider(database, 28)
            }
        }
    }

    /**
     * Single-row lookup in serie_progress with the same shape as getFilmProgress: arguments bind
     * as userId, playlistId and serieId, an empty result gives null, and only the first of several
     * matching rows is mapped.
     */
    override fun getSerieProgress(serieId: Int, userId: Long, playlistId: Long): com.albevo.wave_iptv.entity.SerieProgressEntity? {
        val sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?"
        val _statement = RoomSQLiteQuery.acquire(sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindLong(_argIndex, serieId.toLong())
        val _db = (mInstance as AppDatabase_Impl)
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            val _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfSerieId = _cursor.getColumnIndexOrThrow("serieId")
            val _cursorIndexOfLastSeasonWatched = _cursor.getColumnIndexOrThrow("lastSeasonWatched")
            val _cursorIndexOfLastEpisodeWatched = _cursor.getColumnIndexOrThrow("lastEpisodeWatched")
            val _cursorIndexOfIsWatched = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfLastWatchedDate = _cursor.getColumnIndexOrThrow("lastWatchedDate")
            val _result: com.albevo.wave_iptv.entity.SerieProgressEntity?
            if (_cursor.moveToFirst()) {
                _result = com.albevo.wave_iptv.entity.SerieProgressEntity()
                _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.serieId = _cursor.getInt(_cursorIndexOfSerieId)
                // lastSeasonWatched and lastEpisodeWatched are read with getInt and no isNull
                // check, so a NULL stored in either column arrives as 0.
                _result.lastSeasonWatched = _cursor.getInt(_cursorIndexOfLastSeasonWatched)
                _result.lastEpisodeWatched = _cursor.getInt(_cursorIndexOfLastEpisodeWatched)
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _result.isWatched = _tmp != 0
                val _tmpLastWatchedDate: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _tmpLastWatchedDate = null
                } else {
                    _tmpLastWatchedDate = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                val _tmpDate = IptvUtils.toDate(_tmpLastWatchedDate)
                _result.lastWatchedDate = _tmpDate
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
     * Returns the serieId of each serie_favorites row of the user and playlist. The SQL has no
     * ORDER BY, so the order is whatever SQLite yields, and an empty result gives an empty list,
     * never null.
     */
    override fun getFavoriteSerieIds(userId: Long, playlistId: Long): java.util.ArrayList<Int?> {
        val sql = "SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ?"
        val _statement = RoomSQLiteQuery.acquire(sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db = (mInstance as AppDatabase_Impl)
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            // The list is presized to the cursor's row count, so no regrowth happens while rows
            // are added.
            val _result = java.util.ArrayList<Int?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                // The SELECT has a single column, so it is read by position 0; a NULL serieId
                // becomes a null entry rather than 0, which is why the element type is Int?.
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

    /**
     * Fetches a series by id alone, with no userId or playlistId condition. When the same id
     * exists for several users or playlists, the first row SQLite returns is mapped and the rest
     * are ignored; an unknown id gives null.
     */
    override fun findById(id: Int): com.albevo.wave_iptv.SerieEntity? {
        val sql = "SELECT * FROM series WHERE id = ?"
        val _statement = RoomSQLiteQuery.acquire(sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, id.toLong())
        val _db = (mInstance as AppDatabase_Impl)
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            val _cursorIndexOfSeriesId = _cursor.getColumnIndexOrThrow("id")
            val _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("nom")
            val _cursorIndexOfPosterUrl = _cursor.getColumnIndexOrThrow("urlStream")
            // SerieEntity fields do not follow the column names: userId fills dateAdded,
            // playlistId fills updatedTime and groupId fills the nullable playlistId field.
            // serieDelete and serieUpdate bind dateAdded and updatedTime back to the userId and
            // playlistId placeholders, so reads and writes must change together.
            val _cursorIndexOfDateAdded = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfUpdatedTime = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("groupId")
            val _cursorIndexOfGroupTitle = _cursor.getColumnIndexOrThrow("logoUrl")
            val _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("groupe")
            val _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("description")
            val _cursorIndexOfReleaseYear = _cursor.getColumnIndexOrThrow("note")
            val _cursorIndexOfSeason = _cursor.getColumnIndexOrThrow("idGroupe")
            val _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("tvgId")
            val _cursorIndexOfCastList = _cursor.getColumnIndexOrThrow("qualite")
            val _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("extension")
            val _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genres")
            val _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("dateAjout")
            val _cursorIndexOfAirDate = _cursor.getColumnIndexOrThrow("dateSortie")
            val _cursorIndexOfImdbId = _cursor.getColumnIndexOrThrow("category_id")
            val _cursorIndexOfEpisodeCount = _cursor.getColumnIndexOrThrow("group_order")
            val _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("nomSerie")
            val _cursorIndexOfWatchedCount = _cursor.getColumnIndexOrThrow("saisonN")
            val _cursorIndexOfTotalEpisodes = _cursor.getColumnIndexOrThrow("episodeN")
            val _cursorIndexOfSourceUrl = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _cursorIndexOfBackdropUrl = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _cursorIndexOfRatingVotes = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("acteurs")
            val _cursorIndexOfExtraMeta = _cursor.getColumnIndexOrThrow("realisateur")
            val _result: com.albevo.wave_iptv.SerieEntity?
            if (_cursor.moveToFirst()) {
                _result = com.albevo.wave_iptv.SerieEntity()
                _result.seriesId = _cursor.getInt(_cursorIndexOfSeriesId)
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                }
                _result.title = _tmpTitle
                val _tmpPosterUrl: String?
                if (_cursor.isNull(_cursorIndexOfPosterUrl)) {
                    _tmpPosterUrl = null
                } else {
                    _tmpPosterUrl = _cursor.getString(_cursorIndexOfPosterUrl)
                }
                _result.posterUrl = _tmpPosterUrl
                // getLong returns 0 for a NULL column, so a NULL userId or playlistId would
                // surface as 0 in dateAdded or updatedTime rather than as an error.
                _result.dateAdded = _cursor.getLong(_cursorIndexOfDateAdded)
                _result.updatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime)
                // groupId is checked with isNull, so a series outside any group keeps null in
                // playlistId instead of 0.
                val _tmpPlaylistId: Long?
                if (_cursor.isNull(_cursorIndexOfPlaylistId)) {
                    _tmpPlaylistId = null
                } else {
                    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                }
                _result.playlistId = _tmpPlaylistId
                val _tmpGroupTitle: String?
                if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
                    _tmpGroupTitle = null
                } else {
                    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
                }
                _result.groupTitle = _tmpGroupTitle
                val _tmpCategoryName: String?
                if (_cursor.isNull(_cursorIndexOfCategoryName)) {
                    _tmpCategoryName = null
                } else {
                    _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName)
                }
                _result.categoryName = _tmpCategoryName
                val _tmpLanguage: String?
                if (_cursor.isNull(_cursorIndexOfLanguage)) {
                    _tmpLanguage = null
                } else {
                    _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage)
                }
                _result.language = _tmpLanguage
                val _tmpReleaseYear: String?
                if (_cursor.isNull(_cursorIndexOfReleaseYear)) {
                    _tmpReleaseYear = null
                } else {
                    _tmpReleaseYear = _cursor.getString(_cursorIndexOfReleaseYear)
                }
                _result.releaseYear = _tmpReleaseYear
                _result.season = _cursor.getInt(_cursorIndexOfSeason)
                _result.startTime = _cursor.getLong(_cursorIndexOfStartTime)
                _result.endTime = _cursor.getLong(_cursorIndexOfEndTime)
                val _tmpPlot: String?
                if (_cursor.isNull(_cursorIndexOfPlot)) {
                    _tmpPlot = null
                } else {
                    _tmpPlot = _cursor.getString(_cursorIndexOfPlot)
                }
                _result.plot = _tmpPlot
                val _tmpCastList: String?
                if (_cursor.isNull(_cursorIndexOfCastList)) {
                    _tmpCastList = null
                } else {
                    _tmpCastList = _cursor.getString(_cursorIndexOfCastList)
                }
                _result.castList = _tmpCastList
                val _tmp: Int
                // The isWatched column fills the favorite field; nonzero reads as true.
                _tmp = _cursor.getInt(_cursorIndexOfFavorite)
                _result.favorite = _tmp != 0
                val _tmpDirector: String?
                if (_cursor.isNull(_cursorIndexOfDirector)) {
                    _tmpDirector = null
                } else {
                    _tmpDirector = _cursor.getString(_cursorIndexOfDirector)
                }
                _result.director = _tmpDirector
                val _tmpGenre: String?
                if (_cursor.isNull(_cursorIndexOfGenre)) {
                    _tmpGenre = null
                } else {
                    _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
                }
                _result.genre = _tmpGenre
                // dateAjout, the column every list here sorts on, is read with getInt into rating.
                _result.rating = _cursor.getInt(_cursorIndexOfRating)
                val _tmpAirDate: String?
                if (_cursor.isNull(_cursorIndexOfAirDate)) {
                    _tmpAirDate = null
                } else {
                    _tmpAirDate = _cursor.getString(_cursorIndexOfAirDate)
                }
                _result.airDate = _tmpAirDate
                val _tmpImdbId: String?
                if (_cursor.isNull(_cursorIndexOfImdbId)) {
                    _tmpImdbId = null
                } else {
                    _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
                }
                _result.imdbId = _tmpImdbId
                _result.episodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                val _tmpExtraInfo: String?
                if (_cursor.isNull(_cursorIndexOfExtraInfo)) {
                    _tmpExtraInfo = null
                } else {
                    _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo)
                }
                _result.extraInfo = _tmpExtraInfo
                _result.watchedCount = _cursor.getInt(_cursorIndexOfWatchedCount)
                _result.totalEpisodes = _cursor.getInt(_cursorIndexOfTotalEpisodes)
                val _tmpSourceUrl: String?
                if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
                    _tmpSourceUrl = null
                } else {
                    _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl)
                }
                _result.sourceUrl = _tmpSourceUrl
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _result.backdropUrl = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _result.trailerUrl = _tmpTrailerUrl
                _result.ratingVotes = _cursor.getInt(_cursorIndexOfRatingVotes)
                val _tmpPlaylistName: String?
                if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
                    _tmpPlaylistName = null
                } else {
                    _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName)
                }
                _result.playlistName = _tmpPlaylistName
                val _tmpExtraMeta: String?
                if (_cursor.isNull(_cursorIndexOfExtraMeta)) {
                    _tmpExtraMeta = null
                } else {
                    _tmpExtraMeta = _cursor.getString(_cursorIndexOfExtraMeta)
                }
                _result.extraMeta = _tmpExtraMeta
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
     * Lists the user's series in the playlist with the newest dateAjout first, at most 30 rows.
     * Rows sharing the same dateAjout come back in an order SQLite does not fix, so two calls may
     * order them differently.
     */
    public override fun findAllActive(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
        val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The cap of 30 is a constant bound as the LIMIT parameter, not a caller argument;
        // findLatestSeries uses the same query with 40.
        _stmt.bindLong(_argIndex, 30L)
        // The cast throws if mInstance is null or holds any other type, so mInstance must be set before any query
        // runs.
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        // Room's assertNotMainThread throws IllegalStateException on the main thread unless the
        // database was built to allow main-thread queries; the methods that call
        // assertNotSuspendingTransaction instead do not make this check.
        _db.assertNotMainThread()
        // The null second argument means no CancellationSignal, so a long query cannot be
        // cancelled from outside once it starts.
        val _cursor: Cursor = _db.query(_stmt, null)
        try {
            val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
            val _columnIndexOfNom: Int = _cursor.getColumnIndexOrThrow("nom")
            val _columnIndexOfUrlStream: Int = _cursor.getColumnIndexOrThrow("urlStream")
            val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
            val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
            val _columnIndexOfGroupId: Int = _cursor.getColumnIndexOrThrow("groupId")
            val _columnIndexOfLogoUrl: Int = _cursor.getColumnIndexOrThrow("logoUrl")
            val _columnIndexOfGroupe: Int = _cursor.getColumnIndexOrThrow("groupe")
            val _columnIndexOfDescription: Int = _cursor.getColumnIndexOrThrow("description")
            val _columnIndexOfNote: Int = _cursor.getColumnIndexOrThrow("note")
            val _columnIndexOfIdGroupe: Int = _cursor.getColumnIndexOrThrow("idGroupe")
            val _columnIndexOfEpisodeProgress: Int = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _columnIndexOfEpisodeDuration: Int = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _columnIndexOfTvgId: Int = _cursor.getColumnIndexOrThrow("tvgId")
            val _columnIndexOfQualite: Int = _cursor.getColumnIndexOrThrow("qualite")
            val _columnIndexOfIsWatched: Int = _cursor.getColumnIndexOrThrow("isWatched")
            val _columnIndexOfExtension: Int = _cursor.getColumnIndexOrThrow("extension")
            val _columnIndexOfGenres: Int = _cursor.getColumnIndexOrThrow("genres")
            val _columnIndexOfDateAjout: Int = _cursor.getColumnIndexOrThrow("dateAjout")
            val _columnIndexOfDateSortie: Int = _cursor.getColumnIndexOrThrow("dateSortie")
            val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("category_id")
            val _columnIndexOfGroupOrder: Int = _cursor.getColumnIndexOrThrow("group_order")
            val _columnIndexOfNomSerie: Int = _cursor.getColumnIndexOrThrow("nomSerie")
            val _columnIndexOfSaisonN: Int = _cursor.getColumnIndexOrThrow("saisonN")
            val _columnIndexOfEpisodeN: Int = _cursor.getColumnIndexOrThrow("episodeN")
            val _columnIndexOfTitreEpisode: Int = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _columnIndexOfBackdropUrl: Int = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _columnIndexOfTrailerUrl: Int = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _columnIndexOfDureeEpisode: Int = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _columnIndexOfActeurs: Int = _cursor.getColumnIndexOrThrow("acteurs")
            val _columnIndexOfRealisateur: Int = _cursor.getColumnIndexOrThrow("realisateur")
            // Rows map to SerieEntity with the same column-to-field pairing as findById; that
            // pairing is written out again in every series read of this class, so a change to one
            // has to be repeated in all of them.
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
                // The WHERE already fixes userId and playlistId, so every row gives dateAdded
                // equal to the userId argument and updatedTime equal to the playlistId argument.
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
                // description fills language and note fills releaseYear; both keep NULL as null
                // through the isNull check.
                _item.language = if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
                _item.releaseYear = if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
                // season, startTime and endTime are non-null fields read with getInt or getLong,
                // so NULL in idGroupe, episodeProgress or episodeDuration arrives as 0.
                _item.season = _cursor.getInt(_columnIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_columnIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_columnIndexOfEpisodeDuration)
                _item.plot = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
                _item.castList = if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
                val _tmp: Int = _cursor.getInt(_columnIndexOfIsWatched)
                _item.favorite = _tmp != 0
                if (_cursor.isNull(_columnIndexOfExtension)) {
                    _item.director = null
                } else {
                    _item.director = _cursor.getString(_columnIndexOfExtension)
                }
                if (_cursor.isNull(_columnIndexOfGenres)) {
                    _item.genre = null
                } else {
                    _item.genre = _cursor.getString(_columnIndexOfGenres)
                }
                _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
                if (_cursor.isNull(_columnIndexOfDateSortie)) {
                    _item.airDate = null
                } else {
                    _item.airDate = _cursor.getString(_columnIndexOfDateSortie)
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
                if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_columnIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_columnIndexOfTrailerUrl)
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
     * Counts distinct series ids in one group of the user's playlist, so an id stored twice in
     * that group counts once. COUNT(DISTINCT) also skips NULL ids: ids 4, 4, 7 and NULL give 2.
     */
    public override fun countMatching(
        userId: Long,
        playlistId: Long,
        groupId: Long,
    ): Int {
        val _sql: String = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ? AND groupId = ?"
        val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _stmt.bindLong(_argIndex, groupId)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_stmt, null)
        try {
            val _result: Int
            // An aggregate without GROUP BY always yields one row, so the 0 fallback only covers a
            // cursor that has no row at all.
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
     * Searches description and acteurs with LIKE for the user and playlist, newest first, at most
     * limit rows from offset 0. query is bound unchanged, so a substring match needs the caller's
     * % wildcards, as in "%drama%"; without them LIKE compares the whole value, ignoring ASCII
     * case.
     */
    public override fun searchSeriesFiltered(
        query: String?,
        userId: Long,
        limit: Int,
        playlistId: Long,
    ): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 6)
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The same value fills both LIKE placeholders; a null query binds NULL there, and LIKE
        // NULL is never true, so no row is returned.
        if (query == null) _stmt.bindNull(_argIndex) else _stmt.bindString(_argIndex, query)
        _argIndex = 4
        if (query == null) _stmt.bindNull(_argIndex) else _stmt.bindString(_argIndex, query)
        _argIndex = 5
        // SQLite treats a negative LIMIT as no limit, so limit = -1 returns every match.
        _stmt.bindLong(_argIndex, limit.toLong())
        _argIndex = 6
        // OFFSET is fixed at 0, so each call returns the first limit matches and no later page can
        // be asked for.
        _stmt.bindLong(_argIndex, 0L)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_stmt, null)
        try {
            val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
            val _columnIndexOfNom: Int = _cursor.getColumnIndexOrThrow("nom")
            val _columnIndexOfUrlStream: Int = _cursor.getColumnIndexOrThrow("urlStream")
            val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
            val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
            val _columnIndexOfGroupId: Int = _cursor.getColumnIndexOrThrow("groupId")
            val _columnIndexOfLogoUrl: Int = _cursor.getColumnIndexOrThrow("logoUrl")
            val _columnIndexOfGroupe: Int = _cursor.getColumnIndexOrThrow("groupe")
            val _columnIndexOfDescription: Int = _cursor.getColumnIndexOrThrow("description")
            val _columnIndexOfNote: Int = _cursor.getColumnIndexOrThrow("note")
            val _columnIndexOfIdGroupe: Int = _cursor.getColumnIndexOrThrow("idGroupe")
            val _columnIndexOfEpisodeProgress: Int = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _columnIndexOfEpisodeDuration: Int = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _columnIndexOfTvgId: Int = _cursor.getColumnIndexOrThrow("tvgId")
            val _columnIndexOfQualite: Int = _cursor.getColumnIndexOrThrow("qualite")
            val _columnIndexOfIsWatched: Int = _cursor.getColumnIndexOrThrow("isWatched")
            val _columnIndexOfExtension: Int = _cursor.getColumnIndexOrThrow("extension")
            val _columnIndexOfGenres: Int = _cursor.getColumnIndexOrThrow("genres")
            val _columnIndexOfDateAjout: Int = _cursor.getColumnIndexOrThrow("dateAjout")
            val _columnIndexOfDateSortie: Int = _cursor.getColumnIndexOrThrow("dateSortie")
            val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("category_id")
            val _columnIndexOfGroupOrder: Int = _cursor.getColumnIndexOrThrow("group_order")
            val _columnIndexOfNomSerie: Int = _cursor.getColumnIndexOrThrow("nomSerie")
            val _columnIndexOfSaisonN: Int = _cursor.getColumnIndexOrThrow("saisonN")
            val _columnIndexOfEpisodeN: Int = _cursor.getColumnIndexOrThrow("episodeN")
            val _columnIndexOfTitreEpisode: Int = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _columnIndexOfBackdropUrl: Int = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _columnIndexOfTrailerUrl: Int = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _columnIndexOfDureeEpisode: Int = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _columnIndexOfActeurs: Int = _cursor.getColumnIndexOrThrow("acteurs")
            val _columnIndexOfRealisateur: Int = _cursor.getColumnIndexOrThrow("realisateur")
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
                if (_cursor.isNull(_columnIndexOfExtension)) {
                    _item.director = null
                } else {
                    _item.director = _cursor.getString(_columnIndexOfExtension)
                }
                if (_cursor.isNull(_columnIndexOfGenres)) {
                    _item.genre = null
                } else {
                    _item.genre = _cursor.getString(_columnIndexOfGenres)
                }
                _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
                if (_cursor.isNull(_columnIndexOfDateSortie)) {
                    _item.airDate = null
                } else {
                    _item.airDate = _cursor.getString(_columnIndexOfDateSortie)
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
                if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_columnIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_columnIndexOfTrailerUrl)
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
     * Joins series with serie_favorites on id and on both user and playlist columns, so a favorite
     * only matches the series row of the same user and playlist. The newest addedDate comes first,
     * and a favorite whose series row is gone drops out of the inner join.
     */
    public override fun getFavoriteSeries(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        val _sql: String = "SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? ORDER BY sf.addedDate DESC"
        val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        // Same guard and query path as findAllActive; the join is done by SQLite in this one
        // query, with no extra lookup per row.
        val _cursor: Cursor = _db.query(_stmt, null)
        try {
            val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
            val _columnIndexOfNom: Int = _cursor.getColumnIndexOrThrow("nom")
            val _columnIndexOfUrlStream: Int = _cursor.getColumnIndexOrThrow("urlStream")
            val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
            val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
            val _columnIndexOfGroupId: Int = _cursor.getColumnIndexOrThrow("groupId")
            val _columnIndexOfLogoUrl: Int = _cursor.getColumnIndexOrThrow("logoUrl")
            val _columnIndexOfGroupe: Int = _cursor.getColumnIndexOrThrow("groupe")
            val _columnIndexOfDescription: Int = _cursor.getColumnIndexOrThrow("description")
            val _columnIndexOfNote: Int = _cursor.getColumnIndexOrThrow("note")
            val _columnIndexOfIdGroupe: Int = _cursor.getColumnIndexOrThrow("idGroupe")
            val _columnIndexOfEpisodeProgress: Int = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _columnIndexOfEpisodeDuration: Int = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _columnIndexOfTvgId: Int = _cursor.getColumnIndexOrThrow("tvgId")
            val _columnIndexOfQualite: Int = _cursor.getColumnIndexOrThrow("qualite")
            val _columnIndexOfIsWatched: Int = _cursor.getColumnIndexOrThrow("isWatched")
            val _columnIndexOfExtension: Int = _cursor.getColumnIndexOrThrow("extension")
            val _columnIndexOfGenres: Int = _cursor.getColumnIndexOrThrow("genres")
            val _columnIndexOfDateAjout: Int = _cursor.getColumnIndexOrThrow("dateAjout")
            val _columnIndexOfDateSortie: Int = _cursor.getColumnIndexOrThrow("dateSortie")
            val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("category_id")
            val _columnIndexOfGroupOrder: Int = _cursor.getColumnIndexOrThrow("group_order")
            val _columnIndexOfNomSerie: Int = _cursor.getColumnIndexOrThrow("nomSerie")
            val _columnIndexOfSaisonN: Int = _cursor.getColumnIndexOrThrow("saisonN")
            val _columnIndexOfEpisodeN: Int = _cursor.getColumnIndexOrThrow("episodeN")
            val _columnIndexOfTitreEpisode: Int = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _columnIndexOfBackdropUrl: Int = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _columnIndexOfTrailerUrl: Int = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _columnIndexOfDureeEpisode: Int = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _columnIndexOfActeurs: Int = _cursor.getColumnIndexOrThrow("acteurs")
            val _columnIndexOfRealisateur: Int = _cursor.getColumnIndexOrThrow("realisateur")
            // Only s.* is selected, so names such as id, userId and playlistId resolve to the
            // series columns and not to the favorite columns of the same name.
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
                if (_cursor.isNull(_columnIndexOfExtension)) {
                    _item.director = null
                } else {
                    _item.director = _cursor.getString(_columnIndexOfExtension)
                }
                if (_cursor.isNull(_columnIndexOfGenres)) {
                    _item.genre = null
                } else {
                    _item.genre = _cursor.getString(_columnIndexOfGenres)
                }
                _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
                if (_cursor.isNull(_columnIndexOfDateSortie)) {
                    _item.airDate = null
                } else {
                    _item.airDate = _cursor.getString(_columnIndexOfDateSortie)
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
                if (_cursor.isNull(_columnIndexOfBackdropUrl)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_columnIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_columnIndexOfTrailerUrl)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_columnIndexOfTrailerUrl)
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
     * Returns up to 50 series of the user and playlist, newest dateAjout first. The SQL has no
     * category condition, and page is bound straight into OFFSET: page = 100 skips the 100 newest
     * rows and returns rows 101 to 150, while page = 1 skips only one row.
     */
    override fun findByCategory(page: Int, userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        val _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 4)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The page size of 50 is fixed here; Kotlin widens the Int literal to the Long that
        // bindLong takes.
        _statement.bindLong(_argIndex, 50)
        _argIndex = 4
        // page is converted with toLong, so a negative page reaches SQLite as a negative OFFSET.
        _statement.bindLong(_argIndex, page.toLong())
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        // This method checks for a suspending transaction, not for the main thread, unlike
        // findAllActive.
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id")
            val _cursorIndexOfNom = _cursor.getColumnIndexOrThrow("nom")
            val _cursorIndexOfUrlStream = _cursor.getColumnIndexOrThrow("urlStream")
            val _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId")
            val _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logoUrl")
            val _cursorIndexOfGroupe = _cursor.getColumnIndexOrThrow("groupe")
            val _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description")
            val _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note")
            val _cursorIndexOfIdGroupe = _cursor.getColumnIndexOrThrow("idGroupe")
            val _cursorIndexOfEpisodeProgress = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _cursorIndexOfEpisodeDuration = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _cursorIndexOfTvgId = _cursor.getColumnIndexOrThrow("tvgId")
            val _cursorIndexOfQualite = _cursor.getColumnIndexOrThrow("qualite")
            val _cursorIndexOfIsWatched = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension")
            val _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres")
            val _cursorIndexOfDateAjout = _cursor.getColumnIndexOrThrow("dateAjout")
            val _cursorIndexOfDateSortie = _cursor.getColumnIndexOrThrow("dateSortie")
            val _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id")
            val _cursorIndexOfGroupOrder = _cursor.getColumnIndexOrThrow("group_order")
            val _cursorIndexOfNomSerie = _cursor.getColumnIndexOrThrow("nomSerie")
            val _cursorIndexOfSaisonN = _cursor.getColumnIndexOrThrow("saisonN")
            val _cursorIndexOfEpisodeN = _cursor.getColumnIndexOrThrow("episodeN")
            val _cursorIndexOfTitreEpisode = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _cursorIndexOfBackdropUrl = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _cursorIndexOfDureeEpisode = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _cursorIndexOfActeurs = _cursor.getColumnIndexOrThrow("acteurs")
            val _cursorIndexOfRealisateur = _cursor.getColumnIndexOrThrow("realisateur")
            val _result = ArrayList<SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                _item.seriesId = _cursor.getInt(_cursorIndexOfId)
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.title = null
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfNom)
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.posterUrl = null
                } else {
                    _item.posterUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                _item.dateAdded = _cursor.getLong(_cursorIndexOfUserId)
                _item.updatedTime = _cursor.getLong(_cursorIndexOfPlaylistId)
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.playlistId = null
                } else {
                    _item.playlistId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.groupTitle = null
                } else {
                    _item.groupTitle = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.categoryName = null
                } else {
                    _item.categoryName = _cursor.getString(_cursorIndexOfGroupe)
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.language = null
                } else {
                    _item.language = _cursor.getString(_cursorIndexOfDescription)
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.releaseYear = null
                } else {
                    _item.releaseYear = _cursor.getString(_cursorIndexOfNote)
                }
                _item.season = _cursor.getInt(_cursorIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.plot = null
                } else {
                    _item.plot = _cursor.getString(_cursorIndexOfTvgId)
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.castList = null
                } else {
                    _item.castList = _cursor.getString(_cursorIndexOfQualite)
                }
                val _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _item.favorite = _tmp != 0
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.director = null
                } else {
                    _item.director = _cursor.getString(_cursorIndexOfExtension)
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.genre = null
                } else {
                    _item.genre = _cursor.getString(_cursorIndexOfGenres)
                }
                _item.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.airDate = null
                } else {
                    _item.airDate = _cursor.getString(_cursorIndexOfDateSortie)
                }
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.imdbId = null
                } else {
                    _item.imdbId = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _item.episodeCount = _cursor.getInt(_cursorIndexOfGroupOrder)
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.extraInfo = null
                } else {
                    _item.extraInfo = _cursor.getString(_cursorIndexOfNomSerie)
                }
                _item.watchedCount = _cursor.getInt(_cursorIndexOfSaisonN)
                _item.totalEpisodes = _cursor.getInt(_cursorIndexOfEpisodeN)
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _item.sourceUrl = null
                } else {
                    _item.sourceUrl = _cursor.getString(_cursorIndexOfTitreEpisode)
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.ratingVotes = _cursor.getInt(_cursorIndexOfDureeEpisode)
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.playlistName = null
                } else {
                    _item.playlistName = _cursor.getString(_cursorIndexOfActeurs)
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.extraMeta = null
                } else {
                    _item.extraMeta = _cursor.getString(_cursorIndexOfRealisateur)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Same join pattern as getFavoriteSeries, over films and movie_favorites, newest favorite
     * first. Fields of FilmEntity are filled from the films columns by the pairing below, which
     * does not follow the column names.
     */
    override fun getFavoriteMovies(userId: Long, playlistId: Long): ArrayList<FilmEntity> {
        val _sql = "SELECT f.* FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.playlistId = ? ORDER BY mf.addedDate DESC"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            // The films table has its own column set, so these index lookups cannot be shared with
            // the series reads above.
            val _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id")
            val _cursorIndexOfIdGroupe = _cursor.getColumnIndexOrThrow("idGroupe")
            val _cursorIndexOfNom = _cursor.getColumnIndexOrThrow("nom")
            val _cursorIndexOfUrlStream = _cursor.getColumnIndexOrThrow("urlStream")
            val _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logoUrl")
            val _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description")
            val _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note")
            val _cursorIndexOfGroupe = _cursor.getColumnIndexOrThrow("groupe")
            val _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id")
            val _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type")
            val _cursorIndexOfTvgId = _cursor.getColumnIndexOrThrow("tvgId")
            val _cursorIndexOfQualite = _cursor.getColumnIndexOrThrow("qualite")
            val _cursorIndexOfLangue = _cursor.getColumnIndexOrThrow("langue")
            val _cursorIndexOfAnnee = _cursor.getColumnIndexOrThrow("annee")
            val _cursorIndexOfBackdropUrl = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _cursorIndexOfRealisateur = _cursor.getColumnIndexOrThrow("realisateur")
            val _cursorIndexOfActeurs = _cursor.getColumnIndexOrThrow("acteurs")
            val _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres")
            val _cursorIndexOfDuree = _cursor.getColumnIndexOrThrow("duree")
            val _cursorIndexOfDateSortie = _cursor.getColumnIndexOrThrow("dateSortie")
            val _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _cursorIndexOfDateAjout = _cursor.getColumnIndexOrThrow("dateAjout")
            val _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension")
            // film_progress, film_duration and is_watched use underscores, unlike the camel-case
            // names in series; a lookup must use the exact spelling or getColumnIndexOrThrow
            // throws.
            val _cursorIndexOfFilmProgress = _cursor.getColumnIndexOrThrow("film_progress")
            val _cursorIndexOfFilmDuration = _cursor.getColumnIndexOrThrow("film_duration")
            val _cursorIndexOfIsWatched = _cursor.getColumnIndexOrThrow("is_watched")
            val _cursorIndexOfGroupOrder = _cursor.getColumnIndexOrThrow("group_order")
            val _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId")
            val _result = ArrayList<FilmEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = FilmEntity()
                // id fills streamId and idGroupe fills categoryId, both non-null Int fields read
                // with getInt, so NULL arrives as 0.
                _item.streamId = _cursor.getInt(_cursorIndexOfId)
                _item.categoryId = _cursor.getInt(_cursorIndexOfIdGroupe)
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.name = null
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfNom)
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.posterUrl = null
                } else {
                    _item.posterUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.coverUrl = null
                } else {
                    _item.coverUrl = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.description = null
                } else {
                    _item.description = _cursor.getString(_cursorIndexOfDescription)
                }
                // note fills director, groupe goes to setGenre, category_id fills language and
                // type fills country; each keeps NULL as null.
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.director = null
                } else {
                    _item.director = _cursor.getString(_cursorIndexOfNote)
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.setGenre(null)
                } else {
                    _item.setGenre(_cursor.getString(_cursorIndexOfGroupe))
                }
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.language = null
                } else {
                    _item.language = _cursor.getString(_cursorIndexOfCategoryId)
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.country = null
                } else {
                    _item.country = _cursor.getString(_cursorIndexOfType)
                }
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.streamUrl = null
                } else {
                    _item.streamUrl = _cursor.getString(_cursorIndexOfTvgId)
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.containerExtension = null
                } else {
                    _item.containerExtension = _cursor.getString(_cursorIndexOfQualite)
                }
                if (_cursor.isNull(_cursorIndexOfLangue)) {
                    _item.releaseDate = null
                } else {
                    _item.releaseDate = _cursor.getString(_cursorIndexOfLangue)
                }
                // annee is the only nullable integer column in this mapping: NULL stays null in
                // tmdbId instead of becoming 0.
                if (_cursor.isNull(_cursorIndexOfAnnee)) {
                    _item.tmdbId = null
                } else {
                    _item.tmdbId = _cursor.getInt(_cursorIndexOfAnnee)
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.imdbId = null
                } else {
                    _item.imdbId = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.cast = null
                } else {
                    _item.cast = _cursor.getString(_cursorIndexOfRealisateur)
                }
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_cursorIndexOfActeurs)
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_cursorIndexOfGenres)
                }
                if (_cursor.isNull(_cursorIndexOfDuree)) {
                    _item.country2 = null
                } else {
                    _item.country2 = _cursor.getString(_cursorIndexOfDuree)
                }
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.subtitle = null
                } else {
                    _item.subtitle = _cursor.getString(_cursorIndexOfDateSortie)
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.epgChannelId = null
                } else {
                    _item.epgChannelId = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                // dateAjout fills the non-null year through getInt, so a NULL arrives as 0.
                _item.year = _cursor.getInt(_cursorIndexOfDateAjout)
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.duration = null
                } else {
                    _item.duration = _cursor.getString(_cursorIndexOfExtension)
                }
                // film_progress and film_duration fill addedAt and updatedAt, userId and
                // playlistId fill positionMs and lengthMs, and groupId fills the nullable
                // sizeBytes; callers reading those fields get these columns.
                _item.addedAt = _cursor.getLong(_cursorIndexOfFilmProgress)
                _item.updatedAt = _cursor.getLong(_cursorIndexOfFilmDuration)
                val _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _item.favorite = _tmp != 0
                _item.rating = _cursor.getInt(_cursorIndexOfGroupOrder)
                _item.positionMs = _cursor.getLong(_cursorIndexOfUserId)
                _item.lengthMs = _cursor.getLong(_cursorIndexOfPlaylistId)
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.sizeBytes = null
                } else {
                    _item.sizeBytes = _cursor.getLong(_cursorIndexOfGroupId)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Same query and mapping as findAllActive with a fixed LIMIT of 40 instead of 30, guarded by
     * the suspending-transaction check rather than the main-thread check.
     */
    override fun findLatestSeries(userId: Long, playlistId: Long): ArrayList<SerieEntity> {
        val _sql = "SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // The row cap of 40 is fixed here and bound like any argument, so it cannot be passed in
        // by the caller.
        _statement.bindLong(_argIndex, 40)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id")
            val _cursorIndexOfNom = _cursor.getColumnIndexOrThrow("nom")
            val _cursorIndexOfUrlStream = _cursor.getColumnIndexOrThrow("urlStream")
            val _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId")
            val _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logoUrl")
            val _cursorIndexOfGroupe = _cursor.getColumnIndexOrThrow("groupe")
            val _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description")
            val _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note")
            val _cursorIndexOfIdGroupe = _cursor.getColumnIndexOrThrow("idGroupe")
            val _cursorIndexOfEpisodeProgress = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _cursorIndexOfEpisodeDuration = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _cursorIndexOfTvgId = _cursor.getColumnIndexOrThrow("tvgId")
            val _cursorIndexOfQualite = _cursor.getColumnIndexOrThrow("qualite")
            val _cursorIndexOfIsWatched = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfExtension = _cursor.getColumnIndexOrThrow("extension")
            val _cursorIndexOfGenres = _cursor.getColumnIndexOrThrow("genres")
            val _cursorIndexOfDateAjout = _cursor.getColumnIndexOrThrow("dateAjout")
            val _cursorIndexOfDateSortie = _cursor.getColumnIndexOrThrow("dateSortie")
            val _cursorIndexOfCategoryId = _cursor.getColumnIndexOrThrow("category_id")
            val _cursorIndexOfGroupOrder = _cursor.getColumnIndexOrThrow("group_order")
            val _cursorIndexOfNomSerie = _cursor.getColumnIndexOrThrow("nomSerie")
            val _cursorIndexOfSaisonN = _cursor.getColumnIndexOrThrow("saisonN")
            val _cursorIndexOfEpisodeN = _cursor.getColumnIndexOrThrow("episodeN")
            val _cursorIndexOfTitreEpisode = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _cursorIndexOfBackdropUrl = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _cursorIndexOfDureeEpisode = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _cursorIndexOfActeurs = _cursor.getColumnIndexOrThrow("acteurs")
            val _cursorIndexOfRealisateur = _cursor.getColumnIndexOrThrow("realisateur")
            val _result = ArrayList<SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item = SerieEntity()
                _item.seriesId = _cursor.getInt(_cursorIndexOfId)
                if (_cursor.isNull(_cursorIndexOfNom)) {
                    _item.title = null
                } else {
                    _item.title = _cursor.getString(_cursorIndexOfNom)
                }
                if (_cursor.isNull(_cursorIndexOfUrlStream)) {
                    _item.posterUrl = null
                } else {
                    _item.posterUrl = _cursor.getString(_cursorIndexOfUrlStream)
                }
                _item.dateAdded = _cursor.getLong(_cursorIndexOfUserId)
                _item.updatedTime = _cursor.getLong(_cursorIndexOfPlaylistId)
                if (_cursor.isNull(_cursorIndexOfGroupId)) {
                    _item.playlistId = null
                } else {
                    _item.playlistId = _cursor.getLong(_cursorIndexOfGroupId)
                }
                if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
                    _item.groupTitle = null
                } else {
                    _item.groupTitle = _cursor.getString(_cursorIndexOfLogoUrl)
                }
                if (_cursor.isNull(_cursorIndexOfGroupe)) {
                    _item.categoryName = null
                } else {
                    _item.categoryName = _cursor.getString(_cursorIndexOfGroupe)
                }
                if (_cursor.isNull(_cursorIndexOfDescription)) {
                    _item.language = null
                } else {
                    _item.language = _cursor.getString(_cursorIndexOfDescription)
                }
                if (_cursor.isNull(_cursorIndexOfNote)) {
                    _item.releaseYear = null
                } else {
                    _item.releaseYear = _cursor.getString(_cursorIndexOfNote)
                }
                _item.season = _cursor.getInt(_cursorIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_cursorIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_cursorIndexOfEpisodeDuration)
                if (_cursor.isNull(_cursorIndexOfTvgId)) {
                    _item.plot = null
                } else {
                    _item.plot = _cursor.getString(_cursorIndexOfTvgId)
                }
                if (_cursor.isNull(_cursorIndexOfQualite)) {
                    _item.castList = null
                } else {
                    _item.castList = _cursor.getString(_cursorIndexOfQualite)
                }
                val _tmp = _cursor.getInt(_cursorIndexOfIsWatched)
                _item.favorite = _tmp != 0
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _item.director = null
                } else {
                    _item.director = _cursor.getString(_cursorIndexOfExtension)
                }
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _item.genre = null
                } else {
                    _item.genre = _cursor.getString(_cursorIndexOfGenres)
                }
                _item.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _item.airDate = null
                } else {
                    _item.airDate = _cursor.getString(_cursorIndexOfDateSortie)
                }
                if (_cursor.isNull(_cursorIndexOfCategoryId)) {
                    _item.imdbId = null
                } else {
                    _item.imdbId = _cursor.getString(_cursorIndexOfCategoryId)
                }
                _item.episodeCount = _cursor.getInt(_cursorIndexOfGroupOrder)
                if (_cursor.isNull(_cursorIndexOfNomSerie)) {
                    _item.extraInfo = null
                } else {
                    _item.extraInfo = _cursor.getString(_cursorIndexOfNomSerie)
                }
                _item.watchedCount = _cursor.getInt(_cursorIndexOfSaisonN)
                _item.totalEpisodes = _cursor.getInt(_cursorIndexOfEpisodeN)
                if (_cursor.isNull(_cursorIndexOfTitreEpisode)) {
                    _item.sourceUrl = null
                } else {
                    _item.sourceUrl = _cursor.getString(_cursorIndexOfTitreEpisode)
                }
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _item.backdropUrl = null
                } else {
                    _item.backdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _item.trailerUrl = null
                } else {
                    _item.trailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
                }
                _item.ratingVotes = _cursor.getInt(_cursorIndexOfDureeEpisode)
                if (_cursor.isNull(_cursorIndexOfActeurs)) {
                    _item.playlistName = null
                } else {
                    _item.playlistName = _cursor.getString(_cursorIndexOfActeurs)
                }
                if (_cursor.isNull(_cursorIndexOfRealisateur)) {
                    _item.extraMeta = null
                } else {
                    _item.extraMeta = _cursor.getString(_cursorIndexOfRealisateur)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Rewrites the series row matched by id, userId and playlistId through the serieUpdate adapter
     * in description. The count of changed rows that handle returns is dropped, so updating a row
     * that does not exist does nothing and reports nothing. UPDATE OR ABORT makes a constraint
     * conflict throw, and the transaction then ends unsuccessful and rolls back.
     */
    override fun updateSerie(serie: SerieEntity) {
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
            // Unchecked cast: only the series-role instance holds serieUpdate in description;
            // other kinds hold another type there and fail with ClassCastException inside the open
            // transaction, which then ends without success.
            @Suppress("UNCHECKED_CAST")
            val __updateAdapterOfSerieEntity = description as EntityDeletionOrUpdateAdapter<SerieEntity>
            // handle binds all 34 placeholders from the entity, so the key values come from the
            // same fields that are written back by the SET list.
            __updateAdapterOfSerieEntity.handle(serie)
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
        }
    }

    /**
     * Compares the groupe column with the argument for exact equality (not LIKE), sorts by
     * nomSerie and returns at most 30 rows. There is no user or playlist condition, so matching
     * rows of every user and playlist can be returned.
     */
    override fun findByTitle(groupe: String): ArrayList<SerieEntity> {
        val _sql = "SELECT * FROM series WHERE groupe = ? ORDER BY nomSerie LIMIT ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindString(_argIndex, groupe)
        _argIndex = 2
        // The 30-row cap is bound as a constant, like the limit in findAllActive.
        _statement.bindLong(_argIndex, 30)
        // The index variables are declared here and each is assigned once inside the try, which
        // Kotlin accepts for a val assigned exactly once before use.
        val _cursorIndexOfId: Int
        val _cursorIndexOfNom: Int
        val _cursorIndexOfStreamUrl: Int
        val _cursorIndexOfUserId: Int
        val _cursorIndexOfPlaylistId: Int
        val _cursorIndexOfGroupId: Int
        val _cursorIndexOfGroupTitle: Int
        val _cursorIndexOfCategoryName: Int
        val _cursorIndexOfLanguage: Int
        val _cursorIndexOfReleaseYear: Int
        val _cursorIndexOfSeason: Int
        val _cursorIndexOfStartTime: Int
        val _cursorIndexOfEndTime: Int
        val _cursorIndexOfPlot: Int
        val _cursorIndexOfCastList: Int
        val _cursorIndexOfFavorite: Int
        val _cursorIndexOfDirector: Int
        val _cursorIndexOfGenre: Int
        val _cursorIndexOfRating: Int
        val _cursorIndexOfAirDate: Int
        val _cursorIndexOfImdbId: Int
        val _cursorIndexOfEpisodeCount: Int
        val _cursorIndexOfExtraInfo: Int
        val _cursorIndexOfWatchedCount: Int
        val _cursorIndexOfTotalEpisodes: Int
        val _cursorIndexOfSourceUrl: Int
        val _cursorIndexOfBackdropUrl: Int
        val _cursorIndexOfTrailerUrl: Int
        val _cursorIndexOfRatingVotes: Int
        val _cursorIndexOfPlaylistName: Int
        val _cursorIndexOfExtraMeta: Int
        val _db = this.mInstance as AppDatabase_Impl
    // The main-thread check runs before the query, so a call on the main thread throws before any
    // cursor is opened.
    _db.assertNotMainThread()
    val _cursor = _db.query(_statement, null)
    try {
    _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id")
    _cursorIndexOfNom = _cursor.getColumnIndexOrThrow("nom")
    _cursorIndexOfStreamUrl = _cursor.getColumnIndexOrThrow("urlStream")
    _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
    _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
    _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId")
    _cursorIndexOfGroupTitle = _cursor.getColumnIndexOrThrow("logoUrl")
    _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("groupe")
    _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("description")
    _cursorIndexOfReleaseYear = _cursor.getColumnIndexOrThrow("note")
    _cursorIndexOfSeason = _cursor.getColumnIndexOrThrow("idGroupe")
    _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("episodeProgress")
    _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("episodeDuration")
    _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("tvgId")
    _cursorIndexOfCastList = _cursor.getColumnIndexOrThrow("qualite")
    _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("isWatched")
    _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("extension")
    _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genres")
    _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("dateAjout")
    _cursorIndexOfAirDate = _cursor.getColumnIndexOrThrow("dateSortie")
    _cursorIndexOfImdbId = _cursor.getColumnIndexOrThrow("category_id")
    _cursorIndexOfEpisodeCount = _cursor.getColumnIndexOrThrow("group_order")
    _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("nomSerie")
    _cursorIndexOfWatchedCount = _cursor.getColumnIndexOrThrow("saisonN")
    _cursorIndexOfTotalEpisodes = _cursor.getColumnIndexOrThrow("episodeN")
    _cursorIndexOfSourceUrl = _cursor.getColumnIndexOrThrow("titreEpisode")
    _cursorIndexOfBackdropUrl = _cursor.getColumnIndexOrThrow("backdropUrl")
    _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailerUrl")
    _cursorIndexOfRatingVotes = _cursor.getColumnIndexOrThrow("dureeEpisode")
    _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("acteurs")
    _cursorIndexOfExtraMeta = _cursor.getColumnIndexOrThrow("realisateur")
    // Mapping matches findById column for column. In SQLite's ascending order NULL sorts first, so
    // series whose nomSerie is NULL come before named ones.
    val _result = ArrayList<SerieEntity>(_cursor.count)
    while (_cursor.moveToNext()) {
    val _item: SerieEntity
    _item = SerieEntity()
    val _tmpId: Int
    _tmpId = _cursor.getInt(_cursorIndexOfId)
    _item.seriesId = _tmpId
    var _tmpNom: String?
    if (_cursor.isNull(_cursorIndexOfNom)) {
    _tmpNom = null
    } else {
    _tmpNom = _cursor.getString(_cursorIndexOfNom)
    }
    _item.title = _tmpNom
    var _tmpStreamUrl: String?
    if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
    _tmpStreamUrl = null
    } else {
    _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl)
    }
    _item.posterUrl = _tmpStreamUrl
    val _tmpUserId: Long
    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
    _item.dateAdded = _tmpUserId
    val _tmpPlaylistId: Long
    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
    _item.updatedTime = _tmpPlaylistId
    val _tmpGroupId: Long?
    if (_cursor.isNull(_cursorIndexOfGroupId)) {
    _tmpGroupId = null
    } else {
    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
    }
    _item.playlistId = _tmpGroupId
    var _tmpGroupTitle: String?
    if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
    _tmpGroupTitle = null
    } else {
    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
    }
    _item.groupTitle = _tmpGroupTitle
    var _tmpCategoryName: String?
    if (_cursor.isNull(_cursorIndexOfCategoryName)) {
    _tmpCategoryName = null
    } else {
    _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName)
    }
    _item.categoryName = _tmpCategoryName
    var _tmpLanguage: String?
    if (_cursor.isNull(_cursorIndexOfLanguage)) {
    _tmpLanguage = null
    } else {
    _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage)
    }
    _item.language = _tmpLanguage
    var _tmpReleaseYear: String?
    if (_cursor.isNull(_cursorIndexOfReleaseYear)) {
    _tmpReleaseYear = null
    } else {
    _tmpReleaseYear = _cursor.getString(_cursorIndexOfReleaseYear)
    }
    _item.releaseYear = _tmpReleaseYear
    val _tmpSeason: Int
    _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
    _item.season = _tmpSeason
    val _tmpStartTime: Long
    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime)
    _item.startTime = _tmpStartTime
    val _tmpEndTime: Long
    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime)
    _item.endTime = _tmpEndTime
    var _tmpPlot: String?
    if (_cursor.isNull(_cursorIndexOfPlot)) {
    _tmpPlot = null
    } else {
    _tmpPlot = _cursor.getString(_cursorIndexOfPlot)
    }
    _item.plot = _tmpPlot
    var _tmpCastList: String?
    if (_cursor.isNull(_cursorIndexOfCastList)) {
    _tmpCastList = null
    } else {
    _tmpCastList = _cursor.getString(_cursorIndexOfCastList)
    }
    _item.castList = _tmpCastList
    val _tmpFavorite: Int
    _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite)
    _item.favorite = _tmpFavorite != 0
    var _tmpDirector: String?
    if (_cursor.isNull(_cursorIndexOfDirector)) {
    _tmpDirector = null
    } else {
    _tmpDirector = _cursor.getString(_cursorIndexOfDirector)
    }
    _item.director = _tmpDirector
    var _tmpGenre: String?
    if (_cursor.isNull(_cursorIndexOfGenre)) {
    _tmpGenre = null
    } else {
    _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
    }
    _item.genre = _tmpGenre
    val _tmpRating: Int
    _tmpRating = _cursor.getInt(_cursorIndexOfRating)
    _item.rating = _tmpRating
    var _tmpAirDate: String?
    if (_cursor.isNull(_cursorIndexOfAirDate)) {
    _tmpAirDate = null
    } else {
    _tmpAirDate = _cursor.getString(_cursorIndexOfAirDate)
    }
    _item.airDate = _tmpAirDate
    var _tmpImdbId: String?
    if (_cursor.isNull(_cursorIndexOfImdbId)) {
    _tmpImdbId = null
    } else {
    _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
    }
    _item.imdbId = _tmpImdbId
    val _tmpEpisodeCount: Int
    _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
    _item.episodeCount = _tmpEpisodeCount
    var _tmpExtraInfo: String?
    if (_cursor.isNull(_cursorIndexOfExtraInfo)) {
    _tmpExtraInfo = null
    } else {
    _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo)
    }
    _item.extraInfo = _tmpExtraInfo
    val _tmpWatchedCount: Int
    _tmpWatchedCount = _cursor.getInt(_cursorIndexOfWatchedCount)
    _item.watchedCount = _tmpWatchedCount
    val _tmpTotalEpisodes: Int
    _tmpTotalEpisodes = _cursor.getInt(_cursorIndexOfTotalEpisodes)
    _item.totalEpisodes = _tmpTotalEpisodes
    var _tmpSourceUrl: String?
    if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
    _tmpSourceUrl = null
    } else {
    _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl)
    }
    _item.sourceUrl = _tmpSourceUrl
    var _tmpBackdropUrl: String?
    if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
    _tmpBackdropUrl = null
    } else {
    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
    }
    _item.backdropUrl = _tmpBackdropUrl
    var _tmpTrailerUrl: String?
    if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
    _tmpTrailerUrl = null
    } else {
    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
    }
    _item.trailerUrl = _tmpTrailerUrl
    val _tmpRatingVotes: Int
    _tmpRatingVotes = _cursor.getInt(_cursorIndexOfRatingVotes)
    _item.ratingVotes = _tmpRatingVotes
    var _tmpPlaylistName: String?
    if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
    _tmpPlaylistName = null
    } else {
    _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName)
    }
    _item.playlistName = _tmpPlaylistName
    var _tmpExtraMeta: String?
    if (_cursor.isNull(_cursorIndexOfExtraMeta)) {
    _tmpExtraMeta = null
    } else {
    _tmpExtraMeta = _cursor.getString(_cursorIndexOfExtraMeta)
    }
    _item.extraMeta = _tmpExtraMeta
    _result.add(_item)
    }
    return _result
    } finally {
    _cursor.close()
    _statement.release()
    }
    }

    /**
     * Deletes or updates one favorite through the adapter in label, inside its own transaction. An
     * exception in the adapter leaves the database unchanged.
     */
    override fun addFavorite(entity: SerieFavoriteEntity) {
        val __db = this.mInstance as AppDatabase_Impl
        // The main-thread check comes before beginTransaction, so a call on the main thread fails
        // without opening a transaction.
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.label as EntityInsertionAdapter<Any>).insert(entity)
            // Reached only after insert returns. The adapter in label for kind 15 is INSERT OR
            // REPLACE on serie_favorites, so a row that conflicts on a unique key is replaced by
            // the new one instead of making the insert fail.
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Deletes one series row (by id, userId and playlistId) inside a transaction, so a failure
     * leaves the table unchanged.
     */
    override fun deleteSerie(entity: SerieEntity) {
        val __db = this.mInstance as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            // A new serieDelete adapter is built on every call rather than stored, so its
            // statement is compiled each time. It binds seriesId, dateAdded and updatedTime to id,
            // userId and playlistId, and a missing row is deleted without error.
            serieDelete(__db).handle(entity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Passes one series to the adapter in label inside a transaction, so the change is rolled back on
     * failure.
     */
    override fun insertSerie(entity: SerieEntity) {
        val __db = this.mInstance as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.label as EntityInsertionAdapter<Any>).insert(entity)
            // In the series role label holds serieInsert, an INSERT OR REPLACE, so an existing row
            // with the same key is replaced by all 31 bound values rather than merged with them.
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Inserts one progress entity through selectedContent inside a transaction. An exception skips
     * setTransactionSuccessful, so nothing is kept.
     */
    override fun saveProgress(entity: FilmProgressEntity) {
        val __db = this.mInstance as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.selectedContent as EntityUpsertionAdapter<Any>).upsert(entity)
            // Room's upsert tries the film_progress insert first and, on a unique-constraint
            // failure, runs the update keyed on userId, playlistId and filmId; only kind 13 keeps
            // this adapter in selectedContent.
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Counts the user's favorites in the playlist whose series row still exists, through the same
     * join as getFavoriteSeries, so on unchanged data it equals the size of that list.
     */
    override fun countFavoriteSeries(userId: Long, playlistId: Long): Int {
        val _sql = "SELECT COUNT(s.id) FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db = this.mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor = _db.query(_statement, null)
        try {
            val _result: Int
            // COUNT always gives one row; the 0 branch only covers a cursor without rows.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Deletes one favorite through the shared statement in description, binding userId, playlistId
     * and the id in that order. executeUpdateDelete returns a row count that is ignored, so
     * removing an absent favorite is silent.
     */
    override fun removeFavorite(serieId: Int, userId: Long, playlistId: Long) {
        // kind picks the branch. Both branches currently issue the same bindings on description's statement.
        when (kind) {
            14 -> {
                val __db = this.mInstance as AppDatabase_Impl
                __db.assertNotMainThread()
                val _statementHolder: SharedSQLiteStatement = this.description as SharedSQLiteStatement
                // acquire hands out the SharedSQLiteStatement's compiled statement, reused across
                // calls; if another caller holds it at that moment, Room compiles a separate one,
                // so concurrent calls do not share bindings.
                val _stmt = _statementHolder.acquire()
                var _argIndex = 1
                _stmt.bindLong(_argIndex, userId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, playlistId)
                _argIndex = 3
                _stmt.bindLong(_argIndex, serieId.toLong())
                // Binding happens before the transaction; the outer try/finally hands the
                // statement back whether the inner transaction commits or throws.
                try {
                    __db.beginTransaction()
                    try {
                    _stmt.executeUpdateDelete()
                    __db.setTransactionSuccessful()
                    } finally {
                    __db.endTransaction()
                    }
                } finally {
                    _statementHolder.release(_stmt)
                }
            }
            else -> {
                // Kind 15 reaches this branch, with description holding the statement built with
                // 25.
                val __db = this.mInstance as AppDatabase_Impl
                __db.assertNotMainThread()
                val _statementHolder: SharedSQLiteStatement = this.description as SharedSQLiteStatement
                val _stmt = _statementHolder.acquire()
                var _argIndex = 1
                _stmt.bindLong(_argIndex, userId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, playlistId)
                _argIndex = 3
                _stmt.bindLong(_argIndex, serieId.toLong())
                try {
                    __db.beginTransaction()
                    try {
                    _stmt.executeUpdateDelete()
                    __db.setTransactionSuccessful()
                    } finally {
                    __db.endTransaction()
                    }
                } finally {
                    _statementHolder.release(_stmt)
                }
            }
        }
    }

    /**
     * Builds the IN list at run time with one placeholder per id, so the SQL text depends on the
     * list size: three ids give "id IN (?,?,?)" and five arguments in all. The result follows
     * SQLite's order, not the order of serieIds, and a duplicated id returns its row once.
     */
    override fun findByIds(
        userId: Long,
        playlistId: Long,
        serieIds: ArrayList<Int?>,
    ): ArrayList<SerieEntity> {
        val _stringBuilder = StringBuilder("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        val _inputSize = serieIds.size
        // repeat writes "?" for the first id and ",?" for each later one, so the list never has a
        // leading or trailing comma.
        repeat(_inputSize) { i -> _stringBuilder.append(if (i == 0) "?" else ",?") }
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        // Two fixed arguments plus one per id; acquire must be sized to the highest index bound
        // below, or binding past the size fails.
        val _argCount = 2 + _inputSize
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // Ids bind from index 3 in list order. A null id binds NULL, and "id = NULL" is never
        // true, so it matches no row.
        for (_item in serieIds) {
        if (_item == null) {
        _statement.bindNull(_argIndex)
    } else {
        _statement.bindLong(_argIndex, _item.toLong())
    }
        _argIndex++
    }
        val _cursorIndexOfId: Int
        val _cursorIndexOfNom: Int
        val _cursorIndexOfStreamUrl: Int
        val _cursorIndexOfUserId: Int
        val _cursorIndexOfPlaylistId: Int
        val _cursorIndexOfGroupId: Int
        val _cursorIndexOfGroupTitle: Int
        val _cursorIndexOfCategoryName: Int
        val _cursorIndexOfLanguage: Int
        val _cursorIndexOfReleaseYear: Int
        val _cursorIndexOfSeason: Int
        val _cursorIndexOfStartTime: Int
        val _cursorIndexOfEndTime: Int
        val _cursorIndexOfPlot: Int
        val _cursorIndexOfCastList: Int
        val _cursorIndexOfFavorite: Int
        val _cursorIndexOfDirector: Int
        val _cursorIndexOfGenre: Int
        val _cursorIndexOfRating: Int
        val _cursorIndexOfAirDate: Int
        val _cursorIndexOfImdbId: Int
        val _cursorIndexOfEpisodeCount: Int
        val _cursorIndexOfExtraInfo: Int
        val _cursorIndexOfWatchedCount: Int
        val _cursorIndexOfTotalEpisodes: Int
        val _cursorIndexOfSourceUrl: Int
        val _cursorIndexOfBackdropUrl: Int
        val _cursorIndexOfTrailerUrl: Int
        val _cursorIndexOfRatingVotes: Int
        val _cursorIndexOfPlaylistName: Int
        val _cursorIndexOfExtraMeta: Int
        val _db = this.mInstance as AppDatabase_Impl
    _db.assertNotMainThread()
    // Same query path as findByTitle; the main-thread check has already run.
    val _cursor = _db.query(_statement, null)
    try {
    _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id")
    _cursorIndexOfNom = _cursor.getColumnIndexOrThrow("nom")
    _cursorIndexOfStreamUrl = _cursor.getColumnIndexOrThrow("urlStream")
    _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
    _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
    _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("groupId")
    _cursorIndexOfGroupTitle = _cursor.getColumnIndexOrThrow("logoUrl")
    _cursorIndexOfCategoryName = _cursor.getColumnIndexOrThrow("groupe")
    _cursorIndexOfLanguage = _cursor.getColumnIndexOrThrow("description")
    _cursorIndexOfReleaseYear = _cursor.getColumnIndexOrThrow("note")
    _cursorIndexOfSeason = _cursor.getColumnIndexOrThrow("idGroupe")
    _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("episodeProgress")
    _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("episodeDuration")
    _cursorIndexOfPlot = _cursor.getColumnIndexOrThrow("tvgId")
    _cursorIndexOfCastList = _cursor.getColumnIndexOrThrow("qualite")
    _cursorIndexOfFavorite = _cursor.getColumnIndexOrThrow("isWatched")
    _cursorIndexOfDirector = _cursor.getColumnIndexOrThrow("extension")
    _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genres")
    _cursorIndexOfRating = _cursor.getColumnIndexOrThrow("dateAjout")
    _cursorIndexOfAirDate = _cursor.getColumnIndexOrThrow("dateSortie")
    _cursorIndexOfImdbId = _cursor.getColumnIndexOrThrow("category_id")
    _cursorIndexOfEpisodeCount = _cursor.getColumnIndexOrThrow("group_order")
    _cursorIndexOfExtraInfo = _cursor.getColumnIndexOrThrow("nomSerie")
    _cursorIndexOfWatchedCount = _cursor.getColumnIndexOrThrow("saisonN")
    _cursorIndexOfTotalEpisodes = _cursor.getColumnIndexOrThrow("episodeN")
    _cursorIndexOfSourceUrl = _cursor.getColumnIndexOrThrow("titreEpisode")
    _cursorIndexOfBackdropUrl = _cursor.getColumnIndexOrThrow("backdropUrl")
    _cursorIndexOfTrailerUrl = _cursor.getColumnIndexOrThrow("trailerUrl")
    _cursorIndexOfRatingVotes = _cursor.getColumnIndexOrThrow("dureeEpisode")
    _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("acteurs")
    _cursorIndexOfExtraMeta = _cursor.getColumnIndexOrThrow("realisateur")
    val _result = ArrayList<SerieEntity>(_cursor.count)
    while (_cursor.moveToNext()) {
    val _item_1: SerieEntity
    _item_1 = SerieEntity()
    val _tmpId: Int
    _tmpId = _cursor.getInt(_cursorIndexOfId)
    _item_1.seriesId = _tmpId
    var _tmpNom: String?
    if (_cursor.isNull(_cursorIndexOfNom)) {
    _tmpNom = null
    } else {
    _tmpNom = _cursor.getString(_cursorIndexOfNom)
    }
    _item_1.title = _tmpNom
    var _tmpStreamUrl: String?
    if (_cursor.isNull(_cursorIndexOfStreamUrl)) {
    _tmpStreamUrl = null
    } else {
    _tmpStreamUrl = _cursor.getString(_cursorIndexOfStreamUrl)
    }
    _item_1.posterUrl = _tmpStreamUrl
    val _tmpUserId: Long
    _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
    _item_1.dateAdded = _tmpUserId
    val _tmpPlaylistId: Long
    _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
    _item_1.updatedTime = _tmpPlaylistId
    val _tmpGroupId: Long?
    if (_cursor.isNull(_cursorIndexOfGroupId)) {
    _tmpGroupId = null
    } else {
    _tmpGroupId = _cursor.getLong(_cursorIndexOfGroupId)
    }
    _item_1.playlistId = _tmpGroupId
    var _tmpGroupTitle: String?
    if (_cursor.isNull(_cursorIndexOfGroupTitle)) {
    _tmpGroupTitle = null
    } else {
    _tmpGroupTitle = _cursor.getString(_cursorIndexOfGroupTitle)
    }
    _item_1.groupTitle = _tmpGroupTitle
    var _tmpCategoryName: String?
    if (_cursor.isNull(_cursorIndexOfCategoryName)) {
    _tmpCategoryName = null
    } else {
    _tmpCategoryName = _cursor.getString(_cursorIndexOfCategoryName)
    }
    _item_1.categoryName = _tmpCategoryName
    var _tmpLanguage: String?
    if (_cursor.isNull(_cursorIndexOfLanguage)) {
    _tmpLanguage = null
    } else {
    _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage)
    }
    _item_1.language = _tmpLanguage
    var _tmpReleaseYear: String?
    if (_cursor.isNull(_cursorIndexOfReleaseYear)) {
    _tmpReleaseYear = null
    } else {
    _tmpReleaseYear = _cursor.getString(_cursorIndexOfReleaseYear)
    }
    _item_1.releaseYear = _tmpReleaseYear
    val _tmpSeason: Int
    _tmpSeason = _cursor.getInt(_cursorIndexOfSeason)
    _item_1.season = _tmpSeason
    val _tmpStartTime: Long
    _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime)
    _item_1.startTime = _tmpStartTime
    val _tmpEndTime: Long
    _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime)
    _item_1.endTime = _tmpEndTime
    var _tmpPlot: String?
    if (_cursor.isNull(_cursorIndexOfPlot)) {
    _tmpPlot = null
    } else {
    _tmpPlot = _cursor.getString(_cursorIndexOfPlot)
    }
    _item_1.plot = _tmpPlot
    var _tmpCastList: String?
    if (_cursor.isNull(_cursorIndexOfCastList)) {
    _tmpCastList = null
    } else {
    _tmpCastList = _cursor.getString(_cursorIndexOfCastList)
    }
    _item_1.castList = _tmpCastList
    val _tmpFavorite: Int
    _tmpFavorite = _cursor.getInt(_cursorIndexOfFavorite)
    _item_1.favorite = _tmpFavorite != 0
    var _tmpDirector: String?
    if (_cursor.isNull(_cursorIndexOfDirector)) {
    _tmpDirector = null
    } else {
    _tmpDirector = _cursor.getString(_cursorIndexOfDirector)
    }
    _item_1.director = _tmpDirector
    var _tmpGenre: String?
    if (_cursor.isNull(_cursorIndexOfGenre)) {
    _tmpGenre = null
    } else {
    _tmpGenre = _cursor.getString(_cursorIndexOfGenre)
    }
    _item_1.genre = _tmpGenre
    val _tmpRating: Int
    _tmpRating = _cursor.getInt(_cursorIndexOfRating)
    _item_1.rating = _tmpRating
    var _tmpAirDate: String?
    if (_cursor.isNull(_cursorIndexOfAirDate)) {
    _tmpAirDate = null
    } else {
    _tmpAirDate = _cursor.getString(_cursorIndexOfAirDate)
    }
    _item_1.airDate = _tmpAirDate
    var _tmpImdbId: String?
    if (_cursor.isNull(_cursorIndexOfImdbId)) {
    _tmpImdbId = null
    } else {
    _tmpImdbId = _cursor.getString(_cursorIndexOfImdbId)
    }
    _item_1.imdbId = _tmpImdbId
    val _tmpEpisodeCount: Int
    _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
    _item_1.episodeCount = _tmpEpisodeCount
    var _tmpExtraInfo: String?
    if (_cursor.isNull(_cursorIndexOfExtraInfo)) {
    _tmpExtraInfo = null
    } else {
    _tmpExtraInfo = _cursor.getString(_cursorIndexOfExtraInfo)
    }
    _item_1.extraInfo = _tmpExtraInfo
    val _tmpWatchedCount: Int
    _tmpWatchedCount = _cursor.getInt(_cursorIndexOfWatchedCount)
    _item_1.watchedCount = _tmpWatchedCount
    val _tmpTotalEpisodes: Int
    _tmpTotalEpisodes = _cursor.getInt(_cursorIndexOfTotalEpisodes)
    _item_1.totalEpisodes = _tmpTotalEpisodes
    var _tmpSourceUrl: String?
    if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
    _tmpSourceUrl = null
    } else {
    _tmpSourceUrl = _cursor.getString(_cursorIndexOfSourceUrl)
    }
    _item_1.sourceUrl = _tmpSourceUrl
    var _tmpBackdropUrl: String?
    if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
    _tmpBackdropUrl = null
    } else {
    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfBackdropUrl)
    }
    _item_1.backdropUrl = _tmpBackdropUrl
    var _tmpTrailerUrl: String?
    if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
    _tmpTrailerUrl = null
    } else {
    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfTrailerUrl)
    }
    _item_1.trailerUrl = _tmpTrailerUrl
    val _tmpRatingVotes: Int
    _tmpRatingVotes = _cursor.getInt(_cursorIndexOfRatingVotes)
    _item_1.ratingVotes = _tmpRatingVotes
    var _tmpPlaylistName: String?
    if (_cursor.isNull(_cursorIndexOfPlaylistName)) {
    _tmpPlaylistName = null
    } else {
    _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName)
    }
    _item_1.playlistName = _tmpPlaylistName
    var _tmpExtraMeta: String?
    if (_cursor.isNull(_cursorIndexOfExtraMeta)) {
    _tmpExtraMeta = null
    } else {
    _tmpExtraMeta = _cursor.getString(_cursorIndexOfExtraMeta)
    }
    _item_1.extraMeta = _tmpExtraMeta
    _result.add(_item_1)
    }
    return _result
    } finally {
    _cursor.close()
    _statement.release()
    }
    }

    /**
     * Inserts the whole list through the adapter in label in one transaction: Room's
     * insert(Iterable) runs the same compiled statement once per entity, and an exception on any
     * entity rolls back the ones already written. An empty list commits an empty transaction.
     */
    override fun insertAll(series: List<SerieEntity>) {
        val __db = this.mInstance as AppDatabase_Impl
        __db.assertNotMainThread()
        // One transaction around all rows also means SQLite commits once at the end instead of
        // once per row.
        __db.beginTransaction()
        try {
            (this.label as EntityInsertionAdapter<SerieEntity>).insert(series)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Single-row episode_progress lookup for the user, playlist and episode; an empty result
     * returns null and only the first of several matching rows is mapped.
     */
    override fun getProgress(userId: Long, playlistId: Long, episodeId: String): EpisodeProgressEntity? {
        val _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // episodeId is a text key bound with bindString, unlike the integer film and series ids in
        // the other progress lookups.
        _statement.bindString(_argIndex, episodeId)
        val _db = this.mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor = _db.query(_statement, null)
        try {
            val _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episodeId")
            val _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress")
            val _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration")
            val _cursorIndexOfIsWatched = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfLastWatchedDate = _cursor.getColumnIndexOrThrow("lastWatchedDate")
            // Only the first row is mapped; the cursor is not checked for a second one.
            val _result: EpisodeProgressEntity?
            if (_cursor.moveToFirst()) {
                val _item: EpisodeProgressEntity
                _item = EpisodeProgressEntity()
                val _tmpUserId: Long
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId)
                _item.userId = _tmpUserId
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.playlistId = _tmpPlaylistId
                val _tmpEpisodeId: String
                _tmpEpisodeId = _cursor.getString(_cursorIndexOfEpisodeId)
                _item.episodeId = _tmpEpisodeId
                val _tmpProgress: Long
                _tmpProgress = _cursor.getLong(_cursorIndexOfProgress)
                _item.progress = _tmpProgress
                val _tmpDuration: Long
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration)
                _item.duration = _tmpDuration
                val _tmpIsWatched: Int
                _tmpIsWatched = _cursor.getInt(_cursorIndexOfIsWatched)
                _item.isWatched = _tmpIsWatched != 0
                val _raw_lastWatchedDate: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _raw_lastWatchedDate = null
                } else {
                    _raw_lastWatchedDate = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                // The stored timestamp is turned into the entity's date value by
                // IptvUtils.toDate. A null raw value is passed through to that call
                // unchanged.
                val _tmp = IptvUtils.toDate(_raw_lastWatchedDate)
                _item.lastWatchedDate = _tmp
                _result = _item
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
     * Counts every series row of the user and playlist, repeated ids included, unlike countRecent,
     * which counts distinct ids.
     */
    override fun countAll(userId: Long, playlistId: Long): Int {
        val _sql = "SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db = this.mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor = _db.query(_statement, null)
        try {
            val _result: Int
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Deletes, in one statement, the series of the user and playlist whose ids appear in actives.
     * Because the placeholder count follows the list size, the SQL is built per call and compiled
     * with compileStatement rather than taken from a shared statement.
     */
    override fun deleteSeries(actives: List<Int?>?, userId: Long, playlistId: Long) {
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _builder = StringBuilder()
        _builder.append("DELETE FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        // A null list still gets one placeholder, bound NULL below, so the SQL stays valid and "id
        // IN (NULL)" deletes nothing; with [4, 9] the text ends "IN (?,?)".
        repeat(if (actives == null) 1 else actives.size) { i -> _builder.append(if (i == 0) "?" else ",?") }
        // The closing parenthesis is appended in the same expression that compiles the text, so
        // the string passed to compileStatement is complete.
        val _stmt: SupportSQLiteStatement = _db.compileStatement(_builder.append(")").toString())
        _stmt.bindLong(1, userId)
        _stmt.bindLong(2, playlistId)
        // Placeholders 1 and 2 take userId and playlistId; list items start at 3 and advance by
        // one per element, null elements included.
        var _argIndex = 3
        if (actives == null) {
            _stmt.bindNull(3)
        } else {
            for (_item in actives) {
                if (_item == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    _stmt.bindLong(_argIndex, _item.toLong())
                }
                _argIndex++
            }
        }
        // The transaction starts only after every value is bound, so a failure while binding
        // leaves no transaction open.
        _db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
            // The compiled statement is closed after endTransaction in the same finally, whether
            // the delete committed or rolled back.
            _stmt.close()
        }
    }

    /**
     * Returns one page of a group: the user's series in that playlist and groupId, newest
     * dateAjout first. With limit 20 and offset 40 it returns rows 41 to 60; rows with equal
     * dateAjout have no fixed order, so they can move between pages from one call to the next.
     */
    override fun findPage(userId: Long, playlistId: Long, groupId: Long, limit: Int, offset: Int): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 5)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        _statement.bindLong(3, groupId)
        // limit and offset are widened to Long; a negative limit means no limit in SQLite.
        _statement.bindLong(4, limit.toLong())
        _statement.bindLong(5, offset.toLong())
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
            val _columnIndexOfNom: Int = _cursor.getColumnIndexOrThrow("nom")
            val _columnIndexOfUrlStream: Int = _cursor.getColumnIndexOrThrow("urlStream")
            val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
            val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
            val _columnIndexOfGroupId: Int = _cursor.getColumnIndexOrThrow("groupId")
            val _columnIndexOfLogoUrl: Int = _cursor.getColumnIndexOrThrow("logoUrl")
            val _columnIndexOfGroupe: Int = _cursor.getColumnIndexOrThrow("groupe")
            val _columnIndexOfDescription: Int = _cursor.getColumnIndexOrThrow("description")
            val _columnIndexOfNote: Int = _cursor.getColumnIndexOrThrow("note")
            val _columnIndexOfIdGroupe: Int = _cursor.getColumnIndexOrThrow("idGroupe")
            val _columnIndexOfEpisodeProgress: Int = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _columnIndexOfEpisodeDuration: Int = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _columnIndexOfTvgId: Int = _cursor.getColumnIndexOrThrow("tvgId")
            val _columnIndexOfQualite: Int = _cursor.getColumnIndexOrThrow("qualite")
            val _columnIndexOfIsWatched: Int = _cursor.getColumnIndexOrThrow("isWatched")
            val _columnIndexOfExtension: Int = _cursor.getColumnIndexOrThrow("extension")
            val _columnIndexOfGenres: Int = _cursor.getColumnIndexOrThrow("genres")
            val _columnIndexOfDateAjout: Int = _cursor.getColumnIndexOrThrow("dateAjout")
            val _columnIndexOfDateSortie: Int = _cursor.getColumnIndexOrThrow("dateSortie")
            val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("category_id")
            val _columnIndexOfGroupOrder: Int = _cursor.getColumnIndexOrThrow("group_order")
            val _columnIndexOfNomSerie: Int = _cursor.getColumnIndexOrThrow("nomSerie")
            val _columnIndexOfSaisonN: Int = _cursor.getColumnIndexOrThrow("saisonN")
            val _columnIndexOfEpisodeN: Int = _cursor.getColumnIndexOrThrow("episodeN")
            val _columnIndexOfTitreEpisode: Int = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _columnIndexOfBackdropUrl: Int = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _columnIndexOfTrailerUrl: Int = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _columnIndexOfDureeEpisode: Int = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _columnIndexOfActeurs: Int = _cursor.getColumnIndexOrThrow("acteurs")
            val _columnIndexOfRealisateur: Int = _cursor.getColumnIndexOrThrow("realisateur")
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                _item = SerieEntity()
                _item.seriesId = _cursor.getInt(_columnIndexOfId)
                _item.title =
                    if (_cursor.isNull(_columnIndexOfNom)) null else _cursor.getString(_columnIndexOfNom)
                _item.posterUrl =
                    if (_cursor.isNull(_columnIndexOfUrlStream)) null else _cursor.getString(_columnIndexOfUrlStream)
                _item.dateAdded = _cursor.getLong(_columnIndexOfUserId)
                _item.updatedTime = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.playlistId =
                    if (_cursor.isNull(_columnIndexOfGroupId)) null else _cursor.getLong(_columnIndexOfGroupId)
                _item.groupTitle =
                    if (_cursor.isNull(_columnIndexOfLogoUrl)) null else _cursor.getString(_columnIndexOfLogoUrl)
                _item.categoryName =
                    if (_cursor.isNull(_columnIndexOfGroupe)) null else _cursor.getString(_columnIndexOfGroupe)
                _item.language =
                    if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
                _item.releaseYear =
                    if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
                _item.season = _cursor.getInt(_columnIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_columnIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_columnIndexOfEpisodeDuration)
                _item.plot = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
                _item.castList =
                    if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
                _item.favorite = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _item.director =
                    if (_cursor.isNull(_columnIndexOfExtension)) null else _cursor.getString(_columnIndexOfExtension)
                _item.genre = if (_cursor.isNull(_columnIndexOfGenres)) null else _cursor.getString(_columnIndexOfGenres)
                _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
                _item.airDate =
                    if (_cursor.isNull(_columnIndexOfDateSortie)) null else _cursor.getString(_columnIndexOfDateSortie)
                _item.imdbId =
                    if (_cursor.isNull(_columnIndexOfCategoryId)) null else _cursor.getString(_columnIndexOfCategoryId)
                _item.episodeCount = _cursor.getInt(_columnIndexOfGroupOrder)
                _item.extraInfo =
                    if (_cursor.isNull(_columnIndexOfNomSerie)) null else _cursor.getString(_columnIndexOfNomSerie)
                _item.watchedCount = _cursor.getInt(_columnIndexOfSaisonN)
                _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
                _item.sourceUrl =
                    if (_cursor.isNull(_columnIndexOfTitreEpisode)) null else _cursor.getString(_columnIndexOfTitreEpisode)
                _item.backdropUrl =
                    if (_cursor.isNull(_columnIndexOfBackdropUrl)) null else _cursor.getString(_columnIndexOfBackdropUrl)
                _item.trailerUrl =
                    if (_cursor.isNull(_columnIndexOfTrailerUrl)) null else _cursor.getString(_columnIndexOfTrailerUrl)
                _item.ratingVotes = _cursor.getInt(_columnIndexOfDureeEpisode)
                _item.playlistName =
                    if (_cursor.isNull(_columnIndexOfActeurs)) null else _cursor.getString(_columnIndexOfActeurs)
                _item.extraMeta =
                    if (_cursor.isNull(_columnIndexOfRealisateur)) null else _cursor.getString(_columnIndexOfRealisateur)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Reads four columns of every series of the user and playlist into StateHolder objects. There
     * is no group condition, only user and playlist, and no ORDER BY.
     */
    override fun findAllByGroup(userId: Long, playlistId: Long): ArrayList<StateHolder> {
        val _sql: String = "SELECT id, episodeProgress, episodeDuration, isWatched FROM series WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            // Columns are read by position 0 to 3 of the SELECT list, so reordering that list
            // changes which StateHolder field gets which value without any error.
            val _result: ArrayList<StateHolder> = ArrayList<StateHolder>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: StateHolder
                _item = StateHolder()
                // No isNull checks are made here, so a NULL in any of the four columns reads as 0
                // or false.
                _item.index = _cursor.getInt(0)
                _item.startTime = _cursor.getLong(1)
                _item.endTime = _cursor.getLong(2)
                _item.wasFocused = _cursor.getInt(3) != 0
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Like searchSeriesFiltered but nom is searched too: the one pattern is tried on nom,
     * description and acteurs, and a row matching several of them is still returned once.
     */
    override fun searchSeriesSorted(query: String?, userId: Long, limit: Int, playlistId: Long): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 7)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        // Three placeholders take the same query; a null query binds NULL to all three, and since
        // LIKE NULL is never true, no row matches.
        if (query == null) _statement.bindNull(3) else _statement.bindString(3, query)
        if (query == null) _statement.bindNull(4) else _statement.bindString(4, query)
        if (query == null) _statement.bindNull(5) else _statement.bindString(5, query)
        _statement.bindLong(6, limit.toLong())
        // OFFSET is fixed at 0 here too, so only the first limit matches are returned.
        _statement.bindLong(7, 0.toLong())
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
            val _columnIndexOfNom: Int = _cursor.getColumnIndexOrThrow("nom")
            val _columnIndexOfUrlStream: Int = _cursor.getColumnIndexOrThrow("urlStream")
            val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
            val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
            val _columnIndexOfGroupId: Int = _cursor.getColumnIndexOrThrow("groupId")
            val _columnIndexOfLogoUrl: Int = _cursor.getColumnIndexOrThrow("logoUrl")
            val _columnIndexOfGroupe: Int = _cursor.getColumnIndexOrThrow("groupe")
            val _columnIndexOfDescription: Int = _cursor.getColumnIndexOrThrow("description")
            val _columnIndexOfNote: Int = _cursor.getColumnIndexOrThrow("note")
            val _columnIndexOfIdGroupe: Int = _cursor.getColumnIndexOrThrow("idGroupe")
            val _columnIndexOfEpisodeProgress: Int = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _columnIndexOfEpisodeDuration: Int = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _columnIndexOfTvgId: Int = _cursor.getColumnIndexOrThrow("tvgId")
            val _columnIndexOfQualite: Int = _cursor.getColumnIndexOrThrow("qualite")
            val _columnIndexOfIsWatched: Int = _cursor.getColumnIndexOrThrow("isWatched")
            val _columnIndexOfExtension: Int = _cursor.getColumnIndexOrThrow("extension")
            val _columnIndexOfGenres: Int = _cursor.getColumnIndexOrThrow("genres")
            val _columnIndexOfDateAjout: Int = _cursor.getColumnIndexOrThrow("dateAjout")
            val _columnIndexOfDateSortie: Int = _cursor.getColumnIndexOrThrow("dateSortie")
            val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("category_id")
            val _columnIndexOfGroupOrder: Int = _cursor.getColumnIndexOrThrow("group_order")
            val _columnIndexOfNomSerie: Int = _cursor.getColumnIndexOrThrow("nomSerie")
            val _columnIndexOfSaisonN: Int = _cursor.getColumnIndexOrThrow("saisonN")
            val _columnIndexOfEpisodeN: Int = _cursor.getColumnIndexOrThrow("episodeN")
            val _columnIndexOfTitreEpisode: Int = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _columnIndexOfBackdropUrl: Int = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _columnIndexOfTrailerUrl: Int = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _columnIndexOfDureeEpisode: Int = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _columnIndexOfActeurs: Int = _cursor.getColumnIndexOrThrow("acteurs")
            val _columnIndexOfRealisateur: Int = _cursor.getColumnIndexOrThrow("realisateur")
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                _item = SerieEntity()
                _item.seriesId = _cursor.getInt(_columnIndexOfId)
                _item.title =
                    if (_cursor.isNull(_columnIndexOfNom)) null else _cursor.getString(_columnIndexOfNom)
                _item.posterUrl =
                    if (_cursor.isNull(_columnIndexOfUrlStream)) null else _cursor.getString(_columnIndexOfUrlStream)
                _item.dateAdded = _cursor.getLong(_columnIndexOfUserId)
                _item.updatedTime = _cursor.getLong(_columnIndexOfPlaylistId)
                _item.playlistId =
                    if (_cursor.isNull(_columnIndexOfGroupId)) null else _cursor.getLong(_columnIndexOfGroupId)
                _item.groupTitle =
                    if (_cursor.isNull(_columnIndexOfLogoUrl)) null else _cursor.getString(_columnIndexOfLogoUrl)
                _item.categoryName =
                    if (_cursor.isNull(_columnIndexOfGroupe)) null else _cursor.getString(_columnIndexOfGroupe)
                _item.language =
                    if (_cursor.isNull(_columnIndexOfDescription)) null else _cursor.getString(_columnIndexOfDescription)
                _item.releaseYear =
                    if (_cursor.isNull(_columnIndexOfNote)) null else _cursor.getString(_columnIndexOfNote)
                _item.season = _cursor.getInt(_columnIndexOfIdGroupe)
                _item.startTime = _cursor.getLong(_columnIndexOfEpisodeProgress)
                _item.endTime = _cursor.getLong(_columnIndexOfEpisodeDuration)
                _item.plot = if (_cursor.isNull(_columnIndexOfTvgId)) null else _cursor.getString(_columnIndexOfTvgId)
                _item.castList =
                    if (_cursor.isNull(_columnIndexOfQualite)) null else _cursor.getString(_columnIndexOfQualite)
                _item.favorite = _cursor.getInt(_columnIndexOfIsWatched) != 0
                _item.director =
                    if (_cursor.isNull(_columnIndexOfExtension)) null else _cursor.getString(_columnIndexOfExtension)
                _item.genre = if (_cursor.isNull(_columnIndexOfGenres)) null else _cursor.getString(_columnIndexOfGenres)
                _item.rating = _cursor.getInt(_columnIndexOfDateAjout)
                _item.airDate =
                    if (_cursor.isNull(_columnIndexOfDateSortie)) null else _cursor.getString(_columnIndexOfDateSortie)
                _item.imdbId =
                    if (_cursor.isNull(_columnIndexOfCategoryId)) null else _cursor.getString(_columnIndexOfCategoryId)
                _item.episodeCount = _cursor.getInt(_columnIndexOfGroupOrder)
                _item.extraInfo =
                    if (_cursor.isNull(_columnIndexOfNomSerie)) null else _cursor.getString(_columnIndexOfNomSerie)
                _item.watchedCount = _cursor.getInt(_columnIndexOfSaisonN)
                _item.totalEpisodes = _cursor.getInt(_columnIndexOfEpisodeN)
                _item.sourceUrl =
                    if (_cursor.isNull(_columnIndexOfTitreEpisode)) null else _cursor.getString(_columnIndexOfTitreEpisode)
                _item.backdropUrl =
                    if (_cursor.isNull(_columnIndexOfBackdropUrl)) null else _cursor.getString(_columnIndexOfBackdropUrl)
                _item.trailerUrl =
                    if (_cursor.isNull(_columnIndexOfTrailerUrl)) null else _cursor.getString(_columnIndexOfTrailerUrl)
                _item.ratingVotes = _cursor.getInt(_columnIndexOfDureeEpisode)
                _item.playlistName =
                    if (_cursor.isNull(_columnIndexOfActeurs)) null else _cursor.getString(_columnIndexOfActeurs)
                _item.extraMeta =
                    if (_cursor.isNull(_columnIndexOfRealisateur)) null else _cursor.getString(_columnIndexOfRealisateur)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Counts every series row of all users and playlists. COUNT(*) over a table always yields one
     * row, so an empty table gives 0 from that row, not from the fallback.
     */
    override fun getCount(): Int {
        val _sql: String = "SELECT COUNT(*) FROM series"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _result: Int
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Ids of every series of the user and playlist, in no fixed order; repeated ids are kept and a
     * NULL id becomes a null entry.
     */
    override fun findAllIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val _sql: String = "SELECT id FROM series WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _result: ArrayList<Int?> = ArrayList<Int?>(_cursor.getCount())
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

    /**
     * Counts distinct non-null series ids of the user and playlist; the SQL has no date condition.
     * With ids 1, 1 and 2 countAll gives 3 and this method gives 2.
     */
    override fun countRecent(userId: Long, playlistId: Long): Int {
        val _sql: String = "SELECT COUNT(DISTINCT id) FROM series WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _result: Int
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Tells whether any series row has groupe equal to the argument; the parameter named url is
     * compared with the groupe column, not with urlStream. There is no user or playlist condition.
     */
    override fun existsByUrl(url: String?): Boolean {
        val _sql: String = "SELECT COUNT(*) > 0 FROM series WHERE groupe = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        // A null argument binds NULL, and "groupe = NULL" is never true, so the result is false
        // whatever the table holds.
        if (url == null) _statement.bindNull(1) else _statement.bindString(1, url)
        val _db: RoomDatabase = mInstance as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor: Cursor = _db.query(_statement, null)
        try {
            val _result: Boolean
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
                // SQLite evaluates COUNT(*) > 0 to the integer 1 or 0, read here as true or false.
                _result = _tmp != 0
            } else {
                _result = false
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    override fun clearForUser(userId: Long) {
        // Each progress role deletes every row of the user (all playlists): "DELETE FROM ... WHERE userId = ?".
        // kind picks the type of the statement holder kept in description
        when (kind) {
            12 -> {
                val _db: RoomDatabase = mInstance as AppDatabase_Impl
                _db.assertNotMainThread()
                // For kind 12 description holds the statement built with 22; only placeholder 1 is
                // bound, with userId.
                val _holder: SharedSQLiteStatement = description as SharedSQLiteStatement
                val _stmt: SupportSQLiteStatement = _holder.acquire()
                _stmt.bindLong(1, userId)
                // The outer finally hands the statement back to its SharedSQLiteStatement even if
                // beginTransaction or the delete throws.
                try {
                    _db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        _db.setTransactionSuccessful()
                    } finally {
                        _db.endTransaction()
                    }
                } finally {
                    _holder.release(_stmt)
                }
            }

            13 -> {
                val _db: RoomDatabase = mInstance as AppDatabase_Impl
                _db.assertNotMainThread()
                // For kind 13 description holds the statement built with 26; the steps are the
                // same as for kind 12.
                val _holder: SharedSQLiteStatement = description as SharedSQLiteStatement
                val _stmt: SupportSQLiteStatement = _holder.acquire()
                _stmt.bindLong(1, userId)
                try {
                    _db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        _db.setTransactionSuccessful()
                    } finally {
                        _db.endTransaction()
                    }
                } finally {
                    _holder.release(_stmt)
                }
            }

            else -> {
                val _db: RoomDatabase = mInstance as AppDatabase_Impl
                _db.assertNotMainThread()
                // Kind 16 reaches this branch with description holding the WorkQuery built with 0,
                // which must be a SharedSQLiteStatement for the cast to pass.
                val _holder: SharedSQLiteStatement = description as SharedSQLiteStatement
                val _stmt: SupportSQLiteStatement = _holder.acquire()
                _stmt.bindLong(1, userId)
                try {
                    _db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        _db.setTransactionSuccessful()
                    } finally {
                        _db.endTransaction()
                    }
                } finally {
                    _holder.release(_stmt)
                }
            }
        }
    }

    /**
     * Both branches run the same steps; the statement held in selectedContent decides what is written. The two
     * longs bind to positions 1 and 2 in that order.
     */
    public override fun clearFavorites(l1: Long, l2: Long): Unit {
        when (kind) {
            14 -> {
                val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                // For kind 14 this is the UserDataQuery built with 9, for kind 15 the one built
                // with 26; any other object in the slot fails the cast before binding.
                val _stmt: UserDataQuery = this.selectedContent as UserDataQuery
                // The statement is borrowed from selectedContent and must be handed back in the finally, even if
                // execute throws.
                val _sqliteStmt: SupportSQLiteStatement = _stmt.acquire()
                _sqliteStmt.bindLong(1, l1)
                _sqliteStmt.bindLong(2, l2)
                try {
                   _db.beginTransaction()
                   try {
                      // execute() runs the statement without returning a count, so the caller
                      // cannot tell how many rows were affected.
                      _sqliteStmt.execute()
                      _db.setTransactionSuccessful()
                   } finally {
                      _db.endTransaction()
                   }
                } finally {
                   _stmt.release(_sqliteStmt)
                }
            }
            else -> {
                val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _stmt: UserDataQuery = this.selectedContent as UserDataQuery
                val _sqliteStmt: SupportSQLiteStatement = _stmt.acquire()
                _sqliteStmt.bindLong(1, l1)
                _sqliteStmt.bindLong(2, l2)
                try {
                   _db.beginTransaction()
                   try {
                      _sqliteStmt.execute()
                      _db.setTransactionSuccessful()
                   } finally {
                      _db.endTransaction()
                   }
                } finally {
                   _stmt.release(_sqliteStmt)
                }
            }
        }
    }

    /**
     * Bind order is userId = l1, playlistId = l2, item id = i. When kind is 14, movie favorites are
     * checked, otherwise serie favorites.
     */
    public override fun isFavorite(i: Int, l1: Long, l2: Long): Boolean {
        return when (kind) {
            14 -> {
                // An aggregate without GROUP BY always yields one row, so moveToFirst succeeds and
                // COUNT(*) > 0 gives 1 when a matching favorite exists and 0 when none does.
                val _sql: String = "SELECT COUNT(*) > 0 FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ?"
                val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
                var _argIndex: Int = 1
                _statement.bindLong(_argIndex, l1)
                _argIndex = 2
                _statement.bindLong(_argIndex, l2)
                _argIndex = 3
                _statement.bindLong(_argIndex, i.toLong())
                val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _cursor = _db.query(_statement, null)
                try {
                   val _result: Boolean
                   if (_cursor.moveToFirst()) {
                      val _tmp: Int = _cursor.getInt(0)
                      _result = _tmp != 0
                   } else {
                      _result = false
                   }
                   // The when branch evaluates to _result; the finally still closes the cursor and
                   // releases the query after the value is computed.
                   _result
                } finally {
                   _cursor.close()
                   _statement.release()
                }
            }
            else -> {
                val _sql: String = "SELECT COUNT(*) > 0 FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ?"
                val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
                var _argIndex: Int = 1
                _statement.bindLong(_argIndex, l1)
                _argIndex = 2
                _statement.bindLong(_argIndex, l2)
                _argIndex = 3
                _statement.bindLong(_argIndex, i.toLong())
                val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _cursor = _db.query(_statement, null)
                try {
                   val _result: Boolean
                   if (_cursor.moveToFirst()) {
                      val _tmp: Int = _cursor.getInt(0)
                      _result = _tmp != 0
                   } else {
                      _result = false
                   }
                   _result
                } finally {
                   _cursor.close()
                   _statement.release()
                }
            }
        }
    }

    /**
     * Upserts one episode_progress row in a transaction: the insert runs first and, on a
     * unique-constraint failure, the update keyed on userId, playlistId and episodeId. Only kind
     * 12 keeps this adapter in selectedContent; an exception before setTransactionSuccessful rolls
     * the save back.
     */
    public override fun saveProgress(progress: EpisodeProgressEntity): Unit {
        val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
           (this.selectedContent as EntityUpsertionAdapter<Any>).upsert(progress)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
    }

    /**
     * kind binds to position 3 after the two ids. When this.kind is 13 the statement comes from label as
     * SqlQueryStatement, otherwise as UserDataQuery.
     */
    /**
     * Same body as deleteFilmProgress: the statement in label is the serie_progress delete when the
     * instance was built with kind 16.
     */
    override fun deleteSerieProgress(serieId: Int, userId: Long, playlistId: Long) {
        // Delegation keeps the argument order, so deleteSerieProgress(7, 3, 9) binds 3 as userId,
        // 9 as playlistId and 7 as the id.
        deleteFilmProgress(serieId, userId, playlistId)
    }

    /**
     * The parameter named kind carries the item id and shadows the field, which is why the branch
     * tests this.kind; inside this method a bare kind means the argument.
     */
    public override fun deleteFilmProgress(kind: Int, l1: Long, l2: Long): Unit {
        when (this.kind) {
            13 -> {
                val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                // For kind 13 label holds the statement built with 25 and is read as
                // SharedSQLiteStatement; the else branch reads label as UserDataQuery, which for
                // kind 16 is the one built with 29.
                val _stmt: SharedSQLiteStatement = this.label as SharedSQLiteStatement
                val _sqliteStmt: SupportSQLiteStatement = _stmt.acquire()
                var _argIndex: Int = 1
                _sqliteStmt.bindLong(_argIndex, l1)
                _argIndex = 2
                _sqliteStmt.bindLong(_argIndex, l2)
                _argIndex = 3
                _sqliteStmt.bindLong(_argIndex, kind.toLong())
                try {
                   _db.beginTransaction()
                   try {
                      _sqliteStmt.execute()
                      _db.setTransactionSuccessful()
                   } finally {
                      _db.endTransaction()
                   }
                } finally {
                   _stmt.release(_sqliteStmt)
                }
            }
            else -> {
                val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                // Any kind other than 13 comes here; for kinds whose label holds an insertion
                // adapter or another statement type, the cast throws ClassCastException before
                // binding.
                val _stmt: UserDataQuery = this.label as UserDataQuery
                val _sqliteStmt: SupportSQLiteStatement = _stmt.acquire()
                var _argIndex: Int = 1
                _sqliteStmt.bindLong(_argIndex, l1)
                _argIndex = 2
                _sqliteStmt.bindLong(_argIndex, l2)
                _argIndex = 3
                _sqliteStmt.bindLong(_argIndex, kind.toLong())
                try {
                   _db.beginTransaction()
                   try {
                      _sqliteStmt.execute()
                      _db.setTransactionSuccessful()
                   } finally {
                      _db.endTransaction()
                   }
                } finally {
                   _stmt.release(_sqliteStmt)
                }
            }
        }
    }

    /**
     * Runs SerieDao's own deleteSeriesInBatches inside one transaction, so all the deletes it
     * makes commit together or none do, and passes its return value through. No thread or
     * suspending-transaction check is made before beginTransaction.
     */
    public override fun deleteSeriesInBatches(l1: Long, l2: Long, list: ArrayList<Int?>): Int {
        val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
        _db.beginTransaction()
        val _result: Int
        try {
           // super<SerieDao> calls the body declared in the SerieDao interface, not this override,
           // so the call does not recurse.
           _result = super<SerieDao>.deleteSeriesInBatches(l1, l2, list)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
        return _result
    }

    /**
     * One row per distinct groupId of the user and playlist, with the number of its series. All
     * series with a NULL groupId form one group returned with groupId null, and COUNT(id) skips
     * NULL ids: groupIds 1, 1, 2 and NULL give (1, 2), (2, 1) and (null, 1), in no fixed order.
     */
    public override fun countGroupedByGroupId(l1: Long, l2: Long): ArrayList<GroupCountRow> {
        val _sql: String = "SELECT groupId, COUNT(id) as count FROM series WHERE userId = ? AND playlistId = ? GROUP BY groupId"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, l1)
        _argIndex = 2
        _statement.bindLong(_argIndex, l2)
        val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            val _result = ArrayList<GroupCountRow>(_cursor.getCount())
            while (_cursor.moveToNext()) {
               val _item = GroupCountRow()
               // groupId is read by position 0 and kept nullable; the count alias is read by
               // position 1.
               if (_cursor.isNull(0)) {
                  _item.groupId = null
               } else {
                  _item.groupId = _cursor.getLong(0)
               }
               _item.count = _cursor.getInt(1)
               _result.add(_item)
            }
            return _result
        } finally {
           _cursor.close()
           _statement.release()
        }
    }

    /** Series of the user and playlist with no watched serie_progress row. */
    override fun countUnwatched(userId: Long, playlistId: Long): Int {
        // The correlated NOT EXISTS drops a series as soon as one serie_progress row of the same
        // user and playlist has isWatched = 1; rows with isWatched 0 do not exclude it. Example:
        // 10 series with 3 marked watched give 7.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM series s WHERE s.userId = ? AND s.playlistId = ?" +
            " AND NOT EXISTS (SELECT 1 FROM serie_progress sp WHERE sp.serieId = s.id AND sp.userId = s.userId" +
            " AND sp.playlistId = s.playlistId AND sp.isWatched = 1)", 2)
        _statement.bindLong(1, userId)
        _statement.bindLong(2, playlistId)
        val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            // The aggregate always yields one row, so the 0 fallback only covers an empty cursor.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Counts series joined to serie_progress rows with isWatched = 1 for the user and playlist;
     * each matching progress row adds one, and series without such a row are not counted.
     */
    public override fun countWatchedSeries(l1: Long, l2: Long): Int {
        val _sql: String = "SELECT COUNT(s.id) FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId AND s.userId = sp.userId AND s.playlistId = sp.playlistId WHERE sp.userId = ? AND sp.playlistId = ? AND sp.isWatched = 1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, l1)
        _argIndex = 2
        _statement.bindLong(_argIndex, l2)
        val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            return if (_cursor.moveToFirst()) {
               _cursor.getInt(0)
            } else {
               0
            }
        } finally {
           _cursor.close()
           _statement.release()
        }
    }

    /**
     * Progress rows of one series: episode_progress joins episodes on episodeId = e.id and filters
     * e.serie_id with the text argument. Progress rows whose episode is missing from episodes drop
     * out of the inner join, and the order is not fixed.
     */
    public override fun getProgressList(l1: Long, l2: Long, serieId: String): java.util.ArrayList<EpisodeProgressEntity> {
        val _sql: String = "SELECT ep.* FROM episode_progress ep INNER JOIN episodes e ON ep.episodeId = e.id WHERE ep.userId = ? AND ep.playlistId = ? AND e.serie_id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, l1)
        _argIndex = 2
        _statement.bindLong(_argIndex, l2)
        _argIndex = 3
        _statement.bindString(_argIndex, serieId)
        val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
        try {
            val _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfEpisodeId = _cursor.getColumnIndexOrThrow("episodeId")
            val _cursorIndexOfProgress = _cursor.getColumnIndexOrThrow("progress")
            val _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration")
            val _cursorIndexOfIsWatched = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfLastWatchedDate = _cursor.getColumnIndexOrThrow("lastWatchedDate")
            val _result = ArrayList<EpisodeProgressEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
               val _item = EpisodeProgressEntity()
               _item.userId = _cursor.getLong(_cursorIndexOfUserId)
               _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
               _item.episodeId = _cursor.getString(_cursorIndexOfEpisodeId)
               _item.progress = _cursor.getLong(_cursorIndexOfProgress)
               _item.duration = _cursor.getLong(_cursorIndexOfDuration)
               val _tmp: Int = _cursor.getInt(_cursorIndexOfIsWatched)
               _item.isWatched = _tmp != 0
               val _tmpLastWatchedDate: Long? = if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) null else _cursor.getLong(_cursorIndexOfLastWatchedDate)
               // A NULL lastWatchedDate passes null to IptvUtils.toDate, the same conversion the
               // single-row getProgress applies.
               _item.lastWatchedDate = IptvUtils.toDate(_tmpLastWatchedDate)
               _result.add(_item)
            }
            return _result
        } finally {
           _cursor.close()
           _statement.release()
        }
    }

    /**
     * Parses the text id and delegates to findById. Text that is not a decimal Int, such as "12a",
     * "", " 7" or "3000000000", makes toInt throw NumberFormatException and the result is null,
     * while "007" looks up id 7.
     */
    public override fun findByIdString(id: String): SerieEntity? {
        try {
            return findById(id.toInt())
        } catch (_: NumberFormatException) {
            return null
        }
    }

    /**
     * Inserts one movie favorite through the INSERT OR REPLACE adapter in label inside a
     * transaction; a row conflicting on a unique key of movie_favorites is replaced, and an
     * exception rolls the insert back. Only kind 14 keeps this adapter in label.
     */
    public override fun addFavorite(favorite: MovieFavoriteEntity): Unit {
        val _db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
           (this.label as EntityInsertionAdapter<MovieFavoriteEntity>).insert(favorite)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
    }

    /**
     * Returns the movieId of each movie_favorites row of the user and of the playlist passed as
     * the parameter named email, which binds to the playlistId placeholder. NULL ids become null
     * entries and the order is not fixed.
     */
    override fun getUserFavorites(userId: Long, email: Long): ArrayList<Int?> {
        val _sql: String = "SELECT movieId FROM movie_favorites WHERE userId = ? AND playlistId = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, email)
        // In the DAO roles the mInstance slot must hold AppDatabase_Impl; anything else throws
        // ClassCastException before the query runs.
        val __db: RoomDatabase = mInstance as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = __db.query(_statement, null)
        try {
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

    /**
     * Searches nom, nomSerie and description with one LIKE pattern for the user and the playlist
     * passed as email, newest first, at most limit rows. query is bound unchanged, so the caller
     * supplies any % wildcards.
     */
    override fun searchSeriesPaged(query: String, userId: Long, limit: Int, email: Long): ArrayList<SerieEntity> {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR nomSerie LIKE ? OR description LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 7)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, email)
        _argIndex = 3
        if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
        _argIndex = 4
        if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
        _argIndex = 5
        if (query == null) _statement.bindNull(_argIndex) else _statement.bindString(_argIndex, query)
        _argIndex = 6
        _statement.bindLong(_argIndex, limit.toLong())
        _argIndex = 7
        // OFFSET is fixed at 0, so each call returns the first limit matches.
        _statement.bindLong(_argIndex, 0)
        val __db: RoomDatabase = mInstance as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = __db.query(_statement, null)
        try {
            val _cursorIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
            val _cursorIndexOfNom: Int = _cursor.getColumnIndexOrThrow("nom")
            val _cursorIndexOfUrlStream: Int = _cursor.getColumnIndexOrThrow("urlStream")
            val _cursorIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfGroupId: Int = _cursor.getColumnIndexOrThrow("groupId")
            val _cursorIndexOfLogoUrl: Int = _cursor.getColumnIndexOrThrow("logoUrl")
            val _cursorIndexOfGroupe: Int = _cursor.getColumnIndexOrThrow("groupe")
            val _cursorIndexOfDescription: Int = _cursor.getColumnIndexOrThrow("description")
            val _cursorIndexOfNote: Int = _cursor.getColumnIndexOrThrow("note")
            val _cursorIndexOfIdGroupe: Int = _cursor.getColumnIndexOrThrow("idGroupe")
            val _cursorIndexOfEpisodeProgress: Int = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _cursorIndexOfTvgId: Int = _cursor.getColumnIndexOrThrow("tvgId")
            val _cursorIndexOfQualite: Int = _cursor.getColumnIndexOrThrow("qualite")
            val _cursorIndexOfIsWatched: Int = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfExtension: Int = _cursor.getColumnIndexOrThrow("extension")
            val _cursorIndexOfGenres: Int = _cursor.getColumnIndexOrThrow("genres")
            val _cursorIndexOfDateAjout: Int = _cursor.getColumnIndexOrThrow("dateAjout")
            val _cursorIndexOfDateSortie: Int = _cursor.getColumnIndexOrThrow("dateSortie")
            val _cursorIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("category_id")
            val _cursorIndexOfGroupOrder: Int = _cursor.getColumnIndexOrThrow("group_order")
            val _cursorIndexOfNomSerie: Int = _cursor.getColumnIndexOrThrow("nomSerie")
            val _cursorIndexOfSaisonN: Int = _cursor.getColumnIndexOrThrow("saisonN")
            val _cursorIndexOfEpisodeN: Int = _cursor.getColumnIndexOrThrow("episodeN")
            val _cursorIndexOfTitreEpisode: Int = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _cursorIndexOfBackdropUrl: Int = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _cursorIndexOfTrailerUrl: Int = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _cursorIndexOfDureeEpisode: Int = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _cursorIndexOfActeurs: Int = _cursor.getColumnIndexOrThrow("acteurs")
            val _cursorIndexOfRealisateur: Int = _cursor.getColumnIndexOrThrow("realisateur")
            val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: SerieEntity
                _item = SerieEntity()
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
                _item.favorite = _tmp != 0
                // The local named _tmpBackdropUrl holds the extension column and fills director;
                // in this loop the local names do not follow the columns, while the index
                // variables do.
                val _tmpBackdropUrl: String?
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfExtension)
                }
                _item.director = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfGenres)
                }
                _item.genre = _tmpTrailerUrl
                _item.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                val _tmpExtension: String?
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _tmpExtension = null
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfDateSortie)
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
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpGenres = null
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _item.backdropUrl = _tmpGenres
                val _tmpDateSortie: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpDateSortie = null
                } else {
                    _tmpDateSortie = _cursor.getString(_cursorIndexOfTrailerUrl)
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
     * Looks up one series by user, playlist and id: the parameter named email binds to the userId
     * placeholder and the one named userId to the playlistId placeholder. No match gives null; the
     * mapping is the one findById uses.
     */
    override fun findOne(id: Int, email: Long, userId: Long): SerieEntity? {
        val _sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
        var _argIndex: Int = 1
        // Bind order is email, userId, id; swapping the two long arguments at a call site changes
        // which user and playlist are searched, with no error.
        _statement.bindLong(_argIndex, email)
        _argIndex = 2
        _statement.bindLong(_argIndex, userId)
        _argIndex = 3
        _statement.bindLong(_argIndex, id.toLong())
        val __db: RoomDatabase = mInstance as AppDatabase_Impl
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = __db.query(_statement, null)
        try {
            val _cursorIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
            val _cursorIndexOfNom: Int = _cursor.getColumnIndexOrThrow("nom")
            val _cursorIndexOfUrlStream: Int = _cursor.getColumnIndexOrThrow("urlStream")
            val _cursorIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
            val _cursorIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfGroupId: Int = _cursor.getColumnIndexOrThrow("groupId")
            val _cursorIndexOfLogoUrl: Int = _cursor.getColumnIndexOrThrow("logoUrl")
            val _cursorIndexOfGroupe: Int = _cursor.getColumnIndexOrThrow("groupe")
            val _cursorIndexOfDescription: Int = _cursor.getColumnIndexOrThrow("description")
            val _cursorIndexOfNote: Int = _cursor.getColumnIndexOrThrow("note")
            val _cursorIndexOfIdGroupe: Int = _cursor.getColumnIndexOrThrow("idGroupe")
            val _cursorIndexOfEpisodeProgress: Int = _cursor.getColumnIndexOrThrow("episodeProgress")
            val _cursorIndexOfEpisodeDuration: Int = _cursor.getColumnIndexOrThrow("episodeDuration")
            val _cursorIndexOfTvgId: Int = _cursor.getColumnIndexOrThrow("tvgId")
            val _cursorIndexOfQualite: Int = _cursor.getColumnIndexOrThrow("qualite")
            val _cursorIndexOfIsWatched: Int = _cursor.getColumnIndexOrThrow("isWatched")
            val _cursorIndexOfExtension: Int = _cursor.getColumnIndexOrThrow("extension")
            val _cursorIndexOfGenres: Int = _cursor.getColumnIndexOrThrow("genres")
            val _cursorIndexOfDateAjout: Int = _cursor.getColumnIndexOrThrow("dateAjout")
            val _cursorIndexOfDateSortie: Int = _cursor.getColumnIndexOrThrow("dateSortie")
            val _cursorIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("category_id")
            val _cursorIndexOfGroupOrder: Int = _cursor.getColumnIndexOrThrow("group_order")
            val _cursorIndexOfNomSerie: Int = _cursor.getColumnIndexOrThrow("nomSerie")
            val _cursorIndexOfSaisonN: Int = _cursor.getColumnIndexOrThrow("saisonN")
            val _cursorIndexOfEpisodeN: Int = _cursor.getColumnIndexOrThrow("episodeN")
            val _cursorIndexOfTitreEpisode: Int = _cursor.getColumnIndexOrThrow("titreEpisode")
            val _cursorIndexOfBackdropUrl: Int = _cursor.getColumnIndexOrThrow("backdropUrl")
            val _cursorIndexOfTrailerUrl: Int = _cursor.getColumnIndexOrThrow("trailerUrl")
            val _cursorIndexOfDureeEpisode: Int = _cursor.getColumnIndexOrThrow("dureeEpisode")
            val _cursorIndexOfActeurs: Int = _cursor.getColumnIndexOrThrow("acteurs")
            val _cursorIndexOfRealisateur: Int = _cursor.getColumnIndexOrThrow("realisateur")
            val _result: SerieEntity?
            if (_cursor.moveToFirst()) {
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
                if (_cursor.isNull(_cursorIndexOfExtension)) {
                    _tmpBackdropUrl = null
                } else {
                    _tmpBackdropUrl = _cursor.getString(_cursorIndexOfExtension)
                }
                _result.director = _tmpBackdropUrl
                val _tmpTrailerUrl: String?
                if (_cursor.isNull(_cursorIndexOfGenres)) {
                    _tmpTrailerUrl = null
                } else {
                    _tmpTrailerUrl = _cursor.getString(_cursorIndexOfGenres)
                }
                _result.genre = _tmpTrailerUrl
                _result.rating = _cursor.getInt(_cursorIndexOfDateAjout)
                val _tmpExtension: String?
                if (_cursor.isNull(_cursorIndexOfDateSortie)) {
                    _tmpExtension = null
                } else {
                    _tmpExtension = _cursor.getString(_cursorIndexOfDateSortie)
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
                if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
                    _tmpGenres = null
                } else {
                    _tmpGenres = _cursor.getString(_cursorIndexOfBackdropUrl)
                }
                _result.backdropUrl = _tmpGenres
                val _tmpDateSortie: String?
                if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
                    _tmpDateSortie = null
                } else {
                    _tmpDateSortie = _cursor.getString(_cursorIndexOfTrailerUrl)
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

    // Series with saved progress for the user and playlist, most recently watched first.
    override fun findAllInPlaylist(
        userId: Long,
        playlistId: Long
    ): ArrayList<SerieEntity> {
        // Joined on id, user and playlist, so only progress rows of the same user and playlist
        // count. In SQLite's descending order NULL sorts last, so series whose progress has no
        // lastWatchedDate come at the end.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT s.* FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId AND s.userId = sp.userId AND s.playlistId = sp.playlistId WHERE sp.userId = ? AND sp.playlistId = ? ORDER BY sp.lastWatchedDate DESC", 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val __db: RoomDatabase = mInstance as AppDatabase_Impl
        __db.assertNotMainThread()
        // The read runs inside a transaction that is marked successful only after every row is
        // mapped, so all rows come from one consistent view of both tables.
        __db.beginTransaction()
        try {
            val _cookie: Cursor = __db.query(_statement, null)
            try {
                val _cursorIndexOfSeriesId: Int = _cookie.getColumnIndexOrThrow("id")
                val _cursorIndexOfTitle: Int = _cookie.getColumnIndexOrThrow("nom")
                val _cursorIndexOfPosterUrl: Int = _cookie.getColumnIndexOrThrow("urlStream")
                val _cursorIndexOfDateAdded: Int = _cookie.getColumnIndexOrThrow("userId")
                val _cursorIndexOfUpdatedTime: Int = _cookie.getColumnIndexOrThrow("playlistId")
                val _cursorIndexOfPlaylistId: Int = _cookie.getColumnIndexOrThrow("groupId")
                val _cursorIndexOfGroupTitle: Int = _cookie.getColumnIndexOrThrow("logoUrl")
                val _cursorIndexOfCategoryName: Int = _cookie.getColumnIndexOrThrow("groupe")
                val _cursorIndexOfLanguage: Int = _cookie.getColumnIndexOrThrow("description")
                val _cursorIndexOfReleaseYear: Int = _cookie.getColumnIndexOrThrow("note")
                val _cursorIndexOfSeason: Int = _cookie.getColumnIndexOrThrow("idGroupe")
                val _cursorIndexOfStartTime: Int = _cookie.getColumnIndexOrThrow("episodeProgress")
                val _cursorIndexOfEndTime: Int = _cookie.getColumnIndexOrThrow("episodeDuration")
                val _cursorIndexOfPlot: Int = _cookie.getColumnIndexOrThrow("tvgId")
                val _cursorIndexOfCastList: Int = _cookie.getColumnIndexOrThrow("qualite")
                val _cursorIndexOfFavorite: Int = _cookie.getColumnIndexOrThrow("isWatched")
                val _cursorIndexOfDirector: Int = _cookie.getColumnIndexOrThrow("extension")
                val _cursorIndexOfGenre: Int = _cookie.getColumnIndexOrThrow("genres")
                val _cursorIndexOfRating: Int = _cookie.getColumnIndexOrThrow("dateAjout")
                val _cursorIndexOfAirDate: Int = _cookie.getColumnIndexOrThrow("dateSortie")
                val _cursorIndexOfImdbId: Int = _cookie.getColumnIndexOrThrow("category_id")
                val _cursorIndexOfEpisodeCount: Int = _cookie.getColumnIndexOrThrow("group_order")
                val _cursorIndexOfExtraInfo: Int = _cookie.getColumnIndexOrThrow("nomSerie")
                val _cursorIndexOfWatchedCount: Int = _cookie.getColumnIndexOrThrow("saisonN")
                val _cursorIndexOfTotalEpisodes: Int = _cookie.getColumnIndexOrThrow("episodeN")
                val _cursorIndexOfSourceUrl: Int = _cookie.getColumnIndexOrThrow("titreEpisode")
                val _cursorIndexOfBackdropUrl: Int = _cookie.getColumnIndexOrThrow("backdropUrl")
                val _cursorIndexOfTrailerUrl: Int = _cookie.getColumnIndexOrThrow("trailerUrl")
                val _cursorIndexOfRatingVotes: Int = _cookie.getColumnIndexOrThrow("dureeEpisode")
                val _cursorIndexOfPlaylistName: Int = _cookie.getColumnIndexOrThrow("acteurs")
                val _cursorIndexOfExtraMeta: Int = _cookie.getColumnIndexOrThrow("realisateur")
                val _result: ArrayList<SerieEntity> = ArrayList<SerieEntity>(_cookie.getCount())
                while (_cookie.moveToNext()) {
                    val _item: SerieEntity
                    _item = SerieEntity()
                    val _tmpSeriesId: Int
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
                // Marked successful before the return; for this read-only query it ends the
                // transaction normally rather than as a rollback.
                __db.setTransactionSuccessful()
                // Returning from inside the try still runs both finally blocks: the cursor closes
                // and the query returns to the pool first, then endTransaction runs.
                return _result
            } finally {
                _cookie.close()
                _statement.release()
            }
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * All series of one group in the user's playlist, newest dateAjout first, with no LIMIT, so
     * the result is as large as the group.
     */
    override fun findByRange(
      userId: Long,
      playlistId: Long,
      groupId: Long,
    ): ArrayList<SerieEntity> {
      val sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC"
      val roomQuery: RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 3)
      roomQuery.bindLong(1, userId)
      roomQuery.bindLong(2, playlistId)
      roomQuery.bindLong(3, groupId)
      val db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
      db.assertNotSuspendingTransaction()
      val cursor: Cursor = db.query(roomQuery, null)

      try {
        val idColumn: Int = cursor.getColumnIndexOrThrow("id")
        val nomColumn: Int = cursor.getColumnIndexOrThrow("nom")
        val urlStreamColumn: Int = cursor.getColumnIndexOrThrow("urlStream")
        val userIdColumn: Int = cursor.getColumnIndexOrThrow("userId")
        val playlistIdColumn: Int = cursor.getColumnIndexOrThrow("playlistId")
        val groupIdColumn: Int = cursor.getColumnIndexOrThrow("groupId")
        val logoUrlColumn: Int = cursor.getColumnIndexOrThrow("logoUrl")
        val groupeColumn: Int = cursor.getColumnIndexOrThrow("groupe")
        val descriptionColumn: Int = cursor.getColumnIndexOrThrow("description")
        val noteColumn: Int = cursor.getColumnIndexOrThrow("note")
        val idGroupeColumn: Int = cursor.getColumnIndexOrThrow("idGroupe")
        val episodeProgressColumn: Int = cursor.getColumnIndexOrThrow("episodeProgress")
        val episodeDurationColumn: Int = cursor.getColumnIndexOrThrow("episodeDuration")
        val tvgIdColumn: Int = cursor.getColumnIndexOrThrow("tvgId")
        val qualiteColumn: Int = cursor.getColumnIndexOrThrow("qualite")
        val isWatchedColumn: Int = cursor.getColumnIndexOrThrow("isWatched")
        // backdropUrlColumn, trailerUrlColumn, extensionColumn, genresColumn and dateSortieColumn
        // hold the indexes of the columns named in their arguments, not of their own names; the
        // fields they fill match the other series reads.
        val backdropUrlColumn: Int = cursor.getColumnIndexOrThrow("extension")
        val trailerUrlColumn: Int = cursor.getColumnIndexOrThrow("genres")
        val dateAjoutColumn: Int = cursor.getColumnIndexOrThrow("dateAjout")
        val extensionColumn: Int = cursor.getColumnIndexOrThrow("dateSortie")
        val categoryIdColumn: Int = cursor.getColumnIndexOrThrow("category_id")
        val groupOrderColumn: Int = cursor.getColumnIndexOrThrow("group_order")
        val nomSerieColumn: Int = cursor.getColumnIndexOrThrow("nomSerie")
        val saisonNColumn: Int = cursor.getColumnIndexOrThrow("saisonN")
        val episodeNColumn: Int = cursor.getColumnIndexOrThrow("episodeN")
        val titreEpisodeColumn: Int = cursor.getColumnIndexOrThrow("titreEpisode")
        val genresColumn: Int = cursor.getColumnIndexOrThrow("backdropUrl")
        val dateSortieColumn: Int = cursor.getColumnIndexOrThrow("trailerUrl")
        val dureeEpisodeColumn: Int = cursor.getColumnIndexOrThrow("dureeEpisode")
        val acteursColumn: Int = cursor.getColumnIndexOrThrow("acteurs")
        val realisateurColumn: Int = cursor.getColumnIndexOrThrow("realisateur")
        val list: ArrayList<SerieEntity> = ArrayList<SerieEntity>(cursor.getCount())

        while (cursor.moveToNext()) {
          val entity: SerieEntity = SerieEntity()
          entity.seriesId = cursor.getInt(idColumn)
          val nom: String?
          if (cursor.isNull(nomColumn)) {
            nom = null
          } else {
            nom = cursor.getString(nomColumn)
          }

          entity.title = nom
          val urlStream: String?
          if (cursor.isNull(urlStreamColumn)) {
            urlStream = null
          } else {
            urlStream = cursor.getString(urlStreamColumn)
          }

          entity.posterUrl = urlStream
          entity.dateAdded = cursor.getLong(userIdColumn)
          entity.updatedTime = cursor.getLong(playlistIdColumn)
          val groupIdValue: Long?
          if (cursor.isNull(groupIdColumn)) {
            groupIdValue = null
          } else {
            groupIdValue = cursor.getLong(groupIdColumn)
          }

          entity.playlistId = groupIdValue
          val logoUrl: String?
          if (cursor.isNull(logoUrlColumn)) {
            logoUrl = null
          } else {
            logoUrl = cursor.getString(logoUrlColumn)
          }

          entity.groupTitle = logoUrl
          entity.categoryName = if (cursor.isNull(groupeColumn)) null else cursor.getString(groupeColumn)
          entity.language = if (cursor.isNull(descriptionColumn)) null else cursor.getString(descriptionColumn)
          entity.releaseYear = if (cursor.isNull(noteColumn)) null else cursor.getString(noteColumn)
          entity.season = cursor.getInt(idGroupeColumn)
          entity.startTime = cursor.getLong(episodeProgressColumn)
          entity.endTime = cursor.getLong(episodeDurationColumn)
          entity.plot = if (cursor.isNull(tvgIdColumn)) null else cursor.getString(tvgIdColumn)
          entity.castList = if (cursor.isNull(qualiteColumn)) null else cursor.getString(qualiteColumn)
          entity.favorite = cursor.getInt(isWatchedColumn) != 0
          entity.director = if (cursor.isNull(backdropUrlColumn)) null else cursor.getString(backdropUrlColumn)
          entity.genre = if (cursor.isNull(trailerUrlColumn)) null else cursor.getString(trailerUrlColumn)
          entity.rating = cursor.getInt(dateAjoutColumn)
          entity.airDate = if (cursor.isNull(extensionColumn)) null else cursor.getString(extensionColumn)
          entity.imdbId = if (cursor.isNull(categoryIdColumn)) null else cursor.getString(categoryIdColumn)
          entity.episodeCount = cursor.getInt(groupOrderColumn)
          entity.extraInfo = if (cursor.isNull(nomSerieColumn)) null else cursor.getString(nomSerieColumn)
          entity.watchedCount = cursor.getInt(saisonNColumn)
          entity.totalEpisodes = cursor.getInt(episodeNColumn)
          entity.sourceUrl = if (cursor.isNull(titreEpisodeColumn)) null else cursor.getString(titreEpisodeColumn)
          entity.backdropUrl = if (cursor.isNull(genresColumn)) null else cursor.getString(genresColumn)
          entity.trailerUrl = if (cursor.isNull(dateSortieColumn)) null else cursor.getString(dateSortieColumn)
          entity.ratingVotes = cursor.getInt(dureeEpisodeColumn)
          entity.playlistName = if (cursor.isNull(acteursColumn)) null else cursor.getString(acteursColumn)
          entity.extraMeta = if (cursor.isNull(realisateurColumn)) null else cursor.getString(realisateurColumn)
          list.add(entity)
        }

        return list
      } finally {
        cursor.close()
        roomQuery.release()
      }
    }

    /**
     * Matches only nom with LIKE for the user and playlist, newest first, at most limit rows from
     * offset 0; as in the other searches, the caller supplies any % wildcards.
     */
    override fun searchSeries(
      query: String,
      userId: Long,
      limit: Int,
      playlistId: Long,
    ): ArrayList<SerieEntity> {
      val sql: String = "SELECT * FROM series WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?"
      val roomQuery: RoomSQLiteQuery = RoomSQLiteQuery.acquire(sql, 5)
      roomQuery.bindLong(1, userId)
      roomQuery.bindLong(2, playlistId)
      // A null query binds NULL, and LIKE NULL is never true, so no row is returned.
      if (query == null) roomQuery.bindNull(3) else roomQuery.bindString(3, query)
      roomQuery.bindLong(4, limit.toLong())
      roomQuery.bindLong(5, 0L)
      val db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
      db.assertNotSuspendingTransaction()
      val cursor: Cursor = db.query(roomQuery, null)

      try {
        val idColumn: Int = cursor.getColumnIndexOrThrow("id")
        val nomColumn: Int = cursor.getColumnIndexOrThrow("nom")
        val urlStreamColumn: Int = cursor.getColumnIndexOrThrow("urlStream")
        val userIdColumn: Int = cursor.getColumnIndexOrThrow("userId")
        val playlistIdColumn: Int = cursor.getColumnIndexOrThrow("playlistId")
        val groupIdColumn: Int = cursor.getColumnIndexOrThrow("groupId")
        val logoUrlColumn: Int = cursor.getColumnIndexOrThrow("logoUrl")
        val groupeColumn: Int = cursor.getColumnIndexOrThrow("groupe")
        val descriptionColumn: Int = cursor.getColumnIndexOrThrow("description")
        val noteColumn: Int = cursor.getColumnIndexOrThrow("note")
        val idGroupeColumn: Int = cursor.getColumnIndexOrThrow("idGroupe")
        val episodeProgressColumn: Int = cursor.getColumnIndexOrThrow("episodeProgress")
        val episodeDurationColumn: Int = cursor.getColumnIndexOrThrow("episodeDuration")
        val tvgIdColumn: Int = cursor.getColumnIndexOrThrow("tvgId")
        val qualiteColumn: Int = cursor.getColumnIndexOrThrow("qualite")
        val isWatchedColumn: Int = cursor.getColumnIndexOrThrow("isWatched")
        val backdropUrlColumn: Int = cursor.getColumnIndexOrThrow("extension")
        val trailerUrlColumn: Int = cursor.getColumnIndexOrThrow("genres")
        val dateAjoutColumn: Int = cursor.getColumnIndexOrThrow("dateAjout")
        val extensionColumn: Int = cursor.getColumnIndexOrThrow("dateSortie")
        val categoryIdColumn: Int = cursor.getColumnIndexOrThrow("category_id")
        val groupOrderColumn: Int = cursor.getColumnIndexOrThrow("group_order")
        val nomSerieColumn: Int = cursor.getColumnIndexOrThrow("nomSerie")
        val saisonNColumn: Int = cursor.getColumnIndexOrThrow("saisonN")
        val episodeNColumn: Int = cursor.getColumnIndexOrThrow("episodeN")
        val titreEpisodeColumn: Int = cursor.getColumnIndexOrThrow("titreEpisode")
        val genresColumn: Int = cursor.getColumnIndexOrThrow("backdropUrl")
        val dateSortieColumn: Int = cursor.getColumnIndexOrThrow("trailerUrl")
        val dureeEpisodeColumn: Int = cursor.getColumnIndexOrThrow("dureeEpisode")
        val acteursColumn: Int = cursor.getColumnIndexOrThrow("acteurs")
        val realisateurColumn: Int = cursor.getColumnIndexOrThrow("realisateur")
        val list: ArrayList<SerieEntity> = ArrayList<SerieEntity>(cursor.getCount())

        while (cursor.moveToNext()) {
          val entity: SerieEntity = SerieEntity()
          entity.seriesId = cursor.getInt(idColumn)
          val nom: String?
          if (cursor.isNull(nomColumn)) {
            nom = null
          } else {
            nom = cursor.getString(nomColumn)
          }

          entity.title = nom
          val urlStream: String?
          if (cursor.isNull(urlStreamColumn)) {
            urlStream = null
          } else {
            urlStream = cursor.getString(urlStreamColumn)
          }

          entity.posterUrl = urlStream
          entity.dateAdded = cursor.getLong(userIdColumn)
          entity.updatedTime = cursor.getLong(playlistIdColumn)
          val groupIdValue: Long?
          if (cursor.isNull(groupIdColumn)) {
            groupIdValue = null
          } else {
            groupIdValue = cursor.getLong(groupIdColumn)
          }

          entity.playlistId = groupIdValue
          val logoUrl: String?
          if (cursor.isNull(logoUrlColumn)) {
            logoUrl = null
          } else {
            logoUrl = cursor.getString(logoUrlColumn)
          }

          entity.groupTitle = logoUrl
          entity.categoryName = if (cursor.isNull(groupeColumn)) null else cursor.getString(groupeColumn)
          entity.language = if (cursor.isNull(descriptionColumn)) null else cursor.getString(descriptionColumn)
          entity.releaseYear = if (cursor.isNull(noteColumn)) null else cursor.getString(noteColumn)
          entity.season = cursor.getInt(idGroupeColumn)
          entity.startTime = cursor.getLong(episodeProgressColumn)
          entity.endTime = cursor.getLong(episodeDurationColumn)
          entity.plot = if (cursor.isNull(tvgIdColumn)) null else cursor.getString(tvgIdColumn)
          val qualite: String?
          if (cursor.isNull(qualiteColumn)) {
            qualite = null
          } else {
            qualite = cursor.getString(qualiteColumn)
          }

          entity.castList = qualite
          entity.favorite = cursor.getInt(isWatchedColumn) != 0
          val backdropUrl: String?
          if (cursor.isNull(backdropUrlColumn)) {
            backdropUrl = null
          } else {
            backdropUrl = cursor.getString(backdropUrlColumn)
          }

          entity.director = backdropUrl
          val trailerUrl: String?
          if (cursor.isNull(trailerUrlColumn)) {
            trailerUrl = null
          } else {
            trailerUrl = cursor.getString(trailerUrlColumn)
          }

          entity.genre = trailerUrl
          entity.rating = cursor.getInt(dateAjoutColumn)
          val extension: String?
          if (cursor.isNull(extensionColumn)) {
            extension = null
          } else {
            extension = cursor.getString(extensionColumn)
          }

          entity.airDate = extension
          val categoryId: String?
          if (cursor.isNull(categoryIdColumn)) {
            categoryId = null
          } else {
            categoryId = cursor.getString(categoryIdColumn)
          }

          entity.imdbId = categoryId
          entity.episodeCount = cursor.getInt(groupOrderColumn)
          val nomSerie: String?
          if (cursor.isNull(nomSerieColumn)) {
            nomSerie = null
          } else {
            nomSerie = cursor.getString(nomSerieColumn)
          }

          entity.extraInfo = nomSerie
          entity.watchedCount = cursor.getInt(saisonNColumn)
          entity.totalEpisodes = cursor.getInt(episodeNColumn)
          val titreEpisode: String?
          if (cursor.isNull(titreEpisodeColumn)) {
            titreEpisode = null
          } else {
            titreEpisode = cursor.getString(titreEpisodeColumn)
          }

          entity.sourceUrl = titreEpisode
          val genres: String?
          if (cursor.isNull(genresColumn)) {
            genres = null
          } else {
            genres = cursor.getString(genresColumn)
          }

          entity.backdropUrl = genres
          val dateSortie: String?
          if (cursor.isNull(dateSortieColumn)) {
            dateSortie = null
          } else {
            dateSortie = cursor.getString(dateSortieColumn)
          }

          entity.trailerUrl = dateSortie
          entity.ratingVotes = cursor.getInt(dureeEpisodeColumn)
          val acteurs: String?
          if (cursor.isNull(acteursColumn)) {
            acteurs = null
          } else {
            acteurs = cursor.getString(acteursColumn)
          }

          entity.playlistName = acteurs
          val realisateur: String?
          if (cursor.isNull(realisateurColumn)) {
            realisateur = null
          } else {
            realisateur = cursor.getString(realisateurColumn)
          }

          entity.extraMeta = realisateur
          list.add(entity)
        }

        return list
      } finally {
        cursor.close()
        roomQuery.release()
      }
    }

    /**
     * "UPDATE series SET isWatched = ? WHERE nomSerie = ?": marks watched (1) every series row of that
     * series name. If execute throws, endTransaction runs without setTransactionSuccessful and the
     * change is rolled back.
     */
    override fun markSerieWatched(serieName: String) {
      val db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
      db.assertNotSuspendingTransaction()
      // In the series role selectedContent holds the SqlQueryProvider built with 29; acquire
      // reuses its compiled statement, and the outer finally hands it back.
      val statementSource: SharedSQLiteStatement = this.selectedContent as SharedSQLiteStatement
      val statement: SupportSQLiteStatement = statementSource.acquire()
      statement.bindLong(1, 1L)
      statement.bindString(2, serieName)

      try {
        db.beginTransaction()

        try {
          // execute() returns no row count, so a name with no series rows is marked without any
          // signal to the caller.
          statement.execute()
          db.setTransactionSuccessful()
        } finally {
          db.endTransaction()
        }
      } finally {
        statementSource.release(statement)
      }
    }

    /**
     * Binds userId, playlistId and idGroupe in that placeholder order. As in markSerieWatched, a failing
     * execute is rolled back and the statement is still handed back.
     */
    override fun deleteProgress(
      userId: Long,
      playlistId: Long,
      idGroupe: String,
    ) {
      val db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
      db.assertNotSuspendingTransaction()
      // For kind 12 label holds the statement built with 21; the third placeholder takes a string
      // here, unlike deleteFilmProgress, which binds an integer id there.
      val statementSource: SharedSQLiteStatement = this.label as SharedSQLiteStatement
      val statement: SupportSQLiteStatement = statementSource.acquire()
      statement.bindLong(1, userId)
      statement.bindLong(2, playlistId)
      // idGroupe is non-null and bound with bindString; the finally below releases the statement
      // even when execute throws.
      statement.bindString(3, idGroupe)

      try {
        db.beginTransaction()

        try {
          statement.execute()
          db.setTransactionSuccessful()
        } finally {
          db.endTransaction()
        }
      } finally {
        statementSource.release(statement)
      }
    }

    /**
     * Upserts one serie_progress row in a transaction: the insert runs first and, on a
     * unique-constraint failure, the update keyed on userId, playlistId and serieId. Only kind 16
     * keeps this adapter in selectedContent.
     */
    override fun saveProgress(progress: SerieProgressEntity) {
      val db: AppDatabase_Impl = this.mInstance as AppDatabase_Impl
      db.assertNotSuspendingTransaction()
      db.beginTransaction()

      try {
        (this.selectedContent as EntityUpsertionAdapter<Any>).upsert(progress)
        // Skipped when upsert throws, so endTransaction then rolls back whatever the insert or
        // update had written.
        db.setTransactionSuccessful()
      } finally {
        db.endTransaction()
      }
    }
}

/** Binds values to the placeholders 1, 2, ... in order, as Room's adapters do for each column. */
internal fun bindRow(statement: SupportSQLiteStatement, vararg values: Any?) {
    // Placeholders are 1-based while forEachIndexed counts from 0, hence i + 1. Example:
    // bindRow(s, 5L, null, true, "x") binds 5 at 1, NULL at 2, 1 at 3 and "x" at 4.
    values.forEachIndexed { i, value ->
        when (value) {
            // Any Number goes through toLong, so 2.9 is bound as 2; a java.util.Date becomes its
            // getTime() milliseconds and anything else is bound as its toString() text.
            null -> statement.bindNull(i + 1)
            is Boolean -> statement.bindLong(i + 1, if (value) 1L else 0L)
            is Number -> statement.bindLong(i + 1, value.toLong())
            is java.util.Date -> statement.bindLong(i + 1, value.time)
            else -> statement.bindString(i + 1, value.toString())
        }
    }
}

/**
 * Plain INSERT with no OR clause into episode_progress, so a duplicate key throws the constraint
 * exception that EntityUpsertionAdapter catches before running the update.
 */
private fun episodeProgressInsert(db: RoomDatabase) = object : EntityInsertionAdapter<EpisodeProgressEntity>(db) {
    override fun createQuery(): String =
        "INSERT INTO `episode_progress` (`userId`,`playlistId`,`episodeId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)"

    // The arguments must stay in the order of the column list in the INSERT, because bindRow
    // numbers them by position.
    override fun bind(statement: SupportSQLiteStatement, entity: EpisodeProgressEntity) = bindRow(
        statement, entity.userId, entity.playlistId, entity.episodeId, entity.progress, entity.duration, entity.isWatched,
        entity.lastWatchedDate
    )
}

/**
 * Update half of the episode upsert: bind fills the seven SET placeholders, then repeats userId,
 * playlistId and episodeId for the WHERE at 8 to 10, so the key columns are rewritten with their
 * own values.
 */
private fun episodeProgressUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<EpisodeProgressEntity>(db) {
    override fun createQuery(): String =
        "UPDATE `episode_progress` SET `userId` = ?,`playlistId` = ?,`episodeId` = ?,`progress` = ?,`duration` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `episodeId` = ?"

    // Ten values for ten placeholders; dropping one of the trailing three would leave a WHERE
    // placeholder unbound.
    override fun bind(statement: SupportSQLiteStatement, entity: EpisodeProgressEntity) = bindRow(
        statement, entity.userId, entity.playlistId, entity.episodeId, entity.progress, entity.duration, entity.isWatched,
        entity.lastWatchedDate, entity.userId, entity.playlistId, entity.episodeId
    )
}

/**
 * Insert half of the film_progress upsert; bindRow widens the Int filmId to a long and turns
 * isWatched into 1 or 0.
 */
private fun filmProgressInsert(db: RoomDatabase) = object : EntityInsertionAdapter<FilmProgressEntity>(db) {
    override fun createQuery(): String =
        "INSERT INTO `film_progress` (`userId`,`playlistId`,`filmId`,`progress`,`duration`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: FilmProgressEntity) = bindRow(
        statement, entity.userId, entity.playlistId, entity.filmId, entity.progress, entity.duration, entity.isWatched,
        entity.lastWatchedDate
    )
}

/**
 * WHERE placeholders 8 to 10 reuse userId, playlistId and filmId: with 3, 9 and 42 the statement
 * sets those columns to 3, 9 and 42 and matches the row whose key is 3, 9, 42.
 */
private fun filmProgressUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<FilmProgressEntity>(db) {
    override fun createQuery(): String =
        "UPDATE `film_progress` SET `userId` = ?,`playlistId` = ?,`filmId` = ?,`progress` = ?,`duration` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `filmId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: FilmProgressEntity) = bindRow(
        statement, entity.userId, entity.playlistId, entity.filmId, entity.progress, entity.duration, entity.isWatched,
        entity.lastWatchedDate, entity.userId, entity.playlistId, entity.filmId
    )
}

/**
 * Insert half of the serie_progress upsert; lastSeasonWatched and lastEpisodeWatched take
 * positions 4 and 5, where the episode and film tables store progress and duration.
 */
private fun serieProgressInsert(db: RoomDatabase) = object : EntityInsertionAdapter<SerieProgressEntity>(db) {
    override fun createQuery(): String =
        "INSERT INTO `serie_progress` (`userId`,`playlistId`,`serieId`,`lastSeasonWatched`,`lastEpisodeWatched`,`isWatched`,`lastWatchedDate`) VALUES (?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: SerieProgressEntity) = bindRow(
        statement, entity.userId, entity.playlistId, entity.serieId, entity.lastSeasonWatched, entity.lastEpisodeWatched,
        entity.isWatched, entity.lastWatchedDate
    )
}

/**
 * Update half keyed by userId, playlistId and serieId at placeholders 8 to 10, repeated from the
 * first three SET values.
 */
private fun serieProgressUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<SerieProgressEntity>(db) {
    override fun createQuery(): String =
        "UPDATE `serie_progress` SET `userId` = ?,`playlistId` = ?,`serieId` = ?,`lastSeasonWatched` = ?,`lastEpisodeWatched` = ?,`isWatched` = ?,`lastWatchedDate` = ? WHERE `userId` = ? AND `playlistId` = ? AND `serieId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: SerieProgressEntity) = bindRow(
        statement, entity.userId, entity.playlistId, entity.serieId, entity.lastSeasonWatched, entity.lastEpisodeWatched,
        entity.isWatched, entity.lastWatchedDate, entity.userId, entity.playlistId, entity.serieId
    )
}

/**
 * INSERT OR REPLACE: a new row that conflicts on a unique key of movie_favorites replaces the old
 * one, so adding the same favorite again stores the new addedDate instead of failing.
 */
private fun movieFavoriteInsert(db: RoomDatabase) = object : EntityInsertionAdapter<MovieFavoriteEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `movie_favorites` (`userId`,`playlistId`,`movieId`,`addedDate`) VALUES (?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: MovieFavoriteEntity) =
        bindRow(statement, entity.userId, entity.playlistId, entity.movieId, entity.addedDate)
}

/**
 * Same replace rule for serie_favorites, with serieId in the third position.
 */
private fun serieFavoriteInsert(db: RoomDatabase) = object : EntityInsertionAdapter<SerieFavoriteEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `serie_favorites` (`userId`,`playlistId`,`serieId`,`addedDate`) VALUES (?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: SerieFavoriteEntity) =
        bindRow(statement, entity.userId, entity.playlistId, entity.serieId, entity.addedDate)
}

/**
 * The series columns in table order, each with the SerieEntity field that the reads fill from it: backdropUrl,
 * trailerUrl, genres (genre), dateSortie (airDate), acteurs (playlistName: the cast), realisateur (extraMeta: the
 * director), extension (director), as DetailsConsumer fills the fields from the series info.
 */
private const val SERIE_COLUMNS = "`id`,`nom`,`urlStream`,`userId`,`playlistId`,`groupId`,`logoUrl`,`groupe`," +
    "`description`,`note`,`idGroupe`,`episodeProgress`,`episodeDuration`,`tvgId`,`qualite`,`isWatched`," +
    "`backdropUrl`,`trailerUrl`,`dateAjout`,`extension`,`category_id`,`group_order`,`nomSerie`,`saisonN`," +
    "`episodeN`,`titreEpisode`,`genres`,`dateSortie`,`dureeEpisode`,`acteurs`,`realisateur`"

/**
 * Binds the 31 SerieEntity fields to placeholders 1 to 31 in the order of SERIE_COLUMNS, the same
 * column-to-field pairing the reads use; adding a column means adding it at the same position in
 * both lists.
 */
private fun bindSerie(statement: SupportSQLiteStatement, e: SerieEntity) = bindRow(
    statement, e.seriesId, e.title, e.posterUrl, e.dateAdded, e.updatedTime, e.playlistId, e.groupTitle, e.categoryName,
    e.language, e.releaseYear, e.season, e.startTime, e.endTime, e.plot, e.castList, e.favorite, e.backdropUrl,
    e.trailerUrl, e.rating, e.director, e.imdbId, e.episodeCount, e.extraInfo, e.watchedCount, e.totalEpisodes,
    e.sourceUrl, e.genre, e.airDate, e.ratingVotes, e.playlistName, e.extraMeta
)

/**
 * INSERT OR REPLACE into series with one placeholder per entry of SERIE_COLUMNS; List(31) has to
 * stay equal to the column count, or SQLite rejects the statement for mismatched values.
 */
private fun serieInsert(db: RoomDatabase) = object : EntityInsertionAdapter<SerieEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `series` ($SERIE_COLUMNS) VALUES (" + List(31) { "?" }.joinToString(",") + ")"

    override fun bind(statement: SupportSQLiteStatement, entity: SerieEntity) = bindSerie(statement, entity)
}

/**
 * Deletes by the three key columns; dateAdded and updatedTime carry userId and playlistId, the
 * same fields the reads fill from those columns.
 */
private fun serieDelete(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<SerieEntity>(db) {
    override fun createQuery(): String = "DELETE FROM `series` WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: SerieEntity) =
        bindRow(statement, entity.seriesId, entity.dateAdded, entity.updatedTime)
}

/**
 * Splits SERIE_COLUMNS on commas and turns each name into "`name` = ?", giving 31 SET
 * placeholders, then three WHERE placeholders at 32 to 34; UPDATE OR ABORT makes a constraint
 * violation throw.
 */
private fun serieUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<SerieEntity>(db) {
    override fun createQuery(): String =
        "UPDATE OR ABORT `series` SET " + SERIE_COLUMNS.split(",").joinToString(",") { "$it = ?" } +
            " WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: SerieEntity) {
        bindSerie(statement, entity)
        // The key values come after the 31 SET values: with seriesId 7, dateAdded 3 and
        // updatedTime 9 the row with id 7, userId 3 and playlistId 9 is updated, and since the SET
        // list writes those columns from the same fields, the key stays unchanged.
        statement.bindLong(32, entity.seriesId.toLong())
        statement.bindLong(33, entity.dateAdded)
        statement.bindLong(34, entity.updatedTime)
    }
}
