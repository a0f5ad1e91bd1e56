/*
 * Runs a prepared Room query against the DAO's database and turns the cursor rows into
 * PlaylistEntity objects. The mode given at construction picks the result shape: one entity or
 * null, or a list of entities. Both paths look up the same eleven columns by name, so the bound
 * query must select every one of them. The cursor is closed in a finally block on each path. The
 * statement is kept for repeated calls and is only released in finalize.
 */
package app.data.group;

import android.database.Cursor;

import app.playlist.dao.PlaylistDaoImpl;
import app.util.IptvUtils;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;


/**
 * Use as a Callable. Each call re-runs the same bound statement and builds fresh entity objects
 * from the rows.
 */
public final class PlaylistLoader implements Callable {
    // 0 loads a single playlist, any other value loads all matching playlists.
    public final int mode;
    /**
     * DAO whose __db field is the database that the query runs against.
     */
    public final PlaylistDaoImpl database;
    /**
     * Prepared query with its arguments already bound. It stays usable across calls until finalize
     * releases it.
     */
    public final RoomSQLiteQuery statement;

    /**
     * The id argument is stored as the mode. For example, 0 yields a single PlaylistEntity, and 1
     * yields an ArrayList.
     */
    public PlaylistLoader(PlaylistDaoImpl dao, RoomSQLiteQuery statement, int id) {
        this.mode = id;
        this.database = dao;
        this.statement = statement;
    }

