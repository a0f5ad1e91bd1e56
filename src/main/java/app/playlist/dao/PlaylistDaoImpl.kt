package app.playlist.dao

import app.data.group.PlaylistLoader
import app.data.group.UserDataQuery
import app.epg.EntityDeleteAdapter
import app.epg.EntityInsertAdapter
import app.util.IptvUtils
import com.bumptech.glide.CursorColumns.getColumnIndexOrThrow
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.entity.PlaylistEntity
import storage.SqlQuery
import storage.TrackingLiveData
import java.util.Date

/**
 * Reads return fully built PlaylistEntity objects and hold no cursor open afterwards. Every
 * SqlQuery is released in a finally block once its cursor is closed. Writes commit only if
 * setTransactionSuccessful is reached, so a throw rolls them back.
 */
class PlaylistDaoImpl(private val __db: AppDatabase_Impl) : PlaylistDao {

    private val __insertAdapterOfPlaylistEntity = EntityDeleteAdapter(__db, 17)

    private val __updateAdapterOfPlaylistEntity = EntityInsertAdapter(__db, 19)

    private val __deleteAdapterOfPlaylistEntity = EntityInsertAdapter(__db, 20)

    private val UserDataQuery_0 = UserDataQuery(__db,
        14)

    private val UserDataQuery_1 = UserDataQuery(__db, 15)

    init {
        UserDataQuery(__db, 16)
    }

    private val UserDataQuery_3 = UserDataQuery(__db, 17)

    private val UserDataQuery_4 = UserDataQuery(__db, 18)

    override fun observePlaylist(playlistId: Long): TrackingLiveData<PlaylistEntity?> {
        val sqlQuery = SqlQuery.acquire(1, "SELECT * FROM playlists WHERE playlistId = ?")
        var argIndex = 1
        sqlQuery.bindLong(argIndex, playlistId)
        // The SqlQuery is not released here; it goes to PlaylistLoader together with this DAO,
        // which keeps it past this call. "playlists" is the only table passed to the tracker.
        return __db.tracker.createLiveData(arrayOf("playlists"), PlaylistLoader(this, sqlQuery, 0))
    }

    override fun observeActivePlaylist(userId: Long): TrackingLiveData<ArrayList<PlaylistEntity>?> {
        val sqlQuery = SqlQuery.acquire(1,
            "SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY addedDate DESC")
        var argIndex = 1
        sqlQuery.bindLong(argIndex, userId)
        return __db.tracker.createLiveData(arrayOf("playlists"), PlaylistLoader(this, sqlQuery,
            1))
    }

    override fun getPlaylist(playlistId: Long): PlaylistEntity? {
        val sqlQuery = SqlQuery.acquire(1, "SELECT * FROM playlists WHERE playlistId = ?")
        var argIndex = 1
        sqlQuery.bindLong(argIndex, playlistId)
        val _connection = __db

        // The access check runs before the cursor is opened, so a rejected call never creates a
        // cursor that would need closing.
        _connection.checkAccess()
        val _cursor = com.bumptech.glide.DbQueries.query(_connection, sqlQuery, false)
        try {
            // Columns are looked up by name once per cursor, so the column order of SELECT * does
            // not matter. A column that is missing throws here, before any row is read.
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfUserOwnerId = getColumnIndexOrThrow("userOwnerId", _cursor)
            val _cursorIndexOfName = getColumnIndexOrThrow("name", _cursor)
            val _cursorIndexOfType = getColumnIndexOrThrow("type", _cursor)
            val _cursorIndexOfServerUrl = getColumnIndexOrThrow("serverUrl", _cursor)
            val _cursorIndexOfUsername = getColumnIndexOrThrow("username", _cursor)
            val _cursorIndexOfPassword = getColumnIndexOrThrow("password", _cursor)
            val _cursorIndexOfIsActive = getColumnIndexOrThrow("isActive", _cursor)
            val _cursorIndexOfAddedDate = getColumnIndexOrThrow("addedDate", _cursor)
            val _cursorIndexOfLastUpdateDate = getColumnIndexOrThrow("lastUpdateDate", _cursor)
            val _cursorIndexOfEpgUrl = getColumnIndexOrThrow("epgUrl", _cursor)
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
                // isActive is read as an integer and any nonzero value counts as true. For
                // example, 1 and 2 both give true and only 0 gives false.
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
            // The cursor is closed before the query is released. Both happen even when mapping a
            // row throws.
            _cursor.close()
            sqlQuery.release()
        }
    }

