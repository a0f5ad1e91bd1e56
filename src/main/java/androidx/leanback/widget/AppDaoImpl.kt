/*
 * Serves as the app's Room data-access layer for episodes, favorite channels, custom group
 * entries, parental codes, users and watch history. It also serves as a lazily created ViewModel,
 * an OkHttp request builder, an event transport and a DefaultScheduler provider. All state lives
 * in five untyped slots that each constructor fills for one role, and every method casts those
 * slots to the types its role expects. Reads acquire a pooled query, map cursor rows to entities
 * and release everything in finally blocks. Writes run a shared statement or an adapter inside a
 * transaction, and private helpers at the end build those adapters and bind entity fields in
 * column order.
 */
package androidx.leanback.widget

import android.database.Cursor
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.google.android.datatransport.Encoding
import com.google.android.datatransport.Event
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.Transport
import com.google.android.datatransport.TransportScheduleCallback
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.TransportRuntime
import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import javax.inject.Provider
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.http.HttpMethod
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.data.group.UserDataQuery
import app.data.group.WorkQuery
import app.epg.SqlQueryProvider
import app.epg.SqlQueryStatement
import app.util.IptvUtils
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpisodeDao
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.dao.WatchHistoryDao
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity
import com.albevo.wave_iptv.entity.CustomGroupEntryEntity
import com.albevo.wave_iptv.entity.ParentalCodeEntity
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wave_iptv.entity.WatchHistoryEntity
import app.epg.DbQueryCallable
import java.net.URL
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import kotlin.jvm.functions.Function0
import kotlin.reflect.KClass

/**
 * Shared implementation used for several roles: the app's Room DAOs, a lazily created ViewModel,
 * an HTTP request builder and an event transport. Which role applies depends on the constructor used.
 */
