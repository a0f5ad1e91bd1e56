/*
 * Loads a profile for editing or removes an incomplete one, chosen by mode. Mode 0 reads the user
 * by id and posts the entity, its name, a drawable id for its avatar and a TRUE flag to the view
 * model's LiveData. If no user exists, it posts null to loadError instead. Any other mode deletes
 * the user's playlists and then the user, ignoring errors.
 */
package app.background;

import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.dao.UserDao;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

public final class ProfileLoadTask implements Runnable {
    /**
     * Id of the user to load or delete.
     */
    public final long profileId;
    /**
     * 0 loads the profile; any other value deletes it.
     */
    public final int mode;
    public final AddEditProfileViewModel viewModel;
    @Override
    public final void run() {
        switch (mode) {
            case 0:
                UserDao userDao = viewModel.userDao;
                UserEntity entity = userDao.getUserById(profileId);
                if (entity != null) {
                    // The entity itself goes to errorMessage and its name to nameText.
                    viewModel.errorMessage.postValue(entity);
                    viewModel.nameText.postValue(entity.getName());
                    String avatar = entity.getAvatar();
                    int avatarResId = R.drawable.ic_profile_placeholder;
                    // The avatar is stored as a drawable resource name, and null or empty names
                    // skip the lookup. getIdentifier returns 0 when no such drawable exists, which
                    // keeps the placeholder.
                    if (avatar != null && !avatar.isEmpty()) {
                        try {
                            int identifier = viewModel.getApplication().getResources()
                                    .getIdentifier(avatar, "drawable", viewModel.getApplication().getPackageName());
                            if (identifier != 0) {
                                avatarResId = identifier;
                            }
                        } catch (Exception e) {
                            Log.e("AddEditProfileVM",
                                    "Erreur lors de la conversion de l'avatar string '" + avatar + "' en ResId", e);
                        }
                    }
                    // The resolved id, placeholder or found, goes to nameHint. isLoading receives
                    // TRUE only after every other field has been posted.
                    viewModel.nameHint.postValue(avatarResId);
                    viewModel.isLoading.postValue(Boolean.TRUE);
                } else {
                    Log.e("AddEditProfileVM", "Utilisateur non trouv\u00e9 pour modification: ID = " + profileId);
                    // A missing user posts null to loadError, so observers get an event with no
                    // value.
                    viewModel.loadError.postValue(null);
                }
                break;
            default:
                try {
                    // Playlists are deleted first. If deleting the user then fails, the user row
                    // remains without its playlists and the error is swallowed.
                    viewModel.playlistDao.deleteByUserId(profileId);
                    viewModel.userDao.deleteUser(profileId);
                    Log.i("AddEditProfileVM",
                            "Profil incomplet supprim\u00e9 (ID: " + profileId
                            + ") car l'ajout de playlist a \u00e9chou\u00e9/\u00e9t\u00e9 annul\u00e9.");
                } catch (Exception e) {
                    // Cleanup is best effort.
                }
                break;
        }
    }

    public ProfileLoadTask(AddEditProfileViewModel viewModel, long profileId, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
        this.profileId = profileId;
    }
}
