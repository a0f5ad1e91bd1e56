package app.epg;

import app.session.FilmDaoImpl;
import app.util.TextFieldUtil;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * The FilmsActivity side of GroupLockAction, run on the UI thread once the group's lock state is
 * known. A stale answer (another group was requested meanwhile) is dropped. An open group is
 * remembered as unlocked for the user and playlist and opened; a locked one asks for the parental
 * PIN when askPin is set, else shows the locked placeholder and runs onFailure.
 */
public final class FilmsGroupLockTask implements Runnable {
    public final FilmsActivity activity;
    public final Long requestToken;
    public final GroupEntity group;
    public final boolean needsUnlock;
    public final FilmDaoImpl repository;
    public final long userId;
    public final long playlistId;
    public final Runnable onSuccess;
    public final boolean askPin;
    public final Runnable onFailure;

    public FilmsGroupLockTask(FilmsActivity activity, Long requestToken, GroupEntity group, boolean needsUnlock,
                              FilmDaoImpl repository, long userId, long playlistId, Runnable onSuccess,
                              boolean askPin, Runnable onFailure) {
        this.activity = activity;
        this.requestToken = requestToken;
        this.group = group;
        this.needsUnlock = needsUnlock;
        this.repository = repository;
        this.userId = userId;
        this.playlistId = playlistId;
        this.onSuccess = onSuccess;
        this.askPin = askPin;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        FilmsActivity activity = this.activity;
        if (activity.isNewerThan(requestToken, group.getId())) {
            return;
        }
        if (!needsUnlock) {
            repository.addFilmId(userId, playlistId, group.getId());
            activity.showGrid();
            onSuccess.run();
        } else if (askPin) {
            // On a matching PIN, PermissionDialogAction marks the group unlocked, shows the grid
            // and runs onSuccess; cancelling runs onFailure.
            TextFieldUtil.showPinDialog(
                    activity,
                    userId,
                    activity.getString(R.string.dialog_unlock_group_title, activity.getGroupDisplayName(group)),
                    activity.getString(R.string.dialog_unlock_group_message),
                    activity.getString(R.string.dialog_unlock_group_button),
                    new PermissionDialogAction(1, activity, requestToken, group, repository, userId, playlistId, onSuccess),
                    onFailure,
                    null);
        } else {
            activity.showLockedGroup(group);
            if (onFailure != null) onFailure.run();
        }
    }
}
