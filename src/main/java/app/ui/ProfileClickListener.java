/*
 * Dispatches clicks on a profile card by actionType: 0 for the avatar, 1 for the edit icon, 2 for
 * the delete icon, and any other code for the add-profile card. Each branch reaches
 * ProfileSelectionActivity through holder.adapter and does nothing when it is null. For existing
 * profiles, the holder's current adapter position indexes adapter.profiles. The position is
 * checked against -1 and the list size, so a holder with no position, or one past the list, is
 * ignored. The avatar branch hands the profile to the view model, edit opens
 * AddEditProfileActivity, and delete asks for confirmation.
 */
package app.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.activity.DispatchRunnable2;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.ProfileSelectionActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.ProfileSelectionViewModel;

import app.epg.TaskRunnable2;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;


public final class ProfileClickListener
        implements View.OnClickListener {

    /**
     * ProfileViewHolder passes 3 for the add card. 3 has no case label and therefore reaches the
     * default branch.
     */
    public final int actionType;

    public final ProfileViewHolder holder;

    public ProfileClickListener(ProfileViewHolder profileViewHolder, int n2) {
        this.actionType = n2;
        this.holder = profileViewHolder;
    }

    @Override
    public final void onClick(View view) {
        switch (this.actionType) {
            // The add branch needs no position or profile, and its intent carries no user_id
            // extra, unlike the edit branch.
            default: {
                ProfileViewHolder profileViewHolder = this.holder;
                Log.d((String) "ProfileAdapter", (String) ("[ViewHolder] Clic d\u00e9tect\u00e9 sur Ajouter Profil (position: " + profileViewHolder.getAdapterPosition() + ")"));
                ProfileSelectionActivity profileSelectionActivity = profileViewHolder.adapter.activity;
                if (profileSelectionActivity != null) {
                    Log.d((String) "ProfileSelectionAct", (String) "onAddProfileClicked");
                    Intent intent = new Intent(profileSelectionActivity, AddEditProfileActivity.class);
                    profileSelectionActivity.resultLauncher.launch(intent);
                }
                break;
            }
            case 2: {
                ProfileViewHolder profileViewHolder = this.holder;
                Log.d((String) "ProfileAdapter", (String) ("[ViewHolder] Clic sur ic\u00f4ne DELETE pos=" + profileViewHolder.getAdapterPosition()));
                ProfileAdapter profileAdapter = profileViewHolder.adapter;
                ProfileSelectionActivity profileSelectionActivity = profileAdapter.activity;
                if (profileSelectionActivity != null) {
                    // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder has
                    // no current position; a click at that moment is ignored.
                    int adapterPosition = profileViewHolder.getAdapterPosition();
                    if (adapterPosition != -1) {
                        ArrayList profiles = profileAdapter.profiles;
                        if (adapterPosition < profiles.size()) {
                            UserEntity entity = (UserEntity) profiles.get(adapterPosition);
                            // Same guard as for playlists: -1 means no active user. Example: with
                            // active user 3, clicking profile 3 shows a dialog with only OK, and
                            // profile 4 shows the confirmation.
                            long l = profileSelectionActivity.userSession.getActiveUserId();
                            Integer icon = R.drawable.ic_dialog_warning;
                            if (l != -1L && l == entity.getUserId()) {
                                new AlertDialog.Builder(profileSelectionActivity)
                                        .setIcon(icon)
                                        .setTitle(profileSelectionActivity.getString(R.string.dialog_impossible_supprimer_profil_actif))
                                        .setMessage(profileSelectionActivity.getString(R.string.dialog_impossible_supprimer_profil_actif_message, entity.getName()))
                                        .setPositiveButton(profileSelectionActivity.getString(R.string.btn_ok), null)
                                        .show();
                            } else {
                                // Deletion starts only from the positive button, which builds
                                // TaskRunnable2 with the entity and code 14 and calls run()
                                // directly in the callback.
                                new AlertDialog.Builder(profileSelectionActivity)
                                        .setIcon(icon)
                                        .setTitle(profileSelectionActivity.getString(R.string.dialog_supprimer_profil))
                                        .setMessage(profileSelectionActivity.getString(R.string.dialog_etes_vous_sur_de_vouloir_supprimer_le_profil, entity.getName()))
                                        .setPositiveButton(profileSelectionActivity.getString(R.string.btn_supprimer), (d, which) -> new TaskRunnable2(profileSelectionActivity, entity, 14).run())
                                        .setNegativeButton(profileSelectionActivity.getString(R.string.btn_annuler), null)
                                        .show();
                            }
                        }
                    }
                }
                break;
            }
            case 1: {
                ProfileViewHolder profileViewHolder = this.holder;
                Log.d((String) "ProfileAdapter", (String) ("[ViewHolder] Clic sur ic\u00f4ne EDIT pos=" + profileViewHolder.getAdapterPosition()));
                ProfileAdapter profileAdapter = profileViewHolder.adapter;
                ProfileSelectionActivity profileSelectionActivity = profileAdapter.activity;
                if (profileSelectionActivity != null) {
                    int adapterPosition = profileViewHolder.getAdapterPosition();
                    if (adapterPosition != -1) {
                        ArrayList profiles = profileAdapter.profiles;
                        if (adapterPosition < profiles.size()) {
                            UserEntity entity = (UserEntity) profiles.get(adapterPosition);
                            Log.d((String) "ProfileSelectionAct", (String) "onProfileEditIconClicked");
                            Intent intent = new Intent(profileSelectionActivity, AddEditProfileActivity.class);
                            // The user_id extra is what separates this launch from the add branch,
                            // which uses the same activity and launcher.
                            intent.putExtra("user_id", entity.getUserId());
                            profileSelectionActivity.resultLauncher.launch(intent);
                        }
                    }
                }
                break;
            }
            case 0: {
                ProfileViewHolder profileViewHolder = this.holder;
                Log.d((String) "ProfileAdapter", (String) ("[ViewHolder] Clic sur AVATAR pos=" + profileViewHolder.getAdapterPosition()));
                ProfileAdapter profileAdapter = profileViewHolder.adapter;
                ProfileSelectionActivity profileSelectionActivity = profileAdapter.activity;
                if (profileSelectionActivity != null) {
                    int adapterPosition = profileViewHolder.getAdapterPosition();
                    if (adapterPosition != -1) {
                        ArrayList profiles = profileAdapter.profiles;
                        if (adapterPosition < profiles.size()) {
                            UserEntity entity = (UserEntity) profiles.get(adapterPosition);
                            ProfileSelectionViewModel viewModel = profileSelectionActivity.viewModel;
                            // A null element in the list is reported by setting the view model's
                            // error string on mutablePlaylists instead of selecting anything.
                            if (entity == null) {
                                String message = viewModel.getString(R.string.profile_selection_error_invalid_user);
                                viewModel.mutablePlaylists.setValue(message);
                            } else {
                                // The selection work, built with the entity and code 26, is handed
                                // to the view model's executor instead of running inside the click
                                // handler.
                                DispatchRunnable2 task = new DispatchRunnable2(viewModel, entity, 26);
                                viewModel.executor.execute(task);
                            }
                        }
                    }
                }
                break;
            }
        }
    }
}
