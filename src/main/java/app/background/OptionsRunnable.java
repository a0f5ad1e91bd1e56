package app.background;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel;

/**
 * Kind 0: saves the edit-playlist form into the loaded playlist, on the model's executor. The
 * fields come in the form's slots as DataActionRunnable 2 fills them: for type "id" the server
 * URL, the username (portal slot) and the password (EPG URL slot); for M3U types the M3U URL; for
 * both the EPG URL (user agent slot) and the name. Success posts portalError (the screen's finish
 * event), a failure posts its message on nameError; isSaving is cleared on every exit.
 */
public final class OptionsRunnable implements Runnable {
    public final int kind;
    public final EditPlaylistViewModel viewModel;
    public final String type;
    public final String serverUrl;
    public final String username;
    public final String password;
    public final String m3uUrl;
    public final String epgUrl;
    public final String name;

    public OptionsRunnable(EditPlaylistViewModel viewModel, String type, String serverUrl, String username, String password, String m3uUrl, String epgUrl, String name, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
        this.type = type;
        this.serverUrl = serverUrl;
        this.username = username;
        this.password = password;
        this.m3uUrl = m3uUrl;
        this.epgUrl = epgUrl;
        this.name = name;
    }

    @Override
    public final void run() {
        EditPlaylistViewModel model = viewModel;
        try {
            PlaylistEntity playlist = model.playlist;
            if (playlist == null) {
                model.nameError.postValue(model.getApplication().getString(R.string.error_playlist_non_trouvee));
                return;
            }
            playlist.name = name;
            playlist.type = type;
            if ("id".equalsIgnoreCase(type)) {
                playlist.serverUrl = serverUrl;
                playlist.username = username;
                playlist.password = password;
            } else if ("M3U".equalsIgnoreCase(type) || "M3U_URL".equalsIgnoreCase(type)) {
                playlist.serverUrl = m3uUrl;
            }
            playlist.epgUrl = epgUrl;
            model.playlistDao.updatePlaylist(playlist);
            model.portalError.postValue(Boolean.TRUE);
        } catch (Exception e) {
            model.nameError.postValue(model.getApplication().getString(R.string.error_sauvegarde_format));
        } finally {
            model.isSaving.postValue(false);
        }
    }
}
