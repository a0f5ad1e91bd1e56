package app.epg;

import com.albevo.wave_iptv.PlaylistManagementActivity;
import com.albevo.wave_iptv.entity.UserEntity;

/**
 * Main-thread step of the playlist management screen once the active user is read (kind 9): the
 * title shows that user's name.
 */
public final class EntityUiTask implements Runnable {
    public final PlaylistManagementActivity activity;
    public final UserEntity user;
    public final int kind;

    public EntityUiTask(PlaylistManagementActivity activity, UserEntity user, int kind) {
        this.activity = activity;
        this.user = user;
        this.kind = kind;
    }

    @Override
    public void run() {
        activity.titleView.setText(user.name);
    }
}
