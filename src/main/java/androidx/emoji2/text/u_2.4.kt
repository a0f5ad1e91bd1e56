package androidx.emoji2.text

import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.SystemIdInfoDao
import app.util.IptvUtils
import com.google.crypto.tink.internal.h_2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.FilmProgressEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import d3.InClauseBuilder
import app.epg.EntityDeleteAdapter
import app.epg.EntityInsertAdapter
import app.epg.EpisodeProgressInserter
import i9.AeadCipher
import app.data.group.AppDbStatement
import app.data.group.WorkDbStatement
import m.ActionModeCallback
import p2.RoomSqlQuery
import r6.ConstraintListener
import y.EpgPromoteState

/**
 * Each method casts the untyped fields b, c, d and e to the collaborator it needs. b is read as
 * AppDatabase_Impl or WorkDatabase_Impl, c as EntityDeleteAdapter, d as a statement holder or
 * EntityInsertAdapter, and e as EpisodeProgressInserter. Each field must therefore already hold an
 * object of the matching type before a method that reads it is called, or the cast throws
 * ClassCastException.
 */
class u_2(@JvmField val a_3: Int) : SerieDao, AeadCipher, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, SerieFavoriteDao, SerieProgressDao, ActionModeCallback, ConstraintListener, SystemIdInfoDao {

    @JvmField
    var b: Any? = null

    @JvmField
    var c: Any? = null

    @JvmField
    var d: Any? = null

    @JvmField
    var e: Any? = null

