/*
 * Reads and writes rows of the `playlists` table through the Room database `__db`, converting
 * between cursor columns or statement parameters and PlaylistEntity objects. Whole-entity inserts,
 * updates and deletes go through three adapter objects, and the insert and update adapters share
 * one binder, bindPlaylist. Targeted updates and the per-user delete go through UserDataQuery
 * statements that are acquired, bound, run and released. Each write runs inside its own
 * transaction, and setActivePlaylist wraps the interface's default logic in an outer one. Reads
 * acquire a pooled RoomSQLiteQuery, copy each row field by field, and close the cursor and release
 * the query in finally. The two observe methods instead hand the query to PlaylistLoader and
 * re-run it through the invalidation tracker whenever `playlists` changes.
 */
package app.playlist.dao

import app.data.group.PlaylistLoader
import app.data.group.UserDataQuery
import androidx.lifecycle.LiveData
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.util.IptvUtils
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import java.util.Date
import java.util.concurrent.Callable

/**
 * Implements PlaylistDao against __db, the one connection every method uses; the unchecked-cast
 * suppression covers the Callable casts in the two observe methods.
 */
@Suppress("UNCHECKED_CAST")
class PlaylistDaoImpl(@JvmField val __db: AppDatabase_Impl) : PlaylistDao {

    /**
     * Builds the INSERT used by insertPlaylist; with OR ABORT, a constraint conflict aborts the
     * statement and the exception propagates to insertPlaylist, whose transaction is then rolled
     * back.
     */
    private val __insertAdapterOfPlaylistEntity = object : EntityInsertionAdapter<PlaylistEntity>(__db) {
        // nullif(?, 0) turns a bound playlistId of 0 into NULL, letting an integer primary key
        // take a generated value; an entity with playlistId 0 gets a new id, while one with
        // playlistId 42 is inserted as 42.
        override fun createQuery(): String =
            "INSERT OR ABORT INTO `playlists` (`playlistId`,`userOwnerId`,`name`,`type`,`serverUrl`,`username`,`password`,`isActive`,`addedDate`,`lastUpdateDate`,`epgUrl`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

        // Parameters 1 to 11 follow the column list above in order, so this column list and the
        // indexes in bindPlaylist must stay in step.
        override fun bind(statement: SupportSQLiteStatement, entity: PlaylistEntity) = bindPlaylist(statement, entity)
    }

