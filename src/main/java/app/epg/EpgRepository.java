/*
 * Serves three roles chosen by construction: the getInstance() singleton keeps series info JSON
 * and poster texts in two size-bounded LRU caches and reads a series' episodes by season from
 * Room, while instances built with a RoomDatabase and a kind act as the EPG programme DAO and the
 * group lock DAO. Most programme reads go through queryPrograms, which binds the arguments into a
 * SimpleSQLiteQuery and copies the cursor into EPGEntity objects with readPrograms; counts go
 * through queryInt. Queries given a chaines_tv id join it and return that id as chaineId, which
 * readPrograms prefers for channelId. Lists of ids or channels are expanded by placeholders into
 * one bound ? per value.
 */
package app.epg;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.dao.GroupLockDao;
import com.albevo.wave_iptv.entity.GroupLockEntity;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.util.EpgTimeUtils;
import app.util.LruSizeCache;

/**
 * One class for three roles. The shared instance of getInstance() is the series repository: the
 * series info JSON by series id (first), the poster texts (cache) and the episodes of a series by
 * season from the database. Built with kind 15 it is the EPG programme DAO, with kind 21 the group
 * lock DAO; first then holds the Room database.
 *
 * Programme rows are read as IptvUtils.bindEntity writes them: channel is the XMLTV channel, the
 * tvg id of chaines_tv (the entity's channelName; channelId when it is a number); the readers given
 * a chaines_tv id match it through that channel's tvgId. isEmpty its hasReminder, durationMinutes its startHour and startPosition its
 * durationMinutes; a row read back carries its own row id in id. Times are the XMLTV text in UTC, "yyyyMMddHHmmss +0000"; the first 14 characters are
 * compared, the first 8 give the UTC day; a caller's local day or time with its offset is turned to UTC first.
 */
public final class EpgRepository implements EPGDao, GroupLockDao {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EpgRepository instance;

    /**
     * 0 for the shared repository, otherwise the value given to the DAO constructor; no method of
     * this class reads it, so the role depends on which methods the caller uses.
     */
    public final int kind;
    /** The series info cache (Integer id to JSONObject) of the repository, the database of a DAO. */
    public final Object first;
    /** Texts by key, such as "poster_" + series id. */
    public final LruSizeCache cache;
    /**
     * In a DAO the same object as first, cast to AppDatabase, so the DAO constructor throws
     * ClassCastException for a RoomDatabase that is not an AppDatabase; in the repository it is
     * the application-wide database read by getEpisodesMap.
     */
    public final AppDatabase database;

    /**
     * DAO instances leave cache null and hold the database in first, so the series methods, which
     * cast first to LruSizeCache, fail on them.
     */
    public EpgRepository(RoomDatabase database, int kind) {
        this.kind = kind;
        this.first = database;
        this.database = (AppDatabase) database;
        this.cache = null;
    }

    /**
     * Private, so the repository is reached through getInstance.
     */
    private EpgRepository(Context context) {
        this.kind = 0;
        // Type 1 counts about a unit per KB of JSON text, type 2 per KB of characters.
        this.first = new LruSizeCache(8 * 1024, 1);
        // The poster text cache, keyed by strings such as "poster_" plus the series id.
        this.cache = new LruSizeCache(1024, 2);
        // The application context is used so the singleton does not keep the calling screen alive.
        this.database = AppDatabase.getInstance(context.getApplicationContext());
    }

    /**
     * The context is read on the first call only; later calls return the existing instance
     * whatever they pass. The outer check skips locking once built, the inner one stops two racing
     * threads from each creating an instance.
     */
    public static EpgRepository getInstance(Context context) {
        if (instance == null) {
            synchronized (EpgRepository.class) {
                if (instance == null) {
                    instance = new EpgRepository(context);
                }
            }
        }
        return instance;
    }

    // ---- series repository ----

    public void putSeriesInfo(int seriesId, JSONObject info) {
        // A null info is ignored, leaving any earlier entry for that id in place.
        if (info != null) {
            ((LruSizeCache) first).put(seriesId, info);
        }
    }

