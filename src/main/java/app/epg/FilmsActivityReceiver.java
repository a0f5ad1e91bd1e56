/*
 * Receives broadcasts for the films screen and passes each one to a FilmsActivity action, picked
 * by the receiver's action code. The broadcasts cover watched-state changes, group renames and
 * reorders, count refreshes, and group visibility changes. Rename and reorder broadcasts restart
 * the full load. The default receiver either posts the no-playlist UI task or clears the cached
 * groups and rebuilds them on a background executor.
 */
package app.epg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.animation.DecelerateInterpolator;

import com.albevo.wave_iptv.FilmsActivity;

import app.session.SessionManager2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class FilmsActivityReceiver extends BroadcastReceiver {
    public final int action;
    public final FilmsActivity activity;

    public FilmsActivityReceiver(FilmsActivity filmsActivity, int i) {
        this.action = i;
        this.activity = filmsActivity;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        FilmsActivity filmsActivity = this.activity;
        switch (this.action) {
            case 0:
                // A watched-state change carries the film id and the new flag; the flag defaults
                // to true when it is missing. An id of -1 means none was sent, and then no item is
                // updated.
                if (intent != null && "film".equals(intent.getStringExtra("contentType"))) {
                    int intExtra = intent.getIntExtra("filmId", -1);
                    boolean booleanExtra = intent.getBooleanExtra("isWatched", true);
                    if (intExtra != -1) {
                        // onReceive can run off the activity's view updates, so the item change is
                        // posted through runOnUiThread.
                        filmsActivity.runOnUiThread(new DeferredUiAction(this, intExtra, booleanExtra, 0));
                    }
                }
                // The count caches are cleared for every broadcast on this receiver, even one
                // without a film id. The counts are then reloaded at once only if the drawer
                // showing them is open.
                MediaGroupCountCache.invalidateCaches();
                filmsActivity.isCancelled = false;
                if (filmsActivity.drawerLayout.isOpen()) {
                    filmsActivity.loadMediaCounts();
                    return;
                }
                return;
            case 1:
                // Actions 1 and 3 both restart the load on a group-rename broadcast, and actions 2
                // and 4 both do so on a group-reorder broadcast. Each checks the intent action
                // first, so an unrelated broadcast is ignored.
                if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(intent.getAction())) {
                    DecelerateInterpolator decelerateInterpolator = FilmsActivity.DECELERATE;
                    filmsActivity.startLoad();
                    return;
                }
                return;
            case 2:
                if ("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED".equals(intent.getAction())) {
                    DecelerateInterpolator decelerateInterpolator2 = FilmsActivity.DECELERATE;
                    filmsActivity.startLoad();
                    return;
                }
                return;
            case 3:
                if ("com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED".equals(intent.getAction())) {
                    DecelerateInterpolator decelerateInterpolator3 = FilmsActivity.DECELERATE;
                    filmsActivity.startLoad();
                    return;
                }
                return;
            case 4:
                if ("com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED".equals(intent.getAction())) {
                    DecelerateInterpolator decelerateInterpolator4 = FilmsActivity.DECELERATE;
                    filmsActivity.startLoad();
                    return;
                }
                return;
            case 5:
                DecelerateInterpolator decelerateInterpolator5 = FilmsActivity.DECELERATE;
                filmsActivity.loadMediaCounts();
                return;
            default:
                DecelerateInterpolator decelerateInterpolator6 = FilmsActivity.DECELERATE;
                // An active playlist id of -1 means no playlist is selected. In that case only the
                // UI task with code 24 is posted, and only when the content list exists.
                if (SessionManager2.getInstance(filmsActivity).getActivePlaylistId() == -1L) {
                    if (filmsActivity.contentRecycler != null) {
                        filmsActivity.runOnUiThread(new FilmsLoadErrorTask(filmsActivity, 24));
                    }
                    return;
                }
                // The group menus read their lists from groupsByType: dropped, so the next opening
                // reads the groups with their new visibility.
                filmsActivity.groupsByType.clear();
                ExecutorService executorService = filmsActivity.executor;
                // The executor may be missing or already shut down, so a new two-thread pool is
                // created before the rebuild task with code 25 is run on it.
                if (executorService == null || executorService.isShutdown()) {
                    filmsActivity.executor = Executors.newFixedThreadPool(2);
                }
                filmsActivity.executor.execute(new FilmsLoadErrorTask(filmsActivity, 25));
                return;
        }
    }
}
