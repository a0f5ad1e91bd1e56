/*
 * Implements the app's Room database: it builds the SQLite open helper for schema version 22,
 * creates or validates the 26 app tables, registers them with the invalidation tracker and hands
 * out one lazily built object per DAO getter. When the file is opened, RoomOpenHelper drives
 * SchemaDelegate. A fresh file gets createAllTables and then onCreate, a destructive reset gets
 * dropAllTables, and every open ends with onOpen, which turns on foreign keys and starts
 * invalidation tracking. The table names appear in four places: the tracker, clearAllTables,
 * TABLES and the DDL in SCHEMA. A table is tracked, cleared, dropped and validated only where it
 * is listed.
 */
package com.albevo.wave_iptv

import androidx.emoji2.text.SerieDaoImpl
import androidx.leanback.widget.AppDaoImpl
import app.data.group.ContentHashDaoImpl
import app.data.group.GroupDaoImpl
import app.data.group.SearchQueryDaoImpl
import app.epg.ChannelDaoImpl
import app.epg.EpgRepository
import app.epg.EpisodeProgressInserter
import app.playlist.dao.PlaylistDaoImpl
import app.session.FilmDaoImpl
import app.util.PrefsProvider
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.dao.ContinueWatchingDao
import com.albevo.wave_iptv.dao.CustomGroupEntryDao
import com.albevo.wave_iptv.dao.DeviceInfoDao
import com.albevo.wave_iptv.dao.EpisodeProgressDao
import com.albevo.wave_iptv.dao.FilmProgressDao
import com.albevo.wave_iptv.dao.GroupDao
import com.albevo.wave_iptv.dao.GroupLockDao
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.dao.MovieFavoriteDao
import com.albevo.wave_iptv.dao.ParentalCodeDao
import com.albevo.wave_iptv.dao.PlaylistDao
import com.albevo.wave_iptv.dao.ReminderDao
import com.albevo.wave_iptv.dao.SearchQueryDao
import com.albevo.wave_iptv.dao.SerieFavoriteDao
import com.albevo.wave_iptv.dao.SerieProgressDao
import com.albevo.wave_iptv.dao.SettingsDao
import com.albevo.wave_iptv.dao.UserDao
import com.albevo.wave_iptv.dao.UserStatDao
import com.albevo.wave_iptv.dao.WatchHistoryDao
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Collections

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first use by its getter and reused afterwards. Kotlin's default lazy is
   * synchronized, so concurrent first calls still yield one instance per field, and the database
   * passes itself as the first constructor argument.
   */
  private val _filmDao: Lazy<FilmDao> = lazy {
    FilmDaoImpl(this)
  }

  private val _serieDao: Lazy<SerieDao> = lazy {
    // SerieDaoImpl is constructed for six DAO types in this class (this one, the movie and serie
    // favourites, and the film, serie and episode progress DAOs). Each gets a different integer
    // argument and its own lazy field, so no two getters share an instance.
    SerieDaoImpl(this, 6)
  }

  private val _chaineTvDao: Lazy<ChaineTVDao> = lazy {
    ChannelDaoImpl(this)
  }

  private val _epgDao: Lazy<EPGDao> = lazy {
    // EpgRepository is constructed both here for EPGDao and for GroupLockDao, each time with a
    // different integer argument.
    EpgRepository(this, 15)
  }

  private val _episodeDao: Lazy<EpisodeDao> = lazy {
    // AppDaoImpl is constructed for six DAO types here (episode, user, chaine favourite, watch
    // history, parental code and custom group entry), each with its own integer argument and lazy
    // field.
    AppDaoImpl(this, 2)
  }

  private val _userDao: Lazy<UserDao> = lazy {
    AppDaoImpl(this, 7)
  }

  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDaoImpl(this)
  }

  private val _groupDao: Lazy<GroupDao> = lazy {
    GroupDaoImpl(this)
  }

  private val _movieFavoriteDao: Lazy<MovieFavoriteDao> = lazy {
    SerieDaoImpl(this, 14)
  }

  private val _serieFavoriteDao: Lazy<SerieFavoriteDao> = lazy {
    SerieDaoImpl(this, 15)
  }

  private val _chaineFavoriteDao: Lazy<ChaineFavoriteDao> = lazy {
    AppDaoImpl(this, 4)
  }

  private val _filmProgressDao: Lazy<FilmProgressDao> = lazy {
    SerieDaoImpl(this, 13)
  }

  private val _serieProgressDao: Lazy<SerieProgressDao> = lazy {
    SerieDaoImpl(this, 16)
  }

  private val _episodeProgressDao: Lazy<EpisodeProgressDao> = lazy {
    SerieDaoImpl(this, 12)
  }

  private val _watchHistoryDao: Lazy<WatchHistoryDao> = lazy {
    AppDaoImpl(this, 8)
  }

  private val _searchQueryDao: Lazy<SearchQueryDao> = lazy {
    SearchQueryDaoImpl(this)
  }

  private val _parentalCodeDao: Lazy<ParentalCodeDao> = lazy {
    AppDaoImpl(this, 6)
  }

  private val _groupVisibilityDao: Lazy<GroupVisibilityDao> = lazy {
    PrefsProvider(this)
  }

  private val _groupLockDao: Lazy<GroupLockDao> = lazy {
    EpgRepository(this, 21)
  }

  private val _continueWatchingDao: Lazy<ContinueWatchingDao> = lazy {
    // EpisodeProgressInserter is constructed for both ContinueWatchingDao and ReminderDao, with
    // different integer arguments.
    EpisodeProgressInserter(this, 14)
  }

  private val _reminderDao: Lazy<ReminderDao> = lazy {
    EpisodeProgressInserter(this, 15)
  }

  private val _contentHashDao: Lazy<ContentHashDao> = lazy {
    ContentHashDaoImpl(this)
  }

  private val _customGroupEntryDao: Lazy<CustomGroupEntryDao> = lazy {
    AppDaoImpl(this, 5)
  }

  /**
   * Room calls this once while the database is built. The returned helper opens the file named in
   * config and routes create, upgrade and open events through RoomOpenHelper to SchemaDelegate.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    // The first string is the identity hash that createAllTables writes into room_master_table.
    // RoomOpenHelper compares the stored row with it on open and fails on a mismatch unless the
    // row equals the second, legacy hash, so the hash here and the one in createAllTables must
    // change together.
    val _openCallback: RoomOpenHelper = RoomOpenHelper(config, SchemaDelegate(),
        "0da5b951fee5a95f02131ca39ccbee63", "7f0880cabf394040d460d6f0a5bc6da5")
    // The two false flags turn off the no-backup directory and turn off allowing data loss when
    // the helper recovers from open errors.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
    // The concrete helper comes from the factory in config, which is the framework one unless the
    // builder set another.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  /**
   * There are no FTS shadow tables and no views, so both maps stay empty.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    // These are the same 26 names as TABLES. A table left out here cannot be observed through the
    // tracker, even though reads and writes to it still work.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "films", "series", "chaines_tv",
        "epg", "episodes", "users", "playlists", "groups", "movie_favorites", "serie_favorites",
        "chaine_favorites", "film_progress", "serie_progress", "episode_progress", "device_info",
        "watch_history", "search_queries", "settings", "parental_codes", "group_visibility",
        "group_locks", "continue_watching", "reminders", "user_stats", "content_hashes",
        "custom_group_entries")
  }

  /**
   * Deletes every row of every listed table in one transaction, then shrinks the file. If any
   * DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls back all the
   * deletes.
   */
  public override fun clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // before any write starts.
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // Foreign keys are checked only at commit, so the order of the deletes does not matter.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      // This list must match TABLES. A table missing here keeps its rows after clearAllTables.
      for (_table in arrayOf("films", "series", "chaines_tv", "epg", "episodes", "users",
          "playlists", "groups", "movie_favorites", "serie_favorites", "chaine_favorites",
          "film_progress", "serie_progress", "episode_progress", "device_info", "watch_history",
          "search_queries", "settings", "parental_codes", "group_visibility", "group_locks",
          "continue_watching", "reminders", "user_stats", "content_hashes", "custom_group_entries")) {
        // DELETE without WHERE empties the table but keeps the table itself, its indexes and its
        // AUTOINCREMENT counter in sqlite_sequence, so new ids continue after the highest one used
        // before.
        _db.execSQL("DELETE FROM `$_table`")
      }
      super.setTransactionSuccessful()
    } finally {
      // Runs on both success and failure, committing or rolling back the transaction.
      super.endTransaction()
      // A FULL checkpoint copies the write-ahead log into the main file, so the VACUUM below works
      // on the emptied pages. On a database not in WAL mode it does nothing, and the cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
      // SQLite rejects VACUUM inside a transaction. This check skips it when clearAllTables was
      // itself called inside an outer transaction, which is still open after endTransaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM")
      }
    }
  }

  public override fun getFilmDao(): FilmDao = _filmDao.value

  public override fun getSerieDao(): SerieDao = _serieDao.value

  public override fun getChaineTvDao(): ChaineTVDao = _chaineTvDao.value

  public override fun getEpgDao(): EPGDao = _epgDao.value

  public override fun getEpisodeDao(): EpisodeDao = _episodeDao.value

  public override fun getUserDao(): UserDao = _userDao.value

  public override fun getPlaylistDao(): PlaylistDao = _playlistDao.value

  public override fun getGroupDao(): GroupDao = _groupDao.value

  public override fun getMovieFavoriteDao(): MovieFavoriteDao = _movieFavoriteDao.value

  public override fun getSerieFavoriteDao(): SerieFavoriteDao = _serieFavoriteDao.value

  public override fun getChaineFavoriteDao(): ChaineFavoriteDao = _chaineFavoriteDao.value

  public override fun getFilmProgressDao(): FilmProgressDao = _filmProgressDao.value

  public override fun getSerieProgressDao(): SerieProgressDao = _serieProgressDao.value

  public override fun getEpisodeProgressDao(): EpisodeProgressDao = _episodeProgressDao.value

  public override fun getWatchHistoryDao(): WatchHistoryDao = _watchHistoryDao.value

  public override fun getSearchQueryDao(): SearchQueryDao = _searchQueryDao.value

  public override fun getParentalCodeDao(): ParentalCodeDao = _parentalCodeDao.value

  public override fun getGroupVisibilityDao(): GroupVisibilityDao = _groupVisibilityDao.value

  public override fun getGroupLockDao(): GroupLockDao = _groupLockDao.value

  public override fun getContinueWatchingDao(): ContinueWatchingDao = _continueWatchingDao.value

  public override fun getReminderDao(): ReminderDao = _reminderDao.value

  public override fun getContentHashDao(): ContentHashDao = _contentHashDao.value

  public override fun getCustomGroupEntryDao(): CustomGroupEntryDao = _customGroupEntryDao.value

  /**
   * Every DAO maps to an empty list, so none of them requires a type converter supplied through
   * the builder.
   */
  protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
    val _typeConvertersMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
    _typeConvertersMap.put(FilmDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(SerieDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ChaineTVDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(EPGDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(EpisodeDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(UserDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(PlaylistDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(GroupDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(MovieFavoriteDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(SerieFavoriteDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ChaineFavoriteDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(FilmProgressDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(SerieProgressDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(EpisodeProgressDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(DeviceInfoDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(WatchHistoryDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(SearchQueryDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(SettingsDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ParentalCodeDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(GroupVisibilityDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(GroupLockDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ContinueWatchingDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ReminderDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(UserStatDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(ContentHashDao::class.java, Collections.emptyList())
    _typeConvertersMap.put(CustomGroupEntryDao::class.java, Collections.emptyList())
    return _typeConvertersMap
  }

  /**
   * No auto-migration spec classes exist, so the builder has to provide none.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * No auto-migrations are declared, so the specs map is not read and the list is empty. Schema
   * changes therefore need a hand-written Migration or a destructive reset.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: ArrayList<Migration> = ArrayList()
    return _autoMigrations
  }

  /**
   * The open-helper delegate of schema version 22: creates the tables on a fresh install (the
   * shapes the migrations of app/epg/AppDatabaseMigration lead to), enables foreign keys on open
   * (the playlist content goes with its playlist through ON DELETE CASCADE) and hands the open
   * database to the invalidation tracker. Upgrades from version 7 on go through the migrations
   * AppDatabase registers.
   */
  private inner class SchemaDelegate : RoomOpenHelper.Delegate(22) {
    /**
     * Runs on a brand-new file only. It executes SCHEMA statement by statement and then records
     * the identity hash; because each statement uses IF NOT EXISTS, an object that already exists
     * is left as it is.
     */
    override fun createAllTables(db: SupportSQLiteDatabase) {
      for (sql in SCHEMA) {
        db.execSQL(sql)
      }
      // room_master_table is Room's own bookkeeping table and is not in TABLES, so dropAllTables
      // leaves it in place and onValidateSchema ignores it.
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
      // Room looks the row up by this fixed id. The hash must equal the first string given to
      // RoomOpenHelper in createOpenHelper, and INSERT OR REPLACE keeps a single row if this runs
      // twice.
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0da5b951fee5a95f02131ca39ccbee63')")
    }

    /**
     * RoomOpenHelper calls this when the stored version has no migration path and destructive
     * fallback is allowed, and then calls createAllTables to rebuild. In SQLite, dropping a table
     * also drops its indexes.
     */
    override fun dropAllTables(db: SupportSQLiteDatabase) {
      for (table in TABLES) {
        db.execSQL("DROP TABLE IF EXISTS `$table`")
      }
      // mCallbacks is null when the builder registered no callback. Each callback receives the
      // database after every table has already been dropped.
      mCallbacks?.forEach { it.onDestructiveMigration(db) }
    }

    /**
     * Runs after createAllTables on a fresh file, so callbacks already see the tables SCHEMA
     * created.
     */
    override fun onCreate(db: SupportSQLiteDatabase) {
      mCallbacks?.forEach { it.onCreate(db) }
    }

    /**
     * Runs on every open, after any create or migration, and the order of the steps below matters.
     */
    override fun onOpen(db: SupportSQLiteDatabase) {
      // Stored first, so that code reached from the calls below finds the open connection.
      mDatabase = db
      // SQLite leaves foreign keys off on each new connection, so without this line none of the
      // CASCADE or SET NULL rules in SCHEMA fire. For example, deleting a playlist would then
      // leave its groups, films and EPG rows behind.
      db.execSQL("PRAGMA foreign_keys = ON")
      // Hooks the invalidation tracker to this connection so that writes to the tracked tables can
      // reach observers.
      internalInitInvalidationTracker(db)
      mCallbacks?.forEach { it.onOpen(db) }
    }

    /** No FTS tables, so there are no FTS sync triggers to drop before a migration. */
    override fun onPreMigrate(db: SupportSQLiteDatabase) {
    }

    /**
     * Nothing needs rebuilding after a migration, which matches the empty onPreMigrate.
     */
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
    }

    /**
     * Only the tables are checked for presence: their columns come from hand-written migrations
     * that Room's TableInfo comparison would not match exactly (defaults, types written as text).
     */
    override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
      // Checks TABLES in order and stops at the first table missing from sqlite_master. Column
      // types, defaults, indexes and foreign keys are not compared.
      for (table in TABLES) {
        // The table name is bound as an argument rather than spliced into the SQL. use closes the
        // cursor both on the early return and on the normal path.
        db.query("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", arrayOf<Any?>(table)).use { cursor ->
          if (!cursor.moveToFirst()) {
            // RoomOpenHelper turns a false result into an exception carrying this message, for
            // example "reminders: table missing" when a migration did not create reminders.
            return RoomOpenHelper.ValidationResult(false, "$table: table missing")
          }
        }
      }
      // Reached only when every name in TABLES exists; a null message means there is nothing to
      // report.
      return RoomOpenHelper.ValidationResult(true, null)
    }
  }

  /**
   * Holds the data the delegate works from. TABLES drives dropAllTables and onValidateSchema,
   * SCHEMA drives createAllTables, and the FK_ fragments are inlined into SCHEMA's CREATE TABLE
   * strings through templates. In SCHEMA, dateAjout defaults to strftime('%s','now') * 1000, which
   * is epoch seconds times 1000, so its last three digits are always 0. The favourites' addedDate
   * instead defaults to CURRENT_TIMESTAMP, a UTC text of the form 'YYYY-MM-DD HH:MM:SS'.
   */
  private companion object {
    /**
     * Must name exactly the tables SCHEMA creates. A table missing here is neither dropped on a
     * destructive reset nor checked on validation, while a name with no CREATE in SCHEMA makes
     * every validation fail.
     */
    val TABLES = arrayOf("films", "series", "chaines_tv", "epg", "episodes", "users", "playlists", "groups",
        "movie_favorites", "serie_favorites", "chaine_favorites", "film_progress", "serie_progress",
        "episode_progress", "device_info", "watch_history", "search_queries", "settings", "parental_codes",
        "group_visibility", "group_locks", "continue_watching", "reminders", "user_stats", "content_hashes",
        "custom_group_entries")

    /**
     * Spliced into films, series, chaines_tv and episodes. It declares that deleting a user sets
     * userId to NULL in the referencing rows.
     */
    private const val FK_USER_SET_NULL = "FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE SET NULL"
    /**
     * Used by the favourites, progress, watch history, continue-watching, reminder, parental-code
     * and group-lock tables. Deleting a user deletes their rows in those tables as well.
     */
    private const val FK_USER_CASCADE = "FOREIGN KEY(`userId`) REFERENCES `users`(`userId`) ON UPDATE NO ACTION ON DELETE CASCADE"
    /**
     * Used by groups and by every per-playlist content and user-data table. For example, deleting
     * playlist 3 deletes its groups, films, series, channels, EPG rows and episodes, and deleting
     * those groups then removes their group_locks and custom_group_entries rows through their own
     * groupId cascades.
     */
    private const val FK_PLAYLIST_CASCADE = "FOREIGN KEY(`playlistId`) REFERENCES `playlists`(`playlistId`) ON UPDATE NO ACTION ON DELETE CASCADE"
    /**
     * Used by films, series and chaines_tv, whose groupId is nullable. Deleting a group keeps the
     * content rows and clears their groupId.
     */
    private const val FK_GROUP_SET_NULL = "FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL"

    /** Tables in dependency order (users, playlists, groups first), each followed by its indexes. */
    val SCHEMA = arrayOf(
        "CREATE TABLE IF NOT EXISTS `users` (`userId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `avatar` TEXT, `created_at` INTEGER, `last_active_at` INTEGER)",
        "CREATE TABLE IF NOT EXISTS `playlists` (`playlistId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userOwnerId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, `serverUrl` TEXT, `username` TEXT, `password` TEXT, `isActive` INTEGER NOT NULL, `addedDate` INTEGER, `lastUpdateDate` INTEGER, `epgUrl` TEXT)",
        "CREATE INDEX IF NOT EXISTS `index_playlists_userOwnerId` ON `playlists` (`userOwnerId`)",
        "CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `categoryId` TEXT, `originalName` TEXT, `customName` TEXT, `type` TEXT, `displayOrder` INTEGER NOT NULL, `addedOn` INTEGER, `isVisible` INTEGER NOT NULL, `userId` INTEGER, `isCustom` INTEGER NOT NULL DEFAULT 0, `accentColor` TEXT, $FK_PLAYLIST_CASCADE)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_groups_playlistId_originalName_type` ON `groups` (`playlistId`, `originalName`, `type`)",
        "CREATE TABLE IF NOT EXISTS `films` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `idGroupe` INTEGER NOT NULL DEFAULT 0, `nom` TEXT, `urlStream` TEXT, `logoUrl` TEXT, `description` TEXT, `note` TEXT, `groupe` TEXT DEFAULT 'Autres', `category_id` TEXT, `type` TEXT, `tvgId` TEXT, `qualite` TEXT, `langue` TEXT, `annee` INTEGER, `backdropUrl` TEXT, `realisateur` TEXT, `acteurs` TEXT, `genres` TEXT, `duree` TEXT, `dateSortie` TEXT, `trailerUrl` TEXT, `dateAjout` INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), `extension` TEXT, `film_progress` INTEGER NOT NULL DEFAULT 0, `film_duration` INTEGER NOT NULL DEFAULT 0, `is_watched` INTEGER NOT NULL DEFAULT 0, `group_order` INTEGER NOT NULL DEFAULT 0, `groupId` INTEGER, PRIMARY KEY(`id`, `userId`, `playlistId`), $FK_USER_SET_NULL, $FK_PLAYLIST_CASCADE, $FK_GROUP_SET_NULL)",
        "CREATE INDEX IF NOT EXISTS `index_films_playlistId_groupId` ON `films` (`playlistId`, `groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_films_id` ON `films` (`id`)",
        "CREATE INDEX IF NOT EXISTS `index_films_userId` ON `films` (`userId`)",
        "CREATE INDEX IF NOT EXISTS `index_films_groupId` ON `films` (`groupId`)",
        "CREATE TABLE IF NOT EXISTS `series` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `nom` TEXT, `urlStream` TEXT, `logoUrl` TEXT, `groupe` TEXT DEFAULT 'Autres', `description` TEXT, `note` TEXT, `idGroupe` INTEGER NOT NULL DEFAULT 0, `episodeProgress` INTEGER NOT NULL DEFAULT 0, `episodeDuration` INTEGER NOT NULL DEFAULT 0, `tvgId` TEXT, `qualite` TEXT, `isWatched` INTEGER NOT NULL DEFAULT 0, `backdropUrl` TEXT, `trailerUrl` TEXT, `dateAjout` INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), `extension` TEXT, `category_id` TEXT, `group_order` INTEGER NOT NULL DEFAULT 0, `genres` TEXT, `dateSortie` TEXT, `dureeEpisode` INTEGER NOT NULL DEFAULT 0, `acteurs` TEXT, `realisateur` TEXT, `nomSerie` TEXT, `saisonN` INTEGER NOT NULL DEFAULT 0, `episodeN` INTEGER NOT NULL DEFAULT 0, `titreEpisode` TEXT, `groupId` INTEGER, PRIMARY KEY(`id`, `userId`, `playlistId`), $FK_USER_SET_NULL, $FK_PLAYLIST_CASCADE, $FK_GROUP_SET_NULL)",
        "CREATE INDEX IF NOT EXISTS `index_series_playlistId_groupId` ON `series` (`playlistId`, `groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_series_id` ON `series` (`id`)",
        "CREATE INDEX IF NOT EXISTS `index_series_userId` ON `series` (`userId`)",
        "CREATE INDEX IF NOT EXISTS `index_series_groupId` ON `series` (`groupId`)",
        "CREATE TABLE IF NOT EXISTS `chaines_tv` (`id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `nom` TEXT, `urlStream` TEXT, `logoUrl` TEXT, `tvgId` TEXT, `dateAjout` INTEGER NOT NULL DEFAULT (strftime('%s', 'now') * 1000), `tv_archive` INTEGER NOT NULL DEFAULT 0, `tvArchiveDuration` INTEGER DEFAULT 0, `category_id` TEXT, `displayOrder` INTEGER DEFAULT -1, `originalOrder` INTEGER DEFAULT -1, `customName` TEXT NOT NULL DEFAULT '', `isHidden` INTEGER NOT NULL DEFAULT 0, `idGroupe` INTEGER NOT NULL DEFAULT 0, `groupe` TEXT DEFAULT 'Autres', `isFavorite` INTEGER NOT NULL DEFAULT 0, `group_order` INTEGER NOT NULL DEFAULT 0, `groupId` INTEGER, PRIMARY KEY(`id`, `userId`, `playlistId`), $FK_USER_SET_NULL, $FK_PLAYLIST_CASCADE, $FK_GROUP_SET_NULL)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_playlistId_groupId` ON `chaines_tv` (`playlistId`, `groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_tvgId` ON `chaines_tv` (`tvgId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_groupId_displayOrder` ON `chaines_tv` (`groupId`, `displayOrder`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_id` ON `chaines_tv` (`id`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_userId` ON `chaines_tv` (`userId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaines_tv_groupId` ON `chaines_tv` (`groupId`)",
        // The migration 12 -> 13 builds epg as epg_new and renames it; its indexes keep their names.
        "CREATE TABLE IF NOT EXISTS `epg` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER, `channel` TEXT, `title` TEXT, `desc` TEXT, `start` TEXT, `stop` TEXT, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_epg_new_channel` ON `epg` (`channel`)",
        "CREATE INDEX IF NOT EXISTS `index_epg_new_start` ON `epg` (`start`)",
        "CREATE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start` ON `epg` (`playlistId`, `channel`, `start`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_new_playlistId_channel_start_stop` ON `epg` (`playlistId`, `channel`, `start`, `stop`)",
        "CREATE TABLE IF NOT EXISTS `episodes` (`id` TEXT NOT NULL, `userId` INTEGER, `playlistId` INTEGER, `serie_id` TEXT, `episodeNum` INTEGER NOT NULL, `title` TEXT, `season` INTEGER NOT NULL, `containerExtension` TEXT, `durationSecs` INTEGER NOT NULL, `duration` TEXT, `videoCodec` TEXT, `videoWidth` INTEGER NOT NULL, `videoHeight` INTEGER NOT NULL, `videoFrameRate` TEXT, `audioCodec` TEXT, `audioChannels` INTEGER NOT NULL, `audioLanguage` TEXT, `audioBitrate` INTEGER NOT NULL, `bitrate` INTEGER NOT NULL, `added` TEXT, `directSource` TEXT, `thumbnailUrl` TEXT, `episodeProgress` INTEGER NOT NULL DEFAULT 0, `episodeDuration` INTEGER NOT NULL DEFAULT 0, `isWatched` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`), $FK_USER_SET_NULL, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id` ON `episodes` (`userId`, `playlistId`, `serie_id`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_userId_playlistId_serie_id_season_episodeNum` ON `episodes` (`userId`, `playlistId`, `serie_id`, `season`, `episodeNum`)",
        "CREATE UNIQUE INDEX IF NOT EXISTS `index_episodes_id` ON `episodes` (`id`)",
        "CREATE INDEX IF NOT EXISTS `index_episodes_playlistId` ON `episodes` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `movie_favorites` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `movieId` INTEGER NOT NULL, `addedDate` INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(`userId`, `playlistId`, `movieId`), $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_userId_playlistId` ON `movie_favorites` (`userId`, `playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_movieId` ON `movie_favorites` (`movieId`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_addedDate` ON `movie_favorites` (`addedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_movie_favorites_playlistId` ON `movie_favorites` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `serie_favorites` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `serieId` INTEGER NOT NULL, `addedDate` INTEGER DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY(`userId`, `playlistId`, `serieId`), $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_userId_playlistId` ON `serie_favorites` (`userId`, `playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_serieId` ON `serie_favorites` (`serieId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_addedDate` ON `serie_favorites` (`addedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_favorites_playlistId` ON `serie_favorites` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `chaine_favorites` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `chaineId` INTEGER NOT NULL, `addedDate` INTEGER DEFAULT CURRENT_TIMESTAMP, `displayOrder` INTEGER, PRIMARY KEY(`userId`, `playlistId`, `chaineId`), $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_chaine_favorites_userId` ON `chaine_favorites` (`userId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaine_favorites_playlistId` ON `chaine_favorites` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_chaine_favorites_chaineId` ON `chaine_favorites` (`chaineId`)",
        "CREATE TABLE IF NOT EXISTS `film_progress` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `filmId` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL DEFAULT 0, `lastWatchedDate` INTEGER, PRIMARY KEY(`userId`, `playlistId`, `filmId`), $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_userId_playlistId` ON `film_progress` (`userId`, `playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_filmId` ON `film_progress` (`filmId`)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_lastWatchedDate` ON `film_progress` (`lastWatchedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_film_progress_playlistId` ON `film_progress` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `serie_progress` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `serieId` INTEGER NOT NULL, `lastSeasonWatched` INTEGER NOT NULL, `lastEpisodeWatched` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL DEFAULT 0, `lastWatchedDate` INTEGER, PRIMARY KEY(`userId`, `playlistId`, `serieId`), $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_userId_playlistId` ON `serie_progress` (`userId`, `playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_serieId` ON `serie_progress` (`serieId`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_lastWatchedDate` ON `serie_progress` (`lastWatchedDate`)",
        "CREATE INDEX IF NOT EXISTS `index_serie_progress_playlistId` ON `serie_progress` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `episode_progress` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `episodeId` TEXT NOT NULL, `progress` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `isWatched` INTEGER NOT NULL DEFAULT 0, `lastWatchedDate` INTEGER, PRIMARY KEY(`userId`, `playlistId`, `episodeId`), $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_episode_progress_playlistId` ON `episode_progress` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `watch_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentId` TEXT, `contentType` TEXT, `watchedAt` INTEGER, `durationWatched` INTEGER NOT NULL, `totalDuration` INTEGER NOT NULL, `isFinished` INTEGER NOT NULL, $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_watch_history_userId` ON `watch_history` (`userId`)",
        "CREATE INDEX IF NOT EXISTS `index_watch_history_playlistId` ON `watch_history` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `continue_watching` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `contentId` TEXT, `contentType` TEXT, `title` TEXT, `position` INTEGER NOT NULL DEFAULT 0, `duration` INTEGER NOT NULL DEFAULT 0, `updatedAt` INTEGER, $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_continue_watching_userId` ON `continue_watching` (`userId`)",
        "CREATE INDEX IF NOT EXISTS `index_continue_watching_playlistId` ON `continue_watching` (`playlistId`)",
        "CREATE TABLE IF NOT EXISTS `reminders` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `contentId` TEXT, `contentType` TEXT, `title` TEXT, `scheduledAt` TEXT, `note` TEXT, `isRecurring` INTEGER NOT NULL DEFAULT 0, `isActive` INTEGER NOT NULL DEFAULT 1, $FK_USER_CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_reminders_userId` ON `reminders` (`userId`)",
        "CREATE TABLE IF NOT EXISTS `parental_codes` (`userId` INTEGER NOT NULL, `pinCode` TEXT, `isActive` INTEGER NOT NULL, `failedAttempts` INTEGER NOT NULL, `lastUpdated` INTEGER, PRIMARY KEY(`userId`), $FK_USER_CASCADE)",
        "CREATE TABLE IF NOT EXISTS `group_visibility` (`userId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isVisible` INTEGER NOT NULL, PRIMARY KEY(`userId`, `groupId`))",
        "CREATE INDEX IF NOT EXISTS `index_group_visibility_groupId` ON `group_visibility` (`groupId`)",
        "CREATE TABLE IF NOT EXISTS `group_locks` (`userId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, `isLocked` INTEGER NOT NULL DEFAULT 1, PRIMARY KEY(`userId`, `playlistId`, `groupId`), $FK_USER_CASCADE, $FK_PLAYLIST_CASCADE, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_group_locks_userId` ON `group_locks` (`userId`)",
        "CREATE INDEX IF NOT EXISTS `index_group_locks_playlistId` ON `group_locks` (`playlistId`)",
        "CREATE INDEX IF NOT EXISTS `index_group_locks_groupId` ON `group_locks` (`groupId`)",
        "CREATE TABLE IF NOT EXISTS `custom_group_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `groupId` INTEGER NOT NULL, `contentType` TEXT NOT NULL, `contentId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `addedAt` INTEGER DEFAULT CURRENT_TIMESTAMP, `position` INTEGER NOT NULL DEFAULT 0, FOREIGN KEY(`groupId`) REFERENCES `groups`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE)",
        "CREATE INDEX IF NOT EXISTS `index_custom_group_entries_groupId` ON `custom_group_entries` (`groupId`)",
        "CREATE INDEX IF NOT EXISTS `index_custom_group_entries_userId_contentType` ON `custom_group_entries` (`userId`, `contentType`)",
        "CREATE INDEX IF NOT EXISTS `index_custom_group_entries_contentType_contentId_playlistId` ON `custom_group_entries` (`contentType`, `contentId`, `playlistId`)",
        "CREATE TABLE IF NOT EXISTS `content_hashes` (`content_type` TEXT NOT NULL, `content_id` INTEGER NOT NULL, `user_id` INTEGER NOT NULL, `playlist_id` INTEGER NOT NULL, `hash` TEXT NOT NULL, `last_checked` INTEGER NOT NULL, PRIMARY KEY(`content_type`, `content_id`, `user_id`, `playlist_id`))",
        "CREATE INDEX IF NOT EXISTS `index_content_hashes_content_type_user_id_playlist_id` ON `content_hashes` (`content_type`, `user_id`, `playlist_id`)",
        "CREATE INDEX IF NOT EXISTS `index_content_hashes_last_checked` ON `content_hashes` (`last_checked`)",
        // Declared by the database but read and written by no DAO: the plainest shapes.
        "CREATE TABLE IF NOT EXISTS `device_info` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceId` TEXT, `properties` TEXT)",
        "CREATE TABLE IF NOT EXISTS `search_queries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER, `query` TEXT, `searchedAt` INTEGER)",
        "CREATE TABLE IF NOT EXISTS `settings` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))",
        "CREATE TABLE IF NOT EXISTS `user_stats` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER, `statKey` TEXT, `value` INTEGER)"
    )
  }
}
