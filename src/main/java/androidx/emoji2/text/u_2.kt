/*
 * Gathers many unrelated roles in one class, chosen by kind at construction. The roles are an
 * emoji codepoint index read from a flatbuffer table, four equality-checked registries, AES-GCM
 * decryption keyed from a header, Room access to the SystemIdInfo table, wrapping of platform
 * action-mode callbacks, a weak-reference cache, keyset primitive collection, HMAC parameter
 * checks, handler-timed messages, a mutex-guarded sync run and ViewPager2 page actions.
 * Constructors fill the four Any? slots, and each method casts them to its own types, so it throws
 * on an instance built for another role. setupDecryption must run before decrypt, and getInstance
 * lazily keeps one kind 8 instance.
 */
package androidx.emoji2.text

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.EntityUpsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import android.os.Message
import androidx.viewpager2.widget.ViewPager2
import app.util.PageBackwardCommand
import com.albevo.wave_iptv.entity.SerieProgressEntity
import app.tagged.PageForwardCommand
import mc.Awaitable
import mc.Channel
import uc.Mutex
import v0.ViewTagStore
import w0.AccessibilityActionInfo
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
import android.database.Cursor
import androidx.work.impl.model.SystemIdInfoDao
import com.albevo.wave_iptv.SerieDao
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.bumptech.glide.d_2
import com.bumptech.glide.e_2
import com.albevo.wave_iptv.FilmEntity
import androidx.work.impl.model.WorkGenerationalId
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayList
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import com.google.crypto.tink.internal.h_2
import com.albevo.wave_iptv.entity.EpisodeProgressEntity
import com.albevo.wave_iptv.entity.FilmProgressEntity
import com.albevo.wave_iptv.entity.SerieFavoriteEntity
import app.epg.EntityDeleteAdapter
import app.epg.EpisodeProgressInserter
import androidx.work.impl.model.SystemIdInfo
import app.epg.StateHolder
import app.data.group.WorkQuery
import crypto.AesGcmParams
import inject.InstanceProvider
import factory.Factory
import scheduling.ConfigStore
import scheduling.Dispatcher
import auth.AuthHandler
import cache.CacheStore
import java.util.concurrent.Executor
import javax.crypto.spec.GCMParameterSpec
import actionmode.ActionModeHandle
import actionmode.ActionModeWrapper
import android.content.Context
import android.os.Handler
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import cache.CacheKey
import cache.CacheListener
import cache.CacheValue
import cache.WeakCacheEntry
import com.google.crypto.tink.internal.m_2
import com.google.crypto.tink.internal.M3uEntryReceiver
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import compat.CompatMenuItem
import app.epg.GroupCountRow
import data.UserItemStatement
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
import app.data.group.UserDataQuery
import sync.SyncBlock
import sync.SyncResult
import java.lang.ref.ReferenceQueue
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import app.playlist.dao.Listener
import bytes.Bytes

/**
 * One class covers many roles. Each constructor picks a kind and fills the four Any? fields with
 * role-specific objects. Every method casts those fields to the types its role expects, so it only
 * works on an instance built for that role.
 *
 * The Room DAOs of the series, favorite and progress tables stand in SerieDaoImpl.
 */
class u_2 : cipher.AeadCipher, actions.ActionModeCallback, constraints.ConstraintListener, androidx.work.impl.model.SystemIdInfoDao {
    // Selects which of the merged roles this instance plays
    @JvmField val kind: Int
    // The same fields serve the DAO role and the cipher role of this class.
    /**
     * Read as the Room database, the action-mode callback, the lock object, or the vertical p2_2,
     * depending on kind.
     * Holds a different type depending on the role in use: AppDatabase_Impl in findAllInPlaylist,
     * WorkDatabase_Impl in z, and the serializer HashMap in z0.
     * The object this instance works on; the series queries use it as the app database.
     */
    @JvmField var mInstance: Any? = null
    /**
     * Second role slot: the Context for action modes (kind 20), the main-looper Handler (kind 8),
     * the parser registry for y0 (kind 4), the cache map for m0 and q0 (kind 27), the codepoint
     * chars (kind 0), the primitive map for n0 (kind 24), and the Cipher once setupDecryption has
     * run.
     */
    @JvmField var label: Any? = null
    /**
     * Third role slot: the serializer registry for registerSerializer (kind 4), the cached
     * action-mode wrappers (kind 20), the ReferenceQueue of kind 27, the current HandlerRef for
     * the handler methods, the primary entry of n0, the sync id list of kind 9 and, after
     * setupDecryption, the 7 prefix bytes read from the header.
     */
    @JvmField var description: Any? = null
    /**
     * Fourth role slot: the pager (kind 5), the Typeface (kind 0), the menu-wrapper map (kind 20),
     * the parser registry for registerParser (kind 4), the SyncManager (kind 9) and the queued
     * HandlerRef that dispatchPending promotes to description.
     */
    @JvmField var selectedContent: Any? = null

    /**
     * Stores all four slots as given. Kind alone decides which methods may later read them, so the
     * caller must pass objects of the types those methods cast to.
     */
    constructor(k: Int, mInstance: Any?, label: Any?, description: Any?, selectedContent: Any?) : super() {
        this.kind = k
        this.mInstance = mInstance
        this.label = label
        this.description = description
        this.selectedContent = selectedContent
    }

