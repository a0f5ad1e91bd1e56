/*
 * Runs one of two playlist-management jobs for a user, chosen by mode. Mode 0 rebuilds the view
 * model's playlist list and id-keyed cache from the DAO, posts the list, then queues one follow-up
 * runnable per playlist on the view model's executor. Any other mode makes playlistId the active
 * playlist in the database, the preferences and the view model. In both modes a failure posts a
 * localized message to reloadEvent.
 */
package app.background;

import android.util.Log;

import androidx.activity.DispatchRunnable2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.PlaylistManagementViewModel;

import app.filter.PlaylistFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class PlaylistLoadTask implements Runnable {
    public final long userId;
    /**
     * In mode 0 this marks which loaded playlist is flagged as selected; in other modes it is the
     * playlist to activate.
     */
    public final long playlistId;
    public final PlaylistManagementViewModel viewModel;

    public final int mode;
    public PlaylistLoadTask (PlaylistManagementViewModel viewModel, long userId, long playlistId , int mode) {

        this.viewModel = viewModel;
        this.userId = userId;
        this.playlistId = playlistId;
        this.mode = mode;
    }

    @Override
    public final void run() {
        long userId = this.userId;
        switch (mode) {
            case 0:
                PlaylistManagementViewModel viewModel = this.viewModel;
                try {
                    List<PlaylistEntity> playlists = viewModel.playlistDao.getPlaylistsByUser(userId);
                    ArrayList<PlaylistAuthRequest> items = new ArrayList<>();
                    ConcurrentHashMap itemsById = viewModel.playlistCache;
                    // Cleared before refilling so entries for removed or now-filtered playlists do
                    // not linger. Readers may see the cache empty or partly filled in the
                    // meantime.
                    itemsById.clear();
                    UserEntity user = viewModel.userDao.getUserById(userId);
                    for (PlaylistEntity playlist : playlists) {
                        // Filtered playlists get neither a list item nor a cache entry.
                        if (PlaylistFilter.isFiltered(playlist.getPlaylistId())) {
                            continue;
                        }
                        // Each item receives the user, whether it is the selected playlist, and
                        // two localized strings.
                        PlaylistAuthRequest item = new PlaylistAuthRequest(playlist, user, playlist.getPlaylistId() == this.playlistId,
                                viewModel.getStringRes(R.string.playlist_management_expiration_loading), viewModel.getStringRes(R.string.text_na));
                        items.add(item);
                        itemsById.put(playlist.getPlaylistId(), item);
                    }
                    // A copy is posted, so observers receive a list separate from the local one.
                    viewModel.playlistsLiveData.postValue(new ArrayList<>(items));
                    // Iterates the full DAO result, so filtered playlists are also scheduled here.
                    for (PlaylistEntity playlist : playlists) {
                        viewModel.executor.execute(new DispatchRunnable2(viewModel, playlist, 25));
                    }
                } catch (Exception e) {
                    Log.e("PlaylistMgmtVM", "Error loading playlists for user: " + userId, e);
                    String message = viewModel.getStringRes(R.string.playlist_management_error_load_playlists);
                    viewModel.reloadEvent.postValue(message);
                }
                break;
            default:
                long playlistId = this.playlistId;
                PlaylistManagementViewModel viewModel2 = this.viewModel;
                try {
                    // The order is database, then preferences, then view model. If a later step
                    // throws, the earlier writes stay in place and only the error message is
                    // posted.
                    viewModel2.playlistDao.setActivePlaylist(userId, playlistId);
                    viewModel2.preferences.setActivePlaylistId(playlistId);
                    viewModel2.activatePlaylist(playlistId, userId);
                } catch (Exception exception) {
                    String message = viewModel2.getStringRes(R.string.playlist_management_error_activation_failed);
                    viewModel2.reloadEvent.postValue(message);
                }
                return;

        }
    }
}
