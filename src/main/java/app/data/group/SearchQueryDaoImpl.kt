/*
 * Deletes one user's saved search rows through one shared prepared statement, which clearForUser
 * acquires, binds to the user id and runs inside a transaction.
 */
package app.`data`.group

import androidx.room.SharedSQLiteStatement
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.dao.SearchQueryDao

/** Data access for search_queries: the user's rows go when the watch history is cleared, in one transaction. */
public class SearchQueryDaoImpl(
  public val `__db`: AppDatabase_Impl,
) : SearchQueryDao {
  private val __preparedStmtOfClearForUser = object : SharedSQLiteStatement(__db) {
    override fun createQuery(): String = "DELETE FROM search_queries WHERE userId = ?"
  }

  public override fun clearForUser(userId: Long) {
    __db.assertNotSuspendingTransaction()
    val _stmt = __preparedStmtOfClearForUser.acquire()
    _stmt.bindLong(1, userId)
    try {
      __db.beginTransaction()
      try {
        _stmt.executeUpdateDelete()
        __db.setTransactionSuccessful()
      } finally {
        __db.endTransaction()
      }
    } finally {
      // Releasing in the outer finally returns the shared statement even when the delete or the
      // transaction throws.
      __preparedStmtOfClearForUser.release(_stmt)
    }
  }
}