    /**
     * Returns a PlaylistEntity or null when mode is 0, and an ArrayList of PlaylistEntity
     * otherwise. Exceptions from the query or the column lookups propagate to the caller.
     */
    @Override
    public final Object call() {
        PlaylistEntity entity;
        switch (this.mode) {
            case 0: {
                // The false and null arguments ask Room for an uncopied cursor with no
                // cancellation signal.
                Cursor query = DBUtil.query(this.database.__db, this.statement, false, null);
                try {
                    // Column indices are resolved by name once, before any row is read. If a
                    // column is missing, getColumnIndexOrThrow throws, even when the result has no
                    // rows.
                    int playlistIdIdx = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
                    int userOwnerIdIdx = CursorUtil.getColumnIndexOrThrow(query, "userOwnerId");
                    int nameIdx = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
                    int serverUrlIdx = CursorUtil.getColumnIndexOrThrow(query, "serverUrl");
                    int usernameIdx = CursorUtil.getColumnIndexOrThrow(query, "username");
                    int passwordIdx = CursorUtil.getColumnIndexOrThrow(query, "password");
                    int isActiveIdx = CursorUtil.getColumnIndexOrThrow(query, "isActive");
                    int addedDateIdx = CursorUtil.getColumnIndexOrThrow(query, "addedDate");
                    int lastUpdateDateIdx = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
                    int epgUrlIdx = CursorUtil.getColumnIndexOrThrow(query, "epgUrl");

                    // Only the first row is mapped and any later rows are ignored. An empty result
                    // falls through to the null branch.
                    if (query.moveToFirst()) {
                        entity = new PlaylistEntity();
                        // The id columns are read with getLong and have no null check, unlike the
                        // text columns below.
                        entity.playlistId = query.getLong(playlistIdIdx);
                        entity.userOwnerId = query.getLong(userOwnerIdIdx);
                        // Each text column is checked with isNull first, so an SQL NULL stays a
                        // Java null instead of going through getString.
                        if (query.isNull(nameIdx)) {
                            entity.name = null;
                        } else {
                            entity.name = query.getString(nameIdx);
                        }
                        if (query.isNull(typeIdx)) {
                            entity.type = null;
                        } else {
                            entity.type = query.getString(typeIdx);
                        }
                        if (query.isNull(serverUrlIdx)) {
                            entity.serverUrl = null;
                        } else {
                            entity.serverUrl = query.getString(serverUrlIdx);
                        }
                        if (query.isNull(usernameIdx)) {
                            entity.username = null;
                        } else {
                            entity.username = query.getString(usernameIdx);
                        }
                        if (query.isNull(passwordIdx)) {
                            entity.password = null;
                        } else {
                            entity.password = query.getString(passwordIdx);
                        }
                        // Any nonzero integer counts as true. For example, 1 or 2 map to true and
                        // 0 maps to false.
                        entity.isActive = query.getInt(isActiveIdx) != 0;
                        // A NULL timestamp passes null to IptvUtils.toDate instead of
                        // whatever getLong returns for NULL.
                        Long addedDateLong = query.isNull(addedDateIdx) ? null : Long.valueOf(query.getLong(addedDateIdx));
                        entity.addedDate = IptvUtils.toDate(addedDateLong);
                        Long lastUpdateDateLong = query.isNull(lastUpdateDateIdx) ? null : Long.valueOf(query.getLong(lastUpdateDateIdx));
                        entity.lastUpdateDate = IptvUtils.toDate(lastUpdateDateLong);
                        if (query.isNull(epgUrlIdx)) {
                            entity.epgUrl = null;
                        } else {
                            entity.epgUrl = query.getString(epgUrlIdx);
                        }
                    } else {
                        entity = null;
                    }
                    return entity;
                } finally {
                    // Closing in finally releases the cursor even when a column lookup or a
                    // conversion throws.
                    query.close();
                }
            }
            default: {
                // Handles every mode other than 0, including negative values.
                Cursor query = DBUtil.query(this.database.__db, this.statement, false, null);
                try {
                    int playlistIdIdx = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
                    int userOwnerIdIdx = CursorUtil.getColumnIndexOrThrow(query, "userOwnerId");
                    int nameIdx = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int typeIdx = CursorUtil.getColumnIndexOrThrow(query, "type");
                    int serverUrlIdx = CursorUtil.getColumnIndexOrThrow(query, "serverUrl");
                    int usernameIdx = CursorUtil.getColumnIndexOrThrow(query, "username");
                    int passwordIdx = CursorUtil.getColumnIndexOrThrow(query, "password");
                    int isActiveIdx = CursorUtil.getColumnIndexOrThrow(query, "isActive");
                    int addedDateIdx = CursorUtil.getColumnIndexOrThrow(query, "addedDate");
                    int lastUpdateDateIdx = CursorUtil.getColumnIndexOrThrow(query, "lastUpdateDate");
                    int epgUrlIdx = CursorUtil.getColumnIndexOrThrow(query, "epgUrl");

                    // The list is presized from the row count. A query with no rows returns an
                    // empty list, not null.
                    ArrayList result = new ArrayList(query.getCount());
                    // moveToNext starts from before the first row, so each row is visited once, in
                    // cursor order.
                    while (query.moveToNext()) {
                        PlaylistEntity item = new PlaylistEntity();
                        item.playlistId = query.getLong(playlistIdIdx);
                        item.userOwnerId = query.getLong(userOwnerIdIdx);
                        if (query.isNull(nameIdx)) {
                            item.name = null;
                        } else {
                            item.name = query.getString(nameIdx);
                        }
                        if (query.isNull(typeIdx)) {
                            item.type = null;
                        } else {
                            item.type = query.getString(typeIdx);
                        }
                        if (query.isNull(serverUrlIdx)) {
                            item.serverUrl = null;
                        } else {
                            item.serverUrl = query.getString(serverUrlIdx);
                        }
                        if (query.isNull(usernameIdx)) {
                            item.username = null;
                        } else {
                            item.username = query.getString(usernameIdx);
                        }
                        if (query.isNull(passwordIdx)) {
                            item.password = null;
                        } else {
                            item.password = query.getString(passwordIdx);
                        }
                        // Rows are mapped exactly as in the single-row case, including the null
                        // handling for text and timestamp columns.
                        item.isActive = query.getInt(isActiveIdx) != 0;
                        Long addedDateLong = query.isNull(addedDateIdx) ? null : Long.valueOf(query.getLong(addedDateIdx));
                        item.addedDate = IptvUtils.toDate(addedDateLong);
                        Long lastUpdateDateLong = query.isNull(lastUpdateDateIdx) ? null : Long.valueOf(query.getLong(lastUpdateDateIdx));
                        item.lastUpdateDate = IptvUtils.toDate(lastUpdateDateLong);
                        if (query.isNull(epgUrlIdx)) {
                            item.epgUrl = null;
                        } else {
                            item.epgUrl = query.getString(epgUrlIdx);
                        }
                        result.add(item);
                    }
                    return result;
                } finally {
                    query.close();
                }
            }
        }
    }

    /**
     * Both branches release the statement. Release therefore happens for any mode, but only when
     * the object is finalized, not after each call.
     */
    @Override
    public final void finalize() {
        switch (this.mode) {
            case 0:
                this.statement.release();
                break;
            default:
                this.statement.release();
                break;
        }
    }
}
