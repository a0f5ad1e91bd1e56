package app.data.group;

import android.database.Cursor;

import app.playlist.dao.PlaylistDaoImpl;
import app.util.IptvUtils;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import storage.RoomSqlQuery;

/**
 * Reads playlists rows into PlaylistEntity: mode 0 yields one entity or null, any other mode an
 * ArrayList, possibly empty.
 */
public final class PlaylistLoader implements Callable {
    // 0 loads a single playlist, any other value loads all matching playlists.
    public final int mode;
    public final PlaylistDaoImpl database;
    public final RoomSqlQuery statement;

    /**
     * The third argument becomes mode, not a row id; the statement is kept until finalize releases
     * it.
     */
    public PlaylistLoader(PlaylistDaoImpl dao, RoomSqlQuery statement, int id) {
        this.mode = id;
        this.database = dao;
        this.statement = statement;
    }

    @Override
    public final Object call() {
        PlaylistEntity entity;
        switch (this.mode) {
            case 0: {
                // The cursor is closed in finally on every path, including when a column index
                // step throws.
                Cursor query = e_2.G((AppDatabase_Impl) this.database.db, this.statement, false);
                try {
                    // These indices are taken once before the cursor moves and reused for each
                    // field read below.
                    int playlistIdIdx = d_2.n("playlistId", query);
                    int userOwnerIdIdx = d_2.n("userOwnerId", query);
                    int nameIdx = d_2.n("name", query);
                    int typeIdx = d_2.n("type", query);
                    int serverUrlIdx = d_2.n("serverUrl", query);
                    int usernameIdx = d_2.n("username", query);
                    int passwordIdx = d_2.n("password", query);
                    int isActiveIdx = d_2.n("isActive", query);
                    int addedDateIdx = d_2.n("addedDate", query);
                    int lastUpdateDateIdx = d_2.n("lastUpdateDate", query);
                    int epgUrlIdx = d_2.n("epgUrl", query);

                    // Only the first row is read; further rows are ignored, and no rows return
                    // null rather than throwing.
                    if (query.moveToFirst()) {
                        entity = new PlaylistEntity();
                        entity.playlistId = query.getLong(playlistIdIdx);
                        entity.userOwnerId = query.getLong(userOwnerIdIdx);
                        // Nullable text columns go through isNull so SQL NULL stays null in the
                        // entity.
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
                        // Stored as an integer: 0 reads as false, any other value, such as 1 or 2,
                        // as true.
                        entity.isActive = query.getInt(isActiveIdx) != 0;
                        // A NULL timestamp passes null to IptvUtils.fromTimestamp instead of
                        // whatever getLong returns for NULL.
                        Long addedDateLong = query.isNull(addedDateIdx) ? null : Long.valueOf(query.getLong(addedDateIdx));
                        entity.addedDate = IptvUtils.fromTimestamp(addedDateLong);
                        Long lastUpdateDateLong = query.isNull(lastUpdateDateIdx) ? null : Long.valueOf(query.getLong(lastUpdateDateIdx));
                        entity.lastUpdateDate = IptvUtils.fromTimestamp(lastUpdateDateLong);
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
                    query.close();
                }
            }
            default: {
                Cursor query = e_2.G((AppDatabase_Impl) this.database.db, this.statement, false);
                try {
                    int playlistIdIdx = d_2.n("playlistId", query);
                    int userOwnerIdIdx = d_2.n("userOwnerId", query);
                    int nameIdx = d_2.n("name", query);
                    int typeIdx = d_2.n("type", query);
                    int serverUrlIdx = d_2.n("serverUrl", query);
                    int usernameIdx = d_2.n("username", query);
                    int passwordIdx = d_2.n("password", query);
                    int isActiveIdx = d_2.n("isActive", query);
                    int addedDateIdx = d_2.n("addedDate", query);
                    int lastUpdateDateIdx = d_2.n("lastUpdateDate", query);
                    int epgUrlIdx = d_2.n("epgUrl", query);

                    // Sized from getCount so the list does not regrow; zero rows give an empty
                    // list, never null.
                    ArrayList result = new ArrayList(query.getCount());
                    // The cursor starts before the first row, so moveToNext visits every row
                    // exactly once.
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
                        item.isActive = query.getInt(isActiveIdx) != 0;
                        Long addedDateLong = query.isNull(addedDateIdx) ? null : Long.valueOf(query.getLong(addedDateIdx));
                        item.addedDate = IptvUtils.fromTimestamp(addedDateLong);
                        Long lastUpdateDateLong = query.isNull(lastUpdateDateIdx) ? null : Long.valueOf(query.getLong(lastUpdateDateIdx));
                        item.lastUpdateDate = IptvUtils.fromTimestamp(lastUpdateDateLong);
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
     * Both modes release the same statement here, so the statement must not be used once this
     * loader is finalized.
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
