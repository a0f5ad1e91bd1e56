package app.epg;

import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.GroupEntity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * FilmsSelectionHandler - Traite la sélection d'un groupe pour un film/série dans FilmsActivity.
 *
 * Called when user selects a group (playlist) from the group selector dialog.
 * Adds the selected item (film or series) to the chosen group.
 *
 * ⚠️ IMPORTANT: Accesses activity.connectivityMonitor (SessionManager2) and activity.backgroundExecutor at call time;
 * should not be called before Activity is ready.
 */
public final class FilmsSelectionHandler implements Function1 {

    public final FilmsActivity activity;
    public final Object selectedItem;  // FilmEntity or SerieEntity
    public final String title;         // Film or series title

    public FilmsSelectionHandler(FilmsActivity activity, Object selectedItem, String title) {
        this.activity = activity;
        this.selectedItem = selectedItem;
        this.title = title;
    }

    /**
     * Handles group selection.
     *
     * @param groupObj The selected GroupEntity
     * @return Unit (required by Function1 contract)
     */
    @Override
    public Object invoke(Object groupObj) {
        // The cast throws ClassCastException if the dialog passes anything other than a
        // GroupEntity.
        GroupEntity selectedGroup = (GroupEntity) groupObj;

        // Get user ID from SessionManager2
        long userId = -1;
        // A null connectivityMonitor leaves both ids at -1, which is treated as no active session.
        if (activity.connectivityMonitor != null) {
            userId = activity.connectivityMonitor.getActiveUserId();
        }

        // Get playlist ID from SessionManager2
        long playlistId = -1;
        if (activity.connectivityMonitor != null) {
            playlistId = activity.connectivityMonitor.getActivePlaylistId();
        }

        // Pas de session active
        if (userId == -1 || playlistId == -1) {
            // Either id equal to -1 stops the add. The user is notified through a task run on the
            // UI thread.
            activity.runOnUiThread(new FilmsActivityTask(activity, 28));
        } else {
            // Extract itemId from selectedItem (FilmEntity or SerieEntity)
            long itemId;
            // The item id comes from streamId for films and seriesId for series. Any other type is
            // dropped without notice.
            if (selectedItem instanceof FilmEntity) {
                itemId = ((FilmEntity) selectedItem).streamId;
            } else if (selectedItem instanceof SerieEntity) {
                itemId = ((SerieEntity) selectedItem).seriesId;
            } else {
                return Unit.INSTANCE;
            }
            // The database write runs on backgroundExecutor so the UI thread is not blocked.
            activity.backgroundExecutor.execute(
                    new AddToCustomGroupTask(
                            activity,
                            selectedGroup,
                            userId,
                            playlistId,
                            title,
                            itemId
                    )
            );
        }

        // Function1 requires a return value, so Unit is returned on every path.
        return Unit.INSTANCE;  // Kotlin Unit type
    }
}