    /**
     * Kind 5: updateAccessibilityActions reads the pager from selectedContent and uses mInstance
     * and label as the forward and backward page commands, both created here around this instance.
     */
    constructor(pager: androidx.viewpager2.widget.ViewPager2) : super() {
        this.kind = 5
        this.selectedContent = pager
        this.mInstance = PagerCallback(this, 10)
        this.label = TaggedHolder(this, 11)
    }

    /**
     * Kind 20 wraps a platform ActionMode.Callback: t0 appends to the empty wrapper list in
     * description, and k0 and n cache menu wrappers in the MenuMap in selectedContent.
     */
    constructor(context: android.content.Context, callback: android.view.ActionMode.Callback) : super() {
        this.kind = 20
        this.label = context
        this.mInstance = callback
        this.description = java.util.ArrayList<Any?>()
        this.selectedContent = MenuMap(0)
    }

    /**
     * Kind 4 from existing maps: each registry is a new HashMap copied from the matching field of
     * matrix, so later registrations here do not change the maps of matrix.
     */
    constructor(matrix: com.google.crypto.tink.internal.w_2) : super() {
        this.kind = 4
        this.mInstance = java.util.HashMap(matrix.a)
        this.label = java.util.HashMap(matrix.b)
        this.description = java.util.HashMap(matrix.c)
        this.selectedContent = java.util.HashMap(matrix.d)
    }

    constructor(config: BalancerConfig, state: BalancerHelper) : super() {
        this.kind = 17
        this.selectedContent = config
        this.mInstance = state
        // The policy is looked up by name. description is assigned before the null check, and a
        // missing name aborts construction with an IllegalStateException whose message names the
        // policy.
        val provider = config.registry as PolicyRegistry
        val policyName = config.policyName as String
        val policy: PolicyProvider? = provider.getProvider(policyName)
        this.description = policy
        if (policy == null) {
            throw IllegalStateException(androidx.recyclerview.widget.j.n("Could not find policy '", policyName, "'. Make sure its implementation is either registered to LoadBalancerRegistry or included in META-INF/services/io.grpc.LoadBalancerProvider from your jar files."))
        }
        // The balancer is built from the found provider with the helper that is also kept in
        // mInstance.
        this.label = policy.newBalancer(state)
    }

    /**
     * Kind 24 builds the primitive set used by n0: label starts as an empty concurrent map, and
     * description stays null until a primary entry is added.
     */
    constructor(type: Class<*>) : super() {
        this.kind = 24
        this.label = java.util.concurrent.ConcurrentHashMap<Any?, Any?>()
        this.mInstance = type
        this.selectedContent = AnnotationSet.DEFAULT
    }

    /**
     * Kind 19: mInstance is a fresh object used as the lock in setListener. While the label set is
     * empty, a newly stored listener is also registered with the monitor.
     */
    constructor(source: TrackedSource) : super() {
        this.kind = 19
        this.selectedContent = source
        this.mInstance = Any()
        this.label = java.util.HashSet<Any?>()
    }

    /**
     * All four slots stay null. o0 reports each unset one as a GeneralSecurityException, and other
     * methods throw on their cast or on !! until the slots are filled.
     */
    constructor(k: Int, flag: Boolean) : super() {
        this.kind = k
    }

