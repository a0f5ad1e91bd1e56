/*
 * Maps GroupEntity objects to and from rows of the SQLite `groups` table through Room's runtime
 * classes. Reads bind their arguments into a pooled RoomSQLiteQuery and run it on __db. They copy
 * each cursor row into a new GroupEntity with the same twelve-column mapping, then release the
 * cursor and query in finally blocks. Writes go through the three entity adapters built in init,
 * which share bindGroup for column positions, or through statement holders that are acquired,
 * bound, executed and released per call. Each write, and findGroup's read, runs inside a __db
 * transaction that commits only if setTransactionSuccessful is reached, so an exception rolls it
 * back.
 */
package app.`data`.group

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.epg.SqlQueryStatement
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.entity.GroupEntity
import app.util.IptvUtils

/**
 * Holds one database handle, __db, which every adapter, statement holder and query in this class
 * uses. The adapters and holders are created once in init and kept in fields, so every call reuses
 * the same objects.
 */
@Suppress("unchecked_cast")
public class GroupDaoImpl(
  public val `__db`: AppDatabase_Impl,
) : GroupDao {
  /**
   * The field names do not follow the methods that use them. deleteByPlaylist uses
   * __preparedStmtOfUpdateGroupName (isCustom), deleteByType uses __preparedStmtOfSetBlockedState
   * (accentColor), deleteByName uses __preparedStmtOfUpdateCustomName, deleteGroupsExcluding uses
   * __preparedStmtOfResetGroupDurationsOnly, deleteByOrder uses
   * __preparedStmtOfDeleteGroupsOutsideRange, and countGroups uses
   * __preparedStmtOfDeleteGroupsExcluding. Check those methods before reusing a field.
   */
  public val __insertAdapterOfGroupEntity: EntityInsertionAdapter<GroupEntity>

  /**
   * Writes every column through bindGroup and then binds the id again at position 13 for the WHERE
   * clause, so a row is matched and rewritten by its id.
   */
  public val __updateAdapterOfGroupEntity: EntityDeletionOrUpdateAdapter<GroupEntity>

  public val __deleteAdapterOfGroupEntity: EntityDeletionOrUpdateAdapter<GroupEntity>

  /**
   * Each holder below is used the same way: acquire a statement, bind it, execute it inside a
   * transaction, and hand it back through release in an outer finally so it returns even when
   * execution throws.
   */
  public val __preparedStmtOfDeleteGroupsOutsideRange: SqlQueryStatement

  public val __preparedStmtOfUpdateCustomName: UserDataQuery

  public val __preparedStmtOfSetBlockedState: UserDataQuery

  public val __preparedStmtOfUpdateGroupName: UserDataQuery

  public val __preparedStmtOfResetGroupDurationsOnly: SqlQueryStatement

  public val __preparedStmtOfDeleteGroupsExcluding: SqlQueryStatement

  init {
    this.__insertAdapterOfGroupEntity = object : EntityInsertionAdapter<GroupEntity>(__db) {
      // nullif(?, 0) turns an id of 0 into NULL; when id is the INTEGER PRIMARY KEY, SQLite then
      // picks the next rowid. For example, an entity with id 0 gets a fresh id, while one with id
      // 42 is inserted as 42. A clash on a unique column makes OR ABORT throw, and nothing is
      // written.
      override fun createQuery(): String =
          "INSERT OR ABORT INTO `groups` (`id`,`playlistId`,`categoryId`,`originalName`,`customName`,`type`,`displayOrder`,`addedOn`,`isVisible`,`userId`,`isCustom`,`accentColor`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 12 follow the column list above in the same order, which bindGroup relies
      // on; adding or reordering a column means changing both together.
      override fun bind(statement: SupportSQLiteStatement, entity: GroupEntity) = bindGroup(statement, entity)
    }
    this.__updateAdapterOfGroupEntity = object : EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      // The id appears twice, as the first SET value and as the WHERE key at position 13, both
      // taken from entity.id, so the updated row keeps its id.
      override fun createQuery(): String =
          "UPDATE OR ABORT `groups` SET `id` = ?,`playlistId` = ?,`categoryId` = ?,`originalName` = ?,`customName` = ?,`type` = ?,`displayOrder` = ?,`addedOn` = ?,`isVisible` = ?,`userId` = ?,`isCustom` = ?,`accentColor` = ? WHERE `id` = ?"

      override fun bind(statement: SupportSQLiteStatement, entity: GroupEntity) {
        bindGroup(statement, entity)
        // Position 13 is the WHERE id; left unbound it would act as NULL in SQLite, and id = NULL
        // matches no row.
        statement.bindLong(13, entity.id)
      }
    }
    this.__deleteAdapterOfGroupEntity = object : EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      override fun createQuery(): String = "DELETE FROM `groups` WHERE `id` = ?"

      // Position 1 is the only parameter; rows whose id differs are untouched, so deleting a group
      // that was never inserted changes nothing.
      override fun bind(statement: SupportSQLiteStatement, entity: GroupEntity) = statement.bindLong(1, entity.id)
    }
    this.__preparedStmtOfDeleteGroupsOutsideRange = SqlQueryStatement(__db, 29)
    // Created but never kept
    UserDataQuery(__db, 0)
    this.__preparedStmtOfUpdateCustomName = UserDataQuery(__db, 1)
    this.__preparedStmtOfSetBlockedState = UserDataQuery(__db, 2)
    this.__preparedStmtOfUpdateGroupName = UserDataQuery(__db, 3)
    UserDataQuery(__db, 4)
    this.__preparedStmtOfResetGroupDurationsOnly = SqlQueryStatement(__db, 27)
    this.__preparedStmtOfDeleteGroupsExcluding = SqlQueryStatement(__db, 28)
  }

  /**
   * Returns the new row's id as reported by insertAndReturnId, inside its own transaction.
   */
  public override fun insert(group: GroupEntity): Long {
    __db.assertNotMainThread()
    __db.beginTransaction()
    try {
      val _result: Long = __insertAdapterOfGroupEntity.insertAndReturnId(group)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran; if insertAndReturnId threw,
      // the insert is rolled back and the exception reaches the caller.
      __db.endTransaction()
    }
  }

  /**
   * Same body as insert: one row, one transaction, the new rowid returned.
   */
  public override fun insertGroup(group: GroupEntity): Long {
    __db.assertNotMainThread()
    __db.beginTransaction()
    try {
      val _result: Long = __insertAdapterOfGroupEntity.insertAndReturnId(group)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Writes every column of the row whose id equals group.id. The changed-row count from handle is
   * dropped, so a group whose id has no row produces no change and no error.
   */
  public override fun updateGroup(group: GroupEntity) {
    __db.assertNotMainThread()
    __db.beginTransaction()
    try {
      __updateAdapterOfGroupEntity.handle(group)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Returns every group whose playlistId equals epgId, ordered by displayOrder ascending. An
   * unknown epgId yields an empty list, never null, and rows with equal displayOrder come back in
   * an order SQLite does not fix.
   */
  public override fun getGroups(epgId: Long): ArrayList<GroupEntity> {
    val _sql: String = "SELECT * FROM groups WHERE playlistId = ? ORDER BY displayOrder ASC"
    // acquire takes a query object from Room's shared pool with room for one argument; the release
    // in the finally block gives it back on both the return and the exception path.
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    _stmt.bindLong(1, epgId)
    // Throws before any query runs when called on the main thread, unless the database was built
    // to allow that, so callers must be on a background thread.
    __db.assertNotMainThread()
    // The null argument means no cancellation signal is passed to the query.
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // IllegalArgumentException if a column is absent, so a schema mismatch fails here rather
      // than yielding wrong data.
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      // Sizing the list from the cursor's count avoids regrowth; with 0 rows the loop never runs
      // and the empty list is returned.
      val _result: ArrayList<GroupEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        // getString returns null for a NULL column, so the nullable text fields come back as null
        // rather than as empty strings.
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        // displayOrder is read as Int; bindGroup writes it from an Int, so a round trip stays
        // within Int range.
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        // The isNull check is needed because Cursor.getLong returns 0 for NULL; without it a
        // missing addedOn would reach IptvUtils.toDate as 0 instead of null.
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        // Booleans are stored as integers; bindGroup writes 1 or 0, and any non-zero value reads
        // back as true.
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        // Same NULL guard as addedOn: a NULL userId stays null instead of turning into 0.
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result.add(_item)
      }
      return _result
    } finally {
      // The cursor is closed before the query is released, and both happen even when mapping a row
      // throws.
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Returns the row with this id, or null when there is none; only the first cursor row is read.
   */
  public override fun getGroupById(id: Long): GroupEntity? {
    val _sql: String = "SELECT * FROM groups WHERE id = ?"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    _stmt.bindLong(1, id)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: GroupEntity?
      if (_cursor.moveToFirst()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result = _item
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Finds one group in playlist listId with the given type whose customName or originalName equals
   * title. SQL NULL never equals a value, so a row with a NULL customName can match only through
   * originalName; for example, title "News" matches a row with customName NULL and originalName
   * "News".
   */
  public override fun findByCategoryTitle(
    listId: Long,
    title: String,
    type: String,
  ): GroupEntity? {
    // LIMIT 1 without ORDER BY means that when several rows match, the query does not fix which
    // one comes back.
    val _sql: String =
        "SELECT * FROM groups WHERE playlistId = ? AND type = ? AND (customName = ? OR originalName = ?) LIMIT 1"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
    _stmt.bindLong(1, listId)
    _stmt.bindString(2, type)
    // title is bound twice, at 3 and 4, because each ? is its own parameter even when it takes the
    // same value.
    _stmt.bindString(3, title)
    _stmt.bindString(4, title)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: GroupEntity?
      if (_cursor.moveToFirst()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result = _item
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  public override fun deleteByPlaylist(playlistId: Long) {
    __db.assertNotMainThread()
    // Binding happens before the try, so release runs only for a statement that was actually
    // acquired; the changed-row count is discarded, so the caller cannot tell whether any row
    // changed.
    val _stmt = __preparedStmtOfUpdateGroupName.acquire()
    _stmt.bindLong(1, 1L)
    _stmt.bindLong(2, playlistId)
    // The outer try/finally hands the statement back to its holder even when the transaction rolls
    // back after an exception.
    try {
      __db.beginTransaction()
      try {
        // If this throws, setTransactionSuccessful is skipped and endTransaction rolls the change
        // back.
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfUpdateGroupName.release(_stmt)
    }
  }

  public override fun deleteByOrder(order: Int, playlistId: Long) {
    __db.assertNotMainThread()
    val _stmt = __preparedStmtOfDeleteGroupsOutsideRange.acquire()
    // order is widened to Long for position 1, with playlistId at position 2; the changed-row
    // count is not returned to the caller.
    _stmt.bindLong(1, order.toLong())
    _stmt.bindLong(2, playlistId)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteGroupsOutsideRange.release(_stmt)
    }
  }

  /**
   * Returns the number of rows the statement changed, as executeUpdateDelete reports it.
   * ignoredTitle is bound at positions 1 and 3 around listId at 2, so the three bindings must keep
   * that order.
   */
  public override fun deleteGroupsExcluding(listId: Long, ignoredTitle: String): Int {
    __db.assertNotMainThread()
    val _stmt = __preparedStmtOfResetGroupDurationsOnly.acquire()
    _stmt.bindString(1, ignoredTitle)
    _stmt.bindLong(2, listId)
    _stmt.bindString(3, ignoredTitle)
    // Declared outside the try so it can be assigned inside the transaction and returned after the
    // statement is released.
    val _result: Int
    try {
      __db.beginTransaction()
      try {
        _result = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfResetGroupDurationsOnly.release(_stmt)
    }
    return _result
  }

  /**
   * Matches originalName only, so a group that findByName finds by its custom name may not be
   * found here; returns null when nothing matches.
   */
  public override fun findByOriginalName(listId: Long, title: String): GroupEntity? {
    val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? LIMIT 1"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    _stmt.bindLong(1, listId)
    _stmt.bindString(2, title)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: GroupEntity?
      if (_cursor.moveToFirst()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result = _item
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * The name argument is compared with the categoryId column; for example, findByCategoryName(5,
   * "12") returns a group of playlist 5 whose categoryId is "12", or null.
   */
  public override fun findByCategoryName(listId: Long, name: String): GroupEntity? {
    val _sql: String = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? LIMIT 1"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    _stmt.bindLong(1, listId)
    _stmt.bindString(2, name)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: GroupEntity?
      if (_cursor.moveToFirst()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result = _item
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Works like findByCategoryTitle without the type filter, so a match of any type is accepted;
   * title is bound twice for the two placeholders.
   */
  public override fun findByName(listId: Long, title: String): GroupEntity? {
    val _sql: String =
        "SELECT * FROM groups WHERE playlistId = ? AND (customName = ? OR originalName = ?) LIMIT 1"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    _stmt.bindLong(1, listId)
    _stmt.bindString(2, title)
    _stmt.bindString(3, title)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: GroupEntity?
      if (_cursor.moveToFirst()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result = _item
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Requires listId, categoryId, originalName and type all to match. This read runs inside a
   * transaction: the inner finally closes the cursor and releases the query, then the outer
   * finally ends the transaction, in that order even on an exception.
   */
  public override fun findGroup(
    listId: Long,
    categoryId: String,
    originalName: String,
    type: String,
  ): GroupEntity? {
    val _sql: String =
        "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND originalName = ? AND type = ? LIMIT 1"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 4)
    _stmt.bindLong(1, listId)
    _stmt.bindString(2, categoryId)
    _stmt.bindString(3, originalName)
    _stmt.bindString(4, type)
    __db.assertNotMainThread()
    __db.beginTransaction()
    try {
      val _cursor: Cursor = __db.query(_stmt, null)
      try {
        val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
        val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
        val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
        val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
        val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
        val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
        val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
        val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
        val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
        val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
        val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
        val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
        val _result: GroupEntity?
        if (_cursor.moveToFirst()) {
          val _item = GroupEntity()
          _item.id = _cursor.getLong(_columnIndexOfId)
          _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
          _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
          _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
          _item.customName = _cursor.getString(_columnIndexOfCustomName)
          _item.type = _cursor.getString(_columnIndexOfType)
          _item.order = _cursor.getInt(_columnIndexOfOrder)
          _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
          _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
          if (_cursor.isNull(_columnIndexOfUserId)) {
            _item.userId = null
          } else {
            _item.userId = _cursor.getLong(_columnIndexOfUserId)
          }
          _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
          _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
          _result = _item
        } else {
          _result = null
        }
        // Success is marked only after the row is mapped, so an exception while mapping ends the
        // transaction without it.
        __db.setTransactionSuccessful()
        return _result
      } finally {
        _cursor.close()
        _stmt.release()
      }
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Matches originalName and type in one playlist, ignoring customName and categoryId; returns
   * null when no row matches.
   */
  public override fun findGroupByNames(
    listId: Long,
    originalTitle: String,
    type: String,
  ): GroupEntity? {
    val _sql: String =
        "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? AND type = ? LIMIT 1"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    _stmt.bindLong(1, listId)
    _stmt.bindString(2, originalTitle)
    _stmt.bindString(3, type)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: GroupEntity?
      if (_cursor.moveToFirst()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result = _item
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Returns the changed-row count from executeUpdateDelete. categoryId fills positions 1, 2, 4 and
   * 6 and playlistId positions 3, 5 and 7; for example, countGroups(9, 4) binds 4, 4, 9, 4, 9, 4,
   * 9.
   */
  public override fun countGroups(playlistId: Long, categoryId: Long): Int {
    __db.assertNotMainThread()
    val _stmt = __preparedStmtOfDeleteGroupsExcluding.acquire()
    _stmt.bindLong(1, categoryId)
    _stmt.bindLong(2, categoryId)
    _stmt.bindLong(3, playlistId)
    _stmt.bindLong(4, categoryId)
    _stmt.bindLong(5, playlistId)
    _stmt.bindLong(6, categoryId)
    _stmt.bindLong(7, playlistId)
    val _result: Int
    try {
      __db.beginTransaction()
      try {
        _result = _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteGroupsExcluding.release(_stmt)
    }
    return _result
  }

  /**
   * Returns only groups with isCustom = 1 owned by userId, in one playlist and of one type. Ties
   * on displayOrder sort by customName without case, so "alpha" comes before "Beta"; a plain sort
   * would put "Beta" first, and NOCASE folds only ASCII letters.
   */
  public override fun getCustomGroupsForUserTypeAndPlaylist(
    userId: Long,
    playlistId: Long,
    type: String,
  ): ArrayList<GroupEntity> {
    // isCustom = 1 matches the 1 that bindGroup writes for true, so groups saved with isCustom
    // false never appear.
    val _sql: String =
        "SELECT * FROM groups WHERE userId = ? AND playlistId = ? AND type = ? AND isCustom = 1 ORDER BY displayOrder ASC, customName COLLATE NOCASE ASC"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 3)
    _stmt.bindLong(1, userId)
    _stmt.bindLong(2, playlistId)
    _stmt.bindString(3, type)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: ArrayList<GroupEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Filters by playlist and type, ordered by displayOrder ascending; yields an empty list when
   * nothing matches.
   */
  public override fun getGroupsOfType(playlistId: Long, type: String): ArrayList<GroupEntity> {
    val _sql: String =
        "SELECT * FROM groups WHERE playlistId = ? AND type = ? ORDER BY displayOrder ASC"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    _stmt.bindLong(1, playlistId)
    _stmt.bindString(2, type)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: ArrayList<GroupEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  public override fun getGroupsByType(userId: Long, type: String): ArrayList<GroupEntity> {
    // This is the same filter and sort as getCustomGroupsForUserTypeAndPlaylist but across all playlists of the
    // user, because playlistId is not constrained.
    val _sql: String =
        "SELECT * FROM groups WHERE userId = ? AND type = ? AND isCustom = 1 ORDER BY displayOrder ASC, customName COLLATE NOCASE ASC"
    // The list can mix custom groups from several playlists; each item's playlistId tells them
    // apart.
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    _stmt.bindLong(1, userId)
    _stmt.bindString(2, type)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: ArrayList<GroupEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * Like getGroups, but keeps only rows stored with isVisible 1; bindGroup writes 0 for false, so
   * hidden groups never appear here.
   */
  public override fun getVisibleGroups(epgId: Long): ArrayList<GroupEntity> {
    val _sql: String =
        "SELECT * FROM groups WHERE playlistId = ? AND isVisible = 1 ORDER BY displayOrder ASC"
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    _stmt.bindLong(1, epgId)
    __db.assertNotMainThread()
    val _cursor: Cursor = __db.query(_stmt, null)
    try {
      val _columnIndexOfId: Int = _cursor.getColumnIndexOrThrow("id")
      val _columnIndexOfPlaylistId: Int = _cursor.getColumnIndexOrThrow("playlistId")
      val _columnIndexOfCategoryId: Int = _cursor.getColumnIndexOrThrow("categoryId")
      val _columnIndexOfOriginalName: Int = _cursor.getColumnIndexOrThrow("originalName")
      val _columnIndexOfCustomName: Int = _cursor.getColumnIndexOrThrow("customName")
      val _columnIndexOfType: Int = _cursor.getColumnIndexOrThrow("type")
      val _columnIndexOfOrder: Int = _cursor.getColumnIndexOrThrow("displayOrder")
      val _columnIndexOfAddedOn: Int = _cursor.getColumnIndexOrThrow("addedOn")
      val _columnIndexOfIsVisible: Int = _cursor.getColumnIndexOrThrow("isVisible")
      val _columnIndexOfUserId: Int = _cursor.getColumnIndexOrThrow("userId")
      val _columnIndexOfIsCustom: Int = _cursor.getColumnIndexOrThrow("isCustom")
      val _columnIndexOfAccentColor: Int = _cursor.getColumnIndexOrThrow("accentColor")
      val _result: ArrayList<GroupEntity> = ArrayList(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item = GroupEntity()
        _item.id = _cursor.getLong(_columnIndexOfId)
        _item.playlistId = _cursor.getLong(_columnIndexOfPlaylistId)
        _item.categoryId = _cursor.getString(_columnIndexOfCategoryId)
        _item.originalName = _cursor.getString(_columnIndexOfOriginalName)
        _item.customName = _cursor.getString(_columnIndexOfCustomName)
        _item.type = _cursor.getString(_columnIndexOfType)
        _item.order = _cursor.getInt(_columnIndexOfOrder)
        _item.addedOn = IptvUtils.toDate(if (_cursor.isNull(_columnIndexOfAddedOn)) null else _cursor.getLong(_columnIndexOfAddedOn))
        _item.isVisible = _cursor.getInt(_columnIndexOfIsVisible) != 0
        if (_cursor.isNull(_columnIndexOfUserId)) {
          _item.userId = null
        } else {
          _item.userId = _cursor.getLong(_columnIndexOfUserId)
        }
        _item.isCustom = _cursor.getInt(_columnIndexOfIsCustom) != 0
        _item.accentColor = _cursor.getString(_columnIndexOfAccentColor)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /**
   * The accent colour (type) is bound at position 1 and the group id (playlistId) at position 2 for
   * the statement in __preparedStmtOfSetBlockedState: CreateCustomGroupLambda passes a group id and
   * its colour.
   */
  public override fun deleteByType(playlistId: Long, type: String) {
    __db.assertNotMainThread()
    val _stmt = __preparedStmtOfSetBlockedState.acquire()
    _stmt.bindString(1, type)
    _stmt.bindLong(2, playlistId)
    try {
      __db.beginTransaction()
      try {
        // The changed-row count is discarded; a call that matches no row leaves the table
        // unchanged without an error.
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfSetBlockedState.release(_stmt)
    }
  }

  /**
   * name is bound at position 1 and playlistId at position 2 for the statement in
   * __preparedStmtOfUpdateCustomName.
   */
  public override fun deleteByName(playlistId: Long, name: String) {
    __db.assertNotMainThread()
    val _stmt = __preparedStmtOfUpdateCustomName.acquire()
    _stmt.bindString(1, name)
    _stmt.bindLong(2, playlistId)
    try {
      __db.beginTransaction()
      try {
        // A failure here skips setTransactionSuccessful, so endTransaction rolls back, and the
        // outer finally still releases the statement.
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfUpdateCustomName.release(_stmt)
    }
  }

  /**
   * Inserts every entity with the same adapter as insert and returns their ids in input order. The
   * whole list shares one transaction, so if any row fails, none are kept; an empty list yields an
   * empty result.
   */
  public override fun convertToGroups(channels: ArrayList<GroupEntity>): List<Long> {
    __db.assertNotMainThread()
    __db.beginTransaction()
    try {
      val _result: List<Long> = __insertAdapterOfGroupEntity.insertAndReturnIdsList(channels)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Wraps the GroupDao default body in one transaction, so whatever it reads and writes through
   * __db commits together or, on an exception, is rolled back together.
   */
  public override fun getOrCreateGroup(
    epgId: Long,
    channelId: String,
    def: String,
    type: String,
    iptvId: Long?,
  ): GroupEntity {
    __db.beginTransaction()
    try {
      // super calls the interface's own implementation; calling getOrCreateGroup on this instead
      // would re-enter this override.
      val _result: GroupEntity = super.getOrCreateGroup(epgId, channelId, def, type, iptvId)
      __db.setTransactionSuccessful()
      return _result
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Deletes by id only, through the delete adapter; a group whose id has no row changes nothing.
   */
  public override fun removeGroup(group: GroupEntity) {
    __db.assertNotMainThread()
    __db.beginTransaction()
    try {
      __deleteAdapterOfGroupEntity.handle(group)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }
}

/** Binds the twelve columns of a groups row, in table order. */
private fun bindGroup(statement: SupportSQLiteStatement, entity: GroupEntity) {
  // id is bound as it is: the INSERT wraps this position in nullif, so 0 becomes NULL, while the
  // UPDATE writes it straight into the id column.
  statement.bindLong(1, entity.id)
  statement.bindLong(2, entity.playlistId)
  // The four text columns take positions 3 to 6 in this array's order: categoryId 3, originalName
  // 4, customName 5, type 6. Reordering the array moves the values into different columns.
  val texts = arrayOf(entity.categoryId, entity.originalName, entity.customName, entity.type)
  // bindNull is used for null values because bindString does not accept null.
  texts.forEachIndexed { i, text -> if (text == null) statement.bindNull(3 + i) else statement.bindString(3 + i, text) }
  // order widens from Int to Long because integers are bound only through bindLong.
  statement.bindLong(7, entity.order.toLong())
  val addedOn = entity.addedOn
  // addedOn is stored as the long from its time property, or as NULL when missing; the read path
  // turns NULL back into null through its isNull check.
  if (addedOn == null) statement.bindNull(8) else statement.bindLong(8, addedOn.time)
  // true is stored as 1 and false as 0, matching the isVisible = 1 filter in getVisibleGroups.
  statement.bindLong(9, if (entity.isVisible) 1L else 0L)
  val userId = entity.userId
  // A null userId is stored as NULL rather than 0, so such rows never match the userId = ?
  // filters, whatever id is bound.
  if (userId == null) statement.bindNull(10) else statement.bindLong(10, userId)
  // Stored as 1 or 0, matching the isCustom = 1 filter in the custom-group queries.
  statement.bindLong(11, if (entity.isCustom) 1L else 0L)
  val accentColor = entity.accentColor
  // accentColor is the last column, position 12; the UPDATE's WHERE id follows at position 13.
  if (accentColor == null) statement.bindNull(12) else statement.bindString(12, accentColor)
}
