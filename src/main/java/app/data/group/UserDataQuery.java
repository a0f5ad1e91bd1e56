/*
 * Supplies Room's SharedSQLiteStatement with one fixed UPDATE or DELETE text, chosen by an index
 * set at construction. The statements cover groups, group locks and visibility, movie and serie
 * favorites, parental codes, playlists, reminders and serie progress. Callers bind the ?
 * placeholders in the order they appear in the chosen text. Indices 0 through 28 each map to their
 * own statement, and any other value falls to the serie_progress delete.
 */
package app.data.group;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * queryIndex is final, so every createQuery call on one instance returns the same SQL text.
 */
public final class UserDataQuery extends SharedSQLiteStatement {
    // Selects which SQL statement createQuery() returns.
    public final int queryIndex;

    /**
     * The i argument selects the statement. For example, 12 gives the failedAttempts increment,
     * and 4 deletes all groups of a playlist.
     */
    public UserDataQuery(RoomDatabase databaseBase, int i) {
        super(databaseBase);
        this.queryIndex = i;
    }

    @Override
    public final String createQuery() {
        switch (queryIndex) {
            case 0:
                return "UPDATE groups SET isVisible = ? WHERE id = ?";
            case 1:
                return "UPDATE groups SET customName = ? WHERE id = ?";
            case 2:
                return "UPDATE groups SET accentColor = ? WHERE id = ?";
            case 3:
                return "UPDATE groups SET isCustom = ? WHERE id = ?";
            case 4:
                return "DELETE FROM groups WHERE playlistId = ?";
            case 5:
                return "DELETE FROM group_locks WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 6:
                return "DELETE FROM group_visibility WHERE userId = ? AND groupId = ?";
            case 7:
                return "DELETE FROM group_visibility WHERE userId = ?";
            case 8:
                return "DELETE FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ?";
            case 9:
                return "DELETE FROM movie_favorites WHERE userId = ? AND playlistId = ?";
            case 10:
                // Binds pinCode, isActive and userId in that order. It also resets failedAttempts
                // to 0 and stamps lastUpdated with SQLite's CURRENT_TIMESTAMP.
                return "UPDATE parental_codes SET pinCode = ?, isActive = ?, failedAttempts = 0, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
            case 11:
                return "UPDATE parental_codes SET isActive = ?, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
            case 12:
                // Each execution adds one to failedAttempts, and index 13 sets it back to 0.
                return "UPDATE parental_codes SET failedAttempts = failedAttempts + 1 WHERE userId = ?";
            case 13:
                return "UPDATE parental_codes SET failedAttempts = 0 WHERE userId = ?";
            case 14:
                // Index 14 deactivates every other playlist of the owner, and index 15 activates
                // one playlist. Running 14 and then 15 with the same playlistId leaves that
                // playlist as the owner's only active one.
                return "UPDATE playlists SET isActive = 0 WHERE userOwnerId = ? AND playlistId != ?";
            case 15:
                return "UPDATE playlists SET isActive = 1 WHERE playlistId = ?";
            case 16:
                return "DELETE FROM playlists WHERE playlistId = ?";
            case 17:
                return "DELETE FROM playlists WHERE userOwnerId = ?";
            case 18:
                return "UPDATE playlists SET lastUpdateDate = ? WHERE playlistId = ?";
            case 19:
                return "UPDATE reminders SET isActive = 0 WHERE id = ?";
            case 20:
                return "DELETE FROM reminders WHERE id = ?";
            case 21:
                return "DELETE FROM reminders WHERE id = ? AND userId = ?";
            case 22:
                return "DELETE FROM reminders WHERE userId = ?";
            case 23:
                // Removes only reminders that are already inactive and whose scheduledAt is before
                // the bound value.
                return "DELETE FROM reminders WHERE isActive = 0 AND scheduledAt < ?";
            case 24:
                return "UPDATE reminders SET isActive = ? WHERE id = ? AND userId = ?";
            case 25:
                return "DELETE FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 26:
                return "DELETE FROM serie_favorites WHERE userId = ? AND playlistId = ?";
            case 27:
                return "UPDATE serie_progress SET lastSeasonWatched = ?, lastEpisodeWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 28:
                return "UPDATE serie_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            // Reached by any index outside 0 to 28, including negative values and 29 or more.
            default:
                return "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
        }
    }
}
