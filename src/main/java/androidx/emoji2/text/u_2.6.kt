package androidx.emoji2.text

import actionmode.ActionModeCallback
import actionmode.ActionModeHandle
import actionmode.ActionModeWrapper
import android.content.Context
import android.os.Handler
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.SystemIdInfo
import androidx.work.impl.model.SystemIdInfoDao
import cache.CacheKey
import cache.CacheListener
import cache.CacheValue
import cache.WeakCacheEntry
import collection.MenuMap
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.google.crypto.tink.internal.h_2
import com.google.crypto.tink.internal.m_2
import com.google.crypto.tink.internal.s_2
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import compat.CompatMenuItem
import constraint.ConstraintListener
import crypto.AeadCipher
import app.epg.EntityDeleteAdapter
import app.epg.EpisodeProgressInserter
import data.GroupCount
import data.UserItemStatement
import database.RoomSqlQuery
import hmac.HashType
import hmac.HmacKeyParams
import keyset.KeyEntry
import keyset.KeyStatus
import keyset.OutputPrefixType
import menu.MenuItemWrapper
import menu.MenuRef
import menu.MenuWrapper
import message.HandlerHolder
import message.HandlerMessage
import message.HandlerRef
import primitive.PrimitiveEntry
import primitive.PrimitiveKey
import primitive.PrimitiveParameters
import app.epg.SqlQueryStatement
import app.data.group.UserDataQuery
import sync.SyncBlock
import sync.SyncManager
import sync.SyncResult
import app.util.IptvUtils
import java.lang.ref.ReferenceQueue
import java.nio.ByteBuffer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap

/**
 * One class serves many roles. Methods that branch on a_3 pick their branch by it, and the untyped
 * fields b, c, d and e are cast to whatever each method expects. A method only works on an
 * instance whose fields were filled for that role; a mismatched field fails with
 * ClassCastException at the cast.
 */
public class u_2(public val a_3: Int) : SerieDao, AeadCipher, EpisodeProgressDao, FilmProgressDao, MovieFavoriteDao, SerieFavoriteDao, SerieProgressDao, ActionModeCallback, ConstraintListener, SystemIdInfoDao {

    public companion object {

        @JvmField
        public var f: u_2? = null

    }

    public open var b: Any? = null

    public open var c: Any? = null

    public open var d: Any? = null

    public open var e: Any? = null

