/*
 * Observes live data for the playlist settings screen; the mode decides how each new value is
 * handled. Mode 0 applies a Boolean subscription state. Mode 1 ignores its value and re-reads the
 * premium state. Any other mode treats the value as a playlist. Without a server URL, username and
 * password it shows the not-configured status; otherwise it queues a server-info task on the
 * fragment's executor.
 */
package app.epg;

import androidx.lifecycle.Observer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import api.IdApiClient;

import java.util.concurrent.RejectedExecutionException;

public final class PlaylistObserver implements Observer {
    public final int mode;
    public final PlaylistGeneralFragment fragment;

    public PlaylistObserver(PlaylistGeneralFragment playlistGeneralFragment, int n) {
        this.mode = n;
        this.fragment = playlistGeneralFragment;
    }

    @Override
    public final void onChanged(Object object) {
        PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
        switch (this.mode) {
            case 0: {
                Boolean bl = (Boolean) object;
                playlistGeneralFragment.applySubscriptionState(bl);
                return;
            }
            case 1: {
                // The changed value is not used; the current premium value is read from the
                // subscription manager instead.
                playlistGeneralFragment.showSubscriptionType((Boolean) playlistGeneralFragment.subscriptionManager.premiumStateView.getValue());
                return;
            }
            default: {
                PlaylistEntity playlistEntity = (PlaylistEntity) object;
                if (playlistEntity == null) {
                    // A null playlist is shown the same way as one with missing credentials.
                    playlistGeneralFragment.setServerStatus(playlistGeneralFragment.getString(R.string.text_non_configure), "#F44336");
                    playlistGeneralFragment.authStatusView.setText(playlistGeneralFragment.getString(R.string.text_non_configure));
                    return;
                }
                String serverUrl = playlistEntity.getServerUrl();
                String username = playlistEntity.getUsername();
                String password = playlistEntity.getPassword();
                // All three fields must be non-null and non-empty before a client is built.
                if (serverUrl != null && !serverUrl.isEmpty() && username != null && !username.isEmpty()
                        && password != null && !password.isEmpty()) {
                    IdApiClient apiClient = new IdApiClient(serverUrl, username, password);
                    try {
                        playlistGeneralFragment.executor.execute(new PlaylistInfoTask(playlistGeneralFragment, apiClient, 1));
                    } catch (RejectedExecutionException rejectedExecutionException) {
                        // If the executor refuses the task, for example after shutdown, both the
                        // server and auth status show failure.
                        playlistGeneralFragment.setServerStatus(playlistGeneralFragment.getString(R.string.text_erreur), "#F44336");
                        playlistGeneralFragment.authStatusView.setText(playlistGeneralFragment.getString(R.string.text_echec));
                    }
                } else {
                    playlistGeneralFragment.setServerStatus(playlistGeneralFragment.getString(R.string.text_non_configure), "#F44336");
                    playlistGeneralFragment.authStatusView.setText(playlistGeneralFragment.getString(R.string.text_non_configure));
                }
                return;
            }
        }
    }
}