    /**
     * Fills the slots by kind. Any kind other than 2, 4, 7, 8, 18 and 27 gets the pair of p2_2
     * objects from the else branch, which toString prints for kind 1.
     */
    constructor(k: Int) : super() {
        this.kind = k
        when (k) {
            2 -> {
                this.mInstance = IndexedMap(0)
                this.label = android.util.SparseArray<Any?>()
                this.description = LongKeyArray()
                this.selectedContent = IndexedMap(0)
            }
            4 -> {
                this.mInstance = java.util.HashMap<Any?, Any?>()
                this.label = java.util.HashMap<Any?, Any?>()
                this.description = java.util.HashMap<Any?, Any?>()
                this.selectedContent = java.util.HashMap<Any?, Any?>()
            }
            // Kind 7 sets up the inputs r0 works on, where label maps each node to its list of
            // dependencies.
            7 -> {
                val expectedSize = 10
                this.mInstance = ObjectPool(expectedSize)
                this.label = MenuMap(0)
                this.description = java.util.ArrayList<Any?>()
                this.selectedContent = java.util.HashSet<Any?>()
            }
            8 -> {
                this.mInstance = Any()
                // The handler dispatches on the main looper, so messages sent through label by
                // scheduleDelayed are handled on the main thread. mInstance is the lock that the
                // handler methods synchronize on.
                val looper = android.os.Looper.getMainLooper()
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
                // Kind 27 backs the weak cache of m0 and q0: label maps keys to entries, and
                // description is the queue each entry is registered with.
                val threadFactory = WorkerThreadFactory(1)
                val executor = java.util.concurrent.Executors.newSingleThreadExecutor(threadFactory)
                this.label = java.util.HashMap<Any?, Any?>()
                val referenceQueue = java.lang.ref.ReferenceQueue<Any?>()
                this.description = referenceQueue
                this.mInstance = executor
                // The task receives this instance and is queued on the single worker thread before
                // the constructor returns.
                val command = QueuedTask(this, 10)
                executor.execute(command)
            }
            else -> {
                // Both pairs alias: description is the same object as label, and selectedContent
                // the same as mInstance, so a change made through one slot shows through the
                // other.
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
        // INSERT OR REPLACE makes a conflicting row overwrite the stored one instead of failing,
        // so insertSystemIdInfo replaces rather than rejects such a row.
        this.label = object : EntityInsertionAdapter<SystemIdInfo>(database) {
            override fun createQuery(): String =
                "INSERT OR REPLACE INTO `SystemIdInfo` (`work_spec_id`,`generation`,`system_id`) VALUES (?,?,?)"

            override fun bind(statement: SupportSQLiteStatement, entity: SystemIdInfo) =
                bindRow(statement, entity.workSpecId, entity.generation, entity.systemId)
        }
        // description serves removeSystemIdInfo(String, Int) and selectedContent serves
        // removeSystemIdInfo(String).
        this.description = WorkQuery(database, 9)
        this.selectedContent = WorkQuery(database, 10)
    }

    /**
     * Kind 25 keeps only the queue; the other three slots stay null.
     */
    constructor(queue: TaskQueue) : super() {
        this.kind = 25
        this.mInstance = queue
    }

    /**
     * Kind 0 indexes emoji metadata: label holds two chars per table entry, and every entry is
     * passed to the object in description.
     */
    constructor(typeface: Typeface, table: EmojiTable) : super() {
        this.kind = 0
        this.selectedContent = typeface
        this.mInstance = table
        this.description = t_2(1024)
        // Field 6 of the table points to the vector of entries; its first int is the length
        val listOffset = table.fieldOffset(6)
        val listSize: Int
        if (listOffset != 0) {
            // The int at the field's absolute position is an offset relative to that position. For
            // example, a field at 40 holding 12 puts the vector, and so its length int, at 52. A
            // zero fieldOffset means the field is absent, and the count becomes 0.
            val vectorField = listOffset + table.position
            val vectorStart = (table.buffer as ByteBuffer).getInt(vectorField) + vectorField
            listSize = (table.buffer as ByteBuffer).getInt(vectorStart)
        } else {
            listSize = 0
        }
        // Two chars per entry leave room for a surrogate pair, since Character.toChars writes one
        // char for a codepoint up to 0xFFFF and two above it.
        this.label = CharArray(listSize * 2)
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
            val codepoint = if (codepointOffset != 0) (entry.buffer as ByteBuffer).getInt(codepointOffset + entry.position) else 0
            // Entry 3 writes at indexes 6 and 7. A codepoint of 0x1F600 fills both with a
            // surrogate pair, while 0x263A fills only index 6 and leaves index 7 as zero. An
            // absent codepoint field writes char 0, and an invalid codepoint makes toChars throw
            // IllegalArgumentException.
            val charIndex = index * 2
            Character.toChars(codepoint, this.label as CharArray, charIndex)
            // The check throws before the entry is added, so one bad entry stops the whole
            // constructor.
            Assertions.checkArgument(metadata.b() > 0, "invalid metadata codepoint length")
            val lastIndex = metadata.b() - 1
            (this.description as t_2).a(metadata, 0, lastIndex)
        }
    }

    /**
     * Kind 11 keeps only the key. mInstance, label and description stay null until setupDecryption
     * assigns them.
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
        // Kind 9: toList copies the ids, so later changes to the caller's list do not affect the
        // branch s0 takes. mInstance is the Mutex and label the channel used by lockAndRunSuspend.
        this.description = initTasksList.toList()
    }

    /**
     * Keys parsers by the pair of the t_2 class and parser.a in the map in selectedContent. A
     * repeat with a parser that is equal both ways is ignored and keeps the first one; any other
     * repeat throws.
     */
    @Throws(java.security.GeneralSecurityException::class)
    fun registerParser(parser: com.google.crypto.tink.internal.n_2<*>) {
        val encapsulation = com.google.crypto.tink.internal.u_2(com.google.crypto.tink.internal.t_2::class.java, parser.a)
        val currentParser = selectedContent as java.util.HashMap<Any?, Any?>
        if (currentParser.containsKey(encapsulation)) {
            val ourParser = currentParser[encapsulation] as com.google.crypto.tink.internal.n_2<*>
            if (!ourParser.equals(parser) || !parser.equals(ourParser)) {
                throw java.security.GeneralSecurityException("Attempt to register non-equal parser for already existing object of type: $encapsulation")
            }
        } else {
            currentParser[encapsulation] = parser
        }
    }

    /**
     * Follows the same rule as registerParser, but in the map in description, keyed with
     * serializer.a first and the t_2 class second.
     */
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

    // Reads the header (length byte, salt, 7-byte nonce prefix) and derives the AES-GCM key.
    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun setupDecryption(buffer: ByteBuffer, associatedData: ByteArray) {
        // The buffer must hold exactly the header, and its first byte must repeat the header
        // length. The reads below take 1 + keySize + 7 bytes, for example 24 when keySize is 16. A
        // shorter header makes get throw BufferUnderflowException.
        if (buffer.remaining() != (selectedContent as crypto.AesGcmParams).headerLength()) {
            throw InvalidAlgorithmParameterException("Invalid header length")
        }
        if (buffer.get().toInt() != (selectedContent as crypto.AesGcmParams).headerLength()) {
            throw GeneralSecurityException("Invalid ciphertext")
        }
        // The array is stored in description before it is filled. Because description points to this same
        // array, the read into keyBytes below is visible through description.
        val keyBytes = ByteArray(7)
        description = keyBytes
        val ciphertext = ByteArray((selectedContent as crypto.AesGcmParams).keySize)
        // The keySize salt bytes come first, then the 7 prefix bytes. Swapping these two reads
        // would change both the key input and the nonce bytes.
        buffer.get(ciphertext)
        buffer.get(keyBytes)
        val aesGcmKey = selectedContent as crypto.AesGcmParams
        // The returned bytes, despite the variable's name, are the key material wrapped in the
        // SecretKeySpec below.
        var plaintext = androidx.leanback.widget.m1_2.d(aesGcmKey.keyMaterial, ciphertext, aesGcmKey.kdfAlgorithm, associatedData, aesGcmKey.keySize)
        // In this role, mInstance holds a SecretKeySpec. The DAO methods cast mInstance to
        // AppDatabase_Impl, so one instance can serve only one of the two roles.
        mInstance = SecretKeySpec(plaintext, "AES")
        // A Cipher is obtained once per header and reused by every decrypt call until
        // setupDecryption runs again.
        label = crypto.CipherFactory.CIPHER.policy.getInstance("AES/GCM/NoPadding") as Cipher
    }

    override fun removeSystemIdInfo(
        id: WorkGenerationalId,
    ) {
        // Forwards to the two-argument removal with the id's work spec and generation.
        removeSystemIdInfo(id.workSpecId, id.generation)
    }

    /**
     * Binds groupe at position 1 and groupeId at position 2, then executes one update or delete
     * inside a transaction on the WorkDatabase_Impl held in mInstance.
     */
    override fun removeSystemIdInfo(groupe: String, groupeId: Int) {
        // Room's check throws if this is called on the main thread. A failure before
        // setTransactionSuccessful makes endTransaction roll back, and release in finally hands
        // the statement back to the holder either way.
        val __db = this.mInstance as WorkDatabase_Impl
        __db.assertNotMainThread()
        val _statementHolder: SharedSQLiteStatement = this.description as SharedSQLiteStatement
        val _stmt = _statementHolder.acquire()
        var _argIndex = 1
        if (groupe == null) {
            _stmt.bindNull(_argIndex)
        } else {
            _stmt.bindString(_argIndex, groupe)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, groupeId.toLong())
        __db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
            _statementHolder.release(_stmt)
        }
    }

