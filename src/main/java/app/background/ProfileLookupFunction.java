/*
 * A Function1 mapping step for the profile selection view model. Kind 0 maps a user id to what
 * playlistDao.observeActivePlaylist returns for that user, and any other kind maps a playlist
 * entity to the text shown for it.
 */
package app.background;

import androidx.lifecycle.MutableLiveData;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import java.util.ArrayList;
import java.util.Set;

import kotlin.jvm.functions.Function1;

public final class ProfileLookupFunction implements Function1 {
    /**
     * 0 selects the id-to-playlist lookup; every other value selects the name mapping.
     */
    public final int kind;
    public final ProfileSelectionViewModel viewModel;

    public ProfileLookupFunction(ProfileSelectionViewModel viewModel, int kind) {
        this.kind = kind;
        this.viewModel = viewModel;
    }

    @Override
    public final Object invoke(Object obj) {
        ProfileSelectionViewModel profileSelectionViewModel = this.viewModel;
        switch (this.kind) {
            case 0:
                // The id is unboxed by longValue, so a null id throws a NullPointerException.
                Long userId = (Long) obj;
                Set sessions = ProfileSelectionViewModel.activeSessions;
                // -1 means no user is selected: expose an empty list
                if (userId.longValue() == -1) {
                    // The new MutableLiveData already holds an empty list, so observers get a
                    // value at once. Because setValue must run on the main thread, kind 0 has to
                    // be invoked there.
                    MutableLiveData emptyPlaylists = new MutableLiveData();
                    emptyPlaylists.setValue(new ArrayList());
                    return emptyPlaylists;
                }
                return profileSelectionViewModel.playlistDao.observeActivePlaylist(userId);
            default:
                PlaylistEntity playlistEntity = (PlaylistEntity) obj;
                Set knownSessions = ProfileSelectionViewModel.activeSessions;
                // With no active playlist, a localized placeholder string is returned instead of a
                // name.
                return playlistEntity != null ? playlistEntity.getName() : profileSelectionViewModel.getString(R.string.profile_selection_no_active_playlist);
        }
    }
}
