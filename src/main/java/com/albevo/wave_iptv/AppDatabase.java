package com.albevo.wave_iptv;

import android.content.Context;
import android.util.Log;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.dao.ContinueWatchingDao;
import com.albevo.wave_iptv.dao.CustomGroupEntryDao;
import com.albevo.wave_iptv.dao.EpisodeProgressDao;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.ParentalCodeDao;
import com.albevo.wave_iptv.dao.PlaylistDao;
import com.albevo.wave_iptv.dao.ReminderDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.dao.SearchQueryDao;
import com.albevo.wave_iptv.dao.WatchHistoryDao;

import app.epg.AppDatabaseMigration;
import app.epg.DatabaseCallback;

/**
 * The app's Room database "iptv_database". AppDatabase_Impl holds the generated code; this class
 * declares its DAOs and keeps the one instance the whole app shares.
 */
public abstract class AppDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "iptv_database";

    /** The shared instance, null until the first getInstance. */
    public static volatile AppDatabase instance;

    public abstract FilmDao getFilmDao();

    public abstract SerieDao getSerieDao();

    public abstract ChaineTVDao getChaineTvDao();

    public abstract EPGDao getEpgDao();

    public abstract EpisodeDao getEpisodeDao();

    public abstract UserDao getUserDao();

    public abstract PlaylistDao getPlaylistDao();

    public abstract GroupDao getGroupDao();

    public abstract MovieFavoriteDao getMovieFavoriteDao();

    public abstract SerieFavoriteDao getSerieFavoriteDao();

    public abstract ChaineFavoriteDao getChaineFavoriteDao();

    public abstract FilmProgressDao getFilmProgressDao();

    public abstract SerieProgressDao getSerieProgressDao();

    public abstract EpisodeProgressDao getEpisodeProgressDao();

    public abstract WatchHistoryDao getWatchHistoryDao();

    public abstract SearchQueryDao getSearchQueryDao();

    public abstract ParentalCodeDao getParentalCodeDao();

    public abstract GroupVisibilityDao getGroupVisibilityDao();

    public abstract GroupLockDao getGroupLockDao();

    public abstract ContinueWatchingDao getContinueWatchingDao();

    public abstract ReminderDao getReminderDao();

    public abstract ContentHashDao getContentHashDao();

    public abstract CustomGroupEntryDao getCustomGroupEntryDao();

    /**
     * Builds the database on first use, with every schema step of AppDatabaseMigration (the third
     * argument picks its body) and DatabaseCallback for creation and opening.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                            .addMigrations(
                                    new AppDatabaseMigration(7, 8, 10),
                                    new AppDatabaseMigration(8, 9, 11),
                                    new AppDatabaseMigration(9, 10, 12),
                                    new AppDatabaseMigration(10, 11, 13),
                                    new AppDatabaseMigration(11, 12, 14),
                                    new AppDatabaseMigration(12, 13, 0),
                                    new AppDatabaseMigration(13, 14, 1),
                                    new AppDatabaseMigration(14, 15, 2),
                                    new AppDatabaseMigration(15, 16, 3),
                                    new AppDatabaseMigration(16, 17, 4),
                                    new AppDatabaseMigration(17, 18, 5),
                                    new AppDatabaseMigration(18, 19, 7),
                                    new AppDatabaseMigration(19, 20, 8),
                                    new AppDatabaseMigration(20, 21, 6),
                                    new AppDatabaseMigration(21, 22, 9))
                            .addCallback(new DatabaseCallback())
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * True when a database can be handed out: it is already open in this process, or its file
     * exists on the device.
     */
    public static boolean isAvailable(Context context) {
        return context != null
                && (instance != null || context.getApplicationContext().getDatabasePath(DATABASE_NAME).exists());
    }

    /**
     * Adds the tables that live beside Room's own: epg_staging, where a guide import is written
     * before it replaces the epg rows. Runs for a new database and as the 21 -> 22 step.
     */
    public static void applyMigration(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `epg_staging` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `channel` TEXT, `title` TEXT, `desc` TEXT, `start` TEXT, `stop` TEXT, `playlistId` INTEGER, `isEmpty` INTEGER NOT NULL DEFAULT 0, `durationMinutes` INTEGER NOT NULL DEFAULT 0, `startPosition` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_channel` ON `epg_staging` (`channel`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_start` ON `epg_staging` (`start`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start` ON `epg_staging` (`playlistId`, `channel`, `start`)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_epg_staging_playlistId_channel_start_stop` ON `epg_staging` (`playlistId`, `channel`, `start`, `stop`)");
        Log.d("AppDatabase", "Table epg_staging prête");
    }

    /**
     * Lets SQLite refresh its query-planner statistics; run when the database is created and each
     * time it is opened.
     */
    public static void optimize(SupportSQLiteDatabase db) {
        db.query("PRAGMA optimize").close();
    }
}
