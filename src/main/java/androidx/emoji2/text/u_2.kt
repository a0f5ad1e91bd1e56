package androidx.emoji2.text

import app.epg.EntityInsertAdapter
import adapters.EntityUpdateAdapter
import adapters.EntityUpsertAdapter
import app.epg.SqlQueryProvider
import app.epg.SqlQueryStatement
import android.graphics.Typeface
import androidx.leanback.widget.p2_2
import androidx.work.impl.WorkDatabase_Impl
import annotations.AnnotationSet
import balancing.PolicyProvider
import balancing.PolicyRegistry
import checks.Assertions
import cipher.CipherKey
import collection.IndexedMap
import collection.LongKeyArray
import collection.MenuMap
import com.albevo.wave_iptv.AppDatabase_Impl
import flatbuffer.EmojiTable
import flow.StateFactory
import handlers.MainThreadCallback
import locks.MutexFactory
import pager.PagerCallback
import pools.ObjectPool
import room.RoomSqlQuery
import rpc.BalancerConfig
import rpc.BalancerHelper
import rpc.ContainerFactory
import rpc.QueuedTask
import rpc.StateValue
import rpc.TrackedSource
import statements.SharedQuery
import statements.SharedStatement
import sync.SyncManager
import tasks.TaskQueue
import threads.WorkerThreadFactory
import app.util.IptvUtils
import util.TaggedHolder
import java.nio.ByteBuffer

/**
 * One class covers many roles. Each constructor picks a kind and fills the four Any? fields with
 * role-specific objects. Every method casts those fields to the types its role expects, so it only
 * works on an instance built for that role.
 */
class u_2 : com.albevo.wave_iptv.SerieDao, cipher.AeadCipher, com.albevo.wave_iptv.dao.EpisodeProgressDao, com.albevo.wave_iptv.dao.FilmProgressDao, com.albevo.wave_iptv.dao.MovieFavoriteDao, com.albevo.wave_iptv.dao.SerieFavoriteDao, com.albevo.wave_iptv.dao.SerieProgressDao, actions.ActionModeCallback, constraints.ConstraintListener, androidx.work.impl.model.SystemIdInfoDao {
    // Selects which of the merged roles this instance plays
    @JvmField val kind: Int
    @JvmField var mInstance: Any? = null
    @JvmField var label: Any? = null
    @JvmField var description: Any? = null
    @JvmField var selectedContent: Any? = null

    /**
     * Stores all five values as given, with no check that they suit kind k.
     */
    constructor(k: Int, mInstance: Any?, label: Any?, description: Any?, selectedContent: Any?) : super() {
        this.kind = k
        this.mInstance = mInstance
        this.label = label
        this.description = description
        this.selectedContent = selectedContent
    }