    /**
     * Runs a statement borrowed from the holder in selectedContent, with key bound at index 1. The statement is
     * handed back through l after the transaction ends.
     */
    override fun removeSystemIdInfo(key: String) {
        // Follows the same pattern as removeSystemIdInfo(String, Int), but with one bound argument
        // on the other shared statement.
        val _db: RoomDatabase = mInstance as WorkDatabase_Impl
        _db.assertNotMainThread()
        val _holder: SharedSQLiteStatement = selectedContent as WorkQuery
        val _stmt: SupportSQLiteStatement = _holder.acquire()
        if (key == null) {
            _stmt.bindNull(1)
        } else {
            _stmt.bindString(1, key)
        }
        _db.beginTransaction()
        try {
            _stmt.executeUpdateDelete()
            _db.setTransactionSuccessful()
        } finally {
            _db.endTransaction()
            _holder.release(_stmt)
        }
    }

    /**
     * Delegates to the two-argument lookup with the id's work spec and generation.
     */
    override fun getSystemIdInfo(id: WorkGenerationalId): SystemIdInfo? {
        return getSystemIdInfo(id.workSpecId, id.generation)
    }

    /**
     * Builds a new Dispatcher on every call. Each dependency is fetched again from its provider,
     * in the order mInstance, label, description, selectedContent.
     */
    override fun get(): Any {
        val executor = (mInstance as InstanceProvider<*>).get() as Executor
        val authHandler = (label as InstanceProvider<*>).get() as AuthHandler
        // description is read through Factory rather than InstanceProvider, so it must hold that type.
        val configStore = (description as Factory<*>).get() as ConfigStore
        val cacheStore = (selectedContent as InstanceProvider<*>).get() as CacheStore
        return Dispatcher(executor, authHandler, configStore, cacheStore)
    }

    /**
     * The Cipher in label is shared and re-initialised on every call. Synchronized keeps concurrent
     * calls from interleaving init and doFinal on it.
     */
    @Synchronized
    @Throws(GeneralSecurityException::class)
    override fun decrypt(
        ciphertext: ByteBuffer,
        ciphertextOffset: Int,
        isTag: Boolean,
        plaintext: ByteBuffer,
    ) {
        // The parameter spec is built from the bytes in description together with ciphertextOffset and
        // isTag. The cipher is then reset with the key in mInstance before decrypting. doFinal reads all
        // remaining bytes of ciphertext and writes into plaintext, advancing both buffers'
        // positions. Too little room in plaintext throws ShortBufferException. A failed tag check
        // throws AEADBadTagException, a subclass of GeneralSecurityException.
        val spec: GCMParameterSpec = AesGcmParams.buildSpec(description as ByteArray, ciphertextOffset, isTag)
        (label as Cipher).init(Cipher.DECRYPT_MODE, mInstance as SecretKeySpec, spec)
        (label as Cipher).doFinal(ciphertext, plaintext)
    }

    /**
     * The click goes to the platform callback in mInstance, with the mode and item wrapped using the
     * context in label.
     */
    public override fun i0(mode: ActionModeHandle, item: MenuItem): Boolean {
        // t0 returns the same wrapper for the same mode handle, so the callback sees one
        // ActionMode object per mode. The item wrapper is new on each click, and the cast requires
        // a CompatMenuItem.
        val wrapper = t0(mode)
        return (this.mInstance as ActionMode.Callback).onActionItemClicked(wrapper, MenuItemWrapper(this.label as Context, item as CompatMenuItem))
    }