    /**
     * Returns at most 30 series in the given groupe, sorted by nomSerie. An unmatched groupe gives
     * an empty list, not null.
     */
    override fun T(groupe: String): ArrayList<SerieEntity> {
        val _sql = "SELECT * FROM series WHERE groupe = ? ORDER BY nomSerie LIMIT ?"
        val _statement = RoomSqlQuery.acquire(2, _sql)
        var _argIndex = 1
        _statement.bindString(_argIndex, groupe)
        _argIndex = 2
        // The row limit is fixed at 30 here and is not a caller parameter.
        _statement.bindLong(_argIndex, 30)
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
        val _db = this.b as AppDatabase_Impl
    // Placed before the query runs, so a call on the main thread fails before any database work.
    _db.assertNotMainThread()
    val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
    try {
    // Column positions are looked up by name once, before the row loop. This keeps the mapping
    // tied to column names rather than to their order in the table.
    _cursorIndexOfId = com.bumptech.glide.d_2.n("id", _cursor)
    _cursorIndexOfNom = com.bumptech.glide.d_2.n("nom", _cursor)
    _cursorIndexOfStreamUrl = com.bumptech.glide.d_2.n("urlStream", _cursor)
    _cursorIndexOfUserId = com.bumptech.glide.d_2.n("userId", _cursor)
    _cursorIndexOfPlaylistId = com.bumptech.glide.d_2.n("playlistId", _cursor)
    _cursorIndexOfGroupId = com.bumptech.glide.d_2.n("groupId", _cursor)
    _cursorIndexOfGroupTitle = com.bumptech.glide.d_2.n("logoUrl", _cursor)
    _cursorIndexOfCategoryName = com.bumptech.glide.d_2.n("groupe", _cursor)
    _cursorIndexOfLanguage = com.bumptech.glide.d_2.n("description", _cursor)
    _cursorIndexOfReleaseYear = com.bumptech.glide.d_2.n("note", _cursor)
    _cursorIndexOfSeason = com.bumptech.glide.d_2.n("idGroupe", _cursor)
    _cursorIndexOfStartTime = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
    _cursorIndexOfEndTime = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
    _cursorIndexOfPlot = com.bumptech.glide.d_2.n("tvgId", _cursor)
    _cursorIndexOfCastList = com.bumptech.glide.d_2.n("qualite", _cursor)
    _cursorIndexOfFavorite = com.bumptech.glide.d_2.n("isWatched", _cursor)
    _cursorIndexOfDirector = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
    _cursorIndexOfGenre = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
    _cursorIndexOfRating = com.bumptech.glide.d_2.n("dateAjout", _cursor)
    _cursorIndexOfAirDate = com.bumptech.glide.d_2.n("extension", _cursor)
    _cursorIndexOfImdbId = com.bumptech.glide.d_2.n("category_id", _cursor)
    _cursorIndexOfEpisodeCount = com.bumptech.glide.d_2.n("group_order", _cursor)
    _cursorIndexOfExtraInfo = com.bumptech.glide.d_2.n("nomSerie", _cursor)
    _cursorIndexOfWatchedCount = com.bumptech.glide.d_2.n("saisonN", _cursor)
    _cursorIndexOfTotalEpisodes = com.bumptech.glide.d_2.n("episodeN", _cursor)
    _cursorIndexOfSourceUrl = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
    _cursorIndexOfBackdropUrl = com.bumptech.glide.d_2.n("genres", _cursor)
    _cursorIndexOfTrailerUrl = com.bumptech.glide.d_2.n("dateSortie", _cursor)
    _cursorIndexOfRatingVotes = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
    _cursorIndexOfPlaylistName = com.bumptech.glide.d_2.n("acteurs", _cursor)
    _cursorIndexOfExtraMeta = com.bumptech.glide.d_2.n("realisateur", _cursor)
    // The cursor's row count is used only as the initial list capacity.
    val _result = ArrayList<SerieEntity>(_cursor.count)
    while (_cursor.moveToNext()) {
    val _item: SerieEntity
    // Every row gets a fresh SerieEntity, so items in the returned list share no state.
    _item = SerieEntity()
    val _tmpId: Int
    _tmpId = _cursor.getInt(_cursorIndexOfId)
    _item.seriesId = _tmpId
    // Nullable text columns are checked with isNull first, so SQL NULL becomes Kotlin null and not
    // a converted value.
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
    // This column is read into a nullable Long so a NULL stays distinct from 0.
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
    // Non-null Int and Long columns are read directly without a null check.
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
    // The column holds an integer, and any non-zero value maps to true.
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
    // Closing the cursor and releasing the statement run whether the loop returns or throws. The
    // release lets the query object be reused.
    _cursor.close()
    _statement.release()
    }
    }

    /**
     * Binds groupe at position 1 and groupeId at position 2, then executes one update or delete
     * inside a transaction on the WorkDatabase_Impl held in b.
     */
    override fun U(groupeId: Int, groupe: String?) {
        val __db = this.b as WorkDatabase_Impl
        __db.assertNotMainThread()
        val _statementHolder: h_2 = this.d as WorkDbStatement
        val _stmt = _statementHolder.a()
        var _argIndex = 1
        // groupe is nullable here, so null is bound as SQL NULL instead of calling bindString.
        if (groupe == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, groupe)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, groupeId.toLong())
        // Binding happens before the transaction opens. Only execution is inside it.
        __db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
        } finally {
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped, and
            // endTransaction rolls the change back.
            __db.endTransaction()
            // The statement is returned to its holder after the transaction ends, on both the
            // success path and the failure path.
            _statementHolder.l(_stmt)
        }
    }

    /**
     * Deletes or updates one favorite through the adapter in c, inside its own transaction. An
     * exception in the adapter leaves the database unchanged.
     */
    override fun V(entity: SerieFavoriteEntity) {
        val __db = this.b as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.c as EntityDeleteAdapter).handle(entity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Writes one series through the adapter in d. The transaction makes the write all-or-nothing
     * if the adapter throws.
     */
    override fun W(entity: SerieEntity) {
        val __db = this.b as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.d as EntityInsertAdapter).insert(entity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Passes one series to the adapter in c inside a transaction, so the change is rolled back on
     * failure.
     */
    override fun X(entity: SerieEntity) {
        val __db = this.b as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.c as EntityDeleteAdapter).handle(entity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Inserts one progress entity through e inside a transaction. An exception skips
     * setTransactionSuccessful, so nothing is kept.
     */
    override fun Y(entity: FilmProgressEntity) {
        val __db = this.b as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.e as EpisodeProgressInserter).insert(entity)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Counts the favorite series of one user in one playlist. The inner join counts only favorites
     * whose serieId matches an existing series row.
     */
    override fun Z(userId: Long, playlistId: Long): Int {
        val _sql = "SELECT COUNT(s.id) FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId WHERE sf.userId = ? AND sf.playlistId = ?"
        val _statement = RoomSqlQuery.acquire(2, _sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db = this.b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _result: Int
            // A COUNT query returns one row. The 0 fallback only covers a cursor with no rows at
            // all.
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
     * Runs the holder's prepared statement with userId, playlistId and serieId bound at positions
     * 1, 2 and 3. The bind order must match the placeholder order of the statement the holder
     * supplies.
     */
    override fun a(serieId: Int, userId: Long, playlistId: Long) {
        // a_3 picks the branch. Both branches currently issue the same bindings on d's statement.
        when (a_3) {
            14 -> {
                val __db = this.b as AppDatabase_Impl
                __db.assertNotMainThread()
                val _statementHolder: h_2 = this.d as AppDbStatement
                val _stmt = _statementHolder.a()
                var _argIndex = 1
                _stmt.bindLong(_argIndex, userId)
                _argIndex = 2
                _stmt.bindLong(_argIndex, playlistId)
                _argIndex = 3
                _stmt.bindLong(_argIndex, serieId.toLong())
                // The outer try returns the statement to its holder even if beginTransaction
                // itself throws. The inner try only covers the transaction.
                try {
                    __db.beginTransaction()
                    try {
                    _stmt.executeUpdateDelete()
                    __db.setTransactionSuccessful()
                    } finally {
                    __db.endTransaction()
                    }
                } finally {
                    // Handing the statement back with l lets the holder reuse it. Keeping it past
                    // this point would break the holder's reuse of that statement.
                    _statementHolder.l(_stmt)
                }
            }
            else -> {
                val __db = this.b as AppDatabase_Impl
                __db.assertNotMainThread()
                val _statementHolder: h_2 = this.d as AppDbStatement
                val _stmt = _statementHolder.a()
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
                    _statementHolder.l(_stmt)
                }
            }
        }
    }

    /**
     * Loads the series rows whose id is in serieIds, limited to the given user and playlist. The
     * IN list is sized to the input, so this query is built per call rather than held as a
     * constant.
     */
    override fun a0(
        userId: Long,
        playlistId: Long,
        serieIds: ArrayList<Int?>,
    ): ArrayList<SerieEntity> {
        val _stringBuilder = EpgPromoteState.newBuilder("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (")
        val _inputSize = serieIds.size
        // Appends one "?" per id. With three ids the SQL ends in "id IN (?,?,?)". With zero ids it
        // ends in "IN ()", which SQLite accepts and which matches no rows.
        InClauseBuilder.appendPlaceholders(_inputSize, _stringBuilder)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        // The two fixed arguments come before the list. Three ids give 2 + 3 = 5 arguments, bound
        // at positions 1 to 5.
        val _argCount = 2 + _inputSize
        val _statement = RoomSqlQuery.acquire(_argCount, _sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        // Ids are bound in list order starting at position 3, right after userId and playlistId.
        // Position 3 here is only the first list slot.
        for (_item in serieIds) {
        // A null id is bound as SQL NULL. "id IN (NULL)" is never true, so a null entry adds no
        // rows but still uses a placeholder.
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
        val _db = this.b as AppDatabase_Impl
    _db.assertNotMainThread()
    val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
    try {
    _cursorIndexOfId = com.bumptech.glide.d_2.n("id", _cursor)
    _cursorIndexOfNom = com.bumptech.glide.d_2.n("nom", _cursor)
    _cursorIndexOfStreamUrl = com.bumptech.glide.d_2.n("urlStream", _cursor)
    _cursorIndexOfUserId = com.bumptech.glide.d_2.n("userId", _cursor)
    _cursorIndexOfPlaylistId = com.bumptech.glide.d_2.n("playlistId", _cursor)
    _cursorIndexOfGroupId = com.bumptech.glide.d_2.n("groupId", _cursor)
    _cursorIndexOfGroupTitle = com.bumptech.glide.d_2.n("logoUrl", _cursor)
    _cursorIndexOfCategoryName = com.bumptech.glide.d_2.n("groupe", _cursor)
    _cursorIndexOfLanguage = com.bumptech.glide.d_2.n("description", _cursor)
    _cursorIndexOfReleaseYear = com.bumptech.glide.d_2.n("note", _cursor)
    _cursorIndexOfSeason = com.bumptech.glide.d_2.n("idGroupe", _cursor)
    _cursorIndexOfStartTime = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
    _cursorIndexOfEndTime = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
    _cursorIndexOfPlot = com.bumptech.glide.d_2.n("tvgId", _cursor)
    _cursorIndexOfCastList = com.bumptech.glide.d_2.n("qualite", _cursor)
    _cursorIndexOfFavorite = com.bumptech.glide.d_2.n("isWatched", _cursor)
    _cursorIndexOfDirector = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
    _cursorIndexOfGenre = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
    _cursorIndexOfRating = com.bumptech.glide.d_2.n("dateAjout", _cursor)
    _cursorIndexOfAirDate = com.bumptech.glide.d_2.n("extension", _cursor)
    _cursorIndexOfImdbId = com.bumptech.glide.d_2.n("category_id", _cursor)
    _cursorIndexOfEpisodeCount = com.bumptech.glide.d_2.n("group_order", _cursor)
    _cursorIndexOfExtraInfo = com.bumptech.glide.d_2.n("nomSerie", _cursor)
    _cursorIndexOfWatchedCount = com.bumptech.glide.d_2.n("saisonN", _cursor)
    _cursorIndexOfTotalEpisodes = com.bumptech.glide.d_2.n("episodeN", _cursor)
    _cursorIndexOfSourceUrl = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
    _cursorIndexOfBackdropUrl = com.bumptech.glide.d_2.n("genres", _cursor)
    _cursorIndexOfTrailerUrl = com.bumptech.glide.d_2.n("dateSortie", _cursor)
    _cursorIndexOfRatingVotes = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
    _cursorIndexOfPlaylistName = com.bumptech.glide.d_2.n("acteurs", _cursor)
    _cursorIndexOfExtraMeta = com.bumptech.glide.d_2.n("realisateur", _cursor)
    // Rows come back in whatever order SQLite returns them, not in the order of serieIds.
    // Duplicate ids do not duplicate rows, because IN only tests membership.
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
     * Hands the whole list to the adapter in one transaction. Either every entity is applied or,
     * on an exception, none are. An empty list commits an empty transaction.
     */
    override fun b(series: List<SerieEntity>) {
        val __db = this.b as AppDatabase_Impl
        __db.assertNotMainThread()
        __db.beginTransaction()
        try {
            (this.c as EntityDeleteAdapter).handleMultiple(series)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Looks up the progress of one episode for a user and playlist. It returns null when no row
     * matches, and if several rows match only the first is read.
     */
    override fun b0(userId: Long, playlistId: Long, episodeId: String): EpisodeProgressEntity? {
        val _sql = "SELECT * FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ?"
        val _statement = RoomSqlQuery.acquire(3, _sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindString(_argIndex, episodeId)
        val _db = this.b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _cursorIndexOfUserId = com.bumptech.glide.d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _cursorIndexOfEpisodeId = com.bumptech.glide.d_2.n("episodeId", _cursor)
            val _cursorIndexOfProgress = com.bumptech.glide.d_2.n("progress", _cursor)
            val _cursorIndexOfDuration = com.bumptech.glide.d_2.n("duration", _cursor)
            val _cursorIndexOfIsWatched = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _cursorIndexOfLastWatchedDate = com.bumptech.glide.d_2.n("lastWatchedDate", _cursor)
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
                // episodeId is read without a null check, so a NULL in that column is not mapped
                // to Kotlin null here.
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
                // lastWatchedDate may be NULL, and the raw value stays a nullable Long until
                // conversion.
                val _raw_lastWatchedDate: Long?
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _raw_lastWatchedDate = null
                } else {
                    _raw_lastWatchedDate = _cursor.getLong(_cursorIndexOfLastWatchedDate)
                }
                // The stored timestamp is turned into the entity's date value by
                // IptvUtils.fromTimestamp. A null raw value is passed through to that call
                // unchanged.
                val _tmp = IptvUtils.fromTimestamp(_raw_lastWatchedDate)
                _item.lastWatchedDate = _tmp
                _result = _item
            } else {
                // No matching row is reported as a null result rather than an exception.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Counts every series row for the user and playlist, whether or not it is a favorite. It
     * returns 0 when there are none.
     */
    override fun c(userId: Long, playlistId: Long): Int {
        val _sql = "SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ?"
        val _statement = RoomSqlQuery.acquire(2, _sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db = this.b as AppDatabase_Impl
        _db.assertNotMainThread()
        val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _result: Int
            // COUNT(*) always yields a single row. Reading column 0 takes that count, and the else
            // branch is only a guard.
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
}