    /**
     * Both branches run the same steps; the statement held in e decides what is written. The two
     * longs bind to positions 1 and 2 in that order.
     */
    public override fun i(l1: Long, l2: Long): Unit {
        when (a_3) {
            14 -> {
                val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
                // These calls block, so they must not run inside a suspending transaction.
                _db.assertNotSuspendingTransaction()
                val _stmt: UserDataQuery = this.e as UserDataQuery
                // The statement is borrowed from e and must be handed back in the finally, even if
                // execute throws.
                val _sqliteStmt: SqlQueryStatement = _stmt.a()
                _sqliteStmt.bindLong(1, l1)
                _sqliteStmt.bindLong(2, l2)
                try {
                   _db.beginTransaction()
                   try {
                      _sqliteStmt.execute()
                      // Without this call endTransaction rolls back. When execute throws, the call
                      // is skipped and the write is undone.
                      _db.setTransactionSuccessful()
                   } finally {
                      _db.endTransaction()
                   }
                } finally {
                   _stmt.l(_sqliteStmt)
                }
            }
            else -> {
                val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _stmt: UserDataQuery = this.e as UserDataQuery
                val _sqliteStmt: SqlQueryStatement = _stmt.a()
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
                   _stmt.l(_sqliteStmt)
                }
            }
        }
    }

    /**
     * The click goes to the platform callback in b, with the mode and item wrapped using the
     * context in c.
     */
    public override fun i0(mode: ActionModeHandle, item: MenuItem): Boolean {
        val wrapper = t0(mode)
        return (this.b as ActionMode.Callback).onActionItemClicked(wrapper, MenuItemWrapper(this.c as Context, item as CompatMenuItem))
    }

    /**
     * Bind order is userId = l1, playlistId = l2, item id = i. When a_3 is 14, movie favorites are
     * checked, otherwise serie favorites.
     */
    public override fun j(i: Int, l1: Long, l2: Long): Boolean {
        return when (a_3) {
            14 -> {
                // The comparison yields 0 or 1 as an int.
                val _sql: String = "SELECT COUNT(*) > 0 FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ?"
                val _statement: RoomSqlQuery = RoomSqlQuery.acquire(3, _sql)
                var _argIndex: Int = 1
                _statement.bindLong(_argIndex, l1)
                _argIndex = 2
                _statement.bindLong(_argIndex, l2)
                _argIndex = 3
                _statement.bindLong(_argIndex, i.toLong())
                val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _cursor = e_2.G(_db, _statement, false)
                try {
                   val _result: Boolean
                   if (_cursor.moveToFirst()) {
                      val _tmp: Int = _cursor.getInt(0)
                      _result = _tmp != 0
                   } else {
                      // No row is read as "not a favorite".
                      _result = false
                   }
                   _result
                } finally {
                   // release returns the query object for reuse; it must not be touched
                   // afterwards.
                   _cursor.close()
                   _statement.release()
                }
            }
            else -> {
                val _sql: String = "SELECT COUNT(*) > 0 FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ?"
                val _statement: RoomSqlQuery = RoomSqlQuery.acquire(3, _sql)
                var _argIndex: Int = 1
                _statement.bindLong(_argIndex, l1)
                _argIndex = 2
                _statement.bindLong(_argIndex, l2)
                _argIndex = 3
                _statement.bindLong(_argIndex, i.toLong())
                val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _cursor = e_2.G(_db, _statement, false)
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
     * If insert throws, the transaction is rolled back.
     */
    public override fun j0(progress: EpisodeProgressEntity): Unit {
        val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
           (this.e as EpisodeProgressInserter).insert(progress)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
    }

    /**
     * Menu wrappers are cached in e by menu, so create and prepare (n) hand the callback the same
     * wrapper for the same menu.
     */
    public override fun k0(mode: ActionModeHandle, menu: MenuRef): Boolean {
        val wrapper = t0(mode)
        val menus = this.e as MenuMap<Any?, Any?>
        var menuWrapper = menus.get(menu) as Menu?
        if (menuWrapper == null) {
            menuWrapper = MenuWrapper(this.c as Context, menu)
            menus.put(menu, menuWrapper)
        }
        val result = (this.b as ActionMode.Callback).onCreateActionMode(wrapper, menuWrapper)
        return result
    }

    /**
     * kind binds to position 3 after the two ids. When a_3 is 13 the statement comes from c as
     * UserItemStatement, otherwise as UserDataQuery.
     */
    public override fun l(kind: Int, l1: Long, l2: Long): Unit {
        when (a_3) {
            13 -> {
                val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _stmt: h_2 = this.c as UserItemStatement
                val _sqliteStmt: SqlQueryStatement = _stmt.a()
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
                   _stmt.l(_sqliteStmt)
                }
            }
            else -> {
                val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
                _db.assertNotSuspendingTransaction()
                val _stmt: UserDataQuery = this.c as UserDataQuery
                val _sqliteStmt: SqlQueryStatement = _stmt.a()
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
                   _stmt.l(_sqliteStmt)
                }
            }
        }
    }

    /**
     * The default implementation's writes run in one transaction and commit or roll back together.
     */
    public override fun l0(l1: Long, l2: Long, list: ArrayList<*>): Int {
        val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
        _db.beginTransaction()
        val _result: Int
        try {
           _result = super<SerieDao>.l0(l1, l2, list)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
        return _result
    }

    /**
     * Rows with a null groupId are counted as their own group. For example, groupIds 5, 5 and null
     * give (5, 2) and (null, 1). Without ORDER BY, group order is not fixed.
     */
    public override fun m(l1: Long, l2: Long): ArrayList<GroupCount> {
        val _sql: String = "SELECT groupId, COUNT(id) as count FROM series WHERE userId = ? AND playlistId = ? GROUP BY groupId"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(2, _sql)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, l1)
        _argIndex = 2
        _statement.bindLong(_argIndex, l2)
        val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = e_2.G(_db, _statement, false)
        try {
            val _result = ArrayList<GroupCount>(_cursor.getCount())
            while (_cursor.moveToNext()) {
               val _item = GroupCount()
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

    /**
     * Synchronized with q0. Clearing the old entry's resource makes q0 return early for it, so a
     * replaced image is never reported as released.
     */
    @Synchronized
    public fun m0(key: CacheKey, imageReference: CacheValue): Unit {
        val entry = WeakCacheEntry(key, imageReference, this.d as ReferenceQueue<*>)
        val previousEntry = (this.c as HashMap<CacheKey, WeakCacheEntry>).put(key, entry)
        if (previousEntry != null) {
            previousEntry.resource = null
            previousEntry.clear()
        }
    }

    public override fun n(mode: ActionModeHandle, menu: MenuRef): Boolean {
        val wrapper = t0(mode)
        val menus = this.e as MenuMap<Any?, Any?>
        var menuWrapper = menus.get(menu) as Menu?
        if (menuWrapper == null) {
            menuWrapper = MenuWrapper(this.c as Context, menu)
            menus.put(menu, menuWrapper)
        }
        return (this.b as ActionMode.Callback).onPrepareActionMode(wrapper, menuWrapper)
    }

    @Throws(GeneralSecurityException::class)
    public fun n0(
        primitive: Any?,
        fullPrimitive: Any?,
        keyEntry: KeyEntry,
        isPrimary: Boolean,
    ) {
        // A null c means build has run; adding afterwards throws IllegalStateException.
        check(this.c != null) { "addPrimitive cannot be called after build" }
        if (primitive == null && fullPrimitive == null) {
            throw GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set")
        }
        if (keyEntry.getStatus() != KeyStatus.ENABLED) {
            throw GeneralSecurityException("only ENABLED key is allowed")
        }
        val registry = this.c as ConcurrentHashMap<PrimitiveKey, List<PrimitiveEntry>>
        val keyId = keyEntry.getKeyId()
        // RAW keys are described without a key id, so keys that differ only by id get equal
        // parameters.
        val keyIdForRegistry = if (keyEntry.getOutputPrefixType() == OutputPrefixType.RAW) null else keyId
        val parameters: PrimitiveParameters =
            m_2.b.a(
                s_2.a(
                    keyEntry.getKeyData().getTypeName(),
                    keyEntry.getKeyData().getValue(),
                    keyEntry.getKeyData().getMaterialType(),
                    keyEntry.getOutputPrefixType(),
                    keyIdForRegistry,
                ),
            )
        // The prefix is chosen by the ordinal of the output prefix type.
        val keyIdBytes: ByteArray =
            when (keyEntry.getOutputPrefixType().ordinal) {
                // Five bytes: a marker byte, then the key id as a big-endian int. For example, key
                // id 42 with ordinal 1 gives [1, 0, 0, 0, 42]. The !! throws NullPointerException
                // if the entry has no key id.
                1 -> ByteBuffer.allocate(5).put(1.toByte()).putInt(keyEntry.getKeyId()!!).array()
                2 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(keyEntry.getKeyId()!!).array()
                // This ordinal takes the shared fixed prefix and ignores the key id.
                3 -> PrimitiveParameters.FIXED_PREFIX
                4 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(keyEntry.getKeyId()!!).array()
                else -> throw GeneralSecurityException("unknown output prefix type")
            }
        val entry =
            PrimitiveEntry(
                primitive,
                fullPrimitive,
                keyIdBytes,
                keyEntry.getStatus(),
                keyEntry.getOutputPrefixType(),
                keyEntry.getKeyId()!!,
                keyEntry.getKeyData().getTypeName(),
                parameters,
            )
        val entryList = ArrayList<PrimitiveEntry>()
        entryList.add(entry)
        // The copy keeps the map key's bytes separate from the entry's array.
        val key = PrimitiveKey(entry.outputPrefix?.copyOf())
        // Entries are grouped by prefix. When a list already existed, the single-entry list just
        // stored is replaced by the old entries followed by the new one. Lists are unmodifiable,
        // so each addition builds a new list, and order of addition is kept.
        val oldList = registry.put(key, Collections.unmodifiableList(entryList))
        if (oldList != null) {
            val newList = ArrayList<PrimitiveEntry>()
            newList.addAll(oldList)
            newList.add(entry)
            registry[key] = Collections.unmodifiableList(newList)
        }
        if (isPrimary) {
            // Only one primary is allowed; a second one throws IllegalStateException after its
            // entry is already registered.
            check(this.d == null) { "you cannot set two primary primitives" }
            this.d = entry
        }
    }

    /**
     * Only series with an isWatched = 1 progress row count; no match gives 0.
     */
    public override fun o(l1: Long, l2: Long): Int {
        val _sql: String = "SELECT COUNT(s.id) FROM series s INNER JOIN serie_progress sp ON s.id = sp.serieId WHERE sp.userId = ? AND sp.playlistId = ? AND sp.isWatched = 1"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(2, _sql)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, l1)
        _argIndex = 2
        _statement.bindLong(_argIndex, l2)
        val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = e_2.G(_db, _statement, false)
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

    @Throws(GeneralSecurityException::class)
    public fun o0(): HmacKeyParams {
        // All four values must be set. A tag runs from 10 bytes up to the hash output size: SHA1
        // 20, SHA224 28, SHA256 32, SHA384 48, SHA512 64. For example, a 32-byte tag passes with
        // SHA256 and 33 is rejected.
        val validatedKeySize = this.b as Int? ?: throw GeneralSecurityException("key size is not set")
        val validatedTagSize = this.c as Int? ?: throw GeneralSecurityException("tag size is not set")
        val hashType = this.d as HashType? ?: throw GeneralSecurityException("hash type is not set")
        val variant = this.e as HashType? ?: throw GeneralSecurityException("variant is not set")
        // InvalidAlgorithmParameterException is a GeneralSecurityException, so callers catching
        // the latter see this too.
        if (validatedKeySize < 16) {
            throw InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", this.b))
        }
        if (validatedTagSize < 10) {
            throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", validatedTagSize))
        }
        if (hashType == HashType.SHA1) {
            if (validatedTagSize > 20) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", validatedTagSize))
            }
        } else if (hashType == HashType.SHA224) {
            if (validatedTagSize > 28) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", validatedTagSize))
            }
        } else if (hashType == HashType.SHA256) {
            if (validatedTagSize > 32) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", validatedTagSize))
            }
        } else if (hashType == HashType.SHA384) {
            if (validatedTagSize > 48) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", validatedTagSize))
            }
        } else if (hashType == HashType.SHA512) {
            if (validatedTagSize > 64) {
                throw GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", validatedTagSize))
            }
        } else {
            throw GeneralSecurityException("unknown hash type; must be SHA256, SHA384 or SHA512")
        }
        return HmacKeyParams(validatedKeySize, validatedTagSize, variant, hashType)
    }

    /**
     * serieId binds as text. Column positions are looked up by name once, since ep.* fixes no
     * order.
     */
    public override fun p(l1: Long, l2: Long, serieId: String): java.util.ArrayList<EpisodeProgressEntity> {
        val _sql: String = "SELECT ep.* FROM episode_progress ep INNER JOIN episodes e ON ep.episodeId = e.id WHERE ep.userId = ? AND ep.playlistId = ? AND e.serie_id = ?"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(3, _sql)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, l1)
        _argIndex = 2
        _statement.bindLong(_argIndex, l2)
        _argIndex = 3
        _statement.bindString(_argIndex, serieId)
        val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = e_2.G(_db, _statement, false)
        try {
            val _cursorIndexOfUserId = d_2.n("userId", _cursor)
            val _cursorIndexOfPlaylistId = d_2.n("playlistId", _cursor)
            val _cursorIndexOfEpisodeId = d_2.n("episodeId", _cursor)
            val _cursorIndexOfProgress = d_2.n("progress", _cursor)
            val _cursorIndexOfDuration = d_2.n("duration", _cursor)
            val _cursorIndexOfIsWatched = d_2.n("isWatched", _cursor)
            val _cursorIndexOfLastWatchedDate = d_2.n("lastWatchedDate", _cursor)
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
               // A null date stays null before conversion rather than reading as 0.
               val _tmpLastWatchedDate: Long? = if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) null else _cursor.getLong(_cursorIndexOfLastWatchedDate)
               _item.lastWatchedDate = IptvUtils.fromTimestamp(_tmpLastWatchedDate)
               _result.add(_item)
            }
            return _result
        } finally {
           _cursor.close()
           _statement.release()
        }
    }

    /**
     * If the weak reference was cleared, nothing is removed or sent and false is returned.
     * Otherwise pending messages tokened by messageRef are dropped from c's handler. A message
     * with what 1, the delay in arg1 and the owner as obj is then sent at once to the shared
     * handler.
     */
    public fun p0(messageRef: HandlerRef, delay: Int): Boolean {
        val message = messageRef.callbackRef.get() as HandlerMessage? ?: return false
        (this.c as Handler).removeCallbacksAndMessages(messageRef)
        val mainHandler = HandlerHolder.handler
        val replacement = mainHandler.obtainMessage(1, delay, 0, message.owner)
        mainHandler.sendMessage(replacement)
        return true
    }

    /**
     * DISTINCT removes repeated ids; a null id is kept as null.
     */
    public override fun q(): ArrayList<String?> {
        val _sql: String = "SELECT DISTINCT work_spec_id FROM SystemIdInfo"
        val _statement: RoomSqlQuery = RoomSqlQuery.acquire(0, _sql)
        val _db: WorkDatabase_Impl = this.b as WorkDatabase_Impl
        _db.assertNotSuspendingTransaction()
        val _cursor = e_2.G(_db, _statement, false)
        try {
            val _result = ArrayList<String?>(_cursor.getCount())
            while (_cursor.moveToNext()) {
               val _tmp: String?
               if (_cursor.isNull(0)) {
                  _tmp = null
               } else {
                  _tmp = _cursor.getString(0)
               }
               _result.add(_tmp)
            }
            return _result
        } finally {
           _cursor.close()
           _statement.release()
        }
    }

    /**
     * The map and entry are read under the same lock as m0, but the listener is called after the
     * lock is released. Entries that are not cacheable, or whose resource was cleared, are removed
     * without a callback.
     */
    public fun q0(entry: WeakCacheEntry): Unit {
        val imageReference = synchronized(this) {
            (this.c as HashMap<Any?, Any?>).remove(entry.key)
            if (!entry.isCacheable) return
            entry.resource ?: return
        }
        val returnedBitmapEntry = CacheValue(imageReference, true, false, entry.key, this.e as CacheListener)
        (this.e as CacheListener).onReleased(entry.key, returnedBitmapEntry)
    }

    /**
     * A non-numeric or out-of-Int-range id, such as "12a" or "99999999999", yields null instead of
     * throwing.
     */
    public override fun r(id: String): SerieEntity? {
        try {
            return C(id.toInt())
        } catch (_: NumberFormatException) {
            return null
        }
    }

    // Depth-first visit: a node is added to the results after all of its dependencies.
    public fun r0(
        node: Any?,
        results: ArrayList<Any?>,
        unmarked: HashSet<Any?>,
    ): Unit {
        if (results.contains(node)) return
        if (unmarked.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        unmarked.add(node)
        ((this.c as MenuMap<Any?, Any?>).get(node) as ArrayList<*>?)?.let { neighbors ->
            val size = neighbors.size
            for (i in 0 until size) {
                r0(neighbors[i], results, unmarked)
            }
        }
        unmarked.remove(node)
        results.add(node)
    }

    public override fun s(favorite: MovieFavoriteEntity): Unit {
        val _db: AppDatabase_Impl = this.b as AppDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
           (this.c as EntityDeleteAdapter).insert(favorite)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
    }

    /**
     * A null or empty id list in d takes the direct load path; otherwise the sync block runs
     * through the manager's runner. Either result is published to results.
     */
    public suspend fun s0() {
        val currentIds = this.d as List<*>?
        val manager = this.e as SyncManager
        val result: SyncResult
        if (currentIds != null && !currentIds.isEmpty()) {
            result = manager.getRunner().run(SyncBlock(manager, this, null)) as SyncResult
        } else {
            result = SyncManager.load(manager, false) as SyncResult
        }
        (this.e as SyncManager).results.update(result)
    }

    public override fun t(systemIdInfo: SystemIdInfo): Unit {
        val _db: WorkDatabase_Impl = this.b as WorkDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
           (this.c as EntityDeleteAdapter).insert(systemIdInfo)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
    }

    /**
     * Reuses the wrapper already made for this mode handle, so repeated callbacks see one wrapper
     * object. Null slots are skipped, and new wrappers are appended.
     */
    public fun t0(modeHandle: ActionModeHandle): ActionModeWrapper {
        val cachedWrappers = this.d as ArrayList<ActionModeWrapper?>
        for (index in 0 until cachedWrappers.size) {
            val wrapper = cachedWrappers[index]
            if (wrapper != null && wrapper.wrappedMode == modeHandle) {
                return wrapper
            }
        }
        val newWrapper = ActionModeWrapper(this.c as Context, modeHandle)
        cachedWrappers.add(newWrapper)
        return newWrapper
    }

}
