/*
 * Supplies Room's SharedSQLiteStatement with one fixed SQL text, chosen by an index set at
 * construction. The statements cover serie progress, users, watch history and the SystemIdInfo,
 * WorkProgress, workspec and worktag tables. Callers bind the ? placeholders in the order they
 * appear in the chosen text. Indices 0 through 27 each have their own statement, and any other
 * value yields the worktag delete.
 */
package app.data.group;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * queryIndex is final, so every createQuery call on one instance returns the same SQL text.
 */
public final class WorkQuery extends SharedSQLiteStatement {
    // Selects which SQL statement createQuery() returns.
    public final int queryIndex;

    /**
     * The i argument selects the statement. For example, 21 deletes one workspec row by id.
     */
    public WorkQuery(RoomDatabase databaseBase, int i) {
        super(databaseBase);
        this.queryIndex = i;
    }

    @Override
    public final String createQuery() {
        switch (this.queryIndex) {
            case 0:
                return "DELETE FROM serie_progress WHERE userId = ?";
            case 1:
                return "UPDATE users SET last_active_at = CURRENT_TIMESTAMP WHERE userId = ?";
            case 2:
                return "DELETE FROM users WHERE userId = ?";
            case 3:
                return "DELETE FROM watch_history WHERE userId = ?";
            case 4:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 5:
                // The bound value is joined into a date modifier. Binding 30 builds '-30 days',
                // and rows whose watchedAt compares below DATE('now', '-30 days') are deleted.
                return "DELETE FROM watch_history WHERE watchedAt < DATE('now', '-' || ? || ' days')";
            case 6:
                // Indices 6 to 8 remove history entries whose contentId no longer matches an id in
                // films, series or chaines_tv for the same user and playlist. The id is cast to
                // TEXT before the match. Each statement binds userId and playlistId twice: first
                // for the outer delete and then for the subquery.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'MOVIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM films WHERE userId = ? AND playlistId = ?)";
            case 7:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM series WHERE userId = ? AND playlistId = ?)";
            case 8:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM chaines_tv WHERE userId = ? AND playlistId = ?)";
            case 9:
                return "DELETE FROM SystemIdInfo where work_spec_id=? AND generation=?";
            case 10:
                return "DELETE FROM SystemIdInfo where work_spec_id=?";
            case 11:
                return "DELETE from WorkProgress where work_spec_id=?";
            case 12:
                return "DELETE FROM WorkProgress";
            case 13:
                return "UPDATE workspec SET run_attempt_count=0 WHERE id=?";
            case 14:
                return "UPDATE workspec SET next_schedule_time_override=? WHERE id=?";
            case 15:
                // Sets the override to Long.MAX_VALUE only when the bound generation matches. With
                // a different generation, the row is left unchanged.
                return "UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)";
            case 16:
                return "UPDATE workspec SET schedule_requested_at=? WHERE id=?";
            case 17:
                // Every row whose state is not 2, 3 or 5 gets schedule_requested_at set to -1.
                return "UPDATE workspec SET schedule_requested_at=-1 WHERE state NOT IN (2, 3, 5)";
            case 18:
                // Deletes a row in state 2, 3 or 5 only if no dependency row names it as the
                // prerequisite of a work spec outside those states. If A is in state 2 and is the
                // prerequisite of B in state 1, A is kept. Once B reaches state 3, A can be
                // removed.
                return "DELETE FROM workspec WHERE state IN (2, 3, 5) AND (SELECT COUNT(*)=0 FROM dependency WHERE     prerequisite_id=id AND     work_spec_id NOT IN         (SELECT id FROM workspec WHERE state IN (2, 3, 5)))";
            case 19:
                return "UPDATE workspec SET generation=generation+1 WHERE id=?";
            case 20:
                return "UPDATE workspec SET stop_reason=? WHERE id=?";
            case 21:
                return "DELETE FROM workspec WHERE id=?";
            case 22:
                return "UPDATE workspec SET state=? WHERE id=?";
            case 23:
                // Both SET expressions read the old state, so stop_reason becomes 1 only when the
                // row was in state 1 before it moves to state 5. Any other prior state gives -256.
                return "UPDATE workspec SET stop_reason = CASE WHEN state=1 THEN 1 ELSE -256 END, state=5 WHERE id=?";
            case 24:
                return "UPDATE workspec SET period_count=period_count+1 WHERE id=?";
            case 25:
                return "UPDATE workspec SET output=? WHERE id=?";
            case 26:
                return "UPDATE workspec SET last_enqueue_time=? WHERE id=?";
            case 27:
                // Index 27 increments the attempt count, and index 13 resets it to 0.
                return "UPDATE workspec SET run_attempt_count=run_attempt_count+1 WHERE id=?";
            // Reached by any index outside 0 to 27, including negative values.
            default:
                return "DELETE FROM worktag WHERE work_spec_id=?";
        }
    }
}
