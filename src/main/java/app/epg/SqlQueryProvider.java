/*
 * Supplies the SQL text for Room shared statements on the channel, EPG, episode, film and series
 * tables, with queryType choosing the statement. Room compiles the text once per instance and
 * reuses it, so callers bind the ? parameters in the order they appear in the string.
 */
package app.epg;

import androidx.room.SharedSQLiteStatement;
import androidx.room.RoomDatabase;

public final class SqlQueryProvider extends SharedSQLiteStatement {

    public final int queryType;

    public SqlQueryProvider(RoomDatabase databaseBase, int queryType) {
        super(databaseBase);
        this.queryType = queryType;
    }

    @Override
    public final String createQuery() {
        switch (this.queryType) {
            case 0:
                // Clears custom names for one group, so the default channel names show again.
                return "UPDATE chaines_tv SET customName = NULL WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 1:
                // Copies originalOrder back into displayOrder, undoing manual reordering for one
                // group.
                return "UPDATE chaines_tv SET displayOrder = originalOrder WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 2:
                return "DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ?";
            case 3:
                // Statements 3, 4, 18, 23 and 27 match on group name alone, with no user or
                // playlist filter, so they touch every row with that name.
                return "UPDATE chaines_tv SET group_order = ? WHERE groupe = ?";
            case 4:
                return "UPDATE chaines_tv SET groupe = ? WHERE groupe = ?";
            case 5:
                return "UPDATE chaines_tv SET customName = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 6:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 7:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 8:
                return "UPDATE chaines_tv SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 9:
                // The bound cutoff is compared directly against start, so it must use the same
                // format as the stored values.
                return "DELETE FROM epg WHERE playlistId = ? AND start < ?";
            case 10:
                // The bound day count is joined into a modifier; binding 7 gives '-7 days', so
                // rows that start before seven days ago in UTC are deleted.
                return "DELETE FROM epg WHERE playlistId = ? AND start < datetime('now', '-' || ? || ' days')";
            case 11:
                return "DELETE FROM epg WHERE playlistId = ?";
            case 12:
                return "DELETE FROM episodes WHERE serie_id = ?";
            case 13:
                return "UPDATE episodes SET episodeProgress = ? WHERE id = ?";
            case 14:
                return "UPDATE episodes SET episodeDuration = ? WHERE id = ?";
            case 15:
                return "UPDATE episodes SET isWatched = ? WHERE id = ?";
            case 16:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?";
            case 17:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ?";
            case 18:
                return "UPDATE films SET groupe = ? WHERE groupe = ?";
            case 19:
                return "DELETE FROM films WHERE userId = ? AND playlistId = ?";
            case 20:
                return "UPDATE films SET film_progress = ? WHERE id = ?";
            case 21:
                return "UPDATE films SET film_duration = ? WHERE id = ?";
            case 22:
                return "UPDATE films SET is_watched = ? WHERE id = ?";
            case 23:
                return "UPDATE films SET group_order = ? WHERE groupe = ?";
            case 24:
                // Takes no parameters and resets the watched state for every user and playlist.
                return "UPDATE films SET is_watched = 0";
            case 25:
                return "UPDATE films SET is_watched = 0 WHERE userId = ? AND playlistId = ?";
            case 26:
                // The bind order is isWatched, id, userId, playlistId.
                return "UPDATE series SET isWatched = ? WHERE id = ? AND userId = ? AND playlistId = ?";
            case 27:
                return "UPDATE series SET groupe = ? WHERE groupe = ?";
            case 28:
                return "DELETE FROM series WHERE userId = ? AND playlistId = ?";
            // Every queryType not listed above, including negatives and values of 29 or more, gets
            // this statement.
            default:
                return "UPDATE series SET isWatched = ? WHERE nomSerie = ?";
        }
    }
}
