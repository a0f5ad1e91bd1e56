/*
 * Stores and reads films in a Room-backed SQLite table, and in the same class builds AppCompat
 * tint lists and rating-bar drawables, hashes strings with SHA-256 and caches watched flags and
 * film ids per user and playlist. Three constructors fill the same six untyped slots with
 * different objects. Each method casts the slot it needs back to one constructor's type, so it
 * works only on an instance built by that constructor. Film reads bind a pooled RoomSQLiteQuery,
 * copy cursor rows into FilmEntity objects, and close and release in finally blocks. Writes commit
 * only after setTransactionSuccessful. The Context-built instance is the singleton from
 * getInstance, and its caches are keyed by keyOf.
 */
package app.session

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.os.Looper

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.AppDatabase_Impl
import com.albevo.wave_iptv.FilmDao
import com.albevo.wave_iptv.FilmEntity

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import app.epg.GroupLockAction
import app.epg.PositionState
import app.epg.GroupCountRow
import app.epg.SqlQueryProvider

import app.util.MappingFunction

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.ResourceManagerInternal
import androidx.appcompat.widget.ThemeUtils



/**
 * Room-backed film DAO.
 *
 * The six slots below are shared by three roles, one per constructor:
 * the Room DAO, the AppCompat drawable tint tables and the watched-state cache.
 */
class FilmDaoImpl : FilmDao {

    /** Room database; tint table for colour-filtered controls; parental code DAO. */
    val database: Any?

    /** Film insert adapter; control-normal tint table; group lock DAO. */
    val insertAdapter: Any?

    /** Film update adapter; control-activated tint table; background executor. */
    val updateAdapter: Any?

    /** Favorite update statement; background-multiply tint table; main-thread handler. */
    val favoriteStatement: Any?

    /** Watched update statement; state-list tint table; watched cache per user:playlist. */
    val watchedStatement: Any?

    /** Delete statement; checkable-button tint table; film id sets per user:playlist. */
    val deleteStatement: Any?

    /**
     * In the instance built from a Context (getInstance), the group ids already unlocked per
     * keyOf(userId, playlistId) (a ConcurrentHashMap of sets, filled by addFilmId): the
     * deleteStatement slot, read by FilmsActivity before asking the GroupLockDao.
     */
    val groupIdCache: Any?
        get() = deleteStatement

    /**
     * Builds the DAO role. Every film query and write below casts database to AppDatabase_Impl, so
     * only an instance from this constructor can run them; on the other two they throw
     * ClassCastException. The adapters and statement holders are created once here and shared by
     * all later calls instead of being built per call.
     */
    constructor(database: AppDatabase_Impl) {
        this.database = database
        // filmInsert and filmUpdate, at the bottom of this file, compile an INSERT OR REPLACE and
        // an UPDATE OR ABORT over the same 30 columns in the same order. Both fill those columns
        // through bindFilm, so insertFilm, insertFilms and updateFilm write identical value
        // layouts.
        insertAdapter = filmInsert(database)
        updateAdapter = filmUpdate(database)
        // The later methods read these three holders back. updateProgress takes favoriteStatement,
        // updateDuration takes watchedStatement and markWatched takes deleteStatement. Each casts
        // the slot to SqlQueryProvider, binds two longs, and pairs acquire with release around one
        // transaction.
        favoriteStatement = SqlQueryProvider(database, 20)
        watchedStatement = SqlQueryProvider(database, 21)
        deleteStatement = SqlQueryProvider(database, 22)
        SqlQueryProvider(database, 23)
        SqlQueryProvider(database, 24)
        SqlQueryProvider(database, 25)
        SqlQueryProvider(database, 18)
        SqlQueryProvider(database, 19)
    }

    /**
     * Builds the tint-table role that getTintList needs. Every slot holds an IntArray of AppCompat
     * drawable ids. getTintList casts insertAdapter, watchedStatement and deleteStatement back to
     * IntArray and scans them with arrayContains. DAO methods on this instance fail at their first
     * cast, because database is an IntArray here.
     */
    constructor() {
        database = intArrayOf(
            R.drawable.abc_textfield_search_default_mtrl_alpha, R.drawable.abc_textfield_default_mtrl_alpha,
            R.drawable.abc_ab_share_pack_mtrl_alpha
        )
        // Drawables listed here get the colorControlNormal theme colour list from getTintList, but
        // only when none of the explicit id checks earlier in that method matched first.
        insertAdapter = intArrayOf(
            R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
            R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
            R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
            R.drawable.abc_ic_menu_paste_mtrl_am_alpha
        )
        updateAdapter = intArrayOf(
            R.drawable.abc_textfield_activated_mtrl_alpha,
            R.drawable.abc_textfield_search_activated_mtrl_alpha, R.drawable.abc_cab_background_top_mtrl_alpha,
            R.drawable.abc_text_cursor_material, R.drawable.abc_text_select_handle_left_mtrl,
            R.drawable.abc_text_select_handle_middle_mtrl, R.drawable.abc_text_select_handle_right_mtrl
        )
        favoriteStatement = intArrayOf(
            R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
            R.drawable.abc_menu_hardkey_panel_mtrl_mult
        )
        // getTintList maps ids found in this table to R.color.abc_tint_default. This lookup runs
        // after the colorControlNormal table, so an id placed in both would get
        // colorControlNormal.
        watchedStatement = intArrayOf(R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material)
        // getTintList maps ids found here to R.color.abc_tint_btn_checkable, which covers the
        // check-box and radio-button drawables and their animated variants in this table.
        deleteStatement = intArrayOf(
            R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
            R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim
        )
    }

    /**
     * Builds the cache role that getInstance returns. watchedStatement holds watched flags and
     * deleteStatement holds sets of ids, each a ConcurrentHashMap keyed by keyOf(userId,
     * playlistId). The other slots hold two DAOs from AppDatabase, a background executor and a
     * main-thread Handler. Film queries cast database to AppDatabase_Impl, so they cannot run on
     * this instance.
     */
    constructor(context: Context) {
        // ConcurrentHashMap lets the executor thread and calling threads read and write the outer
        // maps without extra locking. Its computeIfAbsent runs the mapping at most once per key,
        // so each user:playlist pair ends up with a single inner collection.
        watchedStatement = ConcurrentHashMap<Any, Any>()
        deleteStatement = ConcurrentHashMap<Any, Any>()
        // The application context is passed on rather than the caller's context. Whatever
        // AppDatabase.getInstance keeps is then tied to the process and not to one Activity that
        // may be destroyed while this singleton lives on.
        val db = AppDatabase.getInstance(context.applicationContext)
        database = db.parentalCodeDao
        insertAdapter = db.groupLockDao
        // A single worker thread runs the isWatchedAsync cache misses one at a time, in submission
        // order. Two misses for the same film therefore never run concurrently on this executor;
        // the second waits until the first task finishes.
        updateAdapter = Executors.newSingleThreadExecutor()
        // Cache hits in isWatchedAsync are posted through this Handler, so their callbacks run on
        // the main thread even when isWatchedAsync itself is called from a background thread.
        favoriteStatement = Handler(Looper.getMainLooper())
    }

    companion object {
        @JvmField
        @Volatile
        var instance: FilmDaoImpl? = null

        /**
         * Lowercase hex SHA-256 of the UTF-8 bytes, or null if SHA-256 is unavailable
         */
        @JvmStatic
        fun sha256(s: String): String? {
            // Returns 64 lowercase hex characters: SHA-256 always produces 32 bytes, and each byte
            // becomes two digits. The input is encoded as UTF-8 whatever the platform default
            // charset is, so the same string hashes the same on every device.
            try {
                // getInstance may throw NoSuchAlgorithmException, the only failure handled here.
                // digest hashes the whole byte array in one call and resets the digest object.
                val bytes = MessageDigest.getInstance("SHA-256").digest(s.toByteArray(StandardCharsets.UTF_8))
                val builder = StringBuilder(bytes.size * 2)
                for (b in bytes) {
                    // %02x pads each byte to two digits and prints a negative Byte as its unsigned
                    // value. Byte 10 becomes "0a" and byte -1 becomes "ff", never "-1" or a longer
                    // run of digits, so the output length stays exactly twice the byte count.
                    builder.append(String.format("%02x", b))
                }
                return builder.toString()
            } catch (e: NoSuchAlgorithmException) {
                // Callers must treat null as no hash available, not as the hash of an empty string
                // or as an empty digest.
                return null
            }
        }

        /**
         * AppCompatDrawableManager supplies the PorterDuffColorFilter for the given colour and
         * mode, so callers pass only a colour and an optional mode rather than building a filter
         * themselves.
         */
        @JvmStatic
        fun setPorterDuffColorFilter(drawable: Drawable, color: Int, mode: PorterDuff.Mode?) {
            // mutate() is called first so the colour filter applies to this drawable's own state.
            // Without it, the filter would spread to other drawables loaded from the same
            // resource. A null mode falls back to SRC_IN.
            drawable.mutate().setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(color, mode ?: PorterDuff.Mode.SRC_IN))
        }