    /**
     * Builds the UPDATE used by updatePlaylist; it rewrites every column of the matching row, so a
     * field left null on the entity becomes NULL in the table.
     */
    private val __updateAdapterOfPlaylistEntity = object : EntityDeletionOrUpdateAdapter<PlaylistEntity>(__db) {
        override fun createQuery(): String =
            "UPDATE OR ABORT `playlists` SET `playlistId` = ?,`userOwnerId` = ?,`name` = ?,`type` = ?,`serverUrl` = ?,`username` = ?,`password` = ?,`isActive` = ?,`addedDate` = ?,`lastUpdateDate` = ?,`epgUrl` = ? WHERE `playlistId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: PlaylistEntity) {
            bindPlaylist(statement, entity)
            // Parameter 12 is the WHERE placeholder and takes the same id that bindPlaylist put in
            // parameter 1, so the key is written back unchanged; an id with no row updates
            // nothing.
            statement.bindLong(12, entity.playlistId)
        }
    }

    /**
     * Builds the DELETE used by removePlaylist; only playlistId is bound, so no other field of the
     * entity affects which row goes.
     */
    private val __deleteAdapterOfPlaylistEntity = object : EntityDeletionOrUpdateAdapter<PlaylistEntity>(__db) {
        override fun createQuery(): String = "DELETE FROM `playlists` WHERE `playlistId` = ?"

        override fun bind(statement: SupportSQLiteStatement, entity: PlaylistEntity) =
            statement.bindLong(1, entity.playlistId)
    }

    /** Binds the eleven columns of a playlists row, in table order. */
    private fun bindPlaylist(statement: SupportSQLiteStatement, entity: PlaylistEntity) {
        statement.bindLong(1, entity.playlistId)
        statement.bindLong(2, entity.userOwnerId)
        // The five nullable text fields fill parameters 3 to 7 by position, index i going to 3 +
        // i: name (i = 0) is 3 and password (i = 4) is 7. Reordering this array moves values into
        // the wrong columns.
        val texts = arrayOf(entity.name, entity.type, entity.serverUrl, entity.username, entity.password)
        texts.forEachIndexed { i, text -> if (text == null) statement.bindNull(3 + i) else statement.bindString(3 + i, text) }
        // isActive is stored as 1 or 0; the readers turn it back into a Boolean by testing for
        // non-zero.
        statement.bindLong(8, if (entity.isActive) 1L else 0L)
        val dates = arrayOf(entity.addedDate, entity.lastUpdateDate)
        // Dates are stored as their millisecond time, addedDate (i = 0) at parameter 9 and
        // lastUpdateDate (i = 1) at 10; a null date binds SQL NULL.
        dates.forEachIndexed { i, date -> if (date == null) statement.bindNull(9 + i) else statement.bindLong(9 + i, date.time) }
        // epgUrl is parameter 11, the last column.
        if (entity.epgUrl == null) statement.bindNull(11) else statement.bindString(11, entity.epgUrl)
    }

    /**
     * Each stored UserDataQuery is the reusable statement of one write method: _0 for
     * deactivateOtherPlaylists, _1 for activatePlaylist, _3 for deleteByUserId and _4 for
     * updateLastUpdate. Each is acquired, bound, executed and released around a single call.
     */
    private val UserDataQuery_0 = UserDataQuery(__db,
        14)

    private val UserDataQuery_1 = UserDataQuery(__db, 15)

    init {
        UserDataQuery(__db, 16)
    }

    private val UserDataQuery_3 = UserDataQuery(__db, 17)

    private val UserDataQuery_4 = UserDataQuery(__db, 18)

    /**
     * Returns LiveData that runs PlaylistLoader over the bound query when observed and again after
     * any write invalidates the `playlists` table; the false argument is createLiveData's
     * in-transaction flag.
     */
    override fun observePlaylist(playlistId: Long): LiveData<PlaylistEntity> {
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE playlistId = ?", 1)
        var argIndex = 1
        sqlQuery.bindLong(argIndex, playlistId)
        // The query is not released in this method; it stays with the loader for later re-runs.
        return __db.invalidationTracker.createLiveData(arrayOf("playlists"), false, PlaylistLoader(this, sqlQuery, 0) as Callable<PlaylistEntity?>)
    }

    /**
     * The query has no isActive filter despite the method name: it emits every playlist owned by
     * userId, newest addedDate first, and re-emits after any change to `playlists`.
     */
    override fun observeActivePlaylist(userId: Long): LiveData<ArrayList<PlaylistEntity>> {
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY addedDate DESC", 1)
        var argIndex = 1
        sqlQuery.bindLong(argIndex, userId)
        // Same table and loader as observePlaylist; only the SQL and the loader's last argument
        // differ.
        return __db.invalidationTracker.createLiveData(arrayOf("playlists"), false, PlaylistLoader(this, sqlQuery,
            1) as Callable<ArrayList<PlaylistEntity>?>)
    }

    /**
     * Blocking single-row lookup by id, returning null when no row matches; the assertion rejects
     * a call made inside a suspending transaction.
     */
    override fun getPlaylist(playlistId: Long): PlaylistEntity? {
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE playlistId = ?", 1)
        var argIndex = 1
        sqlQuery.bindLong(argIndex, playlistId)
        val _connection = __db

        _connection.assertNotSuspendingTransaction()
        // The null cancellation signal means the query cannot be cancelled once it starts.
        val _cursor = _connection.query(sqlQuery, null)
        try {
            // Column indexes are resolved by name once, before any row is read; a missing column
            // makes getColumnIndexOrThrow throw, and the finally block still closes the cursor and
            // releases the query.
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfUserOwnerId = _cursor.getColumnIndexOrThrow("userOwnerId")
            val _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name")
            val _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type")
            val _cursorIndexOfServerUrl = _cursor.getColumnIndexOrThrow("serverUrl")
            val _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username")
            val _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password")
            val _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive")
            val _cursorIndexOfAddedDate = _cursor.getColumnIndexOrThrow("addedDate")
            val _cursorIndexOfLastUpdateDate = _cursor.getColumnIndexOrThrow("lastUpdateDate")
            val _cursorIndexOfEpgUrl = _cursor.getColumnIndexOrThrow("epgUrl")
            val _result: PlaylistEntity?
            if (_cursor.moveToFirst()) {
                // Every column is copied onto the fresh entity below, so none of its default field
                // values survive.
                _result = PlaylistEntity()
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.playlistId = _tmpPlaylistId
                _result.userOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId)
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName)
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _result.type = null
                } else {
                    _result.type = _cursor.getString(_cursorIndexOfType)
                }
                if (_cursor.isNull(_cursorIndexOfServerUrl)) {
                    _result.serverUrl = null
                } else {
                    _result.serverUrl = _cursor.getString(_cursorIndexOfServerUrl)
                }
                if (_cursor.isNull(_cursorIndexOfUsername)) {
                    _result.username = null
                } else {
                    _result.username = _cursor.getString(_cursorIndexOfUsername)
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.password = null
                } else {
                    _result.password = _cursor.getString(_cursorIndexOfPassword)
                }
                // Any non-zero stored value counts as active: 1 or 2 gives true, 0 gives false.
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsActive)
                _result.isActive = (_tmp != 0)
                // The long is read only when the column is not NULL; in both cases the value goes
                // through IptvUtils.toDate and its result is stored as returned.
                val _tmpAddedDate: Date?
                val _tmpAddedDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                    _tmpAddedDate_1 = null
                } else {
                    _tmpAddedDate_1 = _cursor.getLong(_cursorIndexOfAddedDate)
                }
                _tmpAddedDate = IptvUtils.toDate(_tmpAddedDate_1)
                _result.addedDate = _tmpAddedDate
                val _tmpLastUpdateDate: Date?
                val _tmpLastUpdateDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmpLastUpdateDate_1 = null
                } else {
                    _tmpLastUpdateDate_1 = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                }
                _tmpLastUpdateDate = IptvUtils.toDate(_tmpLastUpdateDate_1)
                _result.lastUpdateDate = _tmpLastUpdateDate
                if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                    _result.epgUrl = null
                } else {
                    _result.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
                }
            } else {
                // No matching row: the method returns null rather than throwing.
                _result = null
            }
            return _result
        } finally {
            // The cursor is closed before the query is released back to Room's pool; neither may
            // be used afterwards.
            _cursor.close()
            sqlQuery.release()
        }
    }

    /**
     * Blocking list of the user's playlists, newest addedDate first; an unknown userId yields an
     * empty list, not null.
     */
    override fun getPlaylistsByUser(userId: Long): ArrayList<PlaylistEntity> {
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY addedDate DESC", 1)
        var argIndex = 1
        sqlQuery.bindLong(argIndex, userId)
        val _connection = __db

        _connection.assertNotSuspendingTransaction()
        val _cursor = _connection.query(sqlQuery, null)
        try {
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfUserOwnerId = _cursor.getColumnIndexOrThrow("userOwnerId")
            val _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name")
            val _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type")
            val _cursorIndexOfServerUrl = _cursor.getColumnIndexOrThrow("serverUrl")
            val _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username")
            val _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password")
            val _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive")
            val _cursorIndexOfAddedDate = _cursor.getColumnIndexOrThrow("addedDate")
            val _cursorIndexOfLastUpdateDate = _cursor.getColumnIndexOrThrow("lastUpdateDate")
            val _cursorIndexOfEpgUrl = _cursor.getColumnIndexOrThrow("epgUrl")
            // Capacity is preset to the row count, so adding the rows never grows the list.
            val _result = ArrayList<PlaylistEntity>(_cursor.count)
            // The cursor starts before the first row, so moveToNext visits each row once and none
            // when the result is empty.
            while (_cursor.moveToNext()) {
                val _item: PlaylistEntity
                _item = PlaylistEntity()
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.playlistId = _tmpPlaylistId
                _item.userOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId)
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName)
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null
                } else {
                    _item.type = _cursor.getString(_cursorIndexOfType)
                }
                if (_cursor.isNull(_cursorIndexOfServerUrl)) {
                    _item.serverUrl = null
                } else {
                    _item.serverUrl = _cursor.getString(_cursorIndexOfServerUrl)
                }
                if (_cursor.isNull(_cursorIndexOfUsername)) {
                    _item.username = null
                } else {
                    _item.username = _cursor.getString(_cursorIndexOfUsername)
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _item.password = null
                } else {
                    _item.password = _cursor.getString(_cursorIndexOfPassword)
                }
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsActive)
                _item.isActive = (_tmp != 0)
                val _tmpAddedDate: Date?
                val _tmpAddedDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                    _tmpAddedDate_1 = null
                } else {
                    _tmpAddedDate_1 = _cursor.getLong(_cursorIndexOfAddedDate)
                }
                _tmpAddedDate = IptvUtils.toDate(_tmpAddedDate_1)
                _item.addedDate = _tmpAddedDate
                val _tmpLastUpdateDate: Date?
                val _tmpLastUpdateDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmpLastUpdateDate_1 = null
                } else {
                    _tmpLastUpdateDate_1 = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                }
                _tmpLastUpdateDate = IptvUtils.toDate(_tmpLastUpdateDate_1)
                _item.lastUpdateDate = _tmpLastUpdateDate
                if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                    _item.epgUrl = null
                } else {
                    _item.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            sqlQuery.release()
        }
    }

    /**
     * Counts rows across the whole table, regardless of owner.
     */
    override fun countPlaylists(): Int {
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM playlists", 0)
        val _connection = __db

        _connection.assertNotSuspendingTransaction()
        val _cursor = _connection.query(sqlQuery, null)
        try {
            // COUNT(*) yields one row even for an empty table, giving 0; the fallback 0 covers a
            // cursor with no rows at all.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            sqlQuery.release()
        }
    }

    /**
     * Returns one playlist of the user whose isActive column is 1, or null when none is.
     */
    override fun getActivePlaylistForUser(userId: Long): PlaylistEntity? {
        // LIMIT 1 has no ORDER BY, so when several of the user's rows are active the query does
        // not fix which one comes back.
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlists WHERE userOwnerId = ? AND isActive = 1 LIMIT 1", 1)
        var argIndex = 1
        sqlQuery.bindLong(argIndex, userId)
        val _connection = __db

        _connection.assertNotSuspendingTransaction()
        val _cursor = _connection.query(sqlQuery, null)
        try {
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfUserOwnerId = _cursor.getColumnIndexOrThrow("userOwnerId")
            val _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name")
            val _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type")
            val _cursorIndexOfServerUrl = _cursor.getColumnIndexOrThrow("serverUrl")
            val _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username")
            val _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password")
            val _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive")
            val _cursorIndexOfAddedDate = _cursor.getColumnIndexOrThrow("addedDate")
            val _cursorIndexOfLastUpdateDate = _cursor.getColumnIndexOrThrow("lastUpdateDate")
            val _cursorIndexOfEpgUrl = _cursor.getColumnIndexOrThrow("epgUrl")
            val _result: PlaylistEntity?
            if (_cursor.moveToFirst()) {
                _result = PlaylistEntity()
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _result.playlistId = _tmpPlaylistId
                _result.userOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId)
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _result.name = null
                } else {
                    _result.name = _cursor.getString(_cursorIndexOfName)
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _result.type = null
                } else {
                    _result.type = _cursor.getString(_cursorIndexOfType)
                }
                if (_cursor.isNull(_cursorIndexOfServerUrl)) {
                    _result.serverUrl = null
                } else {
                    _result.serverUrl = _cursor.getString(_cursorIndexOfServerUrl)
                }
                if (_cursor.isNull(_cursorIndexOfUsername)) {
                    _result.username = null
                } else {
                    _result.username = _cursor.getString(_cursorIndexOfUsername)
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _result.password = null
                } else {
                    _result.password = _cursor.getString(_cursorIndexOfPassword)
                }
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsActive)
                _result.isActive = (_tmp != 0)
                val _tmpAddedDate: Date?
                val _tmpAddedDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                    _tmpAddedDate_1 = null
                } else {
                    _tmpAddedDate_1 = _cursor.getLong(_cursorIndexOfAddedDate)
                }
                _tmpAddedDate = IptvUtils.toDate(_tmpAddedDate_1)
                _result.addedDate = _tmpAddedDate
                val _tmpLastUpdateDate: Date?
                val _tmpLastUpdateDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmpLastUpdateDate_1 = null
                } else {
                    _tmpLastUpdateDate_1 = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                }
                _tmpLastUpdateDate = IptvUtils.toDate(_tmpLastUpdateDate_1)
                _result.lastUpdateDate = _tmpLastUpdateDate
                if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                    _result.epgUrl = null
                } else {
                    _result.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
                }
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            sqlQuery.release()
        }
    }

    /**
     * Deletes through UserDataQuery_3 with userId as its only parameter and returns the count from
     * executeUpdateDelete: 3 when three rows were removed, 0 when none matched.
     */
    override fun deleteByUserId(userId: Long): Int {
        val _connection = __db

        _connection.assertNotSuspendingTransaction()
        // The statement is shared; the outer finally hands it back with release even when the
        // update throws, so the next call can reuse it.
        val _stmt = UserDataQuery_3.acquire()
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        try {
            _connection.beginTransaction()
            try {
                // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
                // endTransaction rolls the change back.
                val _result = _stmt.executeUpdateDelete()
                _connection.setTransactionSuccessful()
                return _result
            } finally {
                _connection.endTransaction()
            }
        } finally {
            UserDataQuery_3.release(_stmt)
        }
    }

    /**
     * Runs UserDataQuery_1 with playlistId as parameter 1 in its own transaction; the affected-row
     * count is discarded, so an unknown id passes without any signal.
     */
    override fun activatePlaylist(playlistId: Long) {
        val _connection = __db
        _connection.assertNotSuspendingTransaction()
        val _stmt = UserDataQuery_1.acquire()
        var _argIndex = 1
        _stmt.bindLong(_argIndex, playlistId)
        try {
            _connection.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                _connection.setTransactionSuccessful()
            } finally {
                _connection.endTransaction()
            }
        } finally {
            UserDataQuery_1.release(_stmt)
        }
    }

    /**
     * Runs UserDataQuery_4 with the converted date as parameter 1 and playlistId as parameter 2,
     * inside its own transaction.
     */
    override fun updateLastUpdate(playlistId: Long, date: Date) {
        val _connection = __db
        _connection.assertNotSuspendingTransaction()
        val _stmt = UserDataQuery_4.acquire()
        var _argIndex = 1
        // A null from IptvUtils.toLongDate is bound as SQL NULL; any other value is bound as a
        // long.
        val _tmp = IptvUtils.toLongDate(date)
        if (_tmp == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindLong(_argIndex, _tmp)
        }
        // The id is bound after the date; this order has to match the placeholders of the
        // statement that UserDataQuery_4 supplies.
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        try {
            _connection.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                _connection.setTransactionSuccessful()
            } finally {
                _connection.endTransaction()
            }
        } finally {
            UserDataQuery_4.release(_stmt)
        }
    }

    /**
     * Deletes the row with the entity's playlistId inside a transaction; the count that handle
     * returns is dropped, so removing a missing row is not reported.
     */
    override fun removePlaylist(entity: PlaylistEntity) {
        val _connection = __db
        _connection.assertNotSuspendingTransaction()
        _connection.beginTransaction()
        try {
            __deleteAdapterOfPlaylistEntity.handle(entity)
            _connection.setTransactionSuccessful()
        } finally {
            _connection.endTransaction()
        }
    }

    /**
     * Runs UserDataQuery_0 with userId as parameter 1 and playlistId as parameter 2; swapping the
     * two bindings would put each id in the other's slot.
     */
    override fun deactivateOtherPlaylists(userId: Long, playlistId: Long) {
        val _connection = __db
        _connection.assertNotSuspendingTransaction()
        val _stmt = UserDataQuery_0.acquire()
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, playlistId)
        try {
            _connection.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                _connection.setTransactionSuccessful()
            } finally {
                _connection.endTransaction()
            }
        } finally {
            UserDataQuery_0.release(_stmt)
        }
    }

    /**
     * Returns the row id from insertAndReturnId; for a new entity with playlistId 0 this is the
     * generated id, which the caller must copy onto the entity itself, since nothing here writes
     * it back.
     */
    override fun insertPlaylist(entity: PlaylistEntity): Long {
        val _connection = __db
        _connection.assertNotSuspendingTransaction()
        _connection.beginTransaction()
        try {
            val _result = __insertAdapterOfPlaylistEntity.insertAndReturnId(entity)
            _connection.setTransactionSuccessful()
            return _result
        } finally {
            _connection.endTransaction()
        }
    }

    /**
     * Rewrites the row matching entity.playlistId with every field of the entity; an absent id
     * changes nothing, and the count from handle is dropped.
     */
    override fun updatePlaylist(entity: PlaylistEntity) {
        val _connection = __db
        _connection.assertNotSuspendingTransaction()
        _connection.beginTransaction()
        try {
            __updateAdapterOfPlaylistEntity.handle(entity)
            _connection.setTransactionSuccessful()
        } finally {
            _connection.endTransaction()
        }
    }

    // Runs the interface's default implementation inside one transaction.
    override fun setActivePlaylist(userId: Long, playlistId: Long) {
        // Any DAO methods the default body calls begin nested transactions on this same
        // connection, so their writes commit only when this outer transaction is marked
        // successful, and an exception anywhere rolls all of them back.
        val _connection = __db
        _connection.beginTransaction()
        try {
            super<PlaylistDao>.setActivePlaylist(userId, playlistId)
            _connection.setTransactionSuccessful()
        } finally {
            _connection.endTransaction()
        }
    }

    /**
     * Returns every playlist of every user, ordered by ascending userOwnerId and then newest
     * addedDate within each owner. For example, rows (owner 2, added 200), (owner 1, added 100),
     * (owner 1, added 300) come back as (1, 300), (1, 100), (2, 200).
     */
    override fun getAllPlaylists(): ArrayList<PlaylistEntity> {
        val sqlQuery = RoomSQLiteQuery.acquire("SELECT * FROM playlists ORDER BY userOwnerId, addedDate DESC", 0)
        val _connection = __db

        _connection.assertNotSuspendingTransaction()
        val _cursor = _connection.query(sqlQuery, null)
        try {
            val _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId")
            val _cursorIndexOfUserOwnerId = _cursor.getColumnIndexOrThrow("userOwnerId")
            val _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name")
            val _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type")
            val _cursorIndexOfServerUrl = _cursor.getColumnIndexOrThrow("serverUrl")
            val _cursorIndexOfUsername = _cursor.getColumnIndexOrThrow("username")
            val _cursorIndexOfPassword = _cursor.getColumnIndexOrThrow("password")
            val _cursorIndexOfIsActive = _cursor.getColumnIndexOrThrow("isActive")
            val _cursorIndexOfAddedDate = _cursor.getColumnIndexOrThrow("addedDate")
            val _cursorIndexOfLastUpdateDate = _cursor.getColumnIndexOrThrow("lastUpdateDate")
            val _cursorIndexOfEpgUrl = _cursor.getColumnIndexOrThrow("epgUrl")
            // Same row mapping as getPlaylistsByUser; an empty table gives an empty list.
            val _result = ArrayList<PlaylistEntity>(_cursor.count)
            while (_cursor.moveToNext()) {
                val _item: PlaylistEntity
                _item = PlaylistEntity()
                val _tmpPlaylistId: Long
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId)
                _item.playlistId = _tmpPlaylistId
                _item.userOwnerId = _cursor.getLong(_cursorIndexOfUserOwnerId)
                if (_cursor.isNull(_cursorIndexOfName)) {
                    _item.name = null
                } else {
                    _item.name = _cursor.getString(_cursorIndexOfName)
                }
                if (_cursor.isNull(_cursorIndexOfType)) {
                    _item.type = null
                } else {
                    _item.type = _cursor.getString(_cursorIndexOfType)
                }
                if (_cursor.isNull(_cursorIndexOfServerUrl)) {
                    _item.serverUrl = null
                } else {
                    _item.serverUrl = _cursor.getString(_cursorIndexOfServerUrl)
                }
                if (_cursor.isNull(_cursorIndexOfUsername)) {
                    _item.username = null
                } else {
                    _item.username = _cursor.getString(_cursorIndexOfUsername)
                }
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                    _item.password = null
                } else {
                    _item.password = _cursor.getString(_cursorIndexOfPassword)
                }
                val _tmp: Int
                _tmp = _cursor.getInt(_cursorIndexOfIsActive)
                _item.isActive = (_tmp != 0)
                val _tmpAddedDate: Date?
                val _tmpAddedDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfAddedDate)) {
                    _tmpAddedDate_1 = null
                } else {
                    _tmpAddedDate_1 = _cursor.getLong(_cursorIndexOfAddedDate)
                }
                _tmpAddedDate = IptvUtils.toDate(_tmpAddedDate_1)
                _item.addedDate = _tmpAddedDate
                val _tmpLastUpdateDate: Date?
                val _tmpLastUpdateDate_1: Long?
                if (_cursor.isNull(_cursorIndexOfLastUpdateDate)) {
                    _tmpLastUpdateDate_1 = null
                } else {
                    _tmpLastUpdateDate_1 = _cursor.getLong(_cursorIndexOfLastUpdateDate)
                }
                _tmpLastUpdateDate = IptvUtils.toDate(_tmpLastUpdateDate_1)
                _item.lastUpdateDate = _tmpLastUpdateDate
                if (_cursor.isNull(_cursorIndexOfEpgUrl)) {
                    _item.epgUrl = null
                } else {
                    _item.epgUrl = _cursor.getString(_cursorIndexOfEpgUrl)
                }
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            sqlQuery.release()
        }
    }
}
