package app.`data`.group

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.epg.SqlQueryStatement
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.entity.ContentHashEntity
import java.util.ArrayList

/**
 * Data access for content_hashes: one hash per content type, content id, user and playlist. Each
 * write runs in its own transaction; each read closes its cursor and releases its query.
 */
public class ContentHashDaoImpl(
  public val `__db`: AppDatabase_Impl,
) : ContentHashDao() {
  private val __insertAdapterOfContentHashEntity = object : EntityInsertionAdapter<ContentHashEntity>(__db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO content_hashes (content_type, content_id, user_id, playlist_id, hash, last_checked) VALUES (?,?,?,?,?,?)"

    override fun bind(statement: SupportSQLiteStatement, entity: ContentHashEntity) {
      statement.bindString(1, entity.contentType)
      statement.bindLong(2, entity.contentId.toLong())
      statement.bindLong(3, entity.userId)
      statement.bindLong(4, entity.playlistId)
      statement.bindString(5, entity.hash)
      statement.bindLong(6, entity.lastChecked.time)
    }
  }

  /** DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ? */
  private val __preparedStmtOfDeleteByType = SqlQueryStatement(__db, 11)

  /** DELETE FROM content_hashes WHERE user_id = ? AND playlist_id = ? */
  private val __preparedStmtOfDeleteForPlaylist = SqlQueryStatement(__db, 12)

  public override fun insertHash(hash: ContentHashEntity) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertAdapterOfContentHashEntity.insert(hash)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  @Suppress("UNCHECKED_CAST")
  public override fun insertHashes(hashes: List<*>) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertAdapterOfContentHashEntity.insert(hashes as List<ContentHashEntity>)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  public override fun findHash(contentType: String, userId: Long, contentId: Int, playlistId: Long): String? {
    val _stmt = RoomSQLiteQuery.acquire(
        "SELECT hash FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ? LIMIT 1", 4)
    _stmt.bindString(1, contentType)
    _stmt.bindLong(2, contentId.toLong())
    _stmt.bindLong(3, userId)
    _stmt.bindLong(4, playlistId)
    __db.assertNotSuspendingTransaction()
    val _cursor = __db.query(_stmt, null)
    try {
      return if (_cursor.moveToFirst() && !_cursor.isNull(0)) _cursor.getString(0) else null
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  public override fun countHashes(userId: Long, playlistId: Long, contentType: String): Int {
    val _stmt = RoomSQLiteQuery.acquire(
        "SELECT COUNT(*) FROM content_hashes WHERE user_id = ? AND playlist_id = ? AND content_type = ?", 3)
    _stmt.bindLong(1, userId)
    _stmt.bindLong(2, playlistId)
    _stmt.bindString(3, contentType)
    __db.assertNotSuspendingTransaction()
    val _cursor = __db.query(_stmt, null)
    try {
      return if (_cursor.moveToFirst()) _cursor.getInt(0) else 0
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /** Drops the stored hashes of one content type, before a new set is saved. */
  public override fun updateHash(playlistId: Long, userId: Long, contentType: String) {
    __db.assertNotSuspendingTransaction()
    val _stmt = __preparedStmtOfDeleteByType.acquire()
    _stmt.bindString(1, contentType)
    _stmt.bindLong(2, userId)
    _stmt.bindLong(3, playlistId)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      __preparedStmtOfDeleteByType.release(_stmt)
    }
  }

  public override fun deleteForPlaylist(playlistId: Long, userId: Long) {
    __db.assertNotSuspendingTransaction()
    val _stmt = __preparedStmtOfDeleteForPlaylist.acquire()
    _stmt.bindLong(1, userId)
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
      __preparedStmtOfDeleteForPlaylist.release(_stmt)
    }
  }

  /** Each content id of one type with its hash, as NamedPosition (position = id, label = hash). */
  public override fun getHashEntries(userId: Long, playlistId: Long, contentType: String): ArrayList<*> {
    val _stmt = RoomSQLiteQuery.acquire(
        "SELECT content_id, hash FROM content_hashes WHERE user_id = ? AND playlist_id = ? AND content_type = ?", 3)
    _stmt.bindLong(1, userId)
    _stmt.bindLong(2, playlistId)
    _stmt.bindString(3, contentType)
    __db.assertNotSuspendingTransaction()
    val _cursor = __db.query(_stmt, null)
    try {
      val _result = ArrayList<NamedPosition>(_cursor.count)
      while (_cursor.moveToNext()) {
        val _item = NamedPosition()
        _item.position = _cursor.getInt(0)
        _item.label = _cursor.getString(1)
        _result.add(_item)
      }
      return _result
    } finally {
      _cursor.close()
      _stmt.release()
    }
  }

  /** Replaces the stored hashes of one content type with the given ones, in one transaction. */
  public override fun saveHashes(contentType: String, playlistId: Long, userId: Long, hashes: List<*>) {
    __db.beginTransaction()
    try {
      updateHash(playlistId, userId, contentType)
      insertHashes(hashes)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Deletes, in one transaction, the hashes of one type whose content id is not among keptIds. The
   * stored ids are read first and the obsolete ones deleted with IN lists of at most 900 bound
   * arguments, under SQLite's 999-variable limit, so keptIds can be of any size.
   */
  public override fun deleteObsolete(contentType: String, userId: Long, playlistId: Long, keptIds: List<String>) {
    val kept = HashSet<Int>()
    for (id in keptIds) id.trim().toIntOrNull()?.let { kept.add(it) }
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      val obsolete = ArrayList<Int>()
      for (entry in getHashEntries(userId, playlistId, contentType)) {
        val position = (entry as NamedPosition).position
        if (position !in kept) obsolete.add(position)
      }
      var start = 0
      while (start < obsolete.size) {
        val chunk = obsolete.subList(start, minOf(start + 900, obsolete.size))
        val sql = "DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ? AND content_id IN (" +
            chunk.joinToString(",") { "?" } + ")"
        __db.compileStatement(sql).use { stmt ->
          stmt.bindString(1, contentType)
          stmt.bindLong(2, userId)
          stmt.bindLong(3, playlistId)
          chunk.forEachIndexed { i, id -> stmt.bindLong(4 + i, id.toLong()) }
          stmt.executeUpdateDelete()
        }
        start += 900
      }
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }
}
