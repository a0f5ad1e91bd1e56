package com.albevo.wave_iptv

import androidx.emoji2.text.SerieDaoImpl
import androidx.leanback.widget.AppDaoImpl
import app.data.group.ContentHashDaoImpl
import app.data.group.GroupDaoImpl
import app.epg.ChannelDaoImpl
import app.epg.EpgRepository
import app.epg.EpisodeProgressInserter
import app.epg.SchemaCallback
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
import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.util.Collections

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO below is built on first use through Kotlin's lazy, whose default mode is
   * synchronized, so concurrent first calls still share one instance per database object.
   */
  private val _filmDao: Lazy<FilmDao> = lazy {
    FilmDaoImpl(this)
  }

  private val _serieDao: Lazy<SerieDao> = lazy {
    SerieDaoImpl(this, 6)
  }

  private val _chaineTvDao: Lazy<ChaineTVDao> = lazy {
    ChannelDaoImpl(this)
  }

  private val _epgDao: Lazy<EPGDao> = lazy {
    EpgRepository(this, 15)
  }

  private val _episodeDao: Lazy<EpisodeDao> = lazy {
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
   * Builds the open helper: the callback joins the schema callback with two fixed identity
   * strings, and the first two config fields are handed through unchanged.
   */
  protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
    val _openCallback: RoomOpenHelper = RoomOpenHelper(config, SchemaCallback(this),
        "0da5b951fee5a95f02131ca39ccbee63", "7f0880cabf394040d460d6f0a5bc6da5")
    // Both trailing flags are false here, and the factory held in the config turns this
    // description into the returned helper.
    val _sqliteConfig: SupportSQLiteOpenHelper.Configuration =
        SupportSQLiteOpenHelper.Configuration(config.context, config.name, _openCallback, false, false)
    return config.sqliteOpenHelperFactory.create(_sqliteConfig)
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    // No shadow tables and no views are declared, so both maps stay empty.
    val _shadowTablesMap: HashMap<String, String> = HashMap(0)
    val _viewTables: HashMap<String, Set<String>> = HashMap(0)
    // Table names are passed as plain strings. With both maps empty, each name stands only for
    // itself. The list holds more tables than there are DAO getters below, so it is not derived
    // from them.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "films", "series", "chaines_tv",
        "epg", "episodes", "users", "playlists", "groups", "movie_favorites", "serie_favorites",
        "chaine_favorites", "film_progress", "serie_progress", "episode_progress", "device_info",
        "watch_history", "search_queries", "settings", "parental_codes", "group_visibility",
        "group_locks", "continue_watching", "reminders", "user_stats", "content_hashes",
        "custom_group_entries")
  }

  public override fun clearAllTables() {
    super.assertNotMainThread()
    val _db = super.openHelper.writableDatabase
    try {
      super.beginTransaction()
      // Foreign keys are checked only at commit, so the order of the deletes does not matter.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE")
      for (_table in arrayOf("films", "series", "chaines_tv", "epg", "episodes", "users",
          "playlists", "groups", "movie_favorites", "serie_favorites", "chaine_favorites",
          "film_progress", "serie_progress", "episode_progress", "device_info", "watch_history",
          "search_queries", "settings", "parental_codes", "group_visibility", "group_locks",
          "continue_watching", "reminders", "user_stats", "content_hashes", "custom_group_entries")) {
        _db.execSQL("DELETE FROM `$_table`")
      }
      super.setTransactionSuccessful()
    } finally {
      super.endTransaction()
      _db.query("PRAGMA wal_checkpoint(FULL)").close()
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

  public override fun getParentalCodeDao(): ParentalCodeDao = _parentalCodeDao.value

  public override fun getGroupVisibilityDao(): GroupVisibilityDao = _groupVisibilityDao.value

  public override fun getGroupLockDao(): GroupLockDao = _groupLockDao.value

  public override fun getContinueWatchingDao(): ContinueWatchingDao = _continueWatchingDao.value

  public override fun getReminderDao(): ReminderDao = _reminderDao.value

  public override fun getContentHashDao(): ContentHashDao = _contentHashDao.value

  public override fun getCustomGroupEntryDao(): CustomGroupEntryDao = _customGroupEntryDao.value

  /**
   * Maps each DAO interface to the converter classes it needs. Every entry is an empty list, so no
   * DAO declares a type converter. Some interfaces listed here have no getter in this class.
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
   * No auto-migration spec classes, so the returned set is always empty.
   */
  public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
    return _autoMigrationSpecsSet
  }

  /**
   * The incoming specs are ignored and the list is always empty, so no automatic migration comes
   * from here.
   */
  public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: ArrayList<Migration> = ArrayList()
    return _autoMigrations
  }
}