        /**
         * Linear scan that returns true at the first equal element and false once the array ends,
         * so an empty array always gives false. getTintList calls it with tables of at most seven
         * entries, so a lookup costs only a few comparisons.
         */
        @JvmStatic
        fun arrayContains(array: IntArray, value: Int): Boolean {
            for (item in array) {
                if (item == value) {
                    return true
                }
            }
            return false
        }

        /**
         * Generate cache key for user:playlist pair
         */
        @JvmStatic
        fun keyOf(userId: Long, playlistId: Long): String = "$userId:$playlistId"

        /**
         * Builds a four-state tint from baseColor with the specs in this order: disabled, pressed,
         * focused, then a default that is baseColor itself. getTintList passes colorButtonNormal
         * for default buttons, 0 for borderless buttons and colorAccent for coloured ones.
         */
        @JvmStatic
        fun buildButtonTint(baseColor: Int, context: Context): ColorStateList {
            val colors = IntArray(4)
            // colorControlHighlight is read once and composited over baseColor for both the
            // pressed and the focused entry, so those two colours always come out equal.
            val highlight = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlHighlight)
            // The disabled colour comes from the disabled form of colorButtonNormal whatever
            // baseColor is. A coloured accent button and a plain button therefore look the same
            // when disabled.
            colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorButtonNormal)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = DISABLED_STATE_SET
            states[1] = PRESSED_STATE_SET
            // compositeColors draws highlight over baseColor. With highlight 0x1F000000, about 12%
            // black, over opaque white, each channel becomes 255 × (1 − 31/255) = 224, giving
            // 0xFFE0E0E0. Over baseColor 0 the result is the highlight itself, which is what a
            // borderless button shows while pressed.
            val pressedColor = ColorUtils.compositeColors(highlight, baseColor)
            states[2] = FOCUSED_STATE_SET
            val focusedColor = ColorUtils.compositeColors(highlight, baseColor)
            // EMPTY_STATE_SET matches any state, so it must stay last. Placed earlier, it would
            // win before the pressed and focused entries and hide them.
            states[3] = EMPTY_STATE_SET
            colors[1] = pressedColor
            colors[2] = focusedColor
            colors[3] = baseColor
            // ColorStateList uses the first spec that matches the view's current state. An
            // enabled, pressed view fails the disabled spec, which needs state_enabled absent, and
            // gets pressedColor. A disabled view gets colors[0] even while pressed, because that
            // spec matches first.
            return ColorStateList(states, colors)
        }

        /**
         * Get singleton instance for use with object delegation
         */
        @JvmStatic
        fun getInstance(context: Context): FilmDaoImpl {
            // Double-checked locking. The unlocked read skips the lock once an instance exists.
            // The second read inside the lock keeps two threads that both saw null from building
            // two instances. The first context passed wins, and contexts passed later are ignored.
            return instance ?: synchronized(FilmDaoImpl::class.java) {
                instance ?: FilmDaoImpl(context).also { instance = it }
            }
        }

        /**
         * Builds a three-layer rating-bar drawable from the full and half star icons, each made
         * square at one pixel size. Widgets find the layers by the ids set at the end, not by
         * their position in the array.
         */
        @JvmStatic
        fun getRatingBarLayerDrawable(manager: ResourceManagerInternal, context: Context, dimenRes: Int): LayerDrawable {
            // getDimensionPixelSize converts the dimension resource to whole pixels. A dimension
            // that resolves to 16 px makes every star bitmap below 16 by 16.
            val size = context.resources.getDimensionPixelSize(dimenRes)
            val star = manager.getDrawable(context, R.drawable.abc_star_black_48dp)
            val halfStar = manager.getDrawable(context, R.drawable.abc_star_half_black_48dp)
            val background: BitmapDrawable
            val progress: BitmapDrawable
            // A BitmapDrawable that is already exactly size by size is reused as the background
            // without redrawing. Any other drawable takes the rasterizing branch, including a
            // bitmap of another size such as 48 by 48 when size is 16, and so does a vector.
            if (star is BitmapDrawable && star.intrinsicWidth == size && star.intrinsicHeight == size) {
                background = star
                // progress gets its own BitmapDrawable over the same bitmap, so the repeat tile
                // mode set below applies to progress alone and leaves the background drawable's
                // tiling untouched.
                progress = BitmapDrawable(star.bitmap)
            } else {
                // ARGB_8888 keeps the star's transparent areas. setBounds before draw makes the
                // star fill the whole size by size bitmap, scaled when its intrinsic size differs.
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                star.setBounds(0, 0, size, size)
                star.draw(canvas)
                // background and progress are two drawables over one bitmap, so the tile mode set
                // on progress does not carry over to background.
                background = BitmapDrawable(bitmap)
                progress = BitmapDrawable(bitmap)
            }
            // Repeating along X makes the progress layer draw the star again every size pixels of
            // width. A layer 80 px wide with size 16 therefore shows five stars side by side.
            progress.setTileModeX(Shader.TileMode.REPEAT)
            val secondary: BitmapDrawable
            // The half star follows the same reuse-or-rasterize rule as the full star. It gets no
            // tile mode here.
            if (halfStar is BitmapDrawable && halfStar.intrinsicWidth == size && halfStar.intrinsicHeight == size) {
                secondary = halfStar
            } else {
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                halfStar.setBounds(0, 0, size, size)
                halfStar.draw(canvas)
                secondary = BitmapDrawable(bitmap)
            }
            // LayerDrawable draws in array order, so the background is painted first, the
            // secondary half stars next, and progress on top of both.
            val layers = LayerDrawable(arrayOf<Drawable>(background, secondary, progress))
            // ProgressBar-based widgets find their layers through these three standard ids, so the
            // ids, not the array positions, tie each layer to its role.
            layers.setId(0, android.R.id.background)
            layers.setId(1, android.R.id.secondaryProgress)
            layers.setId(2, android.R.id.progress)
            return layers
        }
    }

    /**
     * Deletes the listed film ids for one user and playlist with a single DELETE sized to the
     * list. The statement is compiled and bound before the transaction starts, run inside it, and
     * closed in the finally after it ends.
     */
    override fun deleteFilms(filmIds: List<Int?>?, userId: Long, playlistId: Long) {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val stringBuilder = StringBuilder()
        stringBuilder.append("DELETE FROM films WHERE userId = ? AND playlistId = ? AND id IN (")
        // One placeholder per id: three ids give "IN (?,?,?)". A null list still gets one
        // placeholder so the SQL stays valid. An empty list gives "IN ()", which SQLite accepts
        // and which matches no rows.
        repeat(if (filmIds == null) 1 else filmIds.size) { i -> stringBuilder.append(if (i == 0) "?" else ",?") }
        // The closing parenthesis is appended just before compiling, so the SQL passed to
        // compileStatement is complete and its placeholder count matches the bindings that follow.
        val compileStatement = db.compileStatement(stringBuilder.append(")").toString())
        compileStatement.bindLong(1, userId)
        compileStatement.bindLong(2, playlistId)

        // Parameters 1 and 2 hold userId and playlistId, so ids start at 3. With three ids they
        // fill parameters 3, 4 and 5, in list order.
        var count = 3
        if (filmIds == null) {
            // A null list binds NULL to its single placeholder. id IN (NULL) is never true in SQL,
            // so nothing is deleted. A null element inside the list is bound the same way and
            // matches no row.
            compileStatement.bindNull(3)
        } else {
            for (element in filmIds) {
                if (element == null) {
                    compileStatement.bindNull(count)
                } else {
                    compileStatement.bindLong(count, element.toLong())
                }
                count++
            }
        }
        // If executeUpdateDelete throws, endTransaction runs without setTransactionSuccessful
        // having been called, and the deletion rolls back.
        db.beginTransaction()
        try {
            // executeUpdateDelete returns the number of rows removed; that count is discarded, so
            // callers cannot tell how many of the ids existed.
            compileStatement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            // close frees the compiled statement after the transaction has ended, and it runs
            // whether the delete succeeded or threw.
            compileStatement.close()
        }
    }

    /**
     * Returns up to 40 films of one user and playlist, newest dateAjout first. The only filters
     * are userId and playlistId.
     */
    override fun getFilmsByCategory(
        userId: Long,
        playlistId: Long
    ): ArrayList<FilmEntity?> {
        // RoomSQLiteQuery.acquire takes a pooled query sized for three arguments. That count must
        // equal the placeholders in the SQL, and bind indexes start at 1.
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", 3)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // 40 is bound as the LIMIT value. A playlist with fewer films returns a shorter list, and
        // one with none returns an empty list.
        acquire.bindLong(3, 40)
        val db = database as AppDatabase_Impl
        // Room's check throws when this blocking call runs on a coroutine context inherited from a
        // suspending transaction but outside that transaction. Most methods below repeat it before
        // touching the database.
        db.assertNotSuspendingTransaction()
        // The null CancellationSignal makes the query uncancellable once started. The cursor it
        // returns must be closed, which the finally below does.
        val cursorO = db.query(acquire, null)
        try {
            // Column indexes are looked up by name once, before the row loop, so the copy does not
            // depend on the table's column order. A missing column throws IllegalArgumentException
            // before any row is read. Every SELECT * method below repeats this same 30-column
            // lookup and copy.
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            // The list is presized to cursor.count so adding rows does not trigger regrowth. An
            // empty result returns an empty list, never null.
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            // A new cursor sits before its first row, so moveToNext both advances to each row and
            // ends the loop once the rows run out.
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                // Fields read with getInt or getLong and no isNull check turn an SQL NULL into 0
                // under SQLite's cursor. The String fields and the boxed tmdbId and sizeBytes
                // check isNull first, so NULL stays null for them.
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                // tmdbId is the only nullable Int field filled here, so it keeps NULL apart from
                // an actual 0.
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                // year is read with getInt and no null check, so a NULL in the dateAjout column
                // becomes 0.
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                // Any non-zero integer reads as true. bindFilm writes true as 1 and false as 0, so
                // the flag round-trips through insert and read.
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                // sizeBytes is filled from the groupId column with an isNull check, so a NULL
                // there stays null rather than becoming 0.
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            // The cursor is closed before the pooled query is released, so the query goes back to
            // the pool only after nothing reads through it. Both steps run even if a column lookup
            // or the row copy throws.
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Looks a film up by id alone, with no user or playlist filter. When several rows share the
     * id, only the first row SQLite returns is copied, and the rest are ignored.
     */
    override fun findFilmById(filmId: Int): FilmEntity? {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE id = ?", 1)
        acquire.bindLong(1, filmId.toLong())
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            val columnIndexOrThrow = query.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = query.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = query.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = query.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = query.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = query.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = query.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = query.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = query.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = query.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = query.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = query.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = query.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = query.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = query.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = query.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = query.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = query.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = query.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = query.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = query.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = query.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = query.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = query.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = query.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = query.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = query.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = query.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = query.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = query.getColumnIndexOrThrow("groupId")
            // moveToFirst is false for an empty result, which yields null rather than an
            // exception. Only one row is ever read.
            return if (query.moveToFirst()) {
                // The 30 fields are copied in the same order and with the same null rules as in
                // getFilmsByCategory.
                val filmEntity = FilmEntity()
                filmEntity.streamId = (query.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (query.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (query.isNull(columnIndexOrThrow3)) null else query.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (query.isNull(columnIndexOrThrow4)) null else query.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (query.isNull(columnIndexOrThrow5)) null else query.getString(columnIndexOrThrow5))
                filmEntity.description = (if (query.isNull(columnIndexOrThrow6)) null else query.getString(columnIndexOrThrow6))
                filmEntity.director = (if (query.isNull(columnIndexOrThrow7)) null else query.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (query.isNull(columnIndexOrThrow8)) null else query.getString(columnIndexOrThrow8))
                filmEntity.language = (if (query.isNull(columnIndexOrThrow9)) null else query.getString(columnIndexOrThrow9))
                filmEntity.country = (if (query.isNull(columnIndexOrThrow10)) null else query.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (query.isNull(columnIndexOrThrow11)) null else query.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (query.isNull(columnIndexOrThrow12)) null else query.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (query.isNull(columnIndexOrThrow13)) null else query.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (query.isNull(columnIndexOrThrow14)) null else query.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (query.isNull(columnIndexOrThrow16)) null else query.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (query.isNull(columnIndexOrThrow17)) null else query.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (query.isNull(columnIndexOrThrow18)) null else query.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (query.isNull(columnIndexOrThrow19)) null else query.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (query.isNull(columnIndexOrThrow20)) null else query.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (query.isNull(columnIndexOrThrow21)) null else query.getString(columnIndexOrThrow21))
                filmEntity.year = query.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (query.isNull(columnIndexOrThrow23)) null else query.getString(columnIndexOrThrow23))
                filmEntity.addedAt = query.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = query.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (query.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = query.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = query.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = query.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (query.isNull(columnIndexOrThrow30)) null else query.getLong(columnIndexOrThrow30))
                filmEntity
            } else null
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Writes one film inside its own transaction through the adapter built by filmInsert. bindFilm
     * supplies the 30 values in column order.
     */
    override fun insertFilm(film: FilmEntity) {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        // INSERT OR REPLACE deletes a row that clashes on a unique key and writes this one,
        // instead of failing. A throw leaves the transaction unsuccessful, so endTransaction rolls
        // it back.
        try {
            (insertAdapter as EntityInsertionAdapter<FilmEntity>).insert(film)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Like findFilmById, but scoped to one user and playlist, so the same id stored under another
     * playlist is never returned.
     */
    override fun findFilm(
        filmId: Int,
        userId: Long,
        playlistId: Long
    ): FilmEntity? {
        // All three values are bound as longs, with filmId widened from Int. The parameter order
        // follows the WHERE clause: user, playlist, id.
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND id = ?", 3)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        acquire.bindLong(3, filmId.toLong())
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            return if (cursorO.moveToFirst()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                filmEntity
            } else null
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Returns every film of one user, playlist and groupId, newest dateAjout first. There is no
     * LIMIT, so a large group is loaded into memory in full.
     */
    override fun getFilmsByPage(
        userId: Long,
        playlistId: Long,
        categoryId: Long
    ): ArrayList<FilmEntity?> {
        // Three parameters in WHERE order: userId, playlistId and groupId.
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC", 3)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // The categoryId argument fills the groupId placeholder. countFilmsInCategory counts the
        // same set of rows.
        acquire.bindLong(3, categoryId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Returns at most three films of one user and playlist, newest dateAjout first, read from the
     * films table alone.
     */
    override fun getFavoriteFilms(userId: Long, playlistId: Long): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", 3)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // The limit here is fixed at 3. getFilmsByCategory and getRecentFilms run the same SQL
        // text with 40 and 30.
        acquire.bindLong(3, 3)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Returns up to 30 films of one user and playlist by descending dateAjout. It runs the same
     * SQL as getFilmsByCategory with a smaller limit.
     */
    override fun getRecentFilms(userId: Long, playlistId: Long): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", 3)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // 30 is bound into the LIMIT placeholder, so at most 30 rows are copied however many films
        // the playlist holds.
        acquire.bindLong(3, 30)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Returns the user's films that have a film_progress row in the same playlist, most recent
     * lastWatchedDate first. A film with several matching progress rows appears once per row,
     * since an inner join yields one result per pair.
     */
    override fun getWatchedFilms(userId: Long, playlistId: Long): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT f.* FROM films f INNER JOIN film_progress fp ON f.id = fp.filmId AND f.userId = fp.userId AND f.playlistId = fp.playlistId WHERE fp.userId = ? AND fp.playlistId = ? ORDER BY fp.lastWatchedDate DESC", 2)
        // Both filters apply to film_progress columns (fp.userId, fp.playlistId); the join keeps
        // only the films row of that same user and playlist.
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // The cursor is walked inside a transaction, so rows filled in later cursor windows come
        // from the same database state as the first window.
        db.beginTransaction()
        try {
            // The query runs after beginTransaction, so the cursor reads under the transaction
            // that is still open.
            val query = db.query(acquire, null)
            try {
                val columnIndexOrThrow = query.getColumnIndexOrThrow("id")
                val columnIndexOrThrow2 = query.getColumnIndexOrThrow("idGroupe")
                val columnIndexOrThrow3 = query.getColumnIndexOrThrow("nom")
                val columnIndexOrThrow4 = query.getColumnIndexOrThrow("urlStream")
                val columnIndexOrThrow5 = query.getColumnIndexOrThrow("logoUrl")
                val columnIndexOrThrow6 = query.getColumnIndexOrThrow("description")
                val columnIndexOrThrow7 = query.getColumnIndexOrThrow("note")
                val columnIndexOrThrow8 = query.getColumnIndexOrThrow("groupe")
                val columnIndexOrThrow9 = query.getColumnIndexOrThrow("category_id")
                val columnIndexOrThrow10 = query.getColumnIndexOrThrow("type")
                val columnIndexOrThrow11 = query.getColumnIndexOrThrow("tvgId")
                val columnIndexOrThrow12 = query.getColumnIndexOrThrow("qualite")
                val columnIndexOrThrow13 = query.getColumnIndexOrThrow("langue")
                val columnIndexOrThrow14 = query.getColumnIndexOrThrow("annee")
                val columnIndexOrThrow15 = query.getColumnIndexOrThrow("backdropUrl")
                val columnIndexOrThrow16 = query.getColumnIndexOrThrow("realisateur")
                val columnIndexOrThrow17 = query.getColumnIndexOrThrow("acteurs")
                val columnIndexOrThrow18 = query.getColumnIndexOrThrow("genres")
                val columnIndexOrThrow19 = query.getColumnIndexOrThrow("duree")
                val columnIndexOrThrow20 = query.getColumnIndexOrThrow("dateSortie")
                val columnIndexOrThrow21 = query.getColumnIndexOrThrow("trailerUrl")
                val columnIndexOrThrow22 = query.getColumnIndexOrThrow("dateAjout")
                val columnIndexOrThrow23 = query.getColumnIndexOrThrow("extension")
                val columnIndexOrThrow24 = query.getColumnIndexOrThrow("film_progress")
                val columnIndexOrThrow25 = query.getColumnIndexOrThrow("film_duration")
                val columnIndexOrThrow26 = query.getColumnIndexOrThrow("is_watched")
                val columnIndexOrThrow27 = query.getColumnIndexOrThrow("group_order")
                val columnIndexOrThrow28 = query.getColumnIndexOrThrow("userId")
                val columnIndexOrThrow29 = query.getColumnIndexOrThrow("playlistId")
                val columnIndexOrThrow30 = query.getColumnIndexOrThrow("groupId")
                val arrayList = ArrayList<FilmEntity?>(query.count)
                while (query.moveToNext()) {
                    val filmEntity = FilmEntity()
                    filmEntity.streamId = (query.getInt(columnIndexOrThrow))
                    filmEntity.categoryId = (query.getInt(columnIndexOrThrow2))
                    filmEntity.name = (if (query.isNull(columnIndexOrThrow3)) null else query.getString(columnIndexOrThrow3))
                    filmEntity.posterUrl = (if (query.isNull(columnIndexOrThrow4)) null else query.getString(columnIndexOrThrow4))
                    filmEntity.coverUrl = (if (query.isNull(columnIndexOrThrow5)) null else query.getString(columnIndexOrThrow5))
                    filmEntity.description = (if (query.isNull(columnIndexOrThrow6)) null else query.getString(columnIndexOrThrow6))
                    filmEntity.director = (if (query.isNull(columnIndexOrThrow7)) null else query.getString(columnIndexOrThrow7))
                    filmEntity.setGenre(if (query.isNull(columnIndexOrThrow8)) null else query.getString(columnIndexOrThrow8))
                    filmEntity.language = (if (query.isNull(columnIndexOrThrow9)) null else query.getString(columnIndexOrThrow9))
                    filmEntity.country = (if (query.isNull(columnIndexOrThrow10)) null else query.getString(columnIndexOrThrow10))
                    filmEntity.streamUrl = (if (query.isNull(columnIndexOrThrow11)) null else query.getString(columnIndexOrThrow11))
                    filmEntity.containerExtension = (if (query.isNull(columnIndexOrThrow12)) null else query.getString(columnIndexOrThrow12))
                    filmEntity.releaseDate = (if (query.isNull(columnIndexOrThrow13)) null else query.getString(columnIndexOrThrow13))
                    filmEntity.tmdbId = (if (query.isNull(columnIndexOrThrow14)) null else query.getInt(columnIndexOrThrow14))
                    filmEntity.imdbId = (if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15))
                    filmEntity.cast = (if (query.isNull(columnIndexOrThrow16)) null else query.getString(columnIndexOrThrow16))
                    filmEntity.trailerUrl = (if (query.isNull(columnIndexOrThrow17)) null else query.getString(columnIndexOrThrow17))
                    filmEntity.backdropUrl = (if (query.isNull(columnIndexOrThrow18)) null else query.getString(columnIndexOrThrow18))
                    filmEntity.country2 = (if (query.isNull(columnIndexOrThrow19)) null else query.getString(columnIndexOrThrow19))
                    filmEntity.subtitle = (if (query.isNull(columnIndexOrThrow20)) null else query.getString(columnIndexOrThrow20))
                    filmEntity.epgChannelId = (if (query.isNull(columnIndexOrThrow21)) null else query.getString(columnIndexOrThrow21))
                    filmEntity.year = query.getInt(columnIndexOrThrow22)
                    filmEntity.duration = (if (query.isNull(columnIndexOrThrow23)) null else query.getString(columnIndexOrThrow23))
                    filmEntity.addedAt = query.getLong(columnIndexOrThrow24)
                    filmEntity.updatedAt = query.getLong(columnIndexOrThrow25)
                    filmEntity.favorite = (query.getInt(columnIndexOrThrow26) != 0)
                    filmEntity.rating = query.getInt(columnIndexOrThrow27)
                    filmEntity.positionMs = query.getLong(columnIndexOrThrow28)
                    filmEntity.lengthMs = query.getLong(columnIndexOrThrow29)
                    filmEntity.sizeBytes = (if (query.isNull(columnIndexOrThrow30)) null else query.getLong(columnIndexOrThrow30))
                    arrayList.add(filmEntity)
                }
                // Marked successful just before returning. A throw during the copy skips this
                // step, so endTransaction rolls back, which for a read only releases the
                // transaction.
                db.setTransactionSuccessful()
                return arrayList
            } finally {
                // This inner finally closes the cursor and releases the pooled query before the
                // outer finally ends the transaction, so nothing reads the cursor after the
                // transaction closes.
                query.close()
                acquire.release()
            }
        } finally {
            // endTransaction runs on every path, including failures in query or
            // getColumnIndexOrThrow, so the transaction never stays open on this thread.
            db.endTransaction()
        }
    }

    /**
     * Counts the user's films joined to a film_progress row of the same playlist with isWatched =
     * 1. COUNT(f.id) counts joined rows, so a film with two such rows counts twice.
     */
    override fun countWatched(userId: Long, playlistId: Long): Int {
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(f.id) FROM films f INNER JOIN" +
                    " film_progress fp ON f.id = fp.filmId AND f.userId = fp.userId AND f.playlistId = fp.playlistId WHERE fp.userId = ? AND fp.playlistId = ? AND fp.isWatched = 1", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            // COUNT returns one row even when nothing matches, so the 0 fallback covers only a
            // cursor that has no rows at all.
            return if (query.moveToFirst()) query.getInt(0) else 0
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Runs FilmDao's default deleteFilmsInBatches inside one outer transaction and returns its
     * count. Unlike the other methods, it skips the assertNotSuspendingTransaction check.
     */
    override fun deleteFilmsInBatches(
        userId: Long,
        playlistId: Long,
        filmIds: ArrayList<Int?>?
    ): Int {
        val db = database as AppDatabase_Impl
        db.beginTransaction()
        try {
            // super<FilmDao> calls the interface's own implementation, not an override in this
            // class. Android SQLite transactions nest, so any transaction opened inside joins this
            // one and commits only when the outer endTransaction runs after success.
            val deleteFilmsInBatches = super<FilmDao>.deleteFilmsInBatches(
                userId,
                playlistId,
                filmIds
            )
            // setTransactionSuccessful runs only after the delegated call returns normally. An
            // exception skips it and rolls back every delete made inside.
            db.setTransactionSuccessful()
            return deleteFilmsInBatches
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Updates one film in a transaction through the adapter from filmUpdate. handle returns the
     * number of changed rows, which is discarded, so a film with no matching row is skipped
     * without an error.
     */
    override fun updateFilm(film: FilmEntity) {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            (updateAdapter as EntityDeletionOrUpdateAdapter<FilmEntity>).handle(film)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Counts the films of one user and playlist. countFilmEntries runs the same SQL and returns
     * the same number.
     */
    override fun countFilms(userId: Long, playlistId: Long): Int {
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ?", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            return if (query.moveToFirst()) query.getInt(0) else 0
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Counts the user's films that have a movie_favorites row in the same playlist, matched on
     * movieId. As with the watched count, duplicate favourite rows for one film each add to the
     * total.
     */
    override fun countFavorites(userId: Long, playlistId: Long): Int {
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(f.id) FROM films f INNER JOIN movie_favorites" +
                    " mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.playlistId = ?", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            return if (query.moveToFirst()) query.getInt(0) else 0
        } finally {
            query.close()
            acquire.release()
        }
    }

    /** Films of the user and playlist with no watched film_progress row. */
    override fun countUnwatched(userId: Long, playlistId: Long): Int {
        // Example: with films 1, 2 and 3, a watched progress row for film 1 and a row with
        // isWatched 0 for film 2, only film 1 is excluded, so the count is 2. A film with no
        // progress row at all counts as unwatched.
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films f WHERE f.userId = ? AND f.playlistId = ?" +
                    " AND NOT EXISTS (SELECT 1 FROM film_progress fp WHERE fp.filmId = f.id AND fp.userId = f.userId" +
                    " AND fp.playlistId = f.playlistId AND fp.isWatched = 1)", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            return if (query.moveToFirst()) query.getInt(0) else 0
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Maps an AppCompat drawable id to the ColorStateList that tints it. Only an instance from the
     * no-argument constructor works, because three of the checks cast slots to IntArray. Branches
     * are tried top to bottom, and the first match wins.
     */
    fun getTintList(resId: Int, context: Context): ColorStateList? {
        // The explicit id checks come before the table lookups, so they win for any id they name,
        // even if that id also appears in a table.
        return if (resId == R.drawable.abc_edit_text_material) {
            ContextCompat.getColorStateList(context, R.color.abc_tint_edittext)
        } else if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
            ContextCompat.getColorStateList(context, R.color.abc_tint_switch_track)
        } else if (resId == R.drawable.abc_switch_thumb_material) {
            // Three specs and three colours, one pair per index, in match order: disabled,
            // checked, then the catch-all default.
            val iArr = arrayOfNulls<IntArray>(3)
            val iArr2 = IntArray(3)
            val switchThumbColor = ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorSwitchThumbNormal)
            // When colorSwitchThumbNormal resolves to a stateful list, that list supplies two of
            // the colours: index 0 takes its colour for state DISABLED_STATE_SET, and index 2 takes its
            // default colour. Otherwise all three colours come from theme attributes.
            if (switchThumbColor != null && switchThumbColor.isStateful) {
                iArr[0] = DISABLED_STATE_SET
                iArr2[0] = switchThumbColor.getColorForState(iArr[0], 0)
                iArr[1] = CHECKED_STATE_SET
                iArr2[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                iArr[2] = EMPTY_STATE_SET
                iArr2[2] = switchThumbColor.defaultColor
            } else {
                iArr[0] = DISABLED_STATE_SET
                iArr2[0] = ThemeUtils.getDisabledThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
                iArr[1] = CHECKED_STATE_SET
                iArr2[1] = ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated)
                iArr[2] = EMPTY_STATE_SET
                iArr2[2] = ThemeUtils.getThemeAttrColor(context, R.attr.colorSwitchThumbNormal)
            }
            ColorStateList(iArr, iArr2)
        } else if (resId == R.drawable.abc_btn_default_mtrl_shape) {
            buildButtonTint(
                ThemeUtils.getThemeAttrColor(
                    context,
                    R.attr.colorButtonNormal
                ), context
            )
        } else if (resId == R.drawable.abc_btn_borderless_material) {
            // baseColor 0 is fully transparent, so a borderless button has no fill by default and
            // shows the bare highlight while pressed or focused.
            buildButtonTint(0, context)
        } else if (resId == R.drawable.abc_btn_colored_material) {
            // Coloured buttons take colorAccent as the default fill, with the highlight composited
            // over it for the pressed and focused states.
            buildButtonTint(ThemeUtils.getThemeAttrColor(context, R.attr.colorAccent), context)
        } else if (resId == R.drawable.abc_spinner_mtrl_am_alpha || resId == R.drawable.abc_spinner_textfield_background_material) {
            ContextCompat.getColorStateList(context, R.color.abc_tint_spinner)
        } else if (arrayContains(insertAdapter as IntArray, resId)) {
            ThemeUtils.getThemeAttrColorStateList(context, R.attr.colorControlNormal)
        } else if (arrayContains(watchedStatement as IntArray, resId)) {
            ContextCompat.getColorStateList(context, R.color.abc_tint_default)
        } else if (arrayContains(deleteStatement as IntArray, resId)) {
            ContextCompat.getColorStateList(context, R.color.abc_tint_btn_checkable)
        } else if (resId == R.drawable.abc_seekbar_thumb_material) {
            ContextCompat.getColorStateList(context, R.color.abc_tint_seek_thumb)
        } else {
            // null tells the caller that this table assigns no tint to the drawable id.
            null
        }
    }

    /**
     * Answers from the watched cache on the main thread, or queries in the background on a miss
     */
    fun isWatchedAsync(userId: Long, playlistId: Long, filmId: Long, callback: GroupLockAction) {
        // The outer map holds one inner map from film id to watched flag for each keyOf pair. A
        // pair never seen yields null here, and the call goes straight to the background query.
        @Suppress("UNCHECKED_CAST")
        val watched = (watchedStatement as ConcurrentHashMap<Any, Any>)[keyOf(userId, playlistId)] as Map<Long, Boolean?>?
        var cached: Boolean? = null
        // cached stays null both when the id is absent and when the inner map holds null for it,
        // so both cases take the query path below.
        if (watched != null && watched.containsKey(filmId)) {
            cached = watched[filmId]
        }
        // A hit is posted to the main Handler rather than passed to the callback directly, so on
        // this path the callback always runs on the main thread.
        if (cached != null) {
            val isWatched: Boolean = cached
            (favoriteStatement as Handler).post(BooleanCallbackTask(callback, isWatched, 1))
            return
        }
        // On a miss, GroupLockQueryTask gets this instance, both ids, the film id and the
        // callback, and runs on the single-thread executor. setWatched stores only true and
        // removes the entry otherwise, so a film it marked unwatched always takes this path.
        val task = GroupLockQueryTask(this, playlistId, userId, filmId, callback)
        (updateAdapter as ExecutorService).execute(task)
    }

    /**
     * Records filmId in the set for one user and playlist, creating that set on first use. Under
     * the Set contract, adding an id that is already there leaves the set unchanged.
     */
    fun addFilmId(userId: Long, playlistId: Long, filmId: Long) {
        // ConcurrentHashMap.computeIfAbsent runs the mapping at most once per key, even under
        // concurrent calls, so threads adding the first ids for one pair share one set. The cast
        // requires MappingFunction(21) to yield a MutableSet<Long>.
        @Suppress("UNCHECKED_CAST")
        val ids = (deleteStatement as ConcurrentHashMap<Any, Any>).computeIfAbsent(
            keyOf(userId, playlistId),
            MappingFunction(21)
        ) as MutableSet<Long>
        // The add happens after computeIfAbsent has returned, outside the map's own locking, so
        // the inner set must accept concurrent adds when several threads record ids for the same
        // pair.
        ids.add(filmId)
    }

    /**
     * Inserts the whole list inside one transaction, so either every film is written or, after any
     * failure, none are. Each element goes through bindFilm and INSERT OR REPLACE.
     */
    override fun insertFilms(films: List<FilmEntity?>) {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        // A failure on any element skips setTransactionSuccessful, so the films already inserted
        // from this list are rolled back together.
        try {
            (insertAdapter as EntityInsertionAdapter<FilmEntity>).insert(films as List<FilmEntity>)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns the same result as countFilms from the same SQL: the number of film rows for one
     * user and playlist.
     */
    override fun countFilmEntries(userId: Long, playlistId: Long): Int {
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ?", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            return if (query.moveToFirst()) query.getInt(0) else 0
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Returns one PositionState per film of the user and playlist, reading four columns instead of
     * all 30. There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
     */
    override fun getFilmsWithPosters(
        userId: Long,
        playlistId: Long
    ): ArrayList<PositionState?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT id, film_progress, film_duration, is_watched FROM films WHERE userId = ? AND playlistId = ?", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            val arrayList = ArrayList<PositionState?>(query.count)
            while (query.moveToNext()) {
                val positionState = PositionState()
                // Columns are read by position, which follows the SELECT list: 0 id, 1
                // film_progress, 2 film_duration, 3 is_watched. Reordering the SELECT means
                // changing these indexes too.
                positionState.index = query.getInt(0)
                positionState.position = query.getLong(1)
                positionState.duration = query.getLong(2)
                // Any non-zero is_watched value becomes true, the same rule the full-row reads
                // apply to that column.
                positionState.finished = (query.getInt(3) != 0)
                arrayList.add(positionState)
            }
            return arrayList
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Returns every id of the user and playlist, in no set order. An empty playlist returns an
     * empty list.
     */
    override fun findAllIds(userId: Long, playlistId: Long): ArrayList<Int?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT id FROM films WHERE userId = ? AND playlistId = ?", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            val arrayList = ArrayList<Int?>(query.count)
            while (query.moveToNext()) {
                // A NULL id is kept as a null element rather than 0, so the list length always
                // equals the row count.
                arrayList.add(if (query.isNull(0)) null else query.getInt(0))
            }
            return arrayList
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Counts every films row across all users and playlists. The SQL has no placeholders, so
     * acquire is sized 0 and nothing is bound.
     */
    override fun getCount(): Int {
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films", 0)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            return if (query.moveToFirst()) query.getInt(0) else 0
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Returns whether any film's groupe column equals url. The comparison uses plain =, so
     * wildcards in url have no special meaning.
     */
    override fun existsByUrl(url: String): Boolean {
        // COUNT(*) > 0 yields a single row holding 1 or 0, which the read turns into true or
        // false.
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM films WHERE groupe = ?", 1)
        acquire.bindString(1, url)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            // A cursor with no rows gives false, the same answer as a count of zero.
            return if (query.moveToFirst()) query.getInt(0) != 0 else false
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Changes the in-memory watched cache only and writes nothing to the database. true stores the
     * flag; false removes the entry, so the next isWatchedAsync for that film queries in the
     * background.
     */
    fun setWatched(userId: Long, playlistId: Long, filmId: Long, isWatched: Boolean) {
        // computeIfAbsent creates the inner map on first use for the pair. The cast requires
        // MappingFunction(22) to yield a MutableMap<Long, Boolean>.
        @Suppress("UNCHECKED_CAST")
        val watched = (watchedStatement as ConcurrentHashMap<Any, Any>).computeIfAbsent(
            keyOf(userId, playlistId),
            MappingFunction(22)
        ) as MutableMap<Long, Boolean>
        if (isWatched) {
            watched[filmId] = true
        } else {
            watched.remove(filmId)
        }
    }

    /**
     * Returns one row per distinct groupId with its film count for one user and playlist. There is
     * no ORDER BY, so the order of the groups is not guaranteed.
     */
    override fun countGroupedByGroupId(userId: Long, playlistId: Long): ArrayList<GroupCountRow?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT groupId, COUNT(id) as count FROM" +
                    " films WHERE userId = ? AND playlistId = ? GROUP BY groupId", 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            val arrayList = ArrayList<GroupCountRow?>(query.count)
            while (query.moveToNext()) {
                val groupCountRow = GroupCountRow()
                // Films whose groupId is NULL form a single group of their own, which comes back
                // with groupId null.
                groupCountRow.groupId = (if (query.isNull(0)) null else query.getLong(0))
                groupCountRow.count = (query.getInt(1))
                arrayList.add(groupCountRow)
            }
            return arrayList
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Returns films whose description or acteurs column matches a LIKE pattern, newest first, with
     * at most limit rows, always from the first match.
     */
    override fun searchFilms(
        query: String,
        userId: Long,
        limit: Int,
        playlistId: Long
    ): ArrayList<FilmEntity?> {
        // Six parameters in order: userId, playlistId, the pattern twice, the limit, and a zero
        // offset.
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND (description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 6)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // The pattern is bound as given, so callers must add their own % wildcards. "%war%"
        // matches anywhere in the text, while "war" matches only a whole value, ignoring case for
        // ASCII letters under SQLite's LIKE.
        acquire.bindString(3, query)
        acquire.bindString(4, query)
        acquire.bindLong(5, limit.toLong())
        // OFFSET is fixed at 0, so each call returns only the first page of matches and a caller
        // cannot page further through this method.
        acquire.bindLong(6, 0)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Binds duration and filmId into the statement held in watchedStatement and runs it inside a
     * transaction. The statement goes back to its holder even when execution fails.
     */
    override fun updateDuration(filmId: Int, duration: Long) {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val statementHolder = watchedStatement as SqlQueryProvider
        // The statement comes from the holder's acquire and goes back through release in the outer
        // finally, exactly once per call.
        val acquire = statementHolder.acquire()
        // Index 1 takes the duration and index 2 the film id, matching the statement held by
        // this SqlQueryProvider (UPDATE films SET film_duration = ? WHERE id = ?).
        acquire.bindLong(1, duration)
        acquire.bindLong(2, filmId.toLong())
        // The inner try ends the transaction, committing only when executeUpdateDelete succeeded.
        // The outer try hands the statement back after the transaction has ended, either way.
        try {
            // beginTransaction sits inside the outer try, so release still runs if starting the
            // transaction or the update throws.
            db.beginTransaction()
            try {
                acquire.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            // Releasing in finally keeps the holder usable by the next updateDuration call after a
            // failed one.
            statementHolder.release(acquire)
        }
    }

    /**
     * Counts films of one user, playlist and groupId. getFilmsPaged walks the same rows, so this
     * total bounds its useful offsets.
     */
    override fun countFilmsInCategory(userId: Long, playlistId: Long, groupId: Long): Int {
        val acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM films WHERE userId = ? AND playlistId = ? AND groupId = ?", 3)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        acquire.bindLong(3, groupId)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            return if (query.moveToFirst()) query.getInt(0) else 0
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Returns one page of films for a user, playlist and groupId, newest dateAjout first.
     */
    override fun getFilmsPaged(
        userId: Long,
        playlistId: Long,
        groupId: Long,
        limit: Int,
        offset: Int
    ): ArrayList<FilmEntity?> {
        // Five parameters in order: userId, playlistId, groupId, limit and offset.
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 5)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        acquire.bindLong(3, groupId)
        acquire.bindLong(4, limit.toLong())
        // offset is the number of rows to skip. With limit 20, offset 40 returns rows 41 to 60,
        // and an offset at or past countFilmsInCategory's total returns an empty list. Rows with
        // equal dateAjout have no tie-break, so their order between pages is left to SQLite.
        acquire.bindLong(5, offset.toLong())
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Binds the literal 1 and filmId into the statement held in deleteStatement and runs it in a
     * transaction, with the same acquire, transaction and release nesting as updateDuration.
     */
    override fun markWatched(filmId: Int) {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // This cast works only on the DAO instance, where deleteStatement holds a
        // SqlQueryProvider. On the other instances it holds an IntArray or a map.
        val statementHolder = deleteStatement as SqlQueryProvider
        val acquire = statementHolder.acquire()
        acquire.bindLong(1, 1)
        acquire.bindLong(2, filmId.toLong())
        try {
            db.beginTransaction()
            try {
                acquire.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            statementHolder.release(acquire)
        }
    }

    /**
     * Returns up to 30 films whose groupe column equals group. There is no ORDER BY, so which 30
     * come back is left to SQLite.
     */
    override fun getFilmsByTitle(group: String?): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE groupe = ? LIMIT ?", 2)
        // A null group binds NULL, and groupe = NULL is never true in SQL, so a null argument
        // always gives an empty list.
        if (group == null) acquire.bindNull(1) else acquire.bindString(1, group)
        acquire.bindLong(2, 30)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            val columnIndexOrThrow = query.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = query.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = query.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = query.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = query.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = query.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = query.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = query.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = query.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = query.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = query.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = query.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = query.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = query.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = query.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = query.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = query.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = query.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = query.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = query.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = query.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = query.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = query.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = query.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = query.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = query.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = query.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = query.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = query.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = query.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(query.count)
            while (query.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (query.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (query.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (query.isNull(columnIndexOrThrow3)) null else query.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (query.isNull(columnIndexOrThrow4)) null else query.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (query.isNull(columnIndexOrThrow5)) null else query.getString(columnIndexOrThrow5))
                filmEntity.description = (if (query.isNull(columnIndexOrThrow6)) null else query.getString(columnIndexOrThrow6))
                filmEntity.director = (if (query.isNull(columnIndexOrThrow7)) null else query.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (query.isNull(columnIndexOrThrow8)) null else query.getString(columnIndexOrThrow8))
                filmEntity.language = (if (query.isNull(columnIndexOrThrow9)) null else query.getString(columnIndexOrThrow9))
                filmEntity.country = (if (query.isNull(columnIndexOrThrow10)) null else query.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (query.isNull(columnIndexOrThrow11)) null else query.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (query.isNull(columnIndexOrThrow12)) null else query.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (query.isNull(columnIndexOrThrow13)) null else query.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (query.isNull(columnIndexOrThrow14)) null else query.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (query.isNull(columnIndexOrThrow16)) null else query.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (query.isNull(columnIndexOrThrow17)) null else query.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (query.isNull(columnIndexOrThrow18)) null else query.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (query.isNull(columnIndexOrThrow19)) null else query.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (query.isNull(columnIndexOrThrow20)) null else query.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (query.isNull(columnIndexOrThrow21)) null else query.getString(columnIndexOrThrow21))
                filmEntity.year = (query.getInt(columnIndexOrThrow22))
                filmEntity.duration = (if (query.isNull(columnIndexOrThrow23)) null else query.getString(columnIndexOrThrow23))
                filmEntity.addedAt = (query.getLong(columnIndexOrThrow24))
                filmEntity.updatedAt = (query.getLong(columnIndexOrThrow25))
                filmEntity.favorite = (query.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = (query.getInt(columnIndexOrThrow27))
                filmEntity.positionMs = (query.getLong(columnIndexOrThrow28))
                filmEntity.lengthMs = (query.getLong(columnIndexOrThrow29))
                filmEntity.sizeBytes = (if (query.isNull(columnIndexOrThrow30)) null else query.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Returns a page of up to 50 films for one user and playlist, newest first, starting offset
     * rows in. Offset 100 returns rows 101 to 150.
     */
    override fun getFilmsByCount(
        offset: Int,
        userId: Long,
        playlistId: Long
    ): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 4)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // The page size is fixed at 50 here; only the offset comes from the caller.
        acquire.bindLong(3, 50)
        acquire.bindLong(4, offset.toLong())
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Returns films whose nom matches a LIKE pattern, newest first, with at most limit rows from
     * the first match. As in searchFilms, the caller supplies the wildcards.
     */
    override fun searchFilmsByName(
        query: String,
        userId: Long,
        limit: Int,
        playlistId: Long
    ): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND nom LIKE ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 5)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // The pattern fills the one LIKE placeholder unchanged, so "%star%" matches any nom
        // containing "star" and "star" matches only that exact name.
        acquire.bindString(3, query)
        acquire.bindLong(4, limit.toLong())
        acquire.bindLong(5, 0)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Matches the pattern against nom, description or acteurs, newest first, with at most limit
     * rows. searchFilmsByActor runs this same SQL with the same bindings.
     */
    override fun searchFilmsByGenre(
        query: String,
        userId: Long,
        limit: Int,
        playlistId: Long
    ): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 7)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // The same pattern string fills all three LIKE placeholders, so a row matches when any one
        // of the three columns matches it.
        acquire.bindString(3, query)
        acquire.bindString(4, query)
        acquire.bindString(5, query)
        acquire.bindLong(6, limit.toLong())
        acquire.bindLong(7, 0)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Same query and bindings as searchFilmsByGenre: nom, description or acteurs LIKE the pattern,
     * newest first, with at most limit rows and offset 0.
     */
    override fun searchFilmsByActor(
        query: String,
        userId: Long,
        limit: Int,
        playlistId: Long
    ): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND (nom LIKE ? OR description LIKE ? OR acteurs LIKE ?) ORDER BY dateAjout DESC LIMIT ? OFFSET ?", 7)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        acquire.bindString(3, query)
        acquire.bindString(4, query)
        acquire.bindString(5, query)
        acquire.bindLong(6, limit.toLong())
        acquire.bindLong(7, 0)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Returns every film whose category_id equals sourceUrl, across all users and playlists, with
     * no limit and no order.
     */
    override fun getFilmsBySource(sourceUrl: String): ArrayList<FilmEntity?> {
        val acquire = RoomSQLiteQuery.acquire("SELECT * FROM films WHERE category_id = ?", 1)
        acquire.bindString(1, sourceUrl)
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val query = db.query(acquire, null)
        try {
            val columnIndexOrThrow = query.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = query.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = query.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = query.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = query.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = query.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = query.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = query.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = query.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = query.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = query.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = query.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = query.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = query.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = query.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = query.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = query.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = query.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = query.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = query.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = query.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = query.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = query.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = query.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = query.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = query.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = query.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = query.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = query.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = query.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(query.count)
            while (query.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (query.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (query.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (query.isNull(columnIndexOrThrow3)) null else query.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (query.isNull(columnIndexOrThrow4)) null else query.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (query.isNull(columnIndexOrThrow5)) null else query.getString(columnIndexOrThrow5))
                filmEntity.description = (if (query.isNull(columnIndexOrThrow6)) null else query.getString(columnIndexOrThrow6))
                filmEntity.director = (if (query.isNull(columnIndexOrThrow7)) null else query.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (query.isNull(columnIndexOrThrow8)) null else query.getString(columnIndexOrThrow8))
                filmEntity.language = (if (query.isNull(columnIndexOrThrow9)) null else query.getString(columnIndexOrThrow9))
                filmEntity.country = (if (query.isNull(columnIndexOrThrow10)) null else query.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (query.isNull(columnIndexOrThrow11)) null else query.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (query.isNull(columnIndexOrThrow12)) null else query.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (query.isNull(columnIndexOrThrow13)) null else query.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (query.isNull(columnIndexOrThrow14)) null else query.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (query.isNull(columnIndexOrThrow15)) null else query.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (query.isNull(columnIndexOrThrow16)) null else query.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (query.isNull(columnIndexOrThrow17)) null else query.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (query.isNull(columnIndexOrThrow18)) null else query.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (query.isNull(columnIndexOrThrow19)) null else query.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (query.isNull(columnIndexOrThrow20)) null else query.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (query.isNull(columnIndexOrThrow21)) null else query.getString(columnIndexOrThrow21))
                filmEntity.year = (query.getInt(columnIndexOrThrow22))
                filmEntity.duration = (if (query.isNull(columnIndexOrThrow23)) null else query.getString(columnIndexOrThrow23))
                filmEntity.addedAt = (query.getLong(columnIndexOrThrow24))
                filmEntity.updatedAt = (query.getLong(columnIndexOrThrow25))
                filmEntity.favorite = (query.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = (query.getInt(columnIndexOrThrow27))
                filmEntity.positionMs = (query.getLong(columnIndexOrThrow28))
                filmEntity.lengthMs = (query.getLong(columnIndexOrThrow29))
                filmEntity.sizeBytes = (if (query.isNull(columnIndexOrThrow30)) null else query.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            return arrayList
        } finally {
            query.close()
            acquire.release()
        }
    }

    /**
     * Returns the films of one user and playlist whose ids are in the list, in no set order. Ids
     * with no matching row are skipped, so the result can be shorter than the list.
     */
    override fun getFilmsByIds(userId: Long, playlistId: Long, ids: ArrayList<Int?>): ArrayList<FilmEntity?> {
        val sb = StringBuilder("SELECT * FROM films WHERE userId = ? AND playlistId = ? AND id IN (")
        val size = ids.size
        repeat(size) { i -> sb.append(if (i == 0) "?" else ",?") }
        // The argument count is the number of ids plus the two scope parameters, so three ids give
        // five. An empty list builds "IN ()", which SQLite accepts and which returns no rows.
        val acquire = RoomSQLiteQuery.acquire(sb.append(")").toString(), size + 2)
        acquire.bindLong(1, userId)
        acquire.bindLong(2, playlistId)
        // Ids fill parameters from 3 upward in list order. A null id binds NULL and matches no
        // row.
        var i = 3
        for (num in ids) {
            if (num == null) {
                acquire.bindNull(i)
            } else {
                acquire.bindLong(i, num.toLong())
            }
            i++
        }
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursorO = db.query(acquire, null)
        // try is used as an expression here, so the list becomes the method's result while finally
        // still closes the cursor and releases the query.
        return try {
            val columnIndexOrThrow = cursorO.getColumnIndexOrThrow("id")
            val columnIndexOrThrow2 = cursorO.getColumnIndexOrThrow("idGroupe")
            val columnIndexOrThrow3 = cursorO.getColumnIndexOrThrow("nom")
            val columnIndexOrThrow4 = cursorO.getColumnIndexOrThrow("urlStream")
            val columnIndexOrThrow5 = cursorO.getColumnIndexOrThrow("logoUrl")
            val columnIndexOrThrow6 = cursorO.getColumnIndexOrThrow("description")
            val columnIndexOrThrow7 = cursorO.getColumnIndexOrThrow("note")
            val columnIndexOrThrow8 = cursorO.getColumnIndexOrThrow("groupe")
            val columnIndexOrThrow9 = cursorO.getColumnIndexOrThrow("category_id")
            val columnIndexOrThrow10 = cursorO.getColumnIndexOrThrow("type")
            val columnIndexOrThrow11 = cursorO.getColumnIndexOrThrow("tvgId")
            val columnIndexOrThrow12 = cursorO.getColumnIndexOrThrow("qualite")
            val columnIndexOrThrow13 = cursorO.getColumnIndexOrThrow("langue")
            val columnIndexOrThrow14 = cursorO.getColumnIndexOrThrow("annee")
            val columnIndexOrThrow15 = cursorO.getColumnIndexOrThrow("backdropUrl")
            val columnIndexOrThrow16 = cursorO.getColumnIndexOrThrow("realisateur")
            val columnIndexOrThrow17 = cursorO.getColumnIndexOrThrow("acteurs")
            val columnIndexOrThrow18 = cursorO.getColumnIndexOrThrow("genres")
            val columnIndexOrThrow19 = cursorO.getColumnIndexOrThrow("duree")
            val columnIndexOrThrow20 = cursorO.getColumnIndexOrThrow("dateSortie")
            val columnIndexOrThrow21 = cursorO.getColumnIndexOrThrow("trailerUrl")
            val columnIndexOrThrow22 = cursorO.getColumnIndexOrThrow("dateAjout")
            val columnIndexOrThrow23 = cursorO.getColumnIndexOrThrow("extension")
            val columnIndexOrThrow24 = cursorO.getColumnIndexOrThrow("film_progress")
            val columnIndexOrThrow25 = cursorO.getColumnIndexOrThrow("film_duration")
            val columnIndexOrThrow26 = cursorO.getColumnIndexOrThrow("is_watched")
            val columnIndexOrThrow27 = cursorO.getColumnIndexOrThrow("group_order")
            val columnIndexOrThrow28 = cursorO.getColumnIndexOrThrow("userId")
            val columnIndexOrThrow29 = cursorO.getColumnIndexOrThrow("playlistId")
            val columnIndexOrThrow30 = cursorO.getColumnIndexOrThrow("groupId")
            val arrayList = ArrayList<FilmEntity?>(cursorO.count)
            while (cursorO.moveToNext()) {
                val filmEntity = FilmEntity()
                filmEntity.streamId = (cursorO.getInt(columnIndexOrThrow))
                filmEntity.categoryId = (cursorO.getInt(columnIndexOrThrow2))
                filmEntity.name = (if (cursorO.isNull(columnIndexOrThrow3)) null else cursorO.getString(columnIndexOrThrow3))
                filmEntity.posterUrl = (if (cursorO.isNull(columnIndexOrThrow4)) null else cursorO.getString(columnIndexOrThrow4))
                filmEntity.coverUrl = (if (cursorO.isNull(columnIndexOrThrow5)) null else cursorO.getString(columnIndexOrThrow5))
                filmEntity.description = (if (cursorO.isNull(columnIndexOrThrow6)) null else cursorO.getString(columnIndexOrThrow6))
                filmEntity.director = (if (cursorO.isNull(columnIndexOrThrow7)) null else cursorO.getString(columnIndexOrThrow7))
                filmEntity.setGenre(if (cursorO.isNull(columnIndexOrThrow8)) null else cursorO.getString(columnIndexOrThrow8))
                filmEntity.language = (if (cursorO.isNull(columnIndexOrThrow9)) null else cursorO.getString(columnIndexOrThrow9))
                filmEntity.country = (if (cursorO.isNull(columnIndexOrThrow10)) null else cursorO.getString(columnIndexOrThrow10))
                filmEntity.streamUrl = (if (cursorO.isNull(columnIndexOrThrow11)) null else cursorO.getString(columnIndexOrThrow11))
                filmEntity.containerExtension = (if (cursorO.isNull(columnIndexOrThrow12)) null else cursorO.getString(columnIndexOrThrow12))
                filmEntity.releaseDate = (if (cursorO.isNull(columnIndexOrThrow13)) null else cursorO.getString(columnIndexOrThrow13))
                filmEntity.tmdbId = (if (cursorO.isNull(columnIndexOrThrow14)) null else cursorO.getInt(columnIndexOrThrow14))
                filmEntity.imdbId = (if (cursorO.isNull(columnIndexOrThrow15)) null else cursorO.getString(columnIndexOrThrow15))
                filmEntity.cast = (if (cursorO.isNull(columnIndexOrThrow16)) null else cursorO.getString(columnIndexOrThrow16))
                filmEntity.trailerUrl = (if (cursorO.isNull(columnIndexOrThrow17)) null else cursorO.getString(columnIndexOrThrow17))
                filmEntity.backdropUrl = (if (cursorO.isNull(columnIndexOrThrow18)) null else cursorO.getString(columnIndexOrThrow18))
                filmEntity.country2 = (if (cursorO.isNull(columnIndexOrThrow19)) null else cursorO.getString(columnIndexOrThrow19))
                filmEntity.subtitle = (if (cursorO.isNull(columnIndexOrThrow20)) null else cursorO.getString(columnIndexOrThrow20))
                filmEntity.epgChannelId = (if (cursorO.isNull(columnIndexOrThrow21)) null else cursorO.getString(columnIndexOrThrow21))
                filmEntity.year = cursorO.getInt(columnIndexOrThrow22)
                filmEntity.duration = (if (cursorO.isNull(columnIndexOrThrow23)) null else cursorO.getString(columnIndexOrThrow23))
                filmEntity.addedAt = cursorO.getLong(columnIndexOrThrow24)
                filmEntity.updatedAt = cursorO.getLong(columnIndexOrThrow25)
                filmEntity.favorite = (cursorO.getInt(columnIndexOrThrow26) != 0)
                filmEntity.rating = cursorO.getInt(columnIndexOrThrow27)
                filmEntity.positionMs = cursorO.getLong(columnIndexOrThrow28)
                filmEntity.lengthMs = cursorO.getLong(columnIndexOrThrow29)
                filmEntity.sizeBytes = (if (cursorO.isNull(columnIndexOrThrow30)) null else cursorO.getLong(columnIndexOrThrow30))
                arrayList.add(filmEntity)
            }
            arrayList
        } finally {
            cursorO.close()
            acquire.release()
        }
    }

    /**
     * Binds progress and filmId into the statement held in favoriteStatement and runs it in a
     * transaction, with the same nesting as updateDuration.
     */
    override fun updateProgress(filmId: Int, progress: Long) {
        val db = database as AppDatabase_Impl
        db.assertNotSuspendingTransaction()
        // This cast succeeds only on the DAO instance, where favoriteStatement holds a
        // SqlQueryProvider rather than an IntArray or a Handler.
        val statementHolder = favoriteStatement as SqlQueryProvider
        // The same take and give-back pattern as updateDuration: l() in the outer finally returns
        // the statement after m().
        val acquire = statementHolder.acquire()
        // Index 1 takes the progress and index 2 the film id (UPDATE films SET film_progress = ?
        // WHERE id = ?).
        acquire.bindLong(1, progress)
        acquire.bindLong(2, filmId.toLong())
        try {
            db.beginTransaction()
            try {
                acquire.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            statementHolder.release(acquire)
        }
    }
}

/**
 * The films columns in table order, each with the FilmEntity field that the reads above fill
 * from it.
 */
private const val FILM_COLUMNS = "`id`,`idGroupe`,`nom`,`urlStream`,`logoUrl`,`description`,`note`,`groupe`," +
    "`category_id`,`type`,`tvgId`,`qualite`,`langue`,`annee`,`backdropUrl`,`realisateur`,`acteurs`,`genres`," +
    "`duree`,`dateSortie`,`trailerUrl`,`dateAjout`,`extension`,`film_progress`,`film_duration`,`is_watched`," +
    "`group_order`,`userId`,`playlistId`,`groupId`"

/**
 * Fills parameters 1 to 30 of an insert or update statement from one film. It serves both
 * filmInsert and filmUpdate, so both column lists must keep FILM_COLUMNS' order.
 */
private fun bindFilm(statement: SupportSQLiteStatement, f: FilmEntity) {
    // The array must match FILM_COLUMNS one for one. favorite sits at index 25, so it lands in
    // parameter 26, the is_watched column, from which the reads fill favorite again. Adding a
    // column means adding its value here at the same position.
    val values = arrayOf<Any?>(
        f.streamId, f.categoryId, f.name, f.posterUrl, f.coverUrl, f.description, f.director, f.genre,
        f.language, f.country, f.streamUrl, f.containerExtension, f.releaseDate, f.tmdbId, f.imdbId, f.cast,
        f.trailerUrl, f.backdropUrl, f.country2, f.subtitle, f.epgChannelId, f.year, f.duration, f.addedAt,
        f.updatedAt, f.favorite, f.rating, f.positionMs, f.lengthMs, f.sizeBytes
    )
    // SQLite parameters are numbered from 1, hence i + 1: the first value goes to parameter 1 and
    // the thirtieth to parameter 30.
    values.forEachIndexed { i, value ->
        when (value) {
            // null is tested before the type checks, so any missing value becomes SQL NULL.
            // Booleans become 1 or 0, every Number is bound through toLong, and any other value is
            // bound as its toString text.
            null -> statement.bindNull(i + 1)
            is Boolean -> statement.bindLong(i + 1, if (value) 1L else 0L)
            is Number -> statement.bindLong(i + 1, value.toLong())
            else -> statement.bindString(i + 1, value.toString())
        }
    }
}

/**
 * An insert adapter whose SQL names the 30 columns and 30 placeholders. List(30) must equal the
 * column count and bindFilm's value count, or SQLite rejects the statement or the binding.
 */
private fun filmInsert(db: RoomDatabase) = object : EntityInsertionAdapter<FilmEntity>(db) {
    override fun createQuery(): String =
        "INSERT OR REPLACE INTO `films` ($FILM_COLUMNS) VALUES (" + List(30) { "?" }.joinToString(",") + ")"

    // Room's adapter calls bind before each execution, once per entity when a whole list is
    // inserted.
    override fun bind(statement: SupportSQLiteStatement, entity: FilmEntity) = bindFilm(statement, entity)
}

/**
 * An update adapter with one "col = ?" per column followed by a three-parameter WHERE, 33
 * parameters in all. Splitting FILM_COLUMNS on commas turns "`id`,`idGroupe`" into "`id` =
 * ?,`idGroupe` = ?".
 */
private fun filmUpdate(db: RoomDatabase) = object : EntityDeletionOrUpdateAdapter<FilmEntity>(db) {
    override fun createQuery(): String =
        "UPDATE OR ABORT `films` SET " + FILM_COLUMNS.split(",").joinToString(",") { "$it = ?" } +
            " WHERE `id` = ? AND `userId` = ? AND `playlistId` = ?"

    // bindFilm fills parameters 1 to 30 of the SET list first, so the WHERE parameters start at
    // 31.
    override fun bind(statement: SupportSQLiteStatement, entity: FilmEntity) {
        bindFilm(statement, entity)
        // Parameters 31, 32 and 33 fill the three WHERE placeholders in order, after the 30 SET
        // values. Only a row whose id, userId and playlistId equal these three values is changed.
        statement.bindLong(31, entity.streamId.toLong())
        statement.bindLong(32, entity.positionMs)
        statement.bindLong(33, entity.lengthMs)
    }
}

/** The state sets of the tint lists (the values of appcompat's ThemeUtils). */
private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
/**
 * Each set lists states a view must have. DISABLED_STATE_SET negates state_enabled, so it matches
 * only views that are not enabled.
 */
private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
private val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
/**
 * An empty set matches every state, so it serves as the catch-all last entry in each tint list
 * built above.
 */
private val EMPTY_STATE_SET = IntArray(0)
