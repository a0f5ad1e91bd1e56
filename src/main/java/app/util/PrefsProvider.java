package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.lifecycle.MutableLiveData;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.GroupVisibilityDao;
import com.albevo.wave_iptv.entity.GroupVisibilityEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Two roles, one per constructor. Built from a Context: the player and connection preferences
 * ("IdPrefs": serverUrl, username, password, autoplay and audio options, search keywords, the
 * latter also published as recentKeywords). Built
 * from the database: the DAO of the group_visibility table.
 */
public final class PrefsProvider implements GroupVisibilityDao {

    public static volatile PrefsProvider instance;

    /** The preferences; null in the DAO role. */
    public final SharedPreferences prefs;
    /** The database; null in the preferences role. */
    public final AppDatabase_Impl database;
    /** The saved search keywords ("search_keywords"), published for the search screen. */
    public final MutableLiveData<List<String>> recentKeywords;

    public PrefsProvider(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("IdPrefs", Context.MODE_PRIVATE);
        database = null;
        recentKeywords = new MutableLiveData<>(new ArrayList<>(prefs.getStringSet("search_keywords", new HashSet<>())));
    }

    public PrefsProvider(AppDatabase_Impl database) {
        prefs = null;
        this.database = database;
        recentKeywords = null;
    }

    public static PrefsProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (PrefsProvider.class) {
                if (instance == null) {
                    instance = new PrefsProvider(context);
                }
            }
        }
        return instance;
    }

    /** Adds a submitted search to the saved search keywords and publishes them again. */
    public void addRecentQuery(String query) {
        HashSet<String> keywords = new HashSet<>(prefs.getStringSet("search_keywords", new HashSet<>()));
        keywords.add(query);
        prefs.edit().putStringSet("search_keywords", keywords).apply();
        recentKeywords.postValue(new ArrayList<>(keywords));
    }

    /** Audio passthrough is off until the user turns it on. */
    public void setAudioPassthroughEnabled(boolean enabled) {
        prefs.edit().putBoolean("audio_passthrough_enabled", enabled).apply();
    }

    /** The stored choice for one group, or null when the group has none. */
    @Override
    public Boolean isVisible(long groupId, long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT isVisible FROM group_visibility WHERE groupId = ? AND userId = ?", 2);
        query.bindLong(1, groupId);
        query.bindLong(2, playlistId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) != 0 : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void saveVisibility(GroupVisibilityEntity visibility) {
        ArrayList<GroupVisibilityEntity> list = new ArrayList<>();
        list.add(visibility);
        updateVisibilities(list);
    }

    /** Stores each choice, replacing the one a group had. */
    @Override
    public void updateVisibilities(ArrayList visibilities) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            try (SupportSQLiteStatement statement = database.getOpenHelper().getWritableDatabase()
                    .compileStatement("INSERT OR REPLACE INTO group_visibility (userId, groupId, isVisible) VALUES (?, ?, ?)")) {
                for (Object item : visibilities) {
                    GroupVisibilityEntity visibility = (GroupVisibilityEntity) item;
                    statement.bindLong(1, visibility.userId);
                    statement.bindLong(2, visibility.groupId);
                    statement.bindLong(3, visibility.isVisible ? 1 : 0);
                    statement.executeInsert();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /** Group id to its stored choice, for one owner id. */
    @Override
    public LinkedHashMap<Long, Boolean> getVisibilityMap(long playlistId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT groupId, isVisible FROM group_visibility WHERE userId = ?", 1);
        query.bindLong(1, playlistId);
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            LinkedHashMap<Long, Boolean> result = new LinkedHashMap<>();
            while (cursor.moveToNext()) {
                result.put(cursor.getLong(0), cursor.getInt(1) != 0);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
