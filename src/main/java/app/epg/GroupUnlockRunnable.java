/*
 * Decides what opening a group on the films screen does. It returns early with no effect when the
 * activity reports a newer request for this parent and group. An unlocked group shows the grid,
 * records the position and duration under the group id, then runs onUnlocked. A locked,
 * PIN-protected group shows the unlock dialog with two actions: one carries the same data and
 * onUnlocked, the other carries onDenied. A locked group without a PIN shows the locked state and
 * runs onDenied.
 */
package app.epg;

import app.util.TextFieldUtil;
import app.session.FilmDaoImpl;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.entity.GroupEntity;

/**
 * Opens a group unless a newer request superseded it; a locked group either
 * shows the unlock dialog or the locked state.
 */
public final class GroupUnlockRunnable implements Runnable {

    public final GroupEntity group;
    public final boolean locked;
    public final FilmsActivity activity;
    public final Long parentId;
    public final boolean pinProtected;
    public final FilmDaoImpl progressStore;
    public final long duration;
    public final long position;
    public final Runnable onDenied;
    public final Runnable onUnlocked;

    public GroupUnlockRunnable(FilmsActivity activity, Long parentId, GroupEntity group,
            boolean locked, FilmDaoImpl progressStore,
            long position, long duration,
            Runnable onUnlocked, boolean pinProtected, Runnable onDenied) {
        this.activity = activity;
        this.parentId = parentId;
        this.group = group;
        this.locked = locked;
        this.progressStore = progressStore;
        this.position = position;
        this.duration = duration;
        this.onUnlocked = onUnlocked;
        this.pinProtected = pinProtected;
        this.onDenied = onDenied;
    }

    @Override
    public void run() {

        // This check comes first, so a superseded request neither changes the screen nor writes
        // progress.
        if (activity.isNewerThan(parentId, group.getId())) return;

        if (!locked) {
            activity.showGrid();
            // The arguments go in the order position, duration, group id. onUnlocked runs only
            // after the grid is shown and the progress is stored.
            progressStore.addFilmId(position, duration, group.getId());
            onUnlocked.run();
        } else if (pinProtected) {
            // Show the unlock dialog for this group
            TextFieldUtil.showPinDialog(activity,
                    position,
                    activity.getString(R.string.dialog_unlock_group_title,
                            activity.getGroupDisplayName(group)),
                    activity.getString(R.string.dialog_unlock_group_message),
                    activity.getString(R.string.dialog_unlock_group_button),
                    new PermissionDialogAction(1, activity, parentId, group, progressStore,
                            position, duration, onUnlocked),
                    new androidx.fragment.app.PendingPinStep(7, activity, parentId, group, onDenied),
                    null);
        } else {
            // The locked view is shown before onDenied runs.
            activity.showLockedGroup(group);
            onDenied.run();
        }
    }
}
