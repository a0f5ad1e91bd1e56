/*
 * Reads and writes channels in chaines_tv with raw SQL run on Room's database. Every list read
 * goes through query, which maps each cursor row onto a ChaineTVEntity; queryOne adds LIMIT 1 and
 * gives the first row or null, and count reads the first column of the first row. Writes of bound
 * statements go through execute, and writes of whole entities go through valuesOf with
 * CONFLICT_REPLACE. Beyond the database handle the class keeps no state, so each call stands
 * alone, and insertAll is the only method that wraps its writes in a transaction.
 */
package app.epg;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel DAO of the database (table chaines_tv, one row per channel, user and playlist).
 * Channel lists come in display order: channels with a display order first, then by their order in
 * the playlist.
 */
public final class ChannelDaoImpl implements ChaineTVDao {
    /**
     * The CASE gives rows with a null or negative displayOrder the key 1 and all others 0, so
     * numbered channels come first. Inside each band rows go by displayOrder, then originalOrder,
     * then id, which keeps ties stable. Example: displayOrder 2, null, 0, -1 sorts as 0, 2, null,
     * -1, because SQLite puts NULL before numbers in ascending order. listByPlaylist reuses these
     * keys after group_order.
     */
    private static final String ORDER = " ORDER BY CASE WHEN displayOrder IS NULL OR displayOrder < 0 THEN 1 ELSE 0 END, displayOrder, originalOrder, id";

    /**
     * Room's database, used both for cursor queries and, through its open helper, for the writable
     * database.
     */
    public final RoomDatabase database;

    public ChannelDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    /**
     * Looks every column up by name once, and getColumnIndexOrThrow throws when one is absent, so
     * each SQL passed here must select every column (all callers use SELECT *). The cursor is
     * closed by try-with-resources, also on an exception. No rows give an empty list, never null.
     */
    private ArrayList<ChaineTVEntity> query(String sql, Object... args) {
        ArrayList<ChaineTVEntity> list = new ArrayList<>();
        try (Cursor cursor = database.query(new SimpleSQLiteQuery(sql, args))) {
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int userIdIndex = cursor.getColumnIndexOrThrow("userId");
            int playlistIdIndex = cursor.getColumnIndexOrThrow("playlistId");
            int groupIdIndex = cursor.getColumnIndexOrThrow("groupId");
            int nomIndex = cursor.getColumnIndexOrThrow("nom");
            int urlStreamIndex = cursor.getColumnIndexOrThrow("urlStream");
            int logoUrlIndex = cursor.getColumnIndexOrThrow("logoUrl");
            int tvgIdIndex = cursor.getColumnIndexOrThrow("tvgId");
            int dateAjoutIndex = cursor.getColumnIndexOrThrow("dateAjout");
            int tvArchiveIndex = cursor.getColumnIndexOrThrow("tv_archive");
            int tvArchiveDurationIndex = cursor.getColumnIndexOrThrow("tvArchiveDuration");
            int categoryIdIndex = cursor.getColumnIndexOrThrow("category_id");
            int displayOrderIndex = cursor.getColumnIndexOrThrow("displayOrder");
            int originalOrderIndex = cursor.getColumnIndexOrThrow("originalOrder");
            int customNameIndex = cursor.getColumnIndexOrThrow("customName");
            int isHiddenIndex = cursor.getColumnIndexOrThrow("isHidden");
            int idGroupeIndex = cursor.getColumnIndexOrThrow("idGroupe");
            int groupeIndex = cursor.getColumnIndexOrThrow("groupe");
            int isFavoriteIndex = cursor.getColumnIndexOrThrow("isFavorite");
            int groupOrderIndex = cursor.getColumnIndexOrThrow("group_order");
            while (cursor.moveToNext()) {
                ChaineTVEntity entity = new ChaineTVEntity();
                entity.id = cursor.getInt(idIndex);
                // The columns land in fields under other names: userId in epochStart, playlistId
                // in epochEnd, urlStream in logo, tv_archive in type, tvArchiveDuration in order,
                // originalOrder in groupIndex. valuesOf and update read the same fields back, so
                // these pairs must change together.
                entity.epochStart = cursor.getLong(userIdIndex);
                entity.epochEnd = cursor.getLong(playlistIdIndex);
                // Nullable columns are read through isNull, so a SQL NULL stays null here instead
                // of becoming 0.
                entity.sourceId = cursor.isNull(groupIdIndex) ? null : cursor.getLong(groupIdIndex);
                entity.setNom(cursor.getString(nomIndex));
                entity.logo = cursor.getString(urlStreamIndex);
                entity.setLogoUrl(cursor.getString(logoUrlIndex));
                entity.tvgId = cursor.getString(tvgIdIndex);
                entity.setDateAjout(cursor.getLong(dateAjoutIndex));
                entity.type = cursor.getInt(tvArchiveIndex);
                entity.order = cursor.isNull(tvArchiveDurationIndex) ? null : cursor.getInt(tvArchiveDurationIndex);
                entity.setCategoryId(cursor.getString(categoryIdIndex));
                entity.displayOrder = cursor.isNull(displayOrderIndex) ? null : cursor.getInt(displayOrderIndex);
                entity.groupIndex = cursor.isNull(originalOrderIndex) ? null : cursor.getInt(originalOrderIndex);
                entity.setCustomName(cursor.getString(customNameIndex));
                // Booleans are stored as integers, and any value other than 0 reads as true.
                entity.setHidden(cursor.getInt(isHiddenIndex) != 0);
                entity.idGroupe = cursor.getInt(idGroupeIndex);
                entity.setGroupe(cursor.getString(groupeIndex));
                entity.setFavorite(cursor.getInt(isFavoriteIndex) != 0);
                entity.groupOrder = cursor.getInt(groupOrderIndex);
                list.add(entity);
            }
        }
        return list;
    }