    /**
     * Returns the first row that matches all three keys, or null when none matches. mInstance must
     * be an AppDatabase_Impl, as the (database, k) constructor sets it, or the cast fails.
     */
    override fun getFilmProgress(filmId: Int, userId: Long, playlistId: Long): com.albevo.wave_iptv.entity.FilmProgressEntity? {
        val sql = "SELECT * FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?"
        val _statement = RoomSqlQuery.acquire(3, sql)
        // Argument indexes follow the placeholder order in sql, which is userId, playlistId, then
        // filmId, not the order of the parameters.
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindLong(_argIndex, filmId.toLong())
        val _db = (mInstance as AppDatabase_Impl)
        _db.assertNotSuspendingTransaction()
        val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _cursorIndexOfUserId = com.bumptech.glide.d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _cursorIndexOfFilmId = com.bumptech.glide.d_2.n("filmId", _cursor)
            val _cursorIndexOfProgressMs = com.bumptech.glide.d_2.n("progress", _cursor)
            val _cursorIndexOfDurationMs = com.bumptech.glide.d_2.n("duration", _cursor)
            val _cursorIndexOfIsWatched = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _cursorIndexOfLastWatchedDate = com.bumptech.glide.d_2.n("lastWatchedDate", _cursor)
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
                // Stored as an integer; any nonzero value reads as watched.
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

    constructor(pager: androidx.viewpager2.widget.ViewPager2) : super() {
        this.kind = 5
        // The pager is set before PagerCallback and TaggedHolder receive this, so it is already in
        // place. label is still null when PagerCallback is built.
        this.selectedContent = pager
        this.mInstance = PagerCallback(this, 10)
        this.label = TaggedHolder(this, 11)
    }

    constructor(context: android.content.Context, callback: android.view.ActionMode.Callback) : super() {
        this.kind = 20
        this.label = context
        this.mInstance = callback
        this.description = java.util.ArrayList<Any?>()
        this.selectedContent = MenuMap(0)
    }

    constructor(matrix: com.google.crypto.tink.internal.w_2) : super() {
        this.kind = 4
        // Each map is copied, so registrations made here do not reach matrix's maps, and later
        // changes to those maps do not show here.
        this.mInstance = java.util.HashMap(matrix.a)
        this.label = java.util.HashMap(matrix.b)
        this.description = java.util.HashMap(matrix.c)
        this.selectedContent = java.util.HashMap(matrix.d)
    }

    constructor(config: BalancerConfig, state: BalancerHelper) : super() {
        this.kind = 17
        this.selectedContent = config
        this.mInstance = state
        // The lookup failing throws IllegalStateException before label is set. label is built from
        // the found policy and the given state only after the lookup succeeds.
        val provider = config.registry as PolicyRegistry
        val policyName = config.policyName as String
        val policy: PolicyProvider? = provider.getProvider(policyName)
        // description is assigned before the null check, so it holds the looked-up provider as
        // soon as the lookup returns.
        this.description = policy
        if (policy == null) {
            throw IllegalStateException(androidx.recyclerview.widget.j.n("Could not find policy '", policyName, "'. Make sure its implementation is either registered to LoadBalancerRegistry or included in META-INF/services/io.grpc.LoadBalancerProvider from your jar files."))
        }
        this.label = policy.newBalancer(state)
    }

    constructor(type: Class<*>) : super() {
        this.kind = 24
        // A ConcurrentHashMap lets label be read and written from several threads without outside
        // locking.
        this.label = java.util.concurrent.ConcurrentHashMap<Any?, Any?>()
        this.mInstance = type
        this.selectedContent = AnnotationSet.DEFAULT
    }

    constructor(source: TrackedSource) : super() {
        this.kind = 19
        this.selectedContent = source
        this.mInstance = Any()
        this.label = java.util.HashSet<Any?>()
    }

    /**
     * Only kind is set; the other four fields stay null.
     */
    constructor(k: Int, flag: Boolean) : super() {
        this.kind = k
    }

    constructor(k: Int) : super() {
        this.kind = k
        when (k) {
            // Kind 2 keeps four separate, empty containers.
            2 -> {
                this.mInstance = IndexedMap(0)
                this.label = android.util.SparseArray<Any?>()
                this.description = LongKeyArray()
                this.selectedContent = IndexedMap(0)
            }
            // Kind 4 starts with four empty maps, which registerParser and registerSerializer fill
            // through selectedContent and description.
            4 -> {
                this.mInstance = java.util.HashMap<Any?, Any?>()
                this.label = java.util.HashMap<Any?, Any?>()
                this.description = java.util.HashMap<Any?, Any?>()
                this.selectedContent = java.util.HashMap<Any?, Any?>()
            }
            7 -> {
                val expectedSize = 10
                this.mInstance = ObjectPool(expectedSize)
                this.label = MenuMap(0)
                this.description = java.util.ArrayList<Any?>()
                this.selectedContent = java.util.HashSet<Any?>()
            }
            8 -> {
                this.mInstance = Any()
                val looper = android.os.Looper.getMainLooper()
                // Messages to this handler are processed on the main thread by MainThreadCallback,
                // which holds this instance.
                val callback = MainThreadCallback(this, 0)
                val handler = android.os.Handler(looper, callback)
                this.label = handler
            }
            18 -> {
                val defaultValue = StateValue.DEFAULT
                this.label = ContainerFactory.create()
                this.description = ContainerFactory.create()
                this.selectedContent = ContainerFactory.create()
                this.mInstance = defaultValue
            }
            27 -> {
                val threadFactory = WorkerThreadFactory(1)
                // There is a single worker thread, so queued tasks run one at a time in submission
                // order.
                val executor = java.util.concurrent.Executors.newSingleThreadExecutor(threadFactory)
                this.label = java.util.HashMap<Any?, Any?>()
                val referenceQueue = java.lang.ref.ReferenceQueue<Any?>()
                this.description = referenceQueue
                this.mInstance = executor
                // label, description and mInstance are all assigned before execute, so the task
                // that receives this on the worker thread finds them set. Work starts during
                // construction.
                val command = QueuedTask(this, 10)
                executor.execute(command)
            }
            else -> {
                this.mInstance = p2_2()
                val p2Instance = this.mInstance as p2_2
                this.label = p2_2()
                val labelInstance = this.label
                this.description = labelInstance
                this.selectedContent = p2Instance
            }
        }
    }

    constructor(database: WorkDatabase_Impl) : super() {
        this.kind = 26
        this.mInstance = database
        this.label = EntityInsertAdapter(database, 25)
        this.description = SharedQuery(database, 9)
        this.selectedContent = SharedQuery(database, 10)
    }

    /**
     * Only kind and mInstance are set; label, description and selectedContent stay null.
     */
    constructor(queue: TaskQueue) : super() {
        this.kind = 25
        this.mInstance = queue
    }

    // Builds the adapters and statements of the DAO role selected by k
    constructor(database: AppDatabase_Impl, k: Int) : super() {
        this.kind = k
        // Kinds 12 to 16 each build their own adapters and statements. Any other k takes the last
        // branch.
        when (k) {
            12 -> {
                this.mInstance = database
                SqlQueryStatement(database, 19)
                SqlQueryStatement(database, 20)
                this.label = SqlQueryStatement(database, 21)
                this.description = SqlQueryStatement(database, 22)
                val insertAdapter = EntityInsertAdapter(database, 10)
                val updateAdapter = EntityUpdateAdapter(database, 11)
                this.selectedContent = EntityUpsertAdapter(insertAdapter, updateAdapter)
            }
            13 -> {
                this.mInstance = database
                SqlQueryStatement(database, 23)
                SqlQueryStatement(database, 24)
                this.label = SqlQueryStatement(database, 25)
                this.description = SqlQueryStatement(database, 26)
                val insertAdapter = EntityInsertAdapter(database, 11)
                val updateAdapter = EntityUpdateAdapter(database, 12)
                this.selectedContent = EntityUpsertAdapter(insertAdapter, updateAdapter)
            }
            14 -> {
                this.mInstance = database
                this.label = EntityInsertAdapter(database, 15)
                EntityUpdateAdapter(database, 17)
                this.description = SharedStatement(database, 8)
                this.selectedContent = SharedStatement(database, 9)
            }
            15 -> {
                this.mInstance = database
                this.label = EntityInsertAdapter(database, 19)
                EntityUpdateAdapter(database, 22)
                this.description = SharedStatement(database, 25)
                this.selectedContent = SharedStatement(database, 26)
            }
            16 -> {
                this.mInstance = database
                SharedStatement(database, 27)
                SharedStatement(database, 28)
                this.label = SharedStatement(database, 29)
                this.description = SharedQuery(database, 0)
                val insertAdapter = EntityInsertAdapter(database, 20)
                val updateAdapter = EntityUpdateAdapter(database, 23)
                this.selectedContent = EntityUpsertAdapter(insertAdapter, updateAdapter)
            }
            else -> {
                this.mInstance = database
                this.label = EntityInsertAdapter(database, 5)
                EntityUpdateAdapter(database, 6)
                this.description = EntityUpdateAdapter(database, 7)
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

    constructor(typeface: Typeface, table: EmojiTable) : super() {
        this.kind = 0
        this.selectedContent = typeface
        this.mInstance = table
        this.description = t_2(1024)
        // Field 6 of the table points to the vector of entries; its first int is the length
        val listOffset = table.fieldOffset(6)
        val listSize: Int
        if (listOffset != 0) {
            val vectorField = listOffset + table.position
            // The field stores an offset relative to its own position, so the vector starts at the
            // field position plus the stored value. A field at 100 holding 40 puts the vector at
            // 140.
            val vectorStart = (table.buffer as ByteBuffer).getInt(vectorField) + vectorField
            listSize = (table.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            // With no field 6 there are no entries, so label is an empty char array.
            listSize = 0
        }
        this.label = CharArray(listSize * 2)
        // The count is read the same way as listSize, so it always equals it and every charIndex
        // stays inside label.
        val countOffset = table.fieldOffset(6)
        val count: Int
        if (countOffset != 0) {
            val vectorField = countOffset + table.position
            val vectorStart = (table.buffer as ByteBuffer).getInt(vectorField) + vectorField
            count = (table.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            count = 0
        }
        for (index in 0 until count) {
            val metadata = p_2(this, index)
            val entry = metadata.c()
            val codepointOffset = entry.fieldOffset(4)
            // An entry without field 4 is stored as code point 0.
            val codepoint = if (codepointOffset != 0) (entry.buffer as ByteBuffer).getInt(codepointOffset + entry.position) else 0
            val charIndex = index * 2
            // Character.toChars throws IllegalArgumentException for a value outside the valid code
            // point range.
            Character.toChars(codepoint, this.label as CharArray, charIndex)
            // A length of zero or less fails here before the add. The last index is length minus
            // one, so a length of 2 covers indices 0 to 1.
            Assertions.checkArgument(metadata.b() > 0, "invalid metadata codepoint length")
            val lastIndex = metadata.b() - 1
            (this.description as t_2).a(metadata, 0, lastIndex)
        }
    }

    /**
     * Only kind and selectedContent are set.
     */
    constructor(key: CipherKey) : super() {
        this.kind = 11
        this.selectedContent = key
    }

    constructor(manager: SyncManager, initTasksList: List<*>) : super() {
        this.kind = 9
        this.selectedContent = manager
        this.mInstance = MutexFactory.create()
        this.label = StateFactory.create()
        // toList makes a copy, so later changes to initTasksList do not reach this instance.
        this.description = initTasksList.toList()
    }

    /**
     * Has the same contract as getFilmProgress, but reads serie_progress with serieId as the third
     * key.
     */
    override fun getSerieProgress(serieId: Int, userId: Long, playlistId: Long): com.albevo.wave_iptv.entity.SerieProgressEntity? {
        val sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?"
        val _statement = RoomSqlQuery.acquire(3, sql)
        // Binding follows the placeholder order: userId, playlistId, then serieId.
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        _argIndex = 3
        _statement.bindLong(_argIndex, serieId.toLong())
        val _db = (mInstance as AppDatabase_Impl)
        _db.assertNotSuspendingTransaction()
        val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            val _cursorIndexOfUserId = com.bumptech.glide.d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _cursorIndexOfSerieId = com.bumptech.glide.d_2.n("serieId", _cursor)
            val _cursorIndexOfLastSeasonWatched = com.bumptech.glide.d_2.n("lastSeasonWatched", _cursor)
            val _cursorIndexOfLastEpisodeWatched = com.bumptech.glide.d_2.n("lastEpisodeWatched", _cursor)
            val _cursorIndexOfIsWatched = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _cursorIndexOfLastWatchedDate = com.bumptech.glide.d_2.n("lastWatchedDate", _cursor)
            val _result: com.albevo.wave_iptv.entity.SerieProgressEntity?
            if (_cursor.moveToFirst()) {
                _result = com.albevo.wave_iptv.entity.SerieProgressEntity()
                _result.userId = _cursor.getLong(_cursorIndexOfUserId)
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.serieId = _cursor.getInt(_cursorIndexOfSerieId)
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
     * Returns one element per matching row in cursor order, or an empty list when none match. A
     * NULL serieId is kept as a null element.
     */
    override fun getFavoriteSeries(userId: Long, playlistId: Long): java.util.ArrayList<Int?> {
        val sql = "SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ?"
        val _statement = RoomSqlQuery.acquire(2, sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, userId)
        _argIndex = 2
        _statement.bindLong(_argIndex, playlistId)
        val _db = (mInstance as AppDatabase_Impl)
        _db.assertNotSuspendingTransaction()
        val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            // The list is presized to the row count, so adding never has to grow it.
            val _result = java.util.ArrayList<Int?>(_cursor.getCount())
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

    @Throws(java.security.GeneralSecurityException::class)
    fun registerParser(parser: com.google.crypto.tink.internal.n_2<*>) {
        val encapsulation = com.google.crypto.tink.internal.u_2(com.google.crypto.tink.internal.t_2::class.java, parser.a)
        val currentParser = selectedContent as java.util.HashMap<Any?, Any?>
        if (currentParser.containsKey(encapsulation)) {
            val ourParser = currentParser[encapsulation] as com.google.crypto.tink.internal.n_2<*>
            // Equality is tested in both directions, so a one-sided equals cannot let a different
            // parser pass as a repeat.
            if (!ourParser.equals(parser) || !parser.equals(ourParser)) {
                throw java.security.GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $encapsulation")
            }
        } else {
            currentParser[encapsulation] = parser
        }
    }

    @Throws(java.security.GeneralSecurityException::class)
    fun registerSerializer(serializer: com.google.crypto.tink.internal.o_2<*, *>) {
        val primitiveTypeWrapped = com.google.crypto.tink.internal.v_2(serializer.a, com.google.crypto.tink.internal.t_2::class.java)
        val currentSerializer = description as java.util.HashMap<Any?, Any?>
        if (currentSerializer.containsKey(primitiveTypeWrapped)) {
            val ourSerializer = currentSerializer[primitiveTypeWrapped] as com.google.crypto.tink.internal.o_2<*, *>
            if (!ourSerializer.equals(serializer) || !serializer.equals(ourSerializer)) {
                throw java.security.GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: $primitiveTypeWrapped")
            }
        } else {
            currentSerializer[primitiveTypeWrapped] = serializer
        }
    }

    /**
     * Returns the first row whose id matches, or null if none matches.
     */
    override fun findById(id: Int): com.albevo.wave_iptv.SerieEntity? {
        val sql = "SELECT * FROM series WHERE id = ?"
        val _statement = RoomSqlQuery.acquire(1, sql)
        var _argIndex = 1
        _statement.bindLong(_argIndex, id.toLong())
        val _db = (mInstance as AppDatabase_Impl)
        _db.assertNotSuspendingTransaction()
        val _cursor = com.bumptech.glide.e_2.G(_db, _statement, false)
        try {
            // Each property is filled from the column named in these lookups, not from the column
            // its variable name suggests. For example, dateAdded comes from "userId", updatedTime
            // from "playlistId", and playlistId from "groupId". Change a lookup name and its
            // property together.
            val _cursorIndexOfSeriesId = com.bumptech.glide.d_2.n("id", _cursor)
            val _cursorIndexOfTitle = com.bumptech.glide.d_2.n("nom", _cursor)
            val _cursorIndexOfPosterUrl = com.bumptech.glide.d_2.n("urlStream", _cursor)
            val _cursorIndexOfDateAdded = com.bumptech.glide.d_2.n("userId", _cursor)
            val _cursorIndexOfUpdatedTime = com.bumptech.glide.d_2.n("playlistId", _cursor)
            val _cursorIndexOfPlaylistId = com.bumptech.glide.d_2.n("groupId", _cursor)
            val _cursorIndexOfGroupTitle = com.bumptech.glide.d_2.n("logoUrl", _cursor)
            val _cursorIndexOfCategoryName = com.bumptech.glide.d_2.n("groupe", _cursor)
            val _cursorIndexOfLanguage = com.bumptech.glide.d_2.n("description", _cursor)
            val _cursorIndexOfReleaseYear = com.bumptech.glide.d_2.n("note", _cursor)
            val _cursorIndexOfSeason = com.bumptech.glide.d_2.n("idGroupe", _cursor)
            val _cursorIndexOfStartTime = com.bumptech.glide.d_2.n("episodeProgress", _cursor)
            val _cursorIndexOfEndTime = com.bumptech.glide.d_2.n("episodeDuration", _cursor)
            val _cursorIndexOfPlot = com.bumptech.glide.d_2.n("tvgId", _cursor)
            val _cursorIndexOfCastList = com.bumptech.glide.d_2.n("qualite", _cursor)
            val _cursorIndexOfFavorite = com.bumptech.glide.d_2.n("isWatched", _cursor)
            val _cursorIndexOfDirector = com.bumptech.glide.d_2.n("backdropUrl", _cursor)
            val _cursorIndexOfGenre = com.bumptech.glide.d_2.n("trailerUrl", _cursor)
            val _cursorIndexOfRating = com.bumptech.glide.d_2.n("dateAjout", _cursor)
            val _cursorIndexOfAirDate = com.bumptech.glide.d_2.n("extension", _cursor)
            val _cursorIndexOfImdbId = com.bumptech.glide.d_2.n("category_id", _cursor)
            val _cursorIndexOfEpisodeCount = com.bumptech.glide.d_2.n("group_order", _cursor)
            val _cursorIndexOfExtraInfo = com.bumptech.glide.d_2.n("nomSerie", _cursor)
            val _cursorIndexOfWatchedCount = com.bumptech.glide.d_2.n("saisonN", _cursor)
            val _cursorIndexOfTotalEpisodes = com.bumptech.glide.d_2.n("episodeN", _cursor)
            val _cursorIndexOfSourceUrl = com.bumptech.glide.d_2.n("titreEpisode", _cursor)
            val _cursorIndexOfBackdropUrl = com.bumptech.glide.d_2.n("genres", _cursor)
            val _cursorIndexOfTrailerUrl = com.bumptech.glide.d_2.n("dateSortie", _cursor)
            val _cursorIndexOfRatingVotes = com.bumptech.glide.d_2.n("dureeEpisode", _cursor)
            val _cursorIndexOfPlaylistName = com.bumptech.glide.d_2.n("acteurs", _cursor)
            val _cursorIndexOfExtraMeta = com.bumptech.glide.d_2.n("realisateur", _cursor)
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
                // Numeric columns are read with no null check. Only the string columns and
                // "groupId" keep NULL as null.
                _result.dateAdded = _cursor.getLong(_cursorIndexOfDateAdded)
                _result.updatedTime = _cursor.getLong(_cursorIndexOfUpdatedTime)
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
                _tmp = _cursor.getInt(_cursorIndexOfFavorite)
                // Any nonzero "isWatched" value sets favorite to true.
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

    companion object {
        @JvmField var sharedInstance: u_2? = null

        // Lazily creates the shared instance used for main-thread message handling
        @JvmStatic
        fun getInstance(): u_2 {
            if (sharedInstance == null) {
                sharedInstance = u_2(8)
            }
            return sharedInstance!!
        }
    }

}
