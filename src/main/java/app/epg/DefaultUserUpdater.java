/*
 * Runs off the UI thread to set the name and avatar of the user with the given id, then hands
 * control back to the UI thread. When the user row exists it writes both values and posts a
 * PlaylistActionTask that carries the playlist, presenter, dialog and the three flags unchanged.
 * Otherwise nothing is written. Both outcomes post their follow-up through runOnUiThread, so the
 * dialog and presenter are only handed on there.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.M3ULoadingActivity;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import androidx.appcompat.app.AlertDialog;
/** Lambda fusionnée. */
public final class DefaultUserUpdater implements Runnable {
    /**
     * Every field is captured once at construction; clearExisting, showProgress and autoLoad are
     * not read here, only passed on to PlaylistActionTask.
     */
    public final M3ULoadingActivity activity;
    public final long userId;
    public final String name;
    public final String avatar;
    public final AlertDialog callback;
    public final PlaylistLoadTask2 presenter;
    public final PlaylistEntity playlist;
    public final boolean clearExisting;
    public final boolean showProgress;
    public final boolean autoLoad;

    public DefaultUserUpdater(M3ULoadingActivity activity, long userId, String name, String avatar, AlertDialog callback, PlaylistLoadTask2 presenter, PlaylistEntity playlist, boolean clearExisting, boolean showProgress, boolean autoLoad) {
        this.activity = activity;
        this.userId = userId;
        this.name = name;
        this.avatar = avatar;
        this.callback = callback;
        this.presenter = presenter;
        this.playlist = playlist;
        this.clearExisting = clearExisting;
        this.showProgress = showProgress;
        this.autoLoad = autoLoad;
    }

    @Override
    public final void run() {
        UserDao dao = activity.database.getUserDao();
        // A null from getUserById is the only failure handled here; an exception thrown by the DAO
        // is not caught in this method.
        UserEntity userToUpdate = dao.getUserById(userId);
        if (userToUpdate != null) {
            userToUpdate.setName(name);
            userToUpdate.setAvatar(avatar);
            activity.database.getUserDao().updateUser(userToUpdate);
            Log.i("FadeMove", "Utilisateur par défaut (ID: " + userId + ") mis à jour avec Nom: " + name + ", Avatar: " + avatar);

            activity.runOnUiThread(new PlaylistActionTask(playlist, presenter, callback, clearExisting, showProgress, autoLoad));
        } else {
            Log.e("FadeMove", "Erreur: Impossible de trouver l'utilisateur par défaut (ID: " + userId + ") pour la mise à jour.");
            // If the user is not found, nothing is written and ActivityLaunchTask kind 9 runs instead
            // of the playlist action.
            activity.runOnUiThread(new ActivityLaunchTask(activity, callback, presenter, 9));
        }
    }

}