    private ChaineTVEntity queryOne(String sql, Object... args) {
        // Callers pass no ORDER BY, so when several rows match, the row returned is whichever one
        // SQLite yields first.
        ArrayList<ChaineTVEntity> list = query(sql + " LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    private int count(String sql, Object... args) {
        try (Cursor cursor = database.query(new SimpleSQLiteQuery(sql, args))) {
            // A query that yields no row counts as 0.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private void execute(String sql, Object... args) {
        // The arguments bind to the ? placeholders in order, so their order must follow the SQL
        // text.
        database.getOpenHelper().getWritableDatabase().execSQL(sql, args);
    }

    /**
     * Builds the row written by insert, insertAll and update, with the same column-to-field pairs
     * that query reads.
     */
    private static ContentValues valuesOf(ChaineTVEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.id);
        values.put("userId", entity.epochStart);
        values.put("playlistId", entity.epochEnd);
        values.put("groupId", entity.sourceId);
        values.put("nom", entity.getNom());
        values.put("urlStream", entity.logo);
        values.put("logoUrl", entity.getLogoUrl());
        values.put("tvgId", entity.tvgId);
        values.put("dateAjout", entity.getDateAjout());
        values.put("tv_archive", entity.type);
        values.put("tvArchiveDuration", entity.order);
        values.put("category_id", entity.title);
        values.put("displayOrder", entity.displayOrder);
        values.put("originalOrder", entity.groupIndex);
        // customName is given '' for a null customGroup, the same empty value the reset methods
        // write.
        values.put("customName", entity.customGroup == null ? "" : entity.customGroup);
        values.put("isHidden", entity.isHidden() ? 1 : 0);
        values.put("idGroupe", entity.idGroupe);
        values.put("groupe", entity.getGroupe());
        values.put("isFavorite", entity.isFavorite() ? 1 : 0);
        values.put("group_order", entity.groupOrder);
        return values;
    }

    /**
     * Wraps the text for a match anywhere in the column. The text is not escaped, so a % or _
     * inside it still acts as a wildcard.
     */
    private static String like(String text) {
        return "%" + text + "%";
    }

    @Override
    public int countRange(long timeThreshold, long now, long playlistId) {
        // BETWEEN includes both ends, so rows added exactly at timeThreshold or at now are
        // counted.
        return count("SELECT COUNT(*) FROM chaines_tv WHERE dateAjout BETWEEN ? AND ? AND playlistId = ?", timeThreshold, now, playlistId);
    }

    @Override
    public ChaineTVEntity findFirstById(int id, long sourceId, long groupId) {
        // The arguments bind in order: id, then sourceId as playlistId, then groupId as userId.
        return queryOne("SELECT * FROM chaines_tv WHERE id = ? AND playlistId = ? AND userId = ?", id, sourceId, groupId);
    }

    @Override
    public ArrayList<ChaineTVEntity> listByIdAndName(int listId, String name, long sourceId) {
        return query("SELECT * FROM chaines_tv WHERE idGroupe = ? AND groupe = ? AND playlistId = ?" + ORDER, listId, name, sourceId);
    }

    @Override
    public ArrayList<ChaineTVEntity> listRange(long timeThreshold, long now, long playlistId) {
        return query("SELECT * FROM chaines_tv WHERE dateAjout BETWEEN ? AND ? AND playlistId = ? ORDER BY dateAjout DESC", timeThreshold, now, playlistId);
    }

    @Override
    public ChaineTVEntity findByNumber(int number, long sourceId, long groupId) {
        // The channel number is matched against displayOrder, so a channel with a null or negative
        // order cannot be found by number.
        return queryOne("SELECT * FROM chaines_tv WHERE displayOrder = ? AND playlistId = ? AND groupId = ?", number, sourceId, groupId);
    }

    @Override
    public void updateFlag(long id, int position, long sourceId, boolean state) {
        // Called as (userId, channel id, playlistId, hidden): the channel's visibility flag.
        execute("UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND id = ? AND playlistId = ?", state ? 1 : 0, id, position, sourceId);
    }

    @Override
    public ChaineTVEntity findByTvgId(String tvgId) {
        return queryOne("SELECT * FROM chaines_tv WHERE tvgId = ?", tvgId);
    }

    @Override
    public ChaineTVEntity findByPosition(int position) {
        // Called with a custom group entry's contentId: the channel's id.
        return queryOne("SELECT * FROM chaines_tv WHERE id = ?", position);
    }

    @Override
    public void updateCustomName(String name, long userId, int id, long playlistId) {
        // customName is NOT NULL: the reset's null stores '' (no name of the user's own).
        execute("UPDATE chaines_tv SET customName = ? WHERE userId = ? AND playlistId = ? AND id = ?", name == null ? "" : name, userId, playlistId, id);
    }

    @Override
    public ArrayList<ChaineTVEntity> listByTime(long epochStart, long sourceId, long groupIndex) {
        return query("SELECT * FROM chaines_tv WHERE dateAjout >= ? AND userId = ? AND playlistId = ? ORDER BY dateAjout DESC", epochStart, sourceId, groupIndex);
    }

    @Override
    public ArrayList<ChannelRecord> listByTime(long userId, long playlistId) {
        ArrayList<ChannelRecord> list = new ArrayList<>();
        try (Cursor cursor = database.query(new SimpleSQLiteQuery(
                "SELECT id, customName, isFavorite, displayOrder, group_order FROM chaines_tv WHERE userId = ? AND playlistId = ?",
                new Object[]{userId, playlistId}))) {
            while (cursor.moveToNext()) {
                list.add(new ChannelRecord(cursor.getInt(0), cursor.getString(1), cursor.getInt(2) != 0,
                        cursor.isNull(3) ? null : cursor.getInt(3), cursor.getInt(4)));
            }
        }
        return list;
    }

    @Override
    public ArrayList<ChaineTVEntity> listAll() {
        return query("SELECT * FROM chaines_tv" + ORDER);
    }

    @Override
    public ArrayList<ChaineTVEntity> searchWindow(String search, long group, int limit, long offset) {
        // LIMIT comes before OFFSET. With limit 20 and offset 40, rows 41 to 60 of the display
        // order come back.
        return query("SELECT * FROM chaines_tv WHERE nom LIKE ? AND groupId = ?" + ORDER + " LIMIT ? OFFSET ?", like(search), group, limit, offset);
    }

    @Override
    public int countByGroup(long groupIndex, long playlistId) {
        return count("SELECT COUNT(*) FROM chaines_tv WHERE groupId = ? AND playlistId = ?", groupIndex, playlistId);
    }

    @Override
    public void insertAll(List<ChaineTVEntity> elements) {
        // The writable database is fetched before the transaction starts; the inserts then run
        // inside the transaction opened on Room's database.
        SupportSQLiteDatabase db = database.getOpenHelper().getWritableDatabase();
        database.beginTransaction();
        try {
            for (ChaineTVEntity entity : elements) {
                // CONFLICT_REPLACE makes a row with an existing key replace the stored one instead
                // of failing.
                db.insert("chaines_tv", SQLiteDatabase.CONFLICT_REPLACE, valuesOf(entity));
            }
            // Without this mark, endTransaction rolls back, so an exception in any insert leaves
            // none of the list stored. An empty list commits nothing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int countBySource(long sourceId, long playlistId) {
        return count("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ?", sourceId, playlistId);
    }

    @Override
    public void deleteByIds(List<Integer> ids, long sourceId, long groupId) {
        // An empty list returns early, since IN () is not valid SQL.
        if (ids.isEmpty()) return;
        StringBuilder in = new StringBuilder();
        List<Object> args = new ArrayList<>();
        // One placeholder per id is built. Example: ids [3, 7] give "?,?", and the arguments
        // become 3, 7, sourceId, groupId.
        for (Integer id : ids) {
            in.append(in.length() == 0 ? "?" : ",?");
            args.add(id);
        }
        args.add(sourceId);
        args.add(groupId);
        execute("DELETE FROM chaines_tv WHERE id IN (" + in + ") AND playlistId = ? AND userId = ?", args.toArray());
    }

    @Override
    public ArrayList<ChaineTVEntity> listFavorites(long group, long playlistId) {
        return query("SELECT * FROM chaines_tv WHERE isFavorite = 1 AND userId = ? AND playlistId = ?" + ORDER, group, playlistId);
    }

    @Override
    public ArrayList<ChaineTVEntity> listByGroup(long group, long playlistId) {
        return query("SELECT * FROM chaines_tv WHERE groupId = ? AND playlistId = ?" + ORDER, group, playlistId);
    }

    @Override
    public ChaineTVEntity findByIdAndUrl(long id, long groupIndex, String url) {
        return queryOne("SELECT * FROM chaines_tv WHERE id = ? AND playlistId = ? AND urlStream = ?", id, groupIndex, url);
    }

    @Override
    public ChaineTVEntity findChannelById(int id) {
        return queryOne("SELECT * FROM chaines_tv WHERE id = ?", id);
    }

    @Override
    public ChaineTVEntity findByStreamId(String streamId) {
        if (streamId == null || streamId.isEmpty()) {
            return null;
        }
        // The LIKE pattern only narrows the rows. The loop then requires the last path segment,
        // without its extension, to equal streamId, and returns the first such channel in display
        // order. Example: streamId 123 matches .../123.ts, while .../1234.ts passes the LIKE but
        // fails the check.
        for (ChaineTVEntity channel : query("SELECT * FROM chaines_tv WHERE urlStream LIKE ?" + ORDER, "%/" + streamId + "%")) {
            String url = channel.logo;
            String segment = url.substring(url.lastIndexOf('/') + 1);
            int dot = segment.indexOf('.');
            if ((dot < 0 ? segment : segment.substring(0, dot)).equals(streamId)) {
                return channel;
            }
        }
        return null;
    }

    @Override
    public ArrayList<ChaineTVEntity> getChannelsByGroup(String groupName) {
        return query("SELECT * FROM chaines_tv WHERE groupe = ?" + ORDER, groupName);
    }

    @Override
    public int getVisibleChannelCount(long userId, long playlistId) {
        return count("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0", userId, playlistId);
    }

    @Override
    public void resetPositions(long userId, long playlistId, long groupId) {
        // Copying originalOrder into displayOrder makes the group's channels fall back to playlist
        // order under ORDER.
        execute("UPDATE chaines_tv SET displayOrder = originalOrder WHERE userId = ? AND playlistId = ? AND groupId = ?", userId, playlistId, groupId);
    }

    @Override
    public void resetCustomNames(long userId, long playlistId, long groupId) {
        // '' is the value read as "no name of the user's own", the same value valuesOf stores for
        // a null customGroup.
        execute("UPDATE chaines_tv SET customName = '' WHERE userId = ? AND playlistId = ? AND groupId = ?", userId, playlistId, groupId);
    }

    @Override
    public int getCount() {
        return count("SELECT COUNT(*) FROM chaines_tv");
    }

    @Override
    public void insert(ChaineTVEntity chaineTV) {
        database.getOpenHelper().getWritableDatabase().insert("chaines_tv", SQLiteDatabase.CONFLICT_REPLACE, valuesOf(chaineTV));
    }

    @Override
    public void updateOrder(int from, int to, long group, long playlistId) {
        // Called as (channel id, new position, userId, playlist) for each channel of the new order:
        // the channel's key.
        execute("UPDATE chaines_tv SET displayOrder = ? WHERE id = ? AND userId = ? AND playlistId = ?", to, from, group, playlistId);
    }

    @Override
    public ArrayList<ChaineTVEntity> listRecent(long epochStart, long sourceId) {
        return query("SELECT * FROM chaines_tv WHERE dateAjout >= ? AND playlistId = ? ORDER BY dateAjout DESC", epochStart, sourceId);
    }

    @Override
    public ArrayList<ChaineTVEntity> listByPlaylist(long playlistId) {
        // Strips the leading " ORDER BY" from ORDER so that group_order becomes the first sort
        // key. Channels are grouped in group order, then sorted by the usual keys within each
        // group.
        return query("SELECT * FROM chaines_tv WHERE playlistId = ? ORDER BY group_order," + ORDER.substring(" ORDER BY".length()), playlistId);
    }

    @Override
    public void updateVisibility(long userId, long playlistId, long groupId, boolean hidden) {
        // Sets the hidden flag on every channel of the group at once, where updateFlag sets it on
        // one channel.
        execute("UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ?", hidden ? 1 : 0, userId, playlistId, groupId);
    }

    @Override
    public ArrayList<ChaineTVEntity> searchPage(String query, long groupIndex, int limit, long offset) {
        // The arguments bind in order: the pattern three times, then groupIndex as userId, offset
        // as playlistId, and limit as the row cap. There is no OFFSET clause.
        return query("SELECT * FROM chaines_tv WHERE (nom LIKE ? OR groupe LIKE ? OR customName LIKE ?) AND userId = ? AND playlistId = ?" + ORDER + " LIMIT ?",
                like(query), like(query), like(query), groupIndex, offset, limit);
    }

    @Override
    public ArrayList<ChaineTVEntity> listAddedBetween(long epochStart, long sourceId) {
        // Sorted oldest first, where listRecent returns the same rows newest first.
        return query("SELECT * FROM chaines_tv WHERE dateAjout >= ? AND playlistId = ? ORDER BY dateAjout", epochStart, sourceId);
    }

    @Override
    public ChaineTVEntity findFirstByName(long sourceId, long groupIndex, String name) {
        return queryOne("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom = ?", sourceId, groupIndex, name);
    }

    @Override
    public void update(ChaineTVEntity chaineTV) {
        // Matches the stored row on id, userId and playlistId, taken from id, epochStart and
        // epochEnd, and rewrites every column from valuesOf.
        database.getOpenHelper().getWritableDatabase().update("chaines_tv", SQLiteDatabase.CONFLICT_REPLACE, valuesOf(chaineTV),
                "id = ? AND userId = ? AND playlistId = ?", new Object[]{chaineTV.id, chaineTV.epochStart, chaineTV.epochEnd});
    }

    @Override
    public ArrayList<ChaineTVEntity> listByCategory(long group) {
        // category_id is compared as text, so the numeric group is turned into a string before it
        // is bound.
        return query("SELECT * FROM chaines_tv WHERE category_id = ?" + ORDER, String.valueOf(group));
    }

    @Override
    public ArrayList<ChaineTVEntity> searchRanked(String query, long groupOffset, int limit, long offset) {
        // Names that start with the text come first, then names that hold it.
        return query("SELECT * FROM chaines_tv WHERE nom LIKE ? AND userId = ? AND playlistId = ? ORDER BY CASE WHEN nom LIKE ? THEN 0 ELSE 1 END, nom LIMIT ?",
                like(query), groupOffset, offset, query + "%", limit);
    }

    @Override
    public int countInGroup(long groupId, long sourceId, long playlistId) {
        return count("SELECT COUNT(*) FROM chaines_tv WHERE groupId = ? AND userId = ? AND playlistId = ?", groupId, sourceId, playlistId);
    }

    @Override
    public void deleteByName(String name, long sourceId, int type, long groupIndex) {
        // type binds to idGroupe, so a row is removed only when its group name, user, group id and
        // playlist all match.
        execute("DELETE FROM chaines_tv WHERE groupe = ? AND userId = ? AND idGroupe = ? AND playlistId = ?", name, sourceId, type, groupIndex);
    }

    @Override
    public void deleteOlder(long epochStart, long sourceId, long groupIndex) {
        // The comparison is strict, so rows added exactly at epochStart are kept.
        execute("DELETE FROM chaines_tv WHERE dateAjout < ? AND userId = ? AND playlistId = ?", epochStart, sourceId, groupIndex);
    }

    @Override
    public ArrayList<ChaineTVEntity> listByNameFilter(String name) {
        return query("SELECT * FROM chaines_tv WHERE nom LIKE ?" + ORDER, like(name));
    }

    @Override
    public ArrayList<ChaineTVEntity> searchByName(String query, long sourceId, int limit, long offset) {
        // Sorted by nom alone, not by display order. offset binds as playlistId and limit as the
        // row cap.
        return query("SELECT * FROM chaines_tv WHERE nom LIKE ? AND userId = ? AND playlistId = ? ORDER BY nom LIMIT ?", like(query), sourceId, offset, limit);
    }

    @Override
    public ChaineTVEntity findByName(String name) {
        return queryOne("SELECT * FROM chaines_tv WHERE nom = ?", name);
    }

    @Override
    public void deleteRange(long timeThreshold, long now, long playlistId) {
        // Deletes the same inclusive range that countRange counts and listRange lists.
        execute("DELETE FROM chaines_tv WHERE dateAjout BETWEEN ? AND ? AND playlistId = ?", timeThreshold, now, playlistId);
    }

    @Override
    public ChaineTVEntity findByUrl(long sourceId, long groupIndex, String url) {
        // Matches on the exact stream URL, where findByStreamId matches on the last path segment.
        return queryOne("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND urlStream = ?", sourceId, groupIndex, url);
    }
}