@Suppress("UNCHECKED_CAST")
class AppDaoImpl : Lazy<ViewModel>, EpisodeDao, ChaineFavoriteDao, CustomGroupEntryDao,
    ParentalCodeDao, UserDao, WatchHistoryDao, Transport<Any?>, Provider<Any> {

    /**
     * Fifth holds the last statement or the upsert adapter in DAO roles, the cached ViewModel in the lazy
     * role, the tags map in the builder role, the TransportRuntime for send, and the guard provider
     * for get.
     */
    @JvmField
    var fifth: Any? = null

    /**
     * Second holds the insert adapter or first statement in DAO roles, the ViewModelStore producer
     * in the lazy role, the HTTP method in the builder role (GET until method changes it), the
     * transport name for schedule, and the BackendRegistry provider for get.
     */
    @JvmField
    var second: Any? = null

    /**
     * Third holds a statement or update adapter in DAO roles, the factory producer, the header
     * builder, the encoding for send, or the WorkScheduler provider.
     */
    @JvmField
    var third: Any? = null

    /**
     * First holds the AppDatabase_Impl that every DAO method casts and queries, the ViewModel
     * class in the lazy role, the parsed HttpUrl in the builder role (null until a url overload
     * runs, which makes build throw), the TransportContext for schedule, and the Executor provider
     * for get.
     */
    @JvmField
    var first: Any? = null

    /**
     * Fourth holds a statement in DAO roles, the CreationExtras producer in the lazy role, the
     * request body in the builder role (null by default), the Transformer for schedule, and the
     * EventStore provider for get.
     */
    @JvmField
    var fourth: Any? = null

    /**
     * Assigns the five slots exactly as given. A non-null ViewModel in fifth makes isInitialized true,
     * and value returns it without calling any producer.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, fifth: Any?) {
        // For get, the slots must be the five providers in DefaultScheduler's argument order:
        // executor, backend registry, work scheduler, event store and guard. For schedule, they
        // are the context, the transport name, the encoding, the transformer and the runtime. A
        // wrong type in any slot goes unnoticed here and only surfaces as a ClassCastException
        // when the method that casts that slot runs.
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Leaves fifth null, so isInitialized reports false and the first read of value invokes the
     * producers and caches the result. None of the three producers is called in this constructor;
     * each runs only on that first read.
     */
    constructor(
        viewModelClass: KClass<*>,
        storeProducer: Function0<*>,
        factoryProducer: Function0<*>,
        extrasProducer: Function0<*>
    ) {
        first = viewModelClass
        second = storeProducer
        third = factoryProducer
        fourth = extrasProducer
    }

    /**
     * Only variants 4 to 8 are matched; any other value, including 0 or a negative number, takes
     * the else branch and produces the episode layout. The DAO methods cast each slot to a fixed
     * type, so an instance must be used only through the methods written for its variant. Variants
     * 7 and 8 both hold WorkQuery in fourth and fifth, so a user method called on a history instance
     * (or the reverse) passes the cast and runs the other variant's statement.
     */
    constructor(database: AppDatabase_Impl, variant: Int) {
        when (variant) {
            4 -> {
                // Every layout puts the database in first, and all DAO methods in the class cast
                // it to AppDatabase_Impl, so this slot is the one assumption they share across
                // variants.
                first = database
                // insertFavorite reads this adapter. Its SQL is INSERT OR REPLACE, so adding a
                // favorite that clashes on a unique key deletes the old row and writes the new one
                // instead of failing.
                second = favoriteInsert(database)
                // Read by removeFavorite, which binds userId, playlistId and chaineId in that
                // order.
                third = SqlQueryStatement(database, 5)
                // Read by updateFavoriteOrder, which binds displayOrder first and then userId,
                // playlistId and chaineId.
                fourth = SqlQueryStatement(database, 6)
                SqlQueryStatement(database, 7)
                // Read by clearFavorites, which binds only userId and playlistId.
                fifth = SqlQueryStatement(database, 8)
            }
            // Variants 4 and 5 share one layout: an insert adapter in second and SqlQueryStatement
            // in third to fifth. The favorite methods and the custom-group-entry methods read
            // exactly these slots, so only the number given to SqlQueryStatement when the instance
            // was built decides which statement runs.
            5 -> {
                first = database
                // insertEntry reads this adapter. It maps an id of 0 to NULL, so SQLite assigns a
                // fresh row id to an entry that has not been saved yet.
                second = customGroupEntryInsert(database)
                // Read by deleteGroupEntries, which binds only groupId.
                third = SqlQueryStatement(database, 16)
                // Read by removeEntry, which binds groupId, contentType, contentId and playlistId
                // in that order.
                fourth = SqlQueryStatement(database, 17)
                // Read by updatePosition, which binds the new position and then the entry id.
                fifth = SqlQueryStatement(database, 18)
            }
            // Parental-code layout: setPinCode, resetFailedAttempts and incrementFailedAttempts
            // read second, third and fourth as UserDataQuery, and upsertParentalCode reads fifth
            // as the upsert adapter.
            6 -> {
                first = database
                // Read by setPinCode, which binds the pin text, the constant 1 and the user id to
                // its three placeholders.
                second = UserDataQuery(database, 10)
                UserDataQuery(database, 11)
                // resetFailedAttempts binds only the user id to this statement, and
                // incrementFailedAttempts does the same with the one in fourth. Because both
                // methods bind the same single value, exchanging these two slots would silently
                // exchange what the two methods do.
                third = UserDataQuery(database, 13)
                fourth = UserDataQuery(database, 12)
                // The upsert adapter pairs an insert adapter with an update adapter; the upsert
                // methods call this pair rather than either adapter alone.
                fifth = EntityUpsertionAdapter(parentalCodeInsert(database), parentalCodeUpdate(database))
            }
            // User layout: insertUser reads second, updateUser reads third, deleteUser reads
            // fourth and updateLastActive reads fifth, both as WorkQuery. Only this variant puts
            // an update adapter in third.
            7 -> {
                first = database
                // insertUser reads this adapter. Through nullif(?, 0), a userId of 0 lets SQLite
                // choose the new row id.
                second = userInsert(database)
                // updateUser reads this adapter. It matches the row by userId and rewrites every
                // column of it.
                third = userUpdate(database)
                // Read by deleteUser, which binds only the user id.
                fourth = WorkQuery(database, 2)
                // Read by updateLastActive, which also binds only the user id.
                fifth = WorkQuery(database, 1)
            }
            // History layout: insertHistory and insertHistoryList read second, clearHistory reads
            // third, removeFromHistory reads fourth and trimHistory reads fifth, all as WorkQuery
            // apart from second.
            8 -> {
                first = database
                // insertHistory and insertHistoryList both use this adapter. It replaces a row on
                // conflict and turns an id of 0 into NULL.
                second = historyInsert(database)
                // Read by clearHistory, which binds only userId.
                third = WorkQuery(database, 3)
                // Read by removeFromHistory, bound as userId, playlistId, contentType, contentId.
                fourth = WorkQuery(database, 4)
                WorkQuery(database, 5)
                // Read by trimHistory, which binds userId and playlistId twice each to four
                // placeholders and returns the deleted row count.
                fifth = WorkQuery(database, 6)
                WorkQuery(database, 7)
                WorkQuery(database, 8)
            }
            else -> {
                // Episode layout: insertEpisode reads second, markWatched and markAsWatched read
                // third, updateProgress reads fourth, and upsertEpisodes reads fifth as the upsert
                // adapter.
                first = database
                // This is the REPLACE flavor of the insert, so insertEpisode overwrites an episode
                // whose unique key already exists rather than throwing.
                second = episodeInsert(database, "REPLACE")
                SqlQueryProvider(database, 12)
                SqlQueryProvider(database, 13)
                SqlQueryProvider(database, 14)
                // Read by markWatched and markAsWatched. Both bind 1 and the episode id, so the
                // two methods run exactly the same statement.
                third = SqlQueryProvider(database, 15)
                // This statement is built inline rather than through SqlQueryProvider.
                // updateProgress binds progress, duration and id to its three placeholders in that
                // order.
                fourth = object : SharedSQLiteStatement(database) {
                    override fun createQuery(): String =
                        "UPDATE episodes SET episodeProgress = ?, episodeDuration = ? WHERE id = ?"
                }
                SqlQueryProvider(database, 17)
                // The insert half needs ABORT. Room's upsertion adapter falls back to the update
                // only when the insert raises a unique-constraint error. A REPLACE insert never
                // raises that error, because it deletes the clashing row instead, so the update
                // half would never run.
                fifth = EntityUpsertionAdapter(episodeInsert(database, "ABORT"), episodeUpdate(database))
            }
        }
    }

    /**
     * In the builder role, first stays null, so build throws IllegalStateException until one of
     * the url overloads has run. Fourth also stays null, so the default request carries no body.
     */
    constructor() {
        // Tags are keyed by their type. LinkedHashMap keeps insertion order, so build adds them to
        // the request in the order they were put here.
        fifth = LinkedHashMap<Any?, Any?>()
        // GET is a method that method() would accept with a null body, so the default pair of
        // method and body already passes its checks.
        second = "GET"
        third = Headers.Builder()
    }

    constructor(variant: Int)

    /**
     * Binds in the SQL's placeholder order (userId, playlistId, chaineId), not in the parameter
     * order. COUNT(*) > 0 always yields one row holding 0 or 1, so the false branch for an empty
     * cursor is only a guard.
     */
    override fun isFavorite(chaineId: Int, userId: Long, playlistId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, chaineId.toLong())
        val database: RoomDatabase = first as AppDatabase_Impl
        // This is Room's check that the blocking call is not made inside a coroutine-based
        // transaction. Every DAO method here, read or write, runs it before touching the database.
        database.assertNotSuspendingTransaction()
        // The null argument means no cancellation signal is passed, so the query cannot be
        // cancelled from outside once started.
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            // The cursor is closed and the query released back to Room's pool on success and on
            // exception alike. A released query can be handed to another caller, so release comes
            // only after the cursor is done with it.
            cursor.close()
            query.release()
        }
    }

    /**
     * The whole list is written in one transaction, so an exception on any episode rolls back the
     * ones already written. An empty list commits an empty transaction and changes nothing.
     */
    override fun upsertEpisodes(list: ArrayList<EpisodeEntity>) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (fifth as EntityUpsertionAdapter<EpisodeEntity>).upsert(list)
            // Marking success before endTransaction is what makes it commit. If the upsert throws,
            // this line is skipped and endTransaction rolls the batch back.
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Uses the statement in fifth of the custom-group layout. Values are bound before the
     * transaction begins, and the outer finally returns the statement even if beginTransaction
     * throws.
     */
    override fun updatePosition(position: Int, entryId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fifth as SharedSQLiteStatement
        // acquire hands out Room's shared compiled statement when it is free and a new one when it
        // is busy. It must be given back with release after each use, which the outer finally
        // guarantees.
        val statement = shared.acquire()
        statement.bindLong(1, position.toLong())
        statement.bindLong(2, entryId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Binds the pin text, the constant 1 and the user id, in that order, to the statement in
     * second. A statement that matches no row simply changes nothing and raises no error.
     */
    override fun setPinCode(userId: Long, pinCode: String) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = second as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindString(1, pinCode)
        statement.bindLong(2, 1L)
        statement.bindLong(3, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Example: updateProgress(120000, 3600000, "e7") sets episodeProgress to 120000 and
     * episodeDuration to 3600000 on episode e7. An id with no row changes nothing and raises no
     * error.
     */
    override fun updateProgress(progress: Long, duration: Long, episodeId: String) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fourth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, progress)
        statement.bindLong(2, duration)
        statement.bindString(3, episodeId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * COUNT(DISTINCT playlistId) counts each playlist once, however many entries it has in the
     * group. For example, entries in playlists 4, 4 and 9 give 2. An aggregate always returns one
     * row, so the 0 fallback only guards an empty cursor.
     */
    override fun countPlaylistsInGroup(groupId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(DISTINCT playlistId) FROM custom_group_entries WHERE groupId = ?", 1)
        query.bindLong(1, groupId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Rows come back ordered by season, then by episode number. The result is an empty list, never
     * null, when no episode matches.
     */
    override fun getEpisodesForSerie(userId: Long, playlistId: Long, serieId: String): ArrayList<EpisodeEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? ORDER BY season ASC, episodeNum ASC", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, serieId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            // Column positions are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the result lacks a column, so a schema mismatch surfaces
            // before any row is read.
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val serieIdIndex = cursor.getColumnIndexOrThrow("serie_id")
            val episodeNumIndex = cursor.getColumnIndexOrThrow("episodeNum")
            val titleIndex = cursor.getColumnIndexOrThrow("title")
            val seasonIndex = cursor.getColumnIndexOrThrow("season")
            val containerExtensionIndex = cursor.getColumnIndexOrThrow("containerExtension")
            val durationSecsIndex = cursor.getColumnIndexOrThrow("durationSecs")
            val durationIndex = cursor.getColumnIndexOrThrow("duration")
            val videoCodecIndex = cursor.getColumnIndexOrThrow("videoCodec")
            val videoWidthIndex = cursor.getColumnIndexOrThrow("videoWidth")
            val videoHeightIndex = cursor.getColumnIndexOrThrow("videoHeight")
            val videoFrameRateIndex = cursor.getColumnIndexOrThrow("videoFrameRate")
            val audioCodecIndex = cursor.getColumnIndexOrThrow("audioCodec")
            val audioChannelsIndex = cursor.getColumnIndexOrThrow("audioChannels")
            val audioLanguageIndex = cursor.getColumnIndexOrThrow("audioLanguage")
            val audioBitrateIndex = cursor.getColumnIndexOrThrow("audioBitrate")
            val bitrateIndex = cursor.getColumnIndexOrThrow("bitrate")
            val addedIndex = cursor.getColumnIndexOrThrow("added")
            val directSourceIndex = cursor.getColumnIndexOrThrow("directSource")
            val episodeProgressIndex = cursor.getColumnIndexOrThrow("episodeProgress")
            val episodeDurationIndex = cursor.getColumnIndexOrThrow("episodeDuration")
            val isWatchedIndex = cursor.getColumnIndexOrThrow("isWatched")
            val thumbnailUrlIndex = cursor.getColumnIndexOrThrow("thumbnailUrl")
            // The list is sized from the row count, so it does not need to grow while it fills.
            val list = ArrayList<EpisodeEntity>(cursor.count)
            // A fresh cursor sits before the first row, so moveToNext visits every row, including
            // the first.
            while (cursor.moveToNext()) {
                val entity = EpisodeEntity()
                entity.id = cursor.getString(idIndex)
                // userId and playlistId are nullable, so NULL is tested first. Without the test,
                // getLong would return 0 and hide the missing value.
                if (cursor.isNull(userIdIndex)) {
                    entity.userId = null
                } else {
                    entity.userId = cursor.getLong(userIdIndex)
                }
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
                entity.setSerieId(cursor.getString(serieIdIndex))
                entity.episodeNum = cursor.getInt(episodeNumIndex)
                entity.setThumbnail(cursor.getString(titleIndex))
                entity.season = cursor.getInt(seasonIndex)
                entity.setPlot(cursor.getString(containerExtensionIndex))
                entity.durationSecs = cursor.getInt(durationSecsIndex)
                entity.setDuration(cursor.getString(durationIndex))
                entity.setVideoCodec(cursor.getString(videoCodecIndex))
                entity.videoWidth = cursor.getInt(videoWidthIndex)
                entity.videoHeight = cursor.getInt(videoHeightIndex)
                entity.setVideoFrameRate(cursor.getString(videoFrameRateIndex))
                entity.setAudioCodec(cursor.getString(audioCodecIndex))
                entity.audioChannels = cursor.getInt(audioChannelsIndex)
                entity.setAudioLanguage(cursor.getString(audioLanguageIndex))
                entity.audioBitrate = cursor.getInt(audioBitrateIndex)
                entity.bitrate = cursor.getInt(bitrateIndex)
                entity.setAdded(cursor.getString(addedIndex))
                entity.setDirectSource(cursor.getString(directSourceIndex))
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                // The flag is stored as an integer, and any non-zero value reads as true.
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex))
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** Runs SqlQueryProvider 16, "DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?". */
    override fun deleteEpisodes(userId: Long, playlistId: Long, serieId: String) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        // A new SqlQueryProvider is created on each call rather than kept in a slot. This method
        // therefore needs nothing from the layout except the database in first.
        val shared: SharedSQLiteStatement = SqlQueryProvider(database, 16)
        val statement = shared.acquire()
        // Binding order follows the SQL: userId, playlistId, then the series id as text.
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindString(3, serieId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Uses third of the episode layout and binds 1 to the first placeholder, the same slot and the
     * same binding as markAsWatched.
     */
    override fun markWatched(episodeId: String) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = third as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, 1L)
        statement.bindString(2, episodeId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * LIMIT 1 returns at most one row, and the method returns null when no user has that name.
     */
    override fun getUserByName(name: String): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE name = ? LIMIT 1", 1)
        query.bindString(1, name)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            val avatarIndex = cursor.getColumnIndexOrThrow("avatar")
            val createdAtIndex = cursor.getColumnIndexOrThrow("created_at")
            val lastActiveAtIndex = cursor.getColumnIndexOrThrow("last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                val user = UserEntity()
                user.userId = cursor.getLong(userIdIndex)
                user.name = cursor.getString(nameIndex)
                user.avatar = cursor.getString(avatarIndex)
                // A NULL timestamp goes to IptvUtils.toDate as null, and a stored value goes as
                // the raw long.
                user.createdAt = IptvUtils.toDate(if (cursor.isNull(createdAtIndex)) null else cursor.getLong(createdAtIndex))
                user.lastActiveAt =
                    IptvUtils.toDate(if (cursor.isNull(lastActiveAtIndex)) null else cursor.getLong(lastActiveAtIndex))
                entity = user
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Rows with a NULL displayOrder sort after all ordered ones, then by displayOrder ascending,
     * then by addedDate newest first. Example: favorites with order 2, NULL added on day 5, order
     * 1, and NULL added on day 9 come back as 1, 2, the day-9 one, then the day-5 one.
     */
    override fun getFavoriteChaines(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            // The index lookups name chaines_tv columns. c.* selects only channel columns, so none
            // of the favorite row's own fields appear in the result.
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val groupIdIndex = cursor.getColumnIndexOrThrow("groupId")
            val nomIndex = cursor.getColumnIndexOrThrow("nom")
            val urlStreamIndex = cursor.getColumnIndexOrThrow("urlStream")
            val logoUrlIndex = cursor.getColumnIndexOrThrow("logoUrl")
            val tvgIdIndex = cursor.getColumnIndexOrThrow("tvgId")
            val dateAjoutIndex = cursor.getColumnIndexOrThrow("dateAjout")
            val tvArchiveIndex = cursor.getColumnIndexOrThrow("tv_archive")
            val tvArchiveDurationIndex = cursor.getColumnIndexOrThrow("tvArchiveDuration")
            val categoryIdIndex = cursor.getColumnIndexOrThrow("category_id")
            val displayOrderIndex = cursor.getColumnIndexOrThrow("displayOrder")
            val originalOrderIndex = cursor.getColumnIndexOrThrow("originalOrder")
            val customNameIndex = cursor.getColumnIndexOrThrow("customName")
            val isHiddenIndex = cursor.getColumnIndexOrThrow("isHidden")
            val idGroupeIndex = cursor.getColumnIndexOrThrow("idGroupe")
            val groupeIndex = cursor.getColumnIndexOrThrow("groupe")
            val isFavoriteIndex = cursor.getColumnIndexOrThrow("isFavorite")
            val groupOrderIndex = cursor.getColumnIndexOrThrow("group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                // groupId, tvArchiveDuration, displayOrder and originalOrder are nullable and are
                // read with an isNull check. The other numeric columns are read directly, so a
                // NULL in them reads as 0.
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.nom = cursor.getString(nomIndex)
                entity.urlStream = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getLong(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration =
                    if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                // Booleans are stored as integers, and any non-zero value reads as true.
                entity.isHidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupe = cursor.getString(groupeIndex)
                entity.isFavorite = cursor.getInt(isFavoriteIndex) != 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * All five keys must match. Season and episode number are widened to long for binding. The
     * first match is returned, or null if there is none.
     */
    override fun getEpisode(userId: Long, playlistId: Long, serieId: String, season: Int, episodeNum: Int): EpisodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ? AND season = ? AND episodeNum = ? LIMIT 1", 5)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, serieId)
        query.bindLong(4, season.toLong())
        query.bindLong(5, episodeNum.toLong())
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val serieIdIndex = cursor.getColumnIndexOrThrow("serie_id")
            val episodeNumIndex = cursor.getColumnIndexOrThrow("episodeNum")
            val titleIndex = cursor.getColumnIndexOrThrow("title")
            val seasonIndex = cursor.getColumnIndexOrThrow("season")
            val containerExtensionIndex = cursor.getColumnIndexOrThrow("containerExtension")
            val durationSecsIndex = cursor.getColumnIndexOrThrow("durationSecs")
            val durationIndex = cursor.getColumnIndexOrThrow("duration")
            val videoCodecIndex = cursor.getColumnIndexOrThrow("videoCodec")
            val videoWidthIndex = cursor.getColumnIndexOrThrow("videoWidth")
            val videoHeightIndex = cursor.getColumnIndexOrThrow("videoHeight")
            val videoFrameRateIndex = cursor.getColumnIndexOrThrow("videoFrameRate")
            val audioCodecIndex = cursor.getColumnIndexOrThrow("audioCodec")
            val audioChannelsIndex = cursor.getColumnIndexOrThrow("audioChannels")
            val audioLanguageIndex = cursor.getColumnIndexOrThrow("audioLanguage")
            val audioBitrateIndex = cursor.getColumnIndexOrThrow("audioBitrate")
            val bitrateIndex = cursor.getColumnIndexOrThrow("bitrate")
            val addedIndex = cursor.getColumnIndexOrThrow("added")
            val directSourceIndex = cursor.getColumnIndexOrThrow("directSource")
            val episodeProgressIndex = cursor.getColumnIndexOrThrow("episodeProgress")
            val episodeDurationIndex = cursor.getColumnIndexOrThrow("episodeDuration")
            val isWatchedIndex = cursor.getColumnIndexOrThrow("isWatched")
            val thumbnailUrlIndex = cursor.getColumnIndexOrThrow("thumbnailUrl")
            var result: EpisodeEntity? = null
            if (cursor.moveToFirst()) {
                val entity = EpisodeEntity()
                entity.id = cursor.getString(idIndex)
                if (cursor.isNull(userIdIndex)) {
                    entity.userId = null
                } else {
                    entity.userId = cursor.getLong(userIdIndex)
                }
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
                entity.setSerieId(cursor.getString(serieIdIndex))
                entity.episodeNum = cursor.getInt(episodeNumIndex)
                entity.setThumbnail(cursor.getString(titleIndex))
                entity.season = cursor.getInt(seasonIndex)
                entity.setPlot(cursor.getString(containerExtensionIndex))
                entity.durationSecs = cursor.getInt(durationSecsIndex)
                entity.setDuration(cursor.getString(durationIndex))
                entity.setVideoCodec(cursor.getString(videoCodecIndex))
                entity.videoWidth = cursor.getInt(videoWidthIndex)
                entity.videoHeight = cursor.getInt(videoHeightIndex)
                entity.setVideoFrameRate(cursor.getString(videoFrameRateIndex))
                entity.setAudioCodec(cursor.getString(audioCodecIndex))
                entity.audioChannels = cursor.getInt(audioChannelsIndex)
                entity.setAudioLanguage(cursor.getString(audioLanguageIndex))
                entity.audioBitrate = cursor.getInt(audioBitrateIndex)
                entity.bitrate = cursor.getInt(bitrateIndex)
                entity.setAdded(cursor.getString(addedIndex))
                entity.setDirectSource(cursor.getString(directSourceIndex))
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex))
                result = entity
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Binds userId and playlistId twice, to placeholders 1 to 4, so the statement in fifth uses
     * the pair in two places. The return value is the number of rows executeUpdateDelete removed,
     * and 0 when nothing was trimmed.
     */
    override fun trimHistory(userId: Long, playlistId: Long): Int {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fifth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, userId)
        statement.bindLong(4, playlistId)
        // Declared outside the try so it can be returned after the statement is released. Any
        // exception skips the return, so the value is always assigned when it is read.
        val deleted: Int
        try {
            database.beginTransaction()
            try {
                deleted = statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
        return deleted
    }

    /**
     * Same query as isInHistory, with contentType fixed to LIVE. A LIVE entry with the same
     * content id under another user or playlist does not count.
     */
    override fun isLiveChannelInHistory(userId: Long, playlistId: Long, contentId: String): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?", 4)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, "LIVE")
        query.bindString(4, contentId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The parameters arrive as groupId, contentId, playlistId, contentType, but the statement in
     * fourth is bound as groupId, contentType, contentId, playlistId.
     */
    override fun removeEntry(groupId: Long, contentId: Long, playlistId: Long, contentType: String) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fourth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, groupId)
        statement.bindString(2, contentType)
        statement.bindLong(3, contentId)
        statement.bindLong(4, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * This takes no arguments, so the query is acquired with zero bind slots. Users come back
     * sorted by name, and an empty table yields an empty list.
     */
    override fun getAllUsers(): ArrayList<UserEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY name ASC", 0)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            val avatarIndex = cursor.getColumnIndexOrThrow("avatar")
            val createdAtIndex = cursor.getColumnIndexOrThrow("created_at")
            val lastActiveAtIndex = cursor.getColumnIndexOrThrow("last_active_at")
            val list = ArrayList<UserEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = UserEntity()
                entity.userId = cursor.getLong(userIdIndex)
                entity.name = cursor.getString(nameIndex)
                entity.avatar = cursor.getString(avatarIndex)
                entity.createdAt = IptvUtils.toDate(if (cursor.isNull(createdAtIndex)) null else cursor.getLong(createdAtIndex))
                // Same NULL handling as createdAt above, written with a variable instead of an
                // inline if.
                var lastActive: Long? = null
                if (!cursor.isNull(lastActiveAtIndex)) {
                    lastActive = cursor.getLong(lastActiveAtIndex)
                }
                entity.lastActiveAt = IptvUtils.toDate(lastActive)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Parameters arrive as contentType, contentId, userId, playlistId, but the statement in fourth
     * is bound as userId, playlistId, contentType, contentId.
     */
    override fun removeFromHistory(contentType: String, contentId: String, userId: Long, playlistId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fourth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindString(3, contentType)
        statement.bindString(4, contentId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Identical to markWatched: same slot, same bindings and therefore the same statement.
     */
    override fun markAsWatched(episodeId: String) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = third as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, 1L)
        statement.bindString(2, episodeId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * The adapter in second inserts with REPLACE and passes the id through nullif(?, 0). An id of
     * 0 lets SQLite choose a new row id, while a non-zero id replaces any row that already has it.
     */
    override fun insertHistory(entity: WatchHistoryEntity) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (second as EntityInsertionAdapter<Any>).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Hidden channels are filtered out before the limit applies, so the limit counts visible
     * favorites only. For example, limit 3 with five visible favorites returns the first three in
     * the favorites order. SQLite treats a negative limit as no limit, and a limit of 0 returns an
     * empty list.
     */
    override fun getVisibleFavoriteChainesLimited(limit: Int, userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC LIMIT ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, limit.toLong())
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val groupIdIndex = cursor.getColumnIndexOrThrow("groupId")
            val nomIndex = cursor.getColumnIndexOrThrow("nom")
            val urlStreamIndex = cursor.getColumnIndexOrThrow("urlStream")
            val logoUrlIndex = cursor.getColumnIndexOrThrow("logoUrl")
            val tvgIdIndex = cursor.getColumnIndexOrThrow("tvgId")
            val dateAjoutIndex = cursor.getColumnIndexOrThrow("dateAjout")
            val tvArchiveIndex = cursor.getColumnIndexOrThrow("tv_archive")
            val tvArchiveDurationIndex = cursor.getColumnIndexOrThrow("tvArchiveDuration")
            val categoryIdIndex = cursor.getColumnIndexOrThrow("category_id")
            val displayOrderIndex = cursor.getColumnIndexOrThrow("displayOrder")
            val originalOrderIndex = cursor.getColumnIndexOrThrow("originalOrder")
            val customNameIndex = cursor.getColumnIndexOrThrow("customName")
            val isHiddenIndex = cursor.getColumnIndexOrThrow("isHidden")
            val idGroupeIndex = cursor.getColumnIndexOrThrow("idGroupe")
            val groupeIndex = cursor.getColumnIndexOrThrow("groupe")
            val isFavoriteIndex = cursor.getColumnIndexOrThrow("isFavorite")
            val groupOrderIndex = cursor.getColumnIndexOrThrow("group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.nom = cursor.getString(nomIndex)
                entity.urlStream = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getLong(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration =
                    if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.isHidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupe = cursor.getString(groupeIndex)
                entity.isFavorite = cursor.getInt(isFavoriteIndex) != 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * All entries are inserted in one transaction. One failure rolls back the whole list, and an
     * empty list writes nothing.
     */
    override fun insertHistoryList(list: ArrayList<WatchHistoryEntity>) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (second as EntityInsertionAdapter<WatchHistoryEntity>).insert(list)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Binds only the user id to the statement in fifth of the user layout. No row is changed if
     * the id does not exist.
     */
    override fun updateLastActive(userId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fifth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Bound in SQL order (groupId, contentType, contentId, playlistId), which differs from the
     * parameter order. Returns null when no entry matches.
     */
    override fun findEntry(groupId: Long, contentId: Long, playlistId: Long, contentType: String): CustomGroupEntryEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND contentId = ? AND playlistId = ? LIMIT 1", 4)
        query.bindLong(1, groupId)
        query.bindString(2, contentType)
        query.bindLong(3, contentId)
        query.bindLong(4, playlistId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val groupIdIndex = cursor.getColumnIndexOrThrow("groupId")
            val contentTypeIndex = cursor.getColumnIndexOrThrow("contentType")
            val contentIdIndex = cursor.getColumnIndexOrThrow("contentId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val addedAtIndex = cursor.getColumnIndexOrThrow("addedAt")
            val positionIndex = cursor.getColumnIndexOrThrow("position")
            var entity: CustomGroupEntryEntity? = null
            if (cursor.moveToFirst()) {
                val entry = CustomGroupEntryEntity()
                entry.id = cursor.getLong(idIndex)
                entry.groupId = cursor.getLong(groupIdIndex)
                entry.contentType = cursor.getString(contentTypeIndex)
                entry.contentId = cursor.getLong(contentIdIndex)
                entry.playlistId = cursor.getLong(playlistIdIndex)
                entry.userId = cursor.getLong(userIdIndex)
                // addedAt passes null for a NULL column and the stored long otherwise.
                entry.addedAt = IptvUtils.toDate(if (cursor.isNull(addedAtIndex)) null else cursor.getLong(addedAtIndex))
                entry.position = cursor.getInt(positionIndex)
                entity = entry
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Bound as userId, playlistId, contentType, contentId. The COUNT(*) > 0 row always exists, so
     * the result is true only when a matching row is present.
     */
    override fun isInHistory(contentType: String, contentId: String, userId: Long, playlistId: Long): Boolean {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?", 4)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, contentType)
        query.bindString(4, contentId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) != 0 else false
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The inner join means a favorite whose channel row is missing is not counted. For example,
     * three favorite rows where one chaineId has no channel for that user and playlist give 2.
     */
    override fun countFavorites(userId: Long, playlistId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaine_favorites cf INNER JOIN chaines_tv c ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Matches on user, playlist and id together. The SQL has no LIMIT, but only the first row is
     * read, and null comes back when nothing matches.
     */
    override fun getEpisodeById(userId: Long, playlistId: Long, episodeId: String): EpisodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE userId = ? AND playlistId = ? AND id = ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindString(3, episodeId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val serieIdIndex = cursor.getColumnIndexOrThrow("serie_id")
            val episodeNumIndex = cursor.getColumnIndexOrThrow("episodeNum")
            val titleIndex = cursor.getColumnIndexOrThrow("title")
            val seasonIndex = cursor.getColumnIndexOrThrow("season")
            val containerExtensionIndex = cursor.getColumnIndexOrThrow("containerExtension")
            val durationSecsIndex = cursor.getColumnIndexOrThrow("durationSecs")
            val durationIndex = cursor.getColumnIndexOrThrow("duration")
            val videoCodecIndex = cursor.getColumnIndexOrThrow("videoCodec")
            val videoWidthIndex = cursor.getColumnIndexOrThrow("videoWidth")
            val videoHeightIndex = cursor.getColumnIndexOrThrow("videoHeight")
            val videoFrameRateIndex = cursor.getColumnIndexOrThrow("videoFrameRate")
            val audioCodecIndex = cursor.getColumnIndexOrThrow("audioCodec")
            val audioChannelsIndex = cursor.getColumnIndexOrThrow("audioChannels")
            val audioLanguageIndex = cursor.getColumnIndexOrThrow("audioLanguage")
            val audioBitrateIndex = cursor.getColumnIndexOrThrow("audioBitrate")
            val bitrateIndex = cursor.getColumnIndexOrThrow("bitrate")
            val addedIndex = cursor.getColumnIndexOrThrow("added")
            val directSourceIndex = cursor.getColumnIndexOrThrow("directSource")
            val episodeProgressIndex = cursor.getColumnIndexOrThrow("episodeProgress")
            val episodeDurationIndex = cursor.getColumnIndexOrThrow("episodeDuration")
            val isWatchedIndex = cursor.getColumnIndexOrThrow("isWatched")
            val thumbnailUrlIndex = cursor.getColumnIndexOrThrow("thumbnailUrl")
            var result: EpisodeEntity? = null
            if (cursor.moveToFirst()) {
                val entity = EpisodeEntity()
                entity.id = cursor.getString(idIndex)
                if (cursor.isNull(userIdIndex)) {
                    entity.userId = null
                } else {
                    entity.userId = cursor.getLong(userIdIndex)
                }
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
                entity.setSerieId(cursor.getString(serieIdIndex))
                entity.episodeNum = cursor.getInt(episodeNumIndex)
                entity.setThumbnail(cursor.getString(titleIndex))
                entity.season = cursor.getInt(seasonIndex)
                entity.setPlot(cursor.getString(containerExtensionIndex))
                entity.durationSecs = cursor.getInt(durationSecsIndex)
                entity.setDuration(cursor.getString(durationIndex))
                entity.setVideoCodec(cursor.getString(videoCodecIndex))
                entity.videoWidth = cursor.getInt(videoWidthIndex)
                entity.videoHeight = cursor.getInt(videoHeightIndex)
                entity.setVideoFrameRate(cursor.getString(videoFrameRateIndex))
                entity.setAudioCodec(cursor.getString(audioCodecIndex))
                entity.audioChannels = cursor.getInt(audioChannelsIndex)
                entity.setAudioLanguage(cursor.getString(audioLanguageIndex))
                entity.audioBitrate = cursor.getInt(audioBitrateIndex)
                entity.bitrate = cursor.getInt(bitrateIndex)
                entity.setAdded(cursor.getString(addedIndex))
                entity.setDirectSource(cursor.getString(directSourceIndex))
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex))
                result = entity
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * An aggregate always yields one row, so the 0 fallback is only a guard. An empty table
     * returns 0.
     */
    override fun countUsers(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM users", 0)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Parameters arrive with chaineId first, but the statement in third is bound as userId,
     * playlistId, chaineId.
     */
    override fun removeFavorite(chaineId: Int, userId: Long, playlistId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = third as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        statement.bindLong(3, chaineId.toLong())
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Room's upsertion adapter in fifth tries the plain INSERT first. When a unique constraint
     * rejects it, the adapter updates the row whose userId matches instead. Both steps run inside
     * this one transaction.
     */
    override fun upsertParentalCode(entity: ParentalCodeEntity) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (fifth as EntityUpsertionAdapter<ParentalCodeEntity>).upsert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns at most 100 entries, newest watchedAt first. The limit is bound as a parameter
     * rather than written into the SQL.
     */
    override fun getRecentHistory(userId: Long, playlistId: Long): ArrayList<WatchHistoryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM watch_history WHERE userId = ? AND playlistId = ? ORDER BY watchedAt DESC LIMIT ?", 3)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        query.bindLong(3, 100L)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val contentTypeIndex = cursor.getColumnIndexOrThrow("contentType")
            val contentIdIndex = cursor.getColumnIndexOrThrow("contentId")
            val watchedAtIndex = cursor.getColumnIndexOrThrow("watchedAt")
            val durationWatchedIndex = cursor.getColumnIndexOrThrow("durationWatched")
            val totalDurationIndex = cursor.getColumnIndexOrThrow("totalDuration")
            val isFinishedIndex = cursor.getColumnIndexOrThrow("isFinished")
            val list = ArrayList<WatchHistoryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = WatchHistoryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                // watchedAt is collected here and converted once below. contentType and contentId
                // are nullable and keep NULL as null.
                var watchedAt: Long? = null
                if (cursor.isNull(contentTypeIndex)) {
                    entity.contentType = null
                } else {
                    entity.contentType = cursor.getString(contentTypeIndex)
                }
                if (cursor.isNull(contentIdIndex)) {
                    entity.contentId = null
                } else {
                    entity.contentId = cursor.getString(contentIdIndex)
                }
                if (!cursor.isNull(watchedAtIndex)) {
                    watchedAt = cursor.getLong(watchedAtIndex)
                }
                entity.watchedAt = IptvUtils.toDate(watchedAt)
                entity.durationWatched = cursor.getLong(durationWatchedIndex)
                entity.totalDuration = cursor.getLong(totalDurationIndex)
                entity.isFinished = cursor.getInt(isFinishedIndex) != 0
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Filters by series only, so episodes from every user and playlist are returned, in no
     * guaranteed order.
     */
    override fun getEpisodesBySerie(serieId: String): ArrayList<EpisodeEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE serie_id = ?", 1)
        query.bindString(1, serieId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val serieIdIndex = cursor.getColumnIndexOrThrow("serie_id")
            val episodeNumIndex = cursor.getColumnIndexOrThrow("episodeNum")
            val titleIndex = cursor.getColumnIndexOrThrow("title")
            val seasonIndex = cursor.getColumnIndexOrThrow("season")
            val containerExtensionIndex = cursor.getColumnIndexOrThrow("containerExtension")
            val durationSecsIndex = cursor.getColumnIndexOrThrow("durationSecs")
            val durationIndex = cursor.getColumnIndexOrThrow("duration")
            val videoCodecIndex = cursor.getColumnIndexOrThrow("videoCodec")
            val videoWidthIndex = cursor.getColumnIndexOrThrow("videoWidth")
            val videoHeightIndex = cursor.getColumnIndexOrThrow("videoHeight")
            val videoFrameRateIndex = cursor.getColumnIndexOrThrow("videoFrameRate")
            val audioCodecIndex = cursor.getColumnIndexOrThrow("audioCodec")
            val audioChannelsIndex = cursor.getColumnIndexOrThrow("audioChannels")
            val audioLanguageIndex = cursor.getColumnIndexOrThrow("audioLanguage")
            val audioBitrateIndex = cursor.getColumnIndexOrThrow("audioBitrate")
            val bitrateIndex = cursor.getColumnIndexOrThrow("bitrate")
            val addedIndex = cursor.getColumnIndexOrThrow("added")
            val directSourceIndex = cursor.getColumnIndexOrThrow("directSource")
            val episodeProgressIndex = cursor.getColumnIndexOrThrow("episodeProgress")
            val episodeDurationIndex = cursor.getColumnIndexOrThrow("episodeDuration")
            val isWatchedIndex = cursor.getColumnIndexOrThrow("isWatched")
            val thumbnailUrlIndex = cursor.getColumnIndexOrThrow("thumbnailUrl")
            val list = ArrayList<EpisodeEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EpisodeEntity()
                entity.id = cursor.getString(idIndex)
                if (cursor.isNull(userIdIndex)) {
                    entity.userId = null
                } else {
                    entity.userId = cursor.getLong(userIdIndex)
                }
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
                entity.setSerieId(cursor.getString(serieIdIndex))
                entity.episodeNum = cursor.getInt(episodeNumIndex)
                entity.setThumbnail(cursor.getString(titleIndex))
                entity.season = cursor.getInt(seasonIndex)
                entity.setPlot(cursor.getString(containerExtensionIndex))
                entity.durationSecs = cursor.getInt(durationSecsIndex)
                entity.setDuration(cursor.getString(durationIndex))
                entity.setVideoCodec(cursor.getString(videoCodecIndex))
                entity.videoWidth = cursor.getInt(videoWidthIndex)
                entity.videoHeight = cursor.getInt(videoHeightIndex)
                entity.setVideoFrameRate(cursor.getString(videoFrameRateIndex))
                entity.setAudioCodec(cursor.getString(audioCodecIndex))
                entity.audioChannels = cursor.getInt(audioChannelsIndex)
                entity.setAudioLanguage(cursor.getString(audioLanguageIndex))
                entity.audioBitrate = cursor.getInt(audioBitrateIndex)
                entity.bitrate = cursor.getInt(bitrateIndex)
                entity.setAdded(cursor.getString(addedIndex))
                entity.setDirectSource(cursor.getString(directSourceIndex))
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex))
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Looks up by id alone, across all users and playlists. Only the first row is read, and null
     * means no episode has that id.
     */
    override fun findEpisodeById(episodeId: String): EpisodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE id = ?", 1)
        query.bindString(1, episodeId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val serieIdIndex = cursor.getColumnIndexOrThrow("serie_id")
            val episodeNumIndex = cursor.getColumnIndexOrThrow("episodeNum")
            val titleIndex = cursor.getColumnIndexOrThrow("title")
            val seasonIndex = cursor.getColumnIndexOrThrow("season")
            val containerExtensionIndex = cursor.getColumnIndexOrThrow("containerExtension")
            val durationSecsIndex = cursor.getColumnIndexOrThrow("durationSecs")
            val durationIndex = cursor.getColumnIndexOrThrow("duration")
            val videoCodecIndex = cursor.getColumnIndexOrThrow("videoCodec")
            val videoWidthIndex = cursor.getColumnIndexOrThrow("videoWidth")
            val videoHeightIndex = cursor.getColumnIndexOrThrow("videoHeight")
            val videoFrameRateIndex = cursor.getColumnIndexOrThrow("videoFrameRate")
            val audioCodecIndex = cursor.getColumnIndexOrThrow("audioCodec")
            val audioChannelsIndex = cursor.getColumnIndexOrThrow("audioChannels")
            val audioLanguageIndex = cursor.getColumnIndexOrThrow("audioLanguage")
            val audioBitrateIndex = cursor.getColumnIndexOrThrow("audioBitrate")
            val bitrateIndex = cursor.getColumnIndexOrThrow("bitrate")
            val addedIndex = cursor.getColumnIndexOrThrow("added")
            val directSourceIndex = cursor.getColumnIndexOrThrow("directSource")
            val episodeProgressIndex = cursor.getColumnIndexOrThrow("episodeProgress")
            val episodeDurationIndex = cursor.getColumnIndexOrThrow("episodeDuration")
            val isWatchedIndex = cursor.getColumnIndexOrThrow("isWatched")
            val thumbnailUrlIndex = cursor.getColumnIndexOrThrow("thumbnailUrl")
            var result: EpisodeEntity? = null
            if (cursor.moveToFirst()) {
                val entity = EpisodeEntity()
                entity.id = cursor.getString(idIndex)
                if (cursor.isNull(userIdIndex)) {
                    entity.userId = null
                } else {
                    entity.userId = cursor.getLong(userIdIndex)
                }
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
                entity.setSerieId(cursor.getString(serieIdIndex))
                entity.episodeNum = cursor.getInt(episodeNumIndex)
                entity.setThumbnail(cursor.getString(titleIndex))
                entity.season = cursor.getInt(seasonIndex)
                entity.setPlot(cursor.getString(containerExtensionIndex))
                entity.durationSecs = cursor.getInt(durationSecsIndex)
                entity.setDuration(cursor.getString(durationIndex))
                entity.setVideoCodec(cursor.getString(videoCodecIndex))
                entity.videoWidth = cursor.getInt(videoWidthIndex)
                entity.videoHeight = cursor.getInt(videoHeightIndex)
                entity.setVideoFrameRate(cursor.getString(videoFrameRateIndex))
                entity.setAudioCodec(cursor.getString(audioCodecIndex))
                entity.audioChannels = cursor.getInt(audioChannelsIndex)
                entity.setAudioLanguage(cursor.getString(audioLanguageIndex))
                entity.audioBitrate = cursor.getInt(audioBitrateIndex)
                entity.bitrate = cursor.getInt(bitrateIndex)
                entity.setAdded(cursor.getString(addedIndex))
                entity.setDirectSource(cursor.getString(directSourceIndex))
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex))
                result = entity
            }
            return result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /** The episode stored with that stream URL (its directSource column), read as findEpisodeById reads it. */
    override fun findByUrl(url: String): EpisodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT id FROM episodes WHERE directSource = ? LIMIT 1", 1)
        query.bindString(1, url)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        // The try is an expression. Its finally closes the cursor and releases the query before
        // findEpisodeById opens a second one.
        val id = try {
            if (cursor.moveToFirst()) cursor.getString(0) else null
        } finally {
            cursor.close()
            query.release()
        }
        // With no matching URL, the second query is skipped and null is returned. The two queries
        // are separate calls, not one transaction, so a row deleted between them also yields null.
        return id?.let { findEpisodeById(it) }
    }

    /**
     * This appends: an existing header with the same name is kept, so a name can appear more than
     * once.
     */
    fun addHeader(name: String, value: String) {
        // Headers.Builder.add checks the name and the value before the header set is touched.
        (third as Headers.Builder).add(name, value)
    }

    /**
     * There is no ORDER BY, so the ids come back in whatever order SQLite scans them. A NULL
     * chaineId becomes a null element.
     */
    override fun getFavoriteChaineIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val query = RoomSQLiteQuery.acquire("SELECT chaineId FROM chaine_favorites WHERE userId = ? AND playlistId = ?", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val list = ArrayList<Int?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Assembles an OkHttp Request from the builder slots. It may be called more than once, and
     * each call produces a new request from the current state.
     */
    fun build(): Request {
        // Fails if neither url overload has run, since the builder constructor leaves first null.
        val url = first as HttpUrl? ?: throw IllegalStateException("url == null")
        val builder = Request.Builder()
            .url(url)
            .method(second as String, fourth as RequestBody?)
            .headers((third as Headers.Builder).build())
        // Tags are copied into the request, so later changes to this builder's map do not reach it.
        for ((type, tag) in fifth as Map<*, *>) {
            // Each map entry becomes a request tag keyed by its class. The cast to Class<Any> is
            // unchecked, so a key that is not a Class fails here with ClassCastException.
            builder.tag(type as Class<Any>, tag)
        }
        return builder.build()
    }

    /**
     * Counts entries of one content type in a group for one user and playlist, and returns 0 when
     * none match.
     */
    override fun countEntriesOfType(groupId: Long, userId: Long, playlistId: Long, contentType: String): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ? AND userId = ? AND playlistId = ? AND contentType = ?", 4)
        query.bindLong(1, groupId)
        query.bindLong(2, userId)
        query.bindLong(3, playlistId)
        query.bindString(4, contentType)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The producers are invoked only on the first read. The factory producer runs before the store
     * producer, and the extras producer runs last.
     */
    override val value: ViewModel
        get() {
            var viewModel = fifth as ViewModel?
            if (viewModel == null) {
                val factory = (third as Function0<*>).invoke() as ViewModelProvider.Factory
                val store = (second as Function0<*>).invoke() as ViewModelStore
                // The class held in first selects the ViewModel.
                viewModel = ViewModelProvider(store, factory, (fourth as Function0<*>).invoke() as CreationExtras)
                    .get((first as KClass<ViewModel>).java)
                // Caching in fifth makes later reads return this instance and makes isInitialized
                // true. ViewModelProvider.get returns the ViewModel already in the store for this
                // class if one exists, so a new object is built only when the store has none.
                fifth = viewModel
            }
            return viewModel
        }

    /**
     * Most recently active user first. SQLite sorts NULL below every value, so a user with a NULL
     * last_active_at is picked only when no user has a timestamp. Returns null when the table is
     * empty.
     */
    override fun getLastActiveUser(): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users ORDER BY last_active_at DESC LIMIT 1", 0)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            val avatarIndex = cursor.getColumnIndexOrThrow("avatar")
            val createdAtIndex = cursor.getColumnIndexOrThrow("created_at")
            val lastActiveAtIndex = cursor.getColumnIndexOrThrow("last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                val user = UserEntity()
                user.userId = cursor.getLong(userIdIndex)
                user.name = cursor.getString(nameIndex)
                user.avatar = cursor.getString(avatarIndex)
                user.createdAt = IptvUtils.toDate(if (cursor.isNull(createdAtIndex)) null else cursor.getLong(createdAtIndex))
                user.lastActiveAt =
                    IptvUtils.toDate(if (cursor.isNull(lastActiveAtIndex)) null else cursor.getLong(lastActiveAtIndex))
                entity = user
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Unlike addHeader, this replaces the values of the name instead of appending.
     */
    fun header(name: String, value: String) {
        // Headers.Builder.set checks the name and the value first, so if that throws the old
        // value stays.
        (third as Headers.Builder).set(name, value)
    }

    /**
     * The SQL has no LIMIT, and only the first row is read. pinCode is nullable and keeps NULL as
     * null, while a NULL lastUpdated goes to IptvUtils.toDate as null.
     */
    override fun getParentalCode(userId: Long): ParentalCodeEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM parental_codes WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val pinCodeIndex = cursor.getColumnIndexOrThrow("pinCode")
            val isActiveIndex = cursor.getColumnIndexOrThrow("isActive")
            val failedAttemptsIndex = cursor.getColumnIndexOrThrow("failedAttempts")
            val lastUpdatedIndex = cursor.getColumnIndexOrThrow("lastUpdated")
            var entity: ParentalCodeEntity? = null
            if (cursor.moveToFirst()) {
                val code = ParentalCodeEntity()
                code.userId = cursor.getLong(userIdIndex)
                if (cursor.isNull(pinCodeIndex)) {
                    code.pinCode = null
                } else {
                    code.pinCode = cursor.getString(pinCodeIndex)
                }
                code.isActive = cursor.getInt(isActiveIndex) != 0
                code.failedAttempts = cursor.getInt(failedAttemptsIndex)
                code.lastUpdated = IptvUtils.toDate(if (cursor.isNull(lastUpdatedIndex)) null else cursor.getLong(lastUpdatedIndex))
                entity = code
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Checks run before anything is assigned. An empty method throws. A null body is rejected for
     * POST, PUT, PATCH, PROPPATCH and REPORT, and a non-null body is allowed only where HttpMethod.permitsRequestBody
     * accepts the method. Example: method("GET", null) stores GET with no body, while
     * method("PUT", null) throws and keeps the previous method and body.
     */
    fun method(method: String, body: RequestBody?) {
        // An empty string has length 0, so this is the empty-method check.
        if (method.length <= 0) {
            throw IllegalArgumentException("method.isEmpty() == true")
        }
        if (body == null) {
            if (method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT") {
                throw IllegalArgumentException("method $method must have a request body.")
            }
        } else if (!HttpMethod.permitsRequestBody(method)) {
            throw IllegalArgumentException("method $method must not have a request body.")
        }
        // Both are assigned only after every check has passed, so a rejected call leaves them
        // unchanged.
        second = method
        fourth = body
    }

    /**
     * Each call resolves all five providers again and builds a new DefaultScheduler.
     */
    override fun get(): Any {
        // Each provider is asked for its object on every call. Whether the same executor or store
        // comes back each time depends on how each provider is bound.
        val executor = (first as Provider<*>).get() as Executor
        val backendRegistry = (second as Provider<*>).get() as BackendRegistry
        val workScheduler = (third as Provider<*>).get() as WorkScheduler
        val eventStore = (fourth as Provider<*>).get() as EventStore
        val guard = (fifth as Provider<*>).get() as SynchronizationGuard
        return DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard)
    }

    /**
     * Parameters arrive season first, but the SQL takes serie_id and then season. Episodes from
     * every user and playlist in that season are returned, in no guaranteed order.
     */
    override fun getEpisodesBySeason(season: Int, serieId: String): ArrayList<EpisodeEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM episodes WHERE serie_id = ? AND season = ?", 2)
        query.bindString(1, serieId)
        query.bindLong(2, season.toLong())
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val serieIdIndex = cursor.getColumnIndexOrThrow("serie_id")
            val episodeNumIndex = cursor.getColumnIndexOrThrow("episodeNum")
            val titleIndex = cursor.getColumnIndexOrThrow("title")
            val seasonIndex = cursor.getColumnIndexOrThrow("season")
            val containerExtensionIndex = cursor.getColumnIndexOrThrow("containerExtension")
            val durationSecsIndex = cursor.getColumnIndexOrThrow("durationSecs")
            val durationIndex = cursor.getColumnIndexOrThrow("duration")
            val videoCodecIndex = cursor.getColumnIndexOrThrow("videoCodec")
            val videoWidthIndex = cursor.getColumnIndexOrThrow("videoWidth")
            val videoHeightIndex = cursor.getColumnIndexOrThrow("videoHeight")
            val videoFrameRateIndex = cursor.getColumnIndexOrThrow("videoFrameRate")
            val audioCodecIndex = cursor.getColumnIndexOrThrow("audioCodec")
            val audioChannelsIndex = cursor.getColumnIndexOrThrow("audioChannels")
            val audioLanguageIndex = cursor.getColumnIndexOrThrow("audioLanguage")
            val audioBitrateIndex = cursor.getColumnIndexOrThrow("audioBitrate")
            val bitrateIndex = cursor.getColumnIndexOrThrow("bitrate")
            val addedIndex = cursor.getColumnIndexOrThrow("added")
            val directSourceIndex = cursor.getColumnIndexOrThrow("directSource")
            val episodeProgressIndex = cursor.getColumnIndexOrThrow("episodeProgress")
            val episodeDurationIndex = cursor.getColumnIndexOrThrow("episodeDuration")
            val isWatchedIndex = cursor.getColumnIndexOrThrow("isWatched")
            val thumbnailUrlIndex = cursor.getColumnIndexOrThrow("thumbnailUrl")
            val list = ArrayList<EpisodeEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = EpisodeEntity()
                entity.id = cursor.getString(idIndex)
                if (cursor.isNull(userIdIndex)) {
                    entity.userId = null
                } else {
                    entity.userId = cursor.getLong(userIdIndex)
                }
                if (cursor.isNull(playlistIdIndex)) {
                    entity.playlistId = null
                } else {
                    entity.playlistId = cursor.getLong(playlistIdIndex)
                }
                entity.setSerieId(cursor.getString(serieIdIndex))
                entity.episodeNum = cursor.getInt(episodeNumIndex)
                entity.setThumbnail(cursor.getString(titleIndex))
                entity.season = cursor.getInt(seasonIndex)
                entity.setPlot(cursor.getString(containerExtensionIndex))
                entity.durationSecs = cursor.getInt(durationSecsIndex)
                entity.setDuration(cursor.getString(durationIndex))
                entity.setVideoCodec(cursor.getString(videoCodecIndex))
                entity.videoWidth = cursor.getInt(videoWidthIndex)
                entity.videoHeight = cursor.getInt(videoHeightIndex)
                entity.setVideoFrameRate(cursor.getString(videoFrameRateIndex))
                entity.setAudioCodec(cursor.getString(audioCodecIndex))
                entity.audioChannels = cursor.getInt(audioChannelsIndex)
                entity.setAudioLanguage(cursor.getString(audioLanguageIndex))
                entity.audioBitrate = cursor.getInt(audioBitrateIndex)
                entity.bitrate = cursor.getInt(bitrateIndex)
                entity.setAdded(cursor.getString(addedIndex))
                entity.setDirectSource(cursor.getString(directSourceIndex))
                entity.episodeProgress = cursor.getLong(episodeProgressIndex)
                entity.episodeDuration = cursor.getLong(episodeDurationIndex)
                entity.isWatched = cursor.getInt(isWatchedIndex) != 0
                entity.setThumbnailUrl(cursor.getString(thumbnailUrlIndex))
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * This removes every value of the header.
     */
    fun removeHeader(name: String) {
        (third as Headers.Builder).removeAll(name)
    }

    /**
     * The query is not run here. It is registered against the users table and handed to DbQueryCallable, which
     * runs it, so it is not released in this method.
     */
    override fun observeUser(userId: Long): LiveData<UserEntity?> {
        // There is one bind slot, for the user id. The callable keeps the query and runs it on
        // each refresh.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: RoomDatabase = first as AppDatabase_Impl
        val tables = arrayOf("users")
        val callable = DbQueryCallable(this, query, 1) as Callable<UserEntity?>
        // Room's invalidation tracker re-runs the callable whenever the users table changes while
        // the LiveData is observed. The false argument means the query is not wrapped in a
        // transaction.
        return database.invalidationTracker.createLiveData(tables, false, callable)
    }

    /**
     * Schedules with an empty callback, so any error the transport reports for this event is
     * ignored.
     */
    override fun send(event: Event<Any?>) {
        schedule(event) { }
    }

    /**
     * Hands the event to the transport runtime in fifth for the backend of the context in first,
     * under the transport name in second, with the encoding in third and the transformer in
     * fourth. The method returns once the event is queued, not after it has been handled.
     */
    override fun schedule(event: Event<Any?>, callback: TransportScheduleCallback) {
        // Only the backend name is taken from the context, when the factory is created.
        val transportContext = first as TransportContext
        // A null transport name throws before anything is scheduled.
        val transportName = second as String? ?: throw NullPointerException("Null transportName")
        val runtime = fifth as TransportRuntime
        // A factory is created for the backend on every call, and a transport is taken from it.
        // The Any class argument sets the payload type that transport accepts.
        runtime.newFactory(transportContext.backendName)
            .getTransport(transportName, Any::class.java, third as Encoding, fourth as Transformer<Any?, ByteArray>)
            .schedule(event, callback)
    }

    /**
     * True once value has cached a ViewModel, or when the five-argument constructor was given one
     * in fifth.
     */
    override fun isInitialized(): Boolean {
        return fifth as ViewModel? != null
    }

    /**
     * Same join and ordering as getFavoriteChaines, with hidden channels excluded by isHidden = 0
     * and no limit.
     */
    override fun getVisibleFavoriteChaines(userId: Long, playlistId: Long): ArrayList<ChaineTVEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2)
        query.bindLong(1, userId)
        query.bindLong(2, playlistId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val groupIdIndex = cursor.getColumnIndexOrThrow("groupId")
            val nomIndex = cursor.getColumnIndexOrThrow("nom")
            val urlStreamIndex = cursor.getColumnIndexOrThrow("urlStream")
            val logoUrlIndex = cursor.getColumnIndexOrThrow("logoUrl")
            val tvgIdIndex = cursor.getColumnIndexOrThrow("tvgId")
            val dateAjoutIndex = cursor.getColumnIndexOrThrow("dateAjout")
            val tvArchiveIndex = cursor.getColumnIndexOrThrow("tv_archive")
            val tvArchiveDurationIndex = cursor.getColumnIndexOrThrow("tvArchiveDuration")
            val categoryIdIndex = cursor.getColumnIndexOrThrow("category_id")
            val displayOrderIndex = cursor.getColumnIndexOrThrow("displayOrder")
            val originalOrderIndex = cursor.getColumnIndexOrThrow("originalOrder")
            val customNameIndex = cursor.getColumnIndexOrThrow("customName")
            val isHiddenIndex = cursor.getColumnIndexOrThrow("isHidden")
            val idGroupeIndex = cursor.getColumnIndexOrThrow("idGroupe")
            val groupeIndex = cursor.getColumnIndexOrThrow("groupe")
            val isFavoriteIndex = cursor.getColumnIndexOrThrow("isFavorite")
            val groupOrderIndex = cursor.getColumnIndexOrThrow("group_order")
            val list = ArrayList<ChaineTVEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ChaineTVEntity()
                entity.id = cursor.getInt(idIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                if (cursor.isNull(groupIdIndex)) {
                    entity.groupId = null
                } else {
                    entity.groupId = cursor.getLong(groupIdIndex)
                }
                entity.nom = cursor.getString(nomIndex)
                entity.urlStream = cursor.getString(urlStreamIndex)
                entity.logoUrl = cursor.getString(logoUrlIndex)
                entity.tvgId = cursor.getString(tvgIdIndex)
                entity.dateAjout = cursor.getLong(dateAjoutIndex)
                entity.tvArchive = cursor.getInt(tvArchiveIndex)
                entity.tvArchiveDuration =
                    if (cursor.isNull(tvArchiveDurationIndex)) null else cursor.getInt(tvArchiveDurationIndex)
                entity.setCategoryId(cursor.getString(categoryIdIndex))
                if (cursor.isNull(displayOrderIndex)) {
                    entity.displayOrder = null
                } else {
                    entity.displayOrder = cursor.getInt(displayOrderIndex)
                }
                if (cursor.isNull(originalOrderIndex)) {
                    entity.originalOrder = null
                } else {
                    entity.originalOrder = cursor.getInt(originalOrderIndex)
                }
                entity.setCustomName(cursor.getString(customNameIndex))
                entity.isHidden = cursor.getInt(isHiddenIndex) != 0
                entity.idGroupe = cursor.getInt(idGroupeIndex)
                entity.groupe = cursor.getString(groupeIndex)
                entity.isFavorite = cursor.getInt(isFavoriteIndex) != 0
                entity.groupOrder = cursor.getInt(groupOrderIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    fun url(url: String) {
        var target = url
        // WebSocket schemes are mapped onto their HTTP equivalents
        if (target.startsWith("ws:", ignoreCase = true)) {
            // substring(3) keeps everything after the colon, so the slashes and the host survive
            // the scheme swap.
            val rest = target.substring(3)
            target = "http:$rest"
        } else if (target.startsWith("wss:", ignoreCase = true)) {
            val rest = target.substring(4)
            target = "https:$rest"
        }
        first = target.toHttpUrl()
    }

    /**
     * Binds only the user id to the statement in fourth of the user layout.
     */
    override fun deleteUser(userId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fourth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * The URL is turned into text and parsed again. A scheme other than http or https makes
     * toHttpUrl throw and leaves first unchanged.
     */
    fun url(url: URL) {
        first = url.toString().toHttpUrl()
    }

    /**
     * Binds only the group id to the statement in third of the custom-group layout.
     */
    override fun deleteGroupEntries(groupId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = third as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, groupId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Returns the row id from the adapter in second. Because of nullif, a userId of 0 makes SQLite
     * assign the id, and this return value is how the caller learns it.
     */
    override fun insertUser(entity: UserEntity): Long {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        val rowId: Long
        try {
            rowId = (second as EntityInsertionAdapter<Any>).insertAndReturnId(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return rowId
    }

    /**
     * Binds only the user id to the statement in third of the history layout.
     */
    override fun clearHistory(userId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = third as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Entries come back by position, and by addedAt oldest first when positions tie. An empty
     * group yields an empty list.
     */
    override fun getEntries(groupId: Long): ArrayList<CustomGroupEntryEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM custom_group_entries WHERE groupId = ? ORDER BY position ASC, addedAt ASC", 1)
        query.bindLong(1, groupId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val idIndex = cursor.getColumnIndexOrThrow("id")
            val groupIdIndex = cursor.getColumnIndexOrThrow("groupId")
            val contentTypeIndex = cursor.getColumnIndexOrThrow("contentType")
            val contentIdIndex = cursor.getColumnIndexOrThrow("contentId")
            val playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId")
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val addedAtIndex = cursor.getColumnIndexOrThrow("addedAt")
            val positionIndex = cursor.getColumnIndexOrThrow("position")
            val list = ArrayList<CustomGroupEntryEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = CustomGroupEntryEntity()
                entity.id = cursor.getLong(idIndex)
                entity.groupId = cursor.getLong(groupIdIndex)
                entity.contentType = cursor.getString(contentTypeIndex)
                entity.contentId = cursor.getLong(contentIdIndex)
                entity.playlistId = cursor.getLong(playlistIdIndex)
                entity.userId = cursor.getLong(userIdIndex)
                entity.addedAt = IptvUtils.toDate(if (cursor.isNull(addedAtIndex)) null else cursor.getLong(addedAtIndex))
                entity.position = cursor.getInt(positionIndex)
                list.add(entity)
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Counts every entry in the group, regardless of user, playlist or type, and returns 0 when
     * there are none.
     */
    override fun countEntries(groupId: Long): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM custom_group_entries WHERE groupId = ?", 1)
        query.bindLong(1, groupId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            return if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * userId is the lookup key. No match returns null, and only the first row is read.
     */
    override fun getUserById(userId: Long): UserEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM users WHERE userId = ?", 1)
        query.bindLong(1, userId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val userIdIndex = cursor.getColumnIndexOrThrow("userId")
            val nameIndex = cursor.getColumnIndexOrThrow("name")
            val avatarIndex = cursor.getColumnIndexOrThrow("avatar")
            val createdAtIndex = cursor.getColumnIndexOrThrow("created_at")
            val lastActiveAtIndex = cursor.getColumnIndexOrThrow("last_active_at")
            var entity: UserEntity? = null
            if (cursor.moveToFirst()) {
                val user = UserEntity()
                user.userId = cursor.getLong(userIdIndex)
                user.name = cursor.getString(nameIndex)
                user.avatar = cursor.getString(avatarIndex)
                user.createdAt = IptvUtils.toDate(if (cursor.isNull(createdAtIndex)) null else cursor.getLong(createdAtIndex))
                user.lastActiveAt =
                    IptvUtils.toDate(if (cursor.isNull(lastActiveAtIndex)) null else cursor.getLong(lastActiveAtIndex))
                entity = user
            }
            return entity
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The adapter in second is the REPLACE insert, so an episode whose key already exists is
     * overwritten instead of raising an error.
     */
    override fun insertEpisode(entity: EpisodeEntity) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (second as EntityInsertionAdapter<Any>).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Returns the row id. An id of 0 becomes NULL so SQLite assigns one, and a non-zero id that
     * already exists replaces that entry.
     */
    override fun insertEntry(entity: CustomGroupEntryEntity): Long {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        val rowId: Long
        try {
            rowId = (second as EntityInsertionAdapter<Any>).insertAndReturnId(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        return rowId
    }

    /**
     * Reads third as the update adapter, which only the user layout stores there.
     */
    override fun updateUser(entity: UserEntity) {
        // The adapter binds userId both as the new value and in the WHERE clause, so the row is
        // found by its current userId. A user with no row changes nothing.
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (third as EntityDeletionOrUpdateAdapter<UserEntity>).handle(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Parameters arrive with chaineId first, but the statement in fourth is bound as displayOrder,
     * userId, playlistId, chaineId.
     */
    override fun updateFavoriteOrder(chaineId: Int, displayOrder: Int, userId: Long, playlistId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fourth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, displayOrder.toLong())
        statement.bindLong(2, userId)
        statement.bindLong(3, playlistId)
        statement.bindLong(4, chaineId.toLong())
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Uses the UserDataQuery in fourth; resetFailedAttempts uses the one in third.
     */
    override fun incrementFailedAttempts(userId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fourth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Binds only the user id to the UserDataQuery in third of the parental-code layout.
     */
    override fun resetFailedAttempts(userId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = third as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }

    /**
     * Each season appears once, in ascending order. A NULL season, if stored, comes first because
     * SQLite sorts NULL lowest, and it becomes a null element.
     */
    override fun getSeasons(serieId: String): ArrayList<Int?> {
        val query = RoomSQLiteQuery.acquire("SELECT DISTINCT season FROM episodes WHERE serie_id = ? ORDER BY season", 1)
        query.bindString(1, serieId)
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor: Cursor = database.query(query, null)
        try {
            val list = ArrayList<Int?>(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getInt(0))
            }
            return list
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The adapter in second is INSERT OR REPLACE, so adding a favorite that clashes on a unique
     * key deletes the old row and inserts this one.
     */
    override fun insertFavorite(entity: ChaineFavoriteEntity) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        database.beginTransaction()
        try {
            (second as EntityInsertionAdapter<Any>).insert(entity)
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    /**
     * Binds userId and playlistId to the statement in fifth of the favorites layout.
     */
    override fun clearFavorites(userId: Long, playlistId: Long) {
        val database: RoomDatabase = first as AppDatabase_Impl
        database.assertNotSuspendingTransaction()
        val shared: SharedSQLiteStatement = fifth as SharedSQLiteStatement
        val statement = shared.acquire()
        statement.bindLong(1, userId)
        statement.bindLong(2, playlistId)
        try {
            database.beginTransaction()
            try {
                statement.executeUpdateDelete()
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        } finally {
            shared.release(statement)
        }
    }
}

/**
 * Binds values to the placeholders 1, 2, ... in order: null as NULL, numbers and booleans as
 * integers, dates as milliseconds, anything else as text.
 */
private fun bindValues(statement: SupportSQLiteStatement, vararg values: Any?) {
    // Placeholders are 1-based, hence i + 1. Example: bindValues(s, 5L, null, true, "x") binds 5,
    // NULL, 1 and 'x' to placeholders 1 to 4.
    values.forEachIndexed { i, value ->
        when (value) {
            // Boolean is not a Number in Kotlin, so it needs its own branch to be stored as 1 or
            // 0.
            null -> statement.bindNull(i + 1)
            is Boolean -> statement.bindLong(i + 1, if (value) 1L else 0L)
            is Number -> statement.bindLong(i + 1, value.toLong())
            is Date -> statement.bindLong(i + 1, value.time)
            else -> statement.bindString(i + 1, value.toString())
        }
    }
}

/**
 * Lists the 25 episode columns in bind order. The insert SQL has 25 placeholders, and the update
 * appends a 26th for its WHERE. Adding a column therefore means changing this list, bindEpisode
 * and the placeholder count together.
 */
private const val EPISODE_COLUMNS = "`id`,`userId`,`playlistId`,`serie_id`,`episodeNum`,`title`,`season`," +
    "`containerExtension`,`durationSecs`,`duration`,`videoCodec`,`videoWidth`,`videoHeight`,`videoFrameRate`," +
    "`audioCodec`,`audioChannels`,`audioLanguage`,`audioBitrate`,`bitrate`,`added`,`directSource`,`thumbnailUrl`," +
    "`episodeProgress`,`episodeDuration`,`isWatched`"

/**
 * Binds the entity fields to placeholders 1 to 25 in EPISODE_COLUMNS order. Each field goes to the
 * column at its own position in that list, so reordering either side shifts every later value.
 */
private fun bindEpisode(statement: SupportSQLiteStatement, e: EpisodeEntity) = bindValues(
    statement, e.id, e.userId, e.playlistId, e.serieId, e.episodeNum, e.thumbnail, e.season, e.plot,
    e.durationSecs, e.containerExtension, e.videoCodec, e.videoWidth, e.videoHeight, e.videoFrameRate, e.audioCodec,
    e.audioChannels, e.audioLanguage, e.audioBitrate, e.bitrate, e.added, e.directSource, e.thumbnailUrl,
    e.episodeProgress, e.episodeDuration, e.isWatched
)

/**
 * onConflict is spliced into the SQL as text. The callers pass REPLACE for insertEpisode and ABORT
 * for the upsert pair.
 */
private fun episodeInsert(db: RoomDatabase, onConflict: String) = object : EntityInsertionAdapter<EpisodeEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR $onConflict INTO `episodes` ($EPISODE_COLUMNS) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: EpisodeEntity) = bindEpisode(statement, entity)
}

/**
 * The SET clause is generated from EPISODE_COLUMNS. Splitting on commas gives `id` = ?,`userId` =
 * ? and so on, 25 assignments in all, with the id in the WHERE clause as placeholder 26.
 */
private fun episodeUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<EpisodeEntity>(db) {
    override fun createQuery(): String =
        "UPDATE OR ABORT `episodes` SET " + EPISODE_COLUMNS.split(",").joinToString(",") { "$it = ?" } + " WHERE `id` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: EpisodeEntity) {
        bindEpisode(statement, entity)
        // Placeholder 26 is the WHERE id, and it is the entity's own id, so the update finds the
        // row that entity represents.
        statement.bindString(26, entity.id)
    }
}

/**
 * Binds userId, playlistId, chaineId, addedDate and displayOrder. A null displayOrder is stored as
 * NULL, which the favorites queries sort last.
 */
private fun favoriteInsert(db: RoomDatabase) = object : EntityInsertionAdapter<ChaineFavoriteEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `chaine_favorites` (`userId`,`playlistId`,`chaineId`,`addedDate`,`displayOrder`) VALUES (?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: ChaineFavoriteEntity) =
        bindValues(statement, entity.userId, entity.playlistId, entity.chaineId, entity.addedDate, entity.displayOrder)
}

/**
 * nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new id to unsaved entries. addedAt,
 * a Date, is bound as milliseconds.
 */
private fun customGroupEntryInsert(db: RoomDatabase) = object : EntityInsertionAdapter<CustomGroupEntryEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `custom_group_entries` (`id`,`groupId`,`contentType`,`contentId`,`playlistId`,`userId`,`addedAt`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: CustomGroupEntryEntity) = bindValues(
        statement, entity.id, entity.groupId, entity.contentType, entity.contentId, entity.playlistId, entity.userId,
        entity.addedAt, entity.position
    )
}

/**
 * A plain INSERT, which aborts on a conflict. The upsertion adapter relies on that error to switch
 * to parentalCodeUpdate.
 */
private fun parentalCodeInsert(db: RoomDatabase) = object : EntityInsertionAdapter<ParentalCodeEntity>(db) {
    override fun createQuery(): String =
        "INSERT INTO `parental_codes` (`userId`,`pinCode`,`isActive`,`failedAttempts`,`lastUpdated`) VALUES (?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: ParentalCodeEntity) = bindValues(
        statement, entity.userId, entity.pinCode, entity.isActive, entity.failedAttempts, entity.lastUpdated
    )
}

/**
 * userId is bound twice: as the new value (placeholder 1) and as the WHERE key (placeholder 6).
 */
private fun parentalCodeUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<ParentalCodeEntity>(db) {
    override fun createQuery(): String =
        "UPDATE `parental_codes` SET `userId` = ?,`pinCode` = ?,`isActive` = ?,`failedAttempts` = ?,`lastUpdated` = ? WHERE `userId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: ParentalCodeEntity) = bindValues(
        statement, entity.userId, entity.pinCode, entity.isActive, entity.failedAttempts, entity.lastUpdated, entity.userId
    )
}

/**
 * nullif(?, 0) turns a userId of 0 into NULL, so SQLite assigns one. created_at and last_active_at
 * are bound as milliseconds, or as NULL when unset.
 */
private fun userInsert(db: RoomDatabase) = object : EntityInsertionAdapter<UserEntity>(db) {
    // A clash on a unique column leaves the row out, and insertAndReturnId gives -1.
    override fun createQuery(): String =
        "INSERT OR IGNORE INTO `users` (`userId`,`name`,`avatar`,`created_at`,`last_active_at`) VALUES (nullif(?, 0),?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: UserEntity) =
        bindValues(statement, entity.userId, entity.name, entity.avatar, entity.createdAt, entity.lastActiveAt)
}

/**
 * OR ABORT makes a constraint violation throw and undo the statement. userId is bound as the sixth
 * placeholder for the WHERE clause.
 */
private fun userUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<UserEntity>(db) {
    override fun createQuery(): String =
        "UPDATE OR ABORT `users` SET `userId` = ?,`name` = ?,`avatar` = ?,`created_at` = ?,`last_active_at` = ? WHERE `userId` = ?"

    override fun bind(statement: SupportSQLiteStatement, entity: UserEntity) = bindValues(
        statement, entity.userId, entity.name, entity.avatar, entity.createdAt, entity.lastActiveAt, entity.userId
    )
}

/**
 * contentId comes before contentType in both the column list and the bind call, and the two orders
 * must stay in step. A zero id becomes NULL through nullif, and watchedAt is bound as
 * milliseconds.
 */
private fun historyInsert(db: RoomDatabase) = object : EntityInsertionAdapter<WatchHistoryEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `watch_history` (`id`,`userId`,`playlistId`,`contentId`,`contentType`,`watchedAt`,`durationWatched`,`totalDuration`,`isFinished`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: WatchHistoryEntity) = bindValues(
        statement, entity.id, entity.userId, entity.playlistId, entity.contentId, entity.contentType, entity.watchedAt,
        entity.durationWatched, entity.totalDuration, entity.isFinished
    )
}