    /**
     * Menu wrappers are cached in selectedContent by menu, so create and prepare (n) hand the callback the same
     * wrapper for the same menu.
     */
    public override fun k0(mode: ActionModeHandle, menu: MenuRef): Boolean {
        val wrapper = t0(mode)
        val menus = this.selectedContent as MenuMap<Any?, Any?>
        var menuWrapper = menus.get(menu) as Menu?
        if (menuWrapper == null) {
            menuWrapper = MenuWrapper(this.label as Context, menu)
            menus.put(menu, menuWrapper)
        }
        // The callback's result is returned unchanged. By the platform contract, false cancels
        // creation of the mode.
        val result = (this.mInstance as ActionMode.Callback).onCreateActionMode(wrapper, menuWrapper)
        return result
    }

    /**
     * Stores a weak entry for key, tied to the queue in description. If key already had an entry,
     * that old entry's resource is set to null and clear() is called on it, so a later q0 for it
     * returns before notifying the listener.
     */
    @Synchronized
    public fun m0(key: CacheKey, imageReference: CacheValue): Unit {
        val entry = WeakCacheEntry(key, imageReference, this.description as ReferenceQueue<*>)
        val previousEntry = (this.label as HashMap<CacheKey, WeakCacheEntry>).put(key, entry)
        if (previousEntry != null) {
            previousEntry.resource = null
            previousEntry.clear()
        }
    }

    /**
     * Uses the same caching as k0, so the prepare call gets the menu wrapper that was created for
     * that menu during creation.
     */
    public override fun n(mode: ActionModeHandle, menu: MenuRef): Boolean {
        val wrapper = t0(mode)
        val menus = this.selectedContent as MenuMap<Any?, Any?>
        var menuWrapper = menus.get(menu) as Menu?
        if (menuWrapper == null) {
            menuWrapper = MenuWrapper(this.label as Context, menu)
            menus.put(menu, menuWrapper)
        }
        return (this.mInstance as ActionMode.Callback).onPrepareActionMode(wrapper, menuWrapper)
    }