    /** The cached series info as JSON text, or null when it is not cached. */
    public String getSeriesInfo(int seriesId) {
        // Null both when the id was never cached and when the size limit evicted it.
        Object info = ((LruSizeCache) first).get(seriesId);
        return info == null ? null : info.toString();
    }

    /** Season number to the series' episodes stored in the database, seasons in their stored order. */
    public Map<Integer, List<EpisodeEntity>> getEpisodesMap(int seriesId) {
        Map<Integer, List<EpisodeEntity>> map = new LinkedHashMap<>();
        // The episode DAO takes the series id as text.
        String serieId = String.valueOf(seriesId);
        for (Integer season : database.getEpisodeDao().getSeasons(serieId)) {
            // Null seasons are skipped so the map never holds a null key.
            if (season != null) {
                // One query per season, so a series with N seasons costs N + 1 queries.
                map.put(season, database.getEpisodeDao().getEpisodesBySeason(season, serieId));
            }
        }
        return map;
    }

    // ---- EPG programme DAO (kind 15) ----

    private RoomDatabase db() {
        // Valid only in DAO instances; in the repository first is an LruSizeCache and this cast
        // throws.
        return (RoomDatabase) first;
    }

    private ArrayList<EPGEntity> queryPrograms(String sql, Object... args) {
        // try-with-resources closes the cursor after readPrograms has copied every row, also when
        // reading throws.
        try (Cursor cursor = db().query(new SimpleSQLiteQuery(sql, args))) {
            return readPrograms(cursor);
        }
    }

    /** The programme rows of a cursor over the epg table, read as queryPrograms reads them. */
    public static ArrayList<EPGEntity> readPrograms(Cursor cursor) {
        ArrayList<EPGEntity> list = new ArrayList<>();
        // A cursor without any of these nine columns throws IllegalArgumentException before any
        // row is read, so the queries select epg.* or *.
        int colChannel = cursor.getColumnIndexOrThrow("channel");
        int colTitle = cursor.getColumnIndexOrThrow("title");
        int colDesc = cursor.getColumnIndexOrThrow("desc");
        int colStart = cursor.getColumnIndexOrThrow("start");
        int colStop = cursor.getColumnIndexOrThrow("stop");
        int colId = cursor.getColumnIndexOrThrow("id");
        int colEmpty = cursor.getColumnIndexOrThrow("isEmpty");
        int colDuration = cursor.getColumnIndexOrThrow("durationMinutes");
        int colPosition = cursor.getColumnIndexOrThrow("startPosition");
        // Present when the query joined chaines_tv: the id of the channel the programme belongs to.
        int colChaine = cursor.getColumnIndex("chaineId");
        while (cursor.moveToNext()) {
            EPGEntity program = new EPGEntity();
            String channel = cursor.getString(colChannel);
            // Example: channel "101" gives channelId 101; a channel such as "news.hd" throws
            // NumberFormatException and leaves channelId null until chaineId replaces it.
            try {
                program.channelId = channel == null ? null : Long.valueOf(channel);
            } catch (NumberFormatException e) {
                program.channelId = null;
            }
            // A non-null joined chaineId wins over the parsed channel number.
            if (colChaine >= 0 && !cursor.isNull(colChaine)) {
                program.channelId = cursor.getLong(colChaine);
            }
            program.channelName = channel;
            program.title = cursor.getString(colTitle);
            program.description = cursor.getString(colDesc);
            program.startTime = cursor.getString(colStart);
            program.stopTime = cursor.getString(colStop);
            program.id = cursor.getLong(colId);
            program.hasReminder = cursor.getInt(colEmpty) != 0;
            program.startHour = cursor.getInt(colDuration);
            program.durationMinutes = cursor.getInt(colPosition);
            list.add(program);
        }
        return list;
    }

