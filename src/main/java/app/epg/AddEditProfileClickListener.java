/*
 * Handles three profile-editor button actions chosen by action. Action 0 hides the keyboard and
 * closes the activity. Action 1 focuses the clicked view and posts a follow-up after 50 ms. Any
 * other value validates and saves the profile: it reads the name and avatar id from the view
 * model's LiveData, reuses the UserEntity already held there or creates one, and hands it to a
 * ViewActionRunnable on the view model's executor.
 */
package app.epg;

import android.view.View;

import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.entity.UserEntity;
import com.albevo.wave_iptv.viewmodels.AddEditProfileViewModel;

public final class AddEditProfileClickListener implements View.OnClickListener {
	public final int action;
	public final AddEditProfileActivity activity;

	public AddEditProfileClickListener(AddEditProfileActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AddEditProfileActivity activity = this.activity;
		switch (action) {
			case 0 -> {
				activity.hideKeyboard();
				activity.finish();
			}
			case 1 -> {
				if (v != null) {
					v.requestFocus();
					v.postDelayed(new androidx.activity.DispatchRunnable2(activity, v, 27), 50L);
				}
			}
			default -> {
				activity.hideKeyboard();
				AddEditProfileViewModel viewModel = activity.viewModel;
				String currentName = (String) viewModel.nameText.getValue();
				Integer currentAvatarResId = (Integer) viewModel.nameHint.getValue();

				// A null or whitespace-only name posts an error string to deleteEvent and saves
				// nothing; a null or zero avatar id posts one to navigateEvent.
				if (currentName != null && !currentName.trim().isEmpty()) {
					if (currentAvatarResId != null && currentAvatarResId != 0) {
						String avatarResourceName = viewModel.getApplication().getResources().getResourceEntryName(currentAvatarResId);

						// Lire la valeur ACTUELLE depuis LiveData
						UserEntity userToSave = (UserEntity) viewModel.errorMessage.getValue();
						boolean isNewProfile = (userToSave == null);

						if (isNewProfile) {
							userToSave = new UserEntity();
						}

						userToSave.setName(currentName.trim());
						userToSave.setAvatar(avatarResourceName);

						// Déléguer au ViewModel
						viewModel.executor.execute(new app.background.ViewActionRunnable(viewModel, isNewProfile, userToSave, 0));
					} else {
						viewModel.navigateEvent.setValue("Veuillez sélectionner un avatar.");
					}
				} else {
					viewModel.deleteEvent.setValue("Le nom du profil ne peut pas être vide.");
				}
			}
		}
	}
}