    override fun getPlaylistsByUser(userId: Long): ArrayList<PlaylistEntity> {
        val sqlQuery = SqlQuery.acquire(1,
            "SELECT * FROM playlists WHERE userOwnerId = ? ORDER BY addedDate DESC")
        var argIndex = 1
        sqlQuery.bindLong(argIndex, userId)
        val _connection = __db

        _connection.checkAccess()
        val _cursor = com.bumptech.glide.DbQueries.query(_connection, sqlQuery, false)
        try {
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfUserOwnerId = getColumnIndexOrThrow("userOwnerId", _cursor)
            val _cursorIndexOfName = getColumnIndexOrThrow("name", _cursor)
            val _cursorIndexOfType = getColumnIndexOrThrow("type", _cursor)
            val _cursorIndexOfServerUrl = getColumnIndexOrThrow("serverUrl", _cursor)
            val _cursorIndexOfUsername = getColumnIndexOrThrow("username", _cursor)
            val _cursorIndexOfPassword = getColumnIndexOrThrow("password", _cursor)
            val _cursorIndexOfIsActive = getColumnIndexOrThrow("isActive", _cursor)
            val _cursorIndexOfAddedDate = getColumnIndexOrThrow("addedDate", _cursor)
            val _cursorIndexOfLastUpdateDate = getColumnIndexOrThrow("lastUpdateDate", _cursor)
            val _cursorIndexOfEpgUrl = getColumnIndexOrThrow("epgUrl", _cursor)
            // Sized from the cursor's row count so adding items does not grow the list. For
            // example, 3 rows allocate capacity 3.
            val _result = ArrayList<PlaylistEntity>(_cursor.count)
            // The cursor starts before the first row, so moveToNext visits every row once. No rows
            // gives an empty list, never null.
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

    override fun countPlaylists(): Int {
        val sqlQuery = SqlQuery.acquire(0, "SELECT COUNT(*) FROM playlists")
        val _connection = __db

        _connection.checkAccess()
        val _cursor = com.bumptech.glide.DbQueries.query(_connection, sqlQuery, false)
        try {
            // COUNT(*) yields one row even on an empty table, so that row's value is normally 0.
            // The 0 fallback covers a cursor with no row at all.
            return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
        } finally {
            _cursor.close()
            sqlQuery.release()
        }
    }

    override fun getActivePlaylistForUser(userId: Long): PlaylistEntity? {
        val sqlQuery = SqlQuery.acquire(1,
            "SELECT * FROM playlists WHERE userOwnerId = ? AND isActive = 1 LIMIT 1")
        var argIndex = 1
        sqlQuery.bindLong(argIndex, userId)
        val _connection = __db

        _connection.checkAccess()
        val _cursor = com.bumptech.glide.DbQueries.query(_connection, sqlQuery, false)
        try {
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfUserOwnerId = getColumnIndexOrThrow("userOwnerId", _cursor)
            val _cursorIndexOfName = getColumnIndexOrThrow("name", _cursor)
            val _cursorIndexOfType = getColumnIndexOrThrow("type", _cursor)
            val _cursorIndexOfServerUrl = getColumnIndexOrThrow("serverUrl", _cursor)
            val _cursorIndexOfUsername = getColumnIndexOrThrow("username", _cursor)
            val _cursorIndexOfPassword = getColumnIndexOrThrow("password", _cursor)
            val _cursorIndexOfIsActive = getColumnIndexOrThrow("isActive", _cursor)
            val _cursorIndexOfAddedDate = getColumnIndexOrThrow("addedDate", _cursor)
            val _cursorIndexOfLastUpdateDate = getColumnIndexOrThrow("lastUpdateDate", _cursor)
            val _cursorIndexOfEpgUrl = getColumnIndexOrThrow("epgUrl", _cursor)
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

    override fun deleteByUserId(userId: Long): Int {
        val _connection = __db

        _connection.checkAccess()
        val _stmt = UserDataQuery_3.acquire()
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        try {
            _connection.beginTransaction()
            try {
                // The return value is the affected-row count reported by executeUpdateDelete for
                // the UserDataQuery_3 statement. It is committed in its own transaction.
                val _result = _stmt.executeUpdateDelete()
                // The value is returned before the finally block runs. endTransaction still runs
                // afterwards and commits, because the transaction was already marked successful.
                _connection.setTransactionSuccessful()
                return _result
            } finally {
                _connection.endTransaction()
            }
        } finally {
            // The pooled statement goes back to UserDataQuery_3 only after endTransaction. This
            // holds on both the success and the exception path.
            UserDataQuery_3.release(_stmt)
        }
    }

    override fun activatePlaylist(playlistId: Long) {
        val _connection = __db
        _connection.checkAccess()
        // The statement is bound before the try, and it is handed back to UserDataQuery_1 in the
        // outer finally after the transaction closes.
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

    override fun updateLastUpdate(playlistId: Long, date: Date) {
        val _connection = __db
        _connection.checkAccess()
        val _stmt = UserDataQuery_4.acquire()
        var _argIndex = 1
        // A null from IptvUtils.toTimestamp is bound as SQL NULL; any other value is bound as a
        // long.
        val _tmp = IptvUtils.toTimestamp(date)
        if (_tmp == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindLong(_argIndex, _tmp)
        }
        // Bind indexes are 1-based and follow the placeholder order of the UserDataQuery_4
        // statement: the timestamp is first and playlistId is second.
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

    override fun removePlaylist(entity: PlaylistEntity) {
        val _connection = __db
        _connection.checkAccess()
        // The transaction starts after the access check, so a failed check leaves no transaction
        // open.
        _connection.beginTransaction()
        try {
            __deleteAdapterOfPlaylistEntity.handle(entity)
            _connection.setTransactionSuccessful()
        } finally {
            _connection.endTransaction()
        }
    }

    override fun deactivateOtherPlaylists(userId: Long, playlistId: Long) {
        val _connection = __db
        _connection.checkAccess()
        val _stmt = UserDataQuery_0.acquire()
        var _argIndex = 1
        _stmt.bindLong(_argIndex, userId)
        // userId fills placeholder 1 and playlistId fills placeholder 2. Swapping them binds each
        // value to the other's placeholder.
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

    override fun insertPlaylist(entity: PlaylistEntity): Long {
        val _connection = __db
        _connection.checkAccess()
        _connection.beginTransaction()
        try {
            // The id is read inside the transaction. It is returned only after the insert is
            // marked successful, and endTransaction commits it.
            val _result = __insertAdapterOfPlaylistEntity.insertAndReturnId(entity)
            _connection.setTransactionSuccessful()
            return _result
        } finally {
            _connection.endTransaction()
        }
    }

    override fun updatePlaylist(entity: PlaylistEntity) {
        val _connection = __db
        _connection.checkAccess()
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
        val _connection = __db
        _connection.beginTransaction()
        try {
            // If the default implementation throws, setTransactionSuccessful is skipped and
            // endTransaction rolls back every write it made, so a removal is never half applied.
            super<PlaylistDao>.setActivePlaylist(userId, playlistId)
            _connection.setTransactionSuccessful()
        } finally {
            _connection.endTransaction()
        }
    }

    override fun getAllPlaylists(): ArrayList<PlaylistEntity> {
        val sqlQuery = SqlQuery.acquire(0,
            "SELECT * FROM playlists ORDER BY userOwnerId, addedDate DESC")
        val _connection = __db

        _connection.checkAccess()
        val _cursor = com.bumptech.glide.DbQueries.query(_connection, sqlQuery, false)
        try {
            val _cursorIndexOfPlaylistId = getColumnIndexOrThrow("playlistId", _cursor)
            val _cursorIndexOfUserOwnerId = getColumnIndexOrThrow("userOwnerId", _cursor)
            val _cursorIndexOfName = getColumnIndexOrThrow("name", _cursor)
            val _cursorIndexOfType = getColumnIndexOrThrow("type", _cursor)
            val _cursorIndexOfServerUrl = getColumnIndexOrThrow("serverUrl", _cursor)
            val _cursorIndexOfUsername = getColumnIndexOrThrow("username", _cursor)
            val _cursorIndexOfPassword = getColumnIndexOrThrow("password", _cursor)
            val _cursorIndexOfIsActive = getColumnIndexOrThrow("isActive", _cursor)
            val _cursorIndexOfAddedDate = getColumnIndexOrThrow("addedDate", _cursor)
            val _cursorIndexOfLastUpdateDate = getColumnIndexOrThrow("lastUpdateDate", _cursor)
            val _cursorIndexOfEpgUrl = getColumnIndexOrThrow("epgUrl", _cursor)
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