    private int queryInt(String sql, Object... args) {
        try (Cursor cursor = db().query(new SimpleSQLiteQuery(sql, args))) {
            // A query that returns no row counts as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /**
     * Adds each value to args as its String.valueOf text and returns the matching "?" list: values
     * [3, 7] add "3" and "7" and return "?,?". Arguments must be added in the order their ? appear
     * in the SQL, so callers add earlier arguments first.
     */
    private static String placeholders(List<?> values, List<Object> args) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(sb.length() == 0 ? "?" : ",?");
            args.add(String.valueOf(value));
        }
        return sb.toString();
    }

    private static EPGEntity firstOf(ArrayList<EPGEntity> list) {
        // Null on an empty result, the value the single-row finders return when nothing matches.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public EPGEntity findProgram(long channelName, String startTime, String stopTime) {
        // channelName is compared with chaines_tv.id and turned into the tvg id by the join; start
        // and stop must equal the stored text exactly, offset included.
        return firstOf(queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE start = ? AND stop = ? LIMIT 1",
                channelName, startTime, stopTime));
    }

    @Override
    public void deleteProgramsForChannel(long channelName, String date) {
        // Rows are chosen by the UTC day prefix of start, so date is a yyyyMMdd UTC day; a
        // programme starting the day before but running into it stays.
        db().getOpenHelper().getWritableDatabase().execSQL("DELETE FROM epg WHERE channel IN (SELECT tvgId FROM chaines_tv WHERE id = ?) AND substr(start, 1, 8) = ?",
                new Object[]{channelName, date});
    }

    @Override
    public ArrayList<EPGEntity> getProgramsForChannel(long liveStreamId) {
        // WHERE 1 keeps every joined row of the channel, ordered by start.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE 1 ORDER BY start", liveStreamId);
    }

    @Override
    public ArrayList<EPGEntity> getProgramsByChannelAndDay(long liveStreamId, String date) {
        // the caller's local day, from its midnight to the next, in the stored UTC times
        ZonedDateTime start = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE).atStartOfDay(ZoneId.systemDefault());
        DateTimeFormatter utc = DateTimeFormatter.ofPattern("yyyyMMddHHmmss", Locale.US).withZone(ZoneOffset.UTC);
        // An overlap test, stop after the window start and start before its end, so a programme
        // crossing midnight appears on both days.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE substr(stop, 1, 14) > ? AND substr(start, 1, 14) < ? ORDER BY start",
                liveStreamId, utc.format(start), utc.format(start.plusDays(1)));
    }

    @Override
    public ArrayList<EPGEntity> getProgramsAfter(int channelId, String startTime, long categoryId) {
        // categoryId is compared with epg.playlistId; only programmes starting at or after the
        // given time are kept, unlike getProgramsFrom.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE substr(start, 1, 14) >= substr(?, 1, 14) AND epg.playlistId = ? ORDER BY start",
                channelId, startTime, categoryId);
    }

    @Override
    public int countProgramsForChannel(long liveStreamId) {
        // No playlist filter, so rows of the channel's tvg id from every playlist are counted.
        return queryInt("SELECT COUNT(*) FROM epg WHERE channel IN (SELECT tvgId FROM chaines_tv WHERE id = ?)", liveStreamId);
    }

    @Override
    public ArrayList<EPGEntity> searchProgramsByDate(long liveStreamId, String searchedValue, String channelDay, String secondChannelDay) {
        // BETWEEN includes both UTC days; searchedValue is a LIKE pattern used as given, so the
        // caller supplies any % wildcards.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE title LIKE ? AND substr(start, 1, 8) BETWEEN ? AND ? ORDER BY start",
                liveStreamId, searchedValue, channelDay, secondChannelDay);
    }

    @Override
    public ArrayList<EPGEntity> searchProgramsByDateFromTime(long liveStreamId, String searchedValue, String channelDay, String secondChannelDay) {
        // A half-open window on full timestamps: the first bound is included, the second excluded.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE title LIKE ? AND substr(start, 1, 14) >= substr(?, 1, 14) AND substr(start, 1, 14) < substr(?, 1, 14) ORDER BY start",
                liveStreamId, searchedValue, channelDay, secondChannelDay);
    }

    @Override
    public ArrayList<EPGEntity> getProgramsFrom(int channelId, String startTime, long categoryId) {
        // stop after the given time keeps a programme already under way then, as well as every
        // later one.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE substr(stop, 1, 14) > substr(?, 1, 14) AND epg.playlistId = ? ORDER BY start",
                channelId, startTime, categoryId);
    }

    @Override
    public ArrayList<EPGEntity> getProgramsUntil(int listItem, String stopTime, long stopTimeUntil) {
        // listItem is matched against chaines_tv.id and stopTimeUntil against epg.playlistId.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId AND chaines_tv.id = ? WHERE substr(start, 1, 14) < substr(?, 1, 14) AND epg.playlistId = ? ORDER BY start",
                listItem, stopTime, stopTimeUntil);
    }

    @Override
    public EPGEntity findCurrentProgram(long id, String channelId, String startOfDayStr) {
        String utc = EpgTimeUtils.normalizeTimestamp(startOfDayStr); // the caller's time with its offset, in UTC as stored
        // channelId is the raw epg channel (tvg id), not a chaines_tv id, and no chaineId is
        // selected, so readPrograms parses it; start is inclusive and stop exclusive, so at a
        // boundary the starting programme is returned.
        return firstOf(queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND channel = ? AND substr(start, 1, 14) <= substr(?, 1, 14) AND substr(stop, 1, 14) > substr(?, 1, 14) LIMIT 1",
                id, channelId, utc, utc));
    }

    @Override
    public int countPrograms(long categoryId) {
        return queryInt("SELECT COUNT(*) FROM epg WHERE playlistId = ?", categoryId);
    }

    @Override
    public ArrayList<EPGEntity> getProgramsForChannels(long liveStreamIds, ArrayList<Integer> idsString, String channelDay) {
        List<Object> args = new ArrayList<>();
        args.add(liveStreamIds);
        // liveStreamIds is added first because its ? in the ON clause precedes the IN list.
        String in = placeholders(idsString, args);
        args.add(channelDay);
        // The playlist filter sits in the join condition; results are grouped by channel, then by
        // start.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.playlistId = ? AND epg.channel = chaines_tv.tvgId AND chaines_tv.id IN (" + in + ") WHERE substr(start, 1, 8) = ? ORDER BY channel, start",
                args.toArray());
    }

    @Override
    public ArrayList<EPGEntity> searchProgramsInChannels(long categoryIds, List<Integer> searchedValue, String channelDay, String channelDays) {
        List<Object> args = new ArrayList<>();
        args.add(categoryIds);
        String in = placeholders(searchedValue, args);
        args.add(channelDay);
        args.add(channelDays);
        // Same pattern as getProgramsForChannels, with both UTC days of BETWEEN included.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.playlistId = ? AND epg.channel = chaines_tv.tvgId AND chaines_tv.id IN (" + in + ") WHERE substr(start, 1, 8) BETWEEN ? AND ? ORDER BY channel, start",
                args.toArray());
    }

    @Override
    public Cursor getProgramCursor(String startOfDayStr, String endOfDayStr, long id, long channelId) {
        // The open cursor goes to the caller, who must close it; rows are not read through
        // readPrograms here.
        return db().query(new SimpleSQLiteQuery("SELECT * FROM epg WHERE substr(start, 1, 14) >= substr(?, 1, 14) AND substr(start, 1, 14) < substr(?, 1, 14) AND playlistId = ? AND channel IN (SELECT tvgId FROM chaines_tv WHERE id = ?) ORDER BY start",
                new Object[]{startOfDayStr, endOfDayStr, id, channelId}));
    }

    @Override
    public ArrayList<EPGEntity> getProgramsInRange(long startTime, long endTime) {
        // SimpleDateFormat is not thread-safe, so each call builds its own; the epoch millisecond
        // bounds become UTC text comparable with the stored prefixes.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Keeps programmes overlapping the half-open window from startTime to endTime.
        return queryPrograms("SELECT * FROM epg WHERE substr(stop, 1, 14) > ? AND substr(start, 1, 14) < ? ORDER BY channel, start",
                format.format(new Date(startTime)), format.format(new Date(endTime)));
    }

    @Override
    public int deleteProgramsBefore(long before) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        SupportSQLiteStatement statement = db().getOpenHelper().getWritableDatabase()
                .compileStatement("DELETE FROM epg WHERE substr(stop, 1, 14) < ?");
        try {
            statement.bindString(1, format.format(new Date(before)));
            // The number of deleted rows is returned.
            return statement.executeUpdateDelete();
        } finally {
            try {
                // The close sits in finally, so the statement is released also when binding or
                // executing throws; a failing close is swallowed so it cannot hide the result or
                // the first exception.
                statement.close();
            } catch (Exception ignored) {
                // the statement is released either way
            }
        }
    }

    @Override
    public ArrayList<EPGEntity> getEPGForChannelBatch(long playlistId, List<String> channels, String startTime, String endTime) {
        List<Object> args = new ArrayList<>();
        args.add(playlistId);
        String in = placeholders(channels, args);
        // endTime is added before startTime because the SQL compares start with the window end
        // first.
        args.add(endTime);
        args.add(startTime);
        return queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND channel IN (" + in + ") AND substr(start, 1, 14) < substr(?, 1, 14) AND substr(stop, 1, 14) > substr(?, 1, 14) ORDER BY channel, start",
                args.toArray());
    }

    /** The programmes of the given channels of a playlist that are airing at a time. */
    public ArrayList<EPGEntity> getCurrentPrograms(long playlistId, List<String> channels, String time) {
        // An empty channel list returns an empty list without querying.
        if (channels.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> args = new ArrayList<>();
        args.add(playlistId);
        String in = placeholders(channels, args);
        args.add(time);
        args.add(time);
        return queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND channel IN (" + in + ") AND substr(start, 1, 14) <= substr(?, 1, 14) AND substr(stop, 1, 14) > substr(?, 1, 14)",
                args.toArray());
    }

    /**
     * The programmes of the given tvg ids that overlap the window between two times, at most
     * limitPerChannel of them per channel, in channel and start order.
     */
    public ArrayList<EPGEntity> fetchWindow(String startTimeStr, String endTimeStr, List<String> selectedTvgIds, int limitPerChannel) {
        if (selectedTvgIds.isEmpty()) {
            return new ArrayList<>();
        }
        List<Object> args = new ArrayList<>();
        String in = placeholders(selectedTvgIds, args);
        args.add(endTimeStr);
        args.add(startTimeStr);
        // Bound last, matching the rowInChannel filter of the outer query.
        args.add(limitPerChannel);
        // ROW_NUMBER numbers each channel's overlapping programmes by start from 1 and the outer
        // query keeps the first limitPerChannel: with a limit of 3 and five overlapping programmes
        // on a channel, the three earliest remain.
        return queryPrograms("SELECT * FROM (SELECT *, ROW_NUMBER() OVER (PARTITION BY channel ORDER BY start) AS rowInChannel FROM epg"
                + " WHERE channel IN (" + in + ") AND substr(start, 1, 14) < substr(?, 1, 14) AND substr(stop, 1, 14) > substr(?, 1, 14))"
                + " WHERE rowInChannel <= ? ORDER BY channel, start", args.toArray());
    }

    @Override
    public ArrayList<EPGEntity> searchByTitle(int limit, String pattern, long playlistId) {
        // The pattern is used as given, without added wildcards; limit is bound to LIMIT.
        return queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND title LIKE ? LIMIT ?", playlistId, pattern, limit);
    }

    @Override
    public ArrayList<EPGEntity> searchPrograms(int limit, String idPattern, long playlistId) {
        // Matches the row id as text: the pattern "12%" finds ids 12, 120 and 1234.
        return queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND CAST(id AS TEXT) LIKE ? LIMIT ?", playlistId, idPattern, limit);
    }

    @Override
    public List<EPGEntity> getPrograms(Integer categoryId, long playlistId, long groupId) {
        // A null categoryId makes "? IS NULL" true and keeps every channel of the group; otherwise
        // only that chaines_tv id, which is why it is bound twice.
        return queryPrograms("SELECT epg.*, chaines_tv.id AS chaineId FROM epg JOIN chaines_tv ON epg.channel = chaines_tv.tvgId"
                + " WHERE epg.playlistId = ? AND chaines_tv.playlistId = ? AND chaines_tv.groupId = ? AND (? IS NULL OR chaines_tv.id = ?)"
                + " ORDER BY channel, start", playlistId, playlistId, groupId, categoryId, categoryId);
    }

    @Override
    public List<EPGEntity> searchAt(long playlistId, long epochSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Seconds are multiplied by 1000 in long arithmetic before Date, which counts
        // milliseconds.
        String time = format.format(new Date(epochSeconds * 1000));
        return queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND substr(start, 1, 14) <= ? AND substr(stop, 1, 14) > ? ORDER BY channel, start",
                playlistId, time, time);
    }

    @Override
    public ArrayList<EPGEntity> searchByDescription(int limit, String pattern, long playlistId) {
        // desc is quoted because DESC is an SQL keyword.
        return queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND \"desc\" LIKE ? LIMIT ?", playlistId, pattern, limit);
    }

    @Override
    public ArrayList<EPGEntity> searchAll(int limit, String pattern, long playlistId) {
        // The same pattern is bound twice, once per column.
        return queryPrograms("SELECT * FROM epg WHERE playlistId = ? AND (title LIKE ? OR \"desc\" LIKE ?) LIMIT ?",
                playlistId, pattern, pattern, limit);
    }

    // ---- group lock DAO (kind 21) ----

    @Override
    public void saveLock(GroupLockEntity lock) {
        // isLocked is stored as 1 or 0; a row clashing with a unique key of group_locks is
        // replaced rather than failing.
        db().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT OR REPLACE INTO group_locks (userId, playlistId, groupId, isLocked) VALUES (?, ?, ?, ?)",
                new Object[]{lock.userId, lock.playlistId, lock.groupId, lock.isLocked ? 1 : 0});
    }

    @Override
    public LinkedHashMap getLocks(long userId, long playlistId) {
        // Groups keep the order the cursor returns them; a repeated groupId keeps its last value.
        LinkedHashMap<Long, Boolean> locks = new LinkedHashMap<>();
        try (Cursor cursor = db().query(new SimpleSQLiteQuery(
                "SELECT groupId, isLocked FROM group_locks WHERE userId = ? AND playlistId = ?", new Object[]{userId, playlistId}))) {
            while (cursor.moveToNext()) {
                locks.put(cursor.getLong(0), cursor.getInt(1) != 0);
            }
        }
        return locks;
    }

    @Override
    public Boolean isLocked(long groupId, long playlistId, long userId) {
        try (Cursor cursor = db().query(new SimpleSQLiteQuery(
                "SELECT isLocked FROM group_locks WHERE groupId = ? AND playlistId = ? AND userId = ? LIMIT 1",
                new Object[]{groupId, playlistId, userId}))) {
            // Null when no row exists, so callers can tell "never saved" from an explicit false.
            return cursor.moveToFirst() ? Boolean.valueOf(cursor.getInt(0) != 0) : null;
        }
    }

    @Override
    public void deleteLock(long groupId, long playlistId, long userId) {
        // Deleting a lock that does not exist changes nothing and raises no error.
        db().getOpenHelper().getWritableDatabase().execSQL(
                "DELETE FROM group_locks WHERE groupId = ? AND playlistId = ? AND userId = ?",
                new Object[]{groupId, playlistId, userId});
    }
}
