package app.epg;

import android.database.Cursor;

import androidx.leanback.widget.AppDaoImpl;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import app.util.IptvUtils;

import com.albevo.wave_iptv.entity.UserEntity;

import java.util.concurrent.Callable;

/**
 * Callable exécutant une requête Room et convertissant son résultat :
 * <ul>
 *   <li>{@code kind} 0 — entier de la première colonne, ou {@code null} ;</li>
 *   <li>autre valeur — un {@link UserEntity}, ou {@code null} si aucune ligne.</li>
 * </ul>
 * La requête est libérée dans {@link #finalize()}.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class DbQueryCallable implements Callable {

    /** Type de conversion à appliquer. */
    public final int kind;
    /** DAO propriétaire de la base interrogée. */
    public final Object source;
    /** La requête SQL à exécuter. */
    public final RoomSQLiteQuery query;

    /**
     * Constructeur unique.
     *
     * @param source DAO propriétaire de la base interrogée
     * @param query  la requête SQL
     * @param kind   type de conversion à appliquer
     */
    public DbQueryCallable(Object source, RoomSQLiteQuery query, int kind) {
        this.kind = kind;
        this.source = source;
        this.query = query;
    }

    // source must have the type that kind expects, otherwise the cast throws ClassCastException.
    @Override
    public Object call() {
        switch (kind) {
            case 0: {
                RoomDatabase appDB = (RoomDatabase) ((EpgRepository) source).first;
                RoomSQLiteQuery query2 = query;
                Cursor cur = DBUtil.query(appDB, query2, false, null);
                try {
                    // Returns null when there is no row or the first column is SQL NULL, so
                    // callers can tell an absent value from 0.
                    if (cur.moveToFirst() && !cur.isNull(0)) {
                        return Integer.valueOf(cur.getInt(0));
                    }
                    return null;
                } finally {
                    cur.close();
                }
            }
            default: {
                RoomDatabase appDB = (RoomDatabase) ((AppDaoImpl) source).first;
                RoomSQLiteQuery query2 = query;
                Cursor cur = DBUtil.query(appDB, query2, false, null);
                try {
                    // Column indexes are looked up once, before reading. Only the first row is
                    // used.
                    int colUserId = CursorUtil.getColumnIndexOrThrow(cur, "userId");
                    int colName = CursorUtil.getColumnIndexOrThrow(cur, "name");
                    int colAvatar = CursorUtil.getColumnIndexOrThrow(cur, "avatar");
                    int colCreatedAt = CursorUtil.getColumnIndexOrThrow(cur, "created_at");
                    int colLastActiveAt = CursorUtil.getColumnIndexOrThrow(cur, "last_active_at");
                    if (cur.moveToFirst()) {
                        UserEntity result = new UserEntity();
                        result.userId = cur.getLong(colUserId);
                        result.name = cur.getString(colName);
                        result.avatar = cur.getString(colAvatar);
                        // The isNull checks keep NULL timestamps as null instead of reading them
                        // as 0.
                        result.createdAt = IptvUtils.fromTimestamp(cur.isNull(colCreatedAt) ? null : Long.valueOf(cur.getLong(colCreatedAt)));
                        result.lastActiveAt = IptvUtils.fromTimestamp(cur.isNull(colLastActiveAt) ? null : Long.valueOf(cur.getLong(colLastActiveAt)));
                        return result;
                    }
                    return null;
                } finally {
                    cur.close();
                }
            }
        }
    }

    @Override
    public void finalize() {
        // Both kinds release the query the same way.
        switch (kind) {
            case 0:
                query.release();
                break;
            default:
                query.release();
                break;
        }
    }
}
