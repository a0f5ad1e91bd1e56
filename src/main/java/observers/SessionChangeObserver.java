package observers;

import androidx.lifecycle.Observer;

import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.session.SessionManager2;

/**
 * Kind 1 (PlaylistSettingsFragment.loadPreferences): when the active playlist changes, the
 * settings shown for the playlist (the general fragment's playlist and account rows) are
 * refreshed. No playlist (null) leaves them as they are.
 */
public final class SessionChangeObserver implements Observer<PlaylistEntity> {
    public final PlaylistSettingsFragment fragment;
    public final SessionManager2 sessionManager;
    public final int kind;

    public SessionChangeObserver(PlaylistSettingsFragment fragment, SessionManager2 sessionManager, int kind) {
        this.fragment = fragment;
        this.sessionManager = sessionManager;
        this.kind = kind;
    }

    @Override
    public void onChanged(PlaylistEntity playlist) {
        if (playlist == null) {
            return;
        }
        fragment.refreshGeneralSettings();
    }
}