    @Throws(GeneralSecurityException::class)
    public fun n0(
        primitive: Any?,
        fullPrimitive: Any?,
        keyEntry: KeyEntry,
        isPrimary: Boolean,
    ) {
        // A null label means build has run; adding afterwards throws IllegalStateException.
        check(this.label != null) { "addPrimitive cannot be called after build" }
        if (primitive == null && fullPrimitive == null) {
            throw GeneralSecurityException("at least one of the `fullPrimitive` or `primitive` must be set")
        }
        if (keyEntry.getStatus() != KeyStatus.ENABLED) {
            throw GeneralSecurityException("only ENABLED key is allowed")
        }
        val registry = this.label as ConcurrentHashMap<PrimitiveKey, List<PrimitiveEntry>>
        val keyId = keyEntry.getKeyId()
        // RAW keys go to the parameters call without an id; every other prefix type passes its key
        // id.
        val keyIdForRegistry = if (keyEntry.getOutputPrefixType() == OutputPrefixType.RAW) null else keyId
        val parameters: PrimitiveParameters =
            m_2.b.a(
                M3uEntryReceiver.a(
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
                // Ordinal 1 gives byte 1 and then the key id as a big-endian int, so id 258
                // becomes 01 00 00 01 02. Ordinals 2 and 4 use lead byte 0 instead. The !! throws
                // if the entry has no key id.
                1 -> ByteBuffer.allocate(5).put(1.toByte()).putInt(keyEntry.getKeyId()!!).array()
                2 -> ByteBuffer.allocate(5).put(0.toByte()).putInt(keyEntry.getKeyId()!!).array()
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
        // The map key wraps a copy of the prefix, so later changes to the array in the entry do
        // not reach the key.
        val key = PrimitiveKey(entry.outputPrefix?.copyOf())
        // put returns the list already stored for this key. When there was one, the key is stored
        // again with the old entries followed by the new one, so two entries under equal keys end
        // up as [first, second]. The stored lists are unmodifiable.
        val oldList = registry.put(key, Collections.unmodifiableList(entryList))
        if (oldList != null) {
            val newList = ArrayList<PrimitiveEntry>()
            newList.addAll(oldList)
            newList.add(entry)
            registry[key] = Collections.unmodifiableList(newList)
        }
        if (isPrimary) {
            // Only one primary is allowed. A second isPrimary call throws IllegalStateException
            // after its entry has already been added to the map.
            check(this.description == null) { "you cannot set two primary primitives" }
            this.description = entry
        }
    }

    @Throws(GeneralSecurityException::class)
    public fun o0(): HmacKeyParams {
        // Each slot is checked for null first, so an unset field is reported before any range
        // check. A slot holding the wrong type throws ClassCastException instead.
        val validatedKeySize = this.mInstance as Int? ?: throw GeneralSecurityException("key size is not set")
        val validatedTagSize = this.label as Int? ?: throw GeneralSecurityException("tag size is not set")
        val hashType = this.description as HashType? ?: throw GeneralSecurityException("hash type is not set")
        val variant = this.selectedContent as HashType? ?: throw GeneralSecurityException("variant is not set")
        // The key size must be at least 16 bytes and the tag at least 10. The upper tag bound
        // depends on the hash; for example, SHA256 accepts a 32-byte tag and rejects 33.
        if (validatedKeySize < 16) {
            throw InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; must be at least 16 bytes", this.mInstance))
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
        // The variant from selectedContent is passed before the hash type from description.
        return HmacKeyParams(validatedKeySize, validatedTagSize, variant, hashType)
    }

    /**
     * If the weak reference was cleared, nothing is removed or sent and false is returned.
     * Otherwise pending messages tokened by messageRef are dropped from label's handler. A message
     * with what 1, the delay in arg1 and the owner as obj is then sent at once to the shared
     * handler.
     */
    public fun p0(messageRef: HandlerRef, delay: Int): Boolean {
        val message = messageRef.callbackRef.get() as HandlerMessage? ?: return false
        (this.label as Handler).removeCallbacksAndMessages(messageRef)
        val mainHandler = HandlerHolder.handler
        val replacement = mainHandler.obtainMessage(1, delay, 0, message.owner)
        mainHandler.sendMessage(replacement)
        return true
    }

    /**
     * DISTINCT removes repeated ids; null ids are dropped.
     */
    public override fun getWorkSpecIds(): List<String> {
        val _sql: String = "SELECT DISTINCT work_spec_id FROM SystemIdInfo"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        val _db: WorkDatabase_Impl = this.mInstance as WorkDatabase_Impl
        // Room's check throws if this runs inside a suspending transaction. The list is sized from
        // the row count, and the cursor and query are released even when reading fails.
        _db.assertNotSuspendingTransaction()
        val _cursor = _db.query(_statement, null)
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
            return _result.filterNotNull()
        } finally {
           _cursor.close()
           _statement.release()
        }
    }

    public fun q0(entry: WeakCacheEntry): Unit {
        // synchronized is inline, so the returns inside it leave q0 directly and release the lock.
        // The key is removed from the map before those checks in every case.
        val imageReference = synchronized(this) {
            (this.label as HashMap<Any?, Any?>).remove(entry.key)
            if (!entry.isCacheable) return
            entry.resource ?: return
        }
        // The listener in selectedContent is called after the lock is released, so its callback
        // does not run while holding this instance's monitor.
        val returnedBitmapEntry = CacheValue(imageReference, true, false, entry.key, this.selectedContent as CacheListener)
        (this.selectedContent as CacheListener).onReleased(entry.key, returnedBitmapEntry)
    }

    // Depth-first visit: a node is added to the results after all of its dependencies.
    public fun r0(
        node: Any?,
        results: ArrayList<Any?>,
        unmarked: HashSet<Any?>,
    ): Unit {
        // results marks finished nodes, and unmarked holds the nodes on the current path. With
        // A→[B] and B→[C], r0(A) yields [C, B, A]; adding C→[A] makes the visit of A from C throw.
        // A node missing from label counts as having no dependencies.
        if (results.contains(node)) return
        if (unmarked.contains(node)) {
            throw RuntimeException("This graph contains cyclic dependencies")
        }
        unmarked.add(node)
        ((this.label as MenuMap<Any?, Any?>).get(node) as ArrayList<*>?)?.let { neighbors ->
            val size = neighbors.size
            for (i in 0 until size) {
                r0(neighbors[i], results, unmarked)
            }
        }
        unmarked.remove(node)
        results.add(node)
    }

    /**
     * A null or empty id list in description takes the direct load path; otherwise the sync block runs
     * through the manager's runner. Either result is published to results.
     */
    public suspend fun s0() {
        val currentIds = this.description as List<*>?
        val manager = this.selectedContent as SyncManager
        val result: SyncResult
        if (currentIds != null && !currentIds.isEmpty()) {
            result = manager.getRunner().run(SyncBlock(manager, this, null)) as SyncResult
        } else {
            result = SyncManager.load(manager, false) as SyncResult
        }
        (this.selectedContent as SyncManager).results.update(result)
    }

    public override fun insertSystemIdInfo(systemIdInfo: SystemIdInfo): Unit {
        // The adapter's INSERT OR REPLACE runs inside a transaction that rolls back if insert
        // throws.
        val _db: WorkDatabase_Impl = this.mInstance as WorkDatabase_Impl
        _db.assertNotSuspendingTransaction()
        _db.beginTransaction()
        try {
           (this.label as EntityInsertionAdapter<SystemIdInfo>).insert(systemIdInfo)
           _db.setTransactionSuccessful()
        } finally {
           _db.endTransaction()
        }
    }

    public fun t0(modeHandle: ActionModeHandle): ActionModeWrapper {
        // Matches with equals on the wrapped handle and returns the first hit. Otherwise, a new
        // wrapper built with the context in label is appended, so later calls for the same handle
        // reuse it.
        val cachedWrappers = this.description as ArrayList<ActionModeWrapper?>
        for (index in 0 until cachedWrappers.size) {
            val wrapper = cachedWrappers[index]
            if (wrapper != null && wrapper.wrappedMode == modeHandle) {
                return wrapper
            }
        }
        val newWrapper = ActionModeWrapper(this.label as Context, modeHandle)
        cachedWrappers.add(newWrapper)
        return newWrapper
    }

    /**
     * Compares by identity, so only the exact object held by the current record counts. A null
     * record or a null message is never current.
     */
    fun isCurrent(message: HandlerMessage?): Boolean {
        val ref: HandlerRef? = description as HandlerRef?
        return ref != null && message != null && ref.callback.get() === message
    }

    /**
     * In this role the mInstance slot must hold an ActionMode.Callback. The handle is wrapped
     * before the platform callback sees it.
     */
    override fun destroyActionMode(actionMode: ActionModeHandle) {
        (mInstance as ActionMode.Callback).onDestroyActionMode(getOrCreateMenuWrapper(actionMode))
    }

    /**
     * The mInstance slot doubles as the lock here, so it must be set first, or !! throws. Setting
     * paused before removing makes a second cancel of the same message a no-op. Only callbacks and
     * messages posted with ref as their token are removed from the label Handler.
     */
    fun cancelCallback(message: HandlerMessage?) {
        synchronized(mInstance!!) {
            if (isCurrent(message)) {
                val ref = description as HandlerRef
                if (!ref.paused) {
                    ref.paused = true
                    val handler = label as Handler
                    handler.removeCallbacksAndMessages(ref)
                }
            }
        }
    }

    /**
     * The first listener wins. If description already holds one, the call returns without replacing
     * it. Registration with the monitor happens outside the lock, and only when the label set
     * was empty at the moment the listener was stored.
     */
    fun setListener(listener: Listener) {
        var shouldNotify = false
        synchronized(mInstance!!) {
            if ((description as Listener?) != null) {
                return
            }
            description = listener
            val targets = label as java.util.HashSet<*>
            shouldNotify = targets.isEmpty()
        }
        if (shouldNotify) {
            val cp = selectedContent as kb.ListenerHost
            val monitor = cp.monitor
            monitor.register(listener)
        }
    }

    /**
     * Only kind 1 has a custom form, with label printed as horizontal and mInstance as
     * vertical. Both must then hold p2_2, or the casts throw.
     */
    override fun toString(): String {
        val h: Int = kind
        return if (h == 1) {
            "horizontal=" + (label as p2_2) + "; vertical=" + (mInstance as p2_2)
        } else {
            super.toString()
        }
    }

    // Registers a parser; registering again for the same index needs an equal parser.
    @Throws(GeneralSecurityException::class)
    fun y0(parser: com.google.crypto.tink.internal.c_2) {
        val serializationClass: Class<com.google.crypto.tink.internal.M3uEntryReceiver> =
            com.google.crypto.tink.internal.M3uEntryReceiver::class.java
        val objectIdentifier: Bytes = parser.a
        val index = com.google.crypto.tink.internal.u_2(serializationClass, objectIdentifier)
        // The parser registry is the HashMap held in label.
        val parsers = this.label as HashMap<Any?, Any?>
        if (parsers.containsKey(index)) {
            val existing = parsers.get(index) as com.google.crypto.tink.internal.c_2
            if (!existing.equals(parser) || !parser.equals(existing)) {
                val message = "Attempt to register non-equal parser for already existing object of type: " + index
                throw GeneralSecurityException(message)
            }
        } else {
            parsers.put(index, parser)
        }
    }

    /**
     * Reads only the first matching row, and an empty result gives null. A null work_spec_id in
     * that row makes !! throw. The cursor and query are released before returning.
     */
    override fun getSystemIdInfo(workSpecId: String, generation: Int): SystemIdInfo? {
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2)
        var _argIndex: Int = 1
        if (workSpecId == null) {
            _statement.bindNull(_argIndex)
        } else {
            _statement.bindString(_argIndex, workSpecId)
        }
        _argIndex = 2
        _statement.bindLong(_argIndex, generation.toLong())
        val __db: RoomDatabase = mInstance as WorkDatabase_Impl
        __db.assertNotMainThread()
        val _cookie: Cursor = __db.query(_statement, null)
        val _result: SystemIdInfo?
        try {
            val _cursorIndexOfWorkSpecId: Int = _cookie.getColumnIndexOrThrow("work_spec_id")
            val _cursorIndexOfGeneration: Int = _cookie.getColumnIndexOrThrow("generation")
            val _cursorIndexOfSystemId: Int = _cookie.getColumnIndexOrThrow("system_id")
            if (_cookie.moveToFirst()) {
                val _tmpWorkSpecId: String?
                if (_cookie.isNull(_cursorIndexOfWorkSpecId)) {
                    _tmpWorkSpecId = null
                } else {
                    _tmpWorkSpecId = _cookie.getString(_cursorIndexOfWorkSpecId)
                }
                val _tmpGeneration: Int
                _tmpGeneration = _cookie.getInt(_cursorIndexOfGeneration)
                val _tmpSystemId: Int
                _tmpSystemId = _cookie.getInt(_cursorIndexOfSystemId)
                _result = SystemIdInfo(_tmpWorkSpecId!!, _tmpGeneration, _tmpSystemId)
            } else {
                _result = null
            }
        } finally {
            _cookie.close()
            _statement.release()
        }
        return _result
    }

    // Registers a serializer; registering again for the same index needs an equal serializer.
    @Throws(GeneralSecurityException::class)
    fun z0(serializer: com.google.crypto.tink.internal.e_2) {
        val index = com.google.crypto.tink.internal.v_2(
            serializer.a,
            com.google.crypto.tink.internal.M3uEntryReceiver::class.java
        )
        // Serializers live in mInstance and parsers live in label, so the two registries stay separate.
        val serializers = mInstance as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers.get(index) as com.google.crypto.tink.internal.e_2
            if (!existing.equals(serializer) || !serializer.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: "
                        + index)
            }
        } else {
            serializers.put(index, serializer)
        }
    }

    fun clearPendingRequest(request: HandlerMessage): Unit {
      // Acts only on the current record. Clearing pending before rescheduling means a repeated
      // call does nothing until pending is set again. scheduleDelayed then replaces any queued
      // message for the record with a new delayed one.
      synchronized(this.mInstance!!) {
        if (this.isCurrent(request)) {
          val record: HandlerRef = this.description as HandlerRef
          if (record.pending) {
            record.pending = false
            this.scheduleDelayed(record)
          }
        }
      }
    }

    public suspend fun lockAndRunSuspend() {
      // The first check skips taking the mutex once the channel is closed. The second check, made
      // under the lock, covers a close that happened while waiting.
      if ((this.label as Channel).isClosed()) {
        return
      }

      val mutex: Mutex = this.mInstance as Mutex
      mutex.lock()

      try {
        if (!(this.label as Channel).isClosed()) {
          this.runSyncCoroutine()
          val deferred: Awaitable = this.label as Channel
          deferred.complete(Unit)
        }
      } finally {
        // Unlocking in finally frees the mutex even when the run throws or is cancelled.
        mutex.unlock(null)
      }
    }

    fun scheduleDelayed(record: HandlerRef) {
      var duration: Int = record.duration
      // A duration of -2 means nothing is scheduled for this record.
      if (duration == -2) {
        return
      } else {
        // Non-positive durations stand for the preset short (-1) or long delays
        if (duration <= 0) {
          // Delays are in milliseconds: -1 gives 1500, and 0 or any other negative except -2 gives
          // 2750. A positive value such as 4000 is used as is.
          duration = if (duration == -1) 1500 else 2750
        }

        val handler: Handler = this.label as Handler
        // Removing messages whose token is record first keeps this handler from holding two timers
        // for the record. The new message carries record as obj, so a later scheduleDelayed or
        // cancelCallback can remove it by the same token.
        handler.removeCallbacksAndMessages(record)
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), duration.toLong())
      }
    }

    fun dispatchPending() {
      // Promotes the queued record in selectedContent to current in description and empties the
      // queue. If its callback was already collected, current is reset to null and nothing is
      // sent; otherwise, a what 0 message with the callback's token goes to the shared handler.
      val next: HandlerRef? = this.selectedContent as HandlerRef?
      if (next != null) {
        this.description = next
        this.selectedContent = null
        val callback: HandlerMessage? = next.callback.get() as HandlerMessage?
        if (callback != null) {
          val handler: Handler = HandlerHolder.handler
          handler.sendMessage(handler.obtainMessage(0, callback.token))
        } else {
          this.description = null
        }
      }
    }

    fun updateAccessibilityActions() {
      val viewPager: ViewPager2 = this.selectedContent as ViewPager2

      // All four page actions are removed first, so actions from an earlier state disappear even
      // when one of the early returns below is taken.
      ViewTagStore.removeAction(android.R.id.accessibilityActionPageLeft, viewPager)
      ViewTagStore.resetActionState(0, viewPager)
      ViewTagStore.removeAction(android.R.id.accessibilityActionPageRight, viewPager)
      ViewTagStore.resetActionState(0, viewPager)
      ViewTagStore.removeAction(android.R.id.accessibilityActionPageUp, viewPager)
      ViewTagStore.resetActionState(0, viewPager)
      ViewTagStore.removeAction(android.R.id.accessibilityActionPageDown, viewPager)
      ViewTagStore.resetActionState(0, viewPager)
      // Without an adapter, with zero items or with viewPager.u false, the pager is left with no
      // page actions.
      if (viewPager.getAdapter() == null) {
        return
      }

      val itemCount: Int = viewPager.getAdapter()!!.getItemCount()
      if (itemCount == 0) {
        return
      }

      if (!viewPager.u) {
        return
      }

      val orientation: Int = viewPager.getOrientation()
      val previousCommand: PageBackwardCommand = this.label as PageBackwardCommand
      val nextCommand: PageForwardCommand = this.mInstance as PageForwardCommand
      // Orientation 0 is horizontal and uses the left and right actions; any other orientation
      // uses up and down.
      if (orientation == 0) {
        // In right-to-left layouts the left and right page actions swap
        val isRtl: Boolean = viewPager.j.I() == 1
        val nextAction: Int = if (isRtl) android.R.id.accessibilityActionPageLeft else android.R.id.accessibilityActionPageRight
        val previousAction: Int = if (isRtl) android.R.id.accessibilityActionPageRight else android.R.id.accessibilityActionPageLeft
        // Forward is offered only while d is below itemCount - 1, and backward only while d is
        // above 0. With 5 items, d 0 gets only forward, d 4 only backward, and d 2 both.
        if (viewPager.d < itemCount - 1) {
          ViewTagStore.setAction(viewPager, AccessibilityActionInfo(nextAction, null as String?), nextCommand)
        }

        if (viewPager.d > 0) {
          ViewTagStore.setAction(viewPager, AccessibilityActionInfo(previousAction, null as String?), previousCommand)
        }
      } else {
        if (viewPager.d < itemCount - 1) {
          ViewTagStore.setAction(
            viewPager,
            AccessibilityActionInfo(android.R.id.accessibilityActionPageDown, null as String?),
            nextCommand
          )
        }

        if (viewPager.d > 0) {
          ViewTagStore.setAction(
            viewPager,
            AccessibilityActionInfo(android.R.id.accessibilityActionPageUp, null as String?),
            previousCommand
          )
        }
      }
    }

    companion object {
        /**
         * Set on the first getInstance call and returned by every later one. It is a public var,
         * so other code can replace it.
         */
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

