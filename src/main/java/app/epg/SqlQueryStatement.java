/*
 * Supplies the SQL for Room shared statements, one statement per action code. Room compiles the
 * text returned by createQuery once and reuses it for each use of the same instance. The caller
 * binds the placeholders in the order they appear. Actions 0 to 28 each have their own statement;
 * action 29 and any other value update a group's display order.
 */
package app.epg;

import androidx.room.SharedSQLiteStatement;

import androidx.room.RoomDatabase;

public final class SqlQueryStatement extends SharedSQLiteStatement {
    public final int action;

    public SqlQueryStatement(RoomDatabase databaseBase, int i) {
        super(databaseBase);
        this.action = i;
    }

    @Override
    public final String createQuery() {
        switch (this.action) {
            case 0:
                return "UPDATE series SET episodeDuration = ? WHERE id = ?";
            case 1:
                return "UPDATE series SET episodeProgress = ? WHERE id = ?";
            case 2:
                return "UPDATE series SET group_order = ? WHERE groupe = ?";
            case 3:
                // Clears the watched flag on every series row of every user and playlist; action 4
                // is the same reset limited to one user and playlist.
                return "UPDATE series SET isWatched = 0";
            case 4:
                return "UPDATE series SET isWatched = 0 WHERE userId = ? AND playlistId = ?";
            case 5:
                return "DELETE FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            case 6:
                return "UPDATE chaine_favorites SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            case 7:
                // Clears the manual order of all favourite channels for one user and playlist, but
                // keeps the favourites.
                return "UPDATE chaine_favorites SET displayOrder = NULL WHERE userId = ? AND playlistId = ?";
            case 8:
                return "DELETE FROM chaine_favorites WHERE userId = ? AND playlistId = ?";
            case 9:
                return "UPDATE content_hashes SET hash = ?, last_checked = CURRENT_TIMESTAMP WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 10:
                return "DELETE FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 11:
                return "DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
            case 12:
                return "DELETE FROM content_hashes WHERE user_id = ? AND playlist_id = ?";
            case 13:
                // Compares last_checked with SQLite's datetime('now', '-30 days'). Hashes not
                // checked in the last 30 days are removed; action 9 refreshes last_checked to
                // CURRENT_TIMESTAMP.
                return "DELETE FROM content_hashes WHERE last_checked < datetime('now', '-30 days')";
            case 14:
                return "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ? AND contentType = ?";
            case 15:
                // Actions 15, 22 and 26 delete by user id alone, across all playlists of that
                // user.
                return "DELETE FROM continue_watching WHERE userId = ?";
            case 16:
                return "DELETE FROM custom_group_entries WHERE groupId = ?";
            case 17:
                return "DELETE FROM custom_group_entries WHERE groupId = ? AND contentType = ? AND contentId = ? AND playlistId = ?";
            case 18:
                return "UPDATE custom_group_entries SET position = ? WHERE id = ?";
            case 19:
                return "UPDATE episode_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 20:
                return "UPDATE episode_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 21:
                return "DELETE FROM episode_progress WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            case 22:
                return "DELETE FROM episode_progress WHERE userId = ?";
            case 23:
                return "UPDATE film_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 24:
                return "UPDATE film_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 25:
                return "DELETE FROM film_progress WHERE userId = ? AND playlistId = ? AND filmId = ?";
            case 26:
                return "DELETE FROM film_progress WHERE userId = ?";
            case 27:
                // The type is written only when it differs. The IS NULL test is needed because in
                // SQL, NULL != ? is not true, so a row with no type would otherwise never be
                // updated.
                return "UPDATE groups SET type = ? WHERE id = ? AND (type IS NULL OR type != ?)";
            case 28:
                // Removes the playlist's non-custom groups that no film, series or channel of the
                // user in that playlist refers to. It binds 7 values: playlistId first, then
                // playlistId and userId for each of the three tables.
                return "DELETE FROM groups WHERE playlistId = ?   AND isCustom = 0   AND id NOT IN (     SELECT DISTINCT groupId FROM films WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM series WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM chaines_tv WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL   )";
            default:
                return "UPDATE groups SET displayOrder = ? WHERE id = ?";
        }
    }
}
