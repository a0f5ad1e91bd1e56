/*
 * Observer that applies one of the LiveData streams of AddEditProfileActivity to the screen,
 * chosen by mode. Mode 0 sets the title; 1 sets the name input; 2 replaces the avatar list; 3
 * moves the avatar selection; 4 sets the name field error; 5 shows a toast; 6 ends a save made in
 * edit mode; any other mode handles a new user id. Each value is cast to the type its mode
 * expects, so an instance must observe the matching stream. Mode 6 closes the screen with
 * RESULT_OK, and the last mode starts onboarding through activity.launcher.
 */
package app.epg;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.Observer;

import com.google.android.material.textfield.TextInputEditText;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AddEditProfileActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.ArrayList;
import java.util.List;

public final class ProfileEditObserver implements Observer {
    public final int mode;
    public final AddEditProfileActivity activity;

    public ProfileEditObserver(AddEditProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        AddEditProfileActivity activity = this.activity;
        switch (this.mode) {
            case 0:
                Boolean isEdit = (Boolean) obj;
                // The Boolean is unboxed, so this stream must not deliver null. True picks the
                // edit title; false picks the create title.
                activity.titleView.setText(activity.getString(isEdit ? R.string.ui_modifier_le_profil : R.string.ui_creer_un_profil));
                break;
            case 1: {
                String name = (String) obj;
                if (name != null) {
                    // The input is rewritten only when its text differs, and the cursor then moves
                    // to the end. For example, with "Ann" typed and "Ann" delivered, nothing
                    // changes. A null name leaves the input as it is.
                    if (!activity.nameInput.getText().toString().equals(name)) {
                        activity.nameInput.setText(name);
                        TextInputEditText tietNom = activity.nameInput;
                        tietNom.setSelection(tietNom.length());
                    }
                } else {
                    int i = AddEditProfileActivity.requestCode;
                    activity.getClass();
                }
                break;
            }
            case 2: {
                List<Integer> icons = (List<Integer>) obj;
                if (icons != null) {
                    TabAvatarAdapter adapter = activity.avatarAdapter;
                    // The adapter's own list is emptied and refilled in place. The selection is
                    // reset to -1, meaning none, and the whole list is redrawn.
                    ArrayList arrayList = (ArrayList) adapter.items;
                    arrayList.clear();
                    arrayList.addAll(icons);
                    int previousPosition = adapter.selectedPosition;
                    adapter.selectedPosition = -1;
                    adapter.notifyDataSetChanged();
                    if (previousPosition != -1) {
                        arrayList.size();
                    }
                } else {
                    int i = AddEditProfileActivity.requestCode;
                }
                break;
            }
            case 3: {
                Integer iconResId = (Integer) obj;
                if (iconResId != null) {
                    TabAvatarAdapter adapter = activity.avatarAdapter;
                    // Example: items [10, 20, 30], value 20, selectedPosition 0 gives index 1. The
                    // selection becomes 1, and rows 0 and 1 are redrawn. A value not in the list,
                    // or one already selected, changes nothing.
                    int indexOf = ((ArrayList) adapter.items).indexOf(iconResId);
                    if (indexOf != -1 && indexOf != adapter.selectedPosition) {
                        int itemCount = adapter.selectedPosition;
                        adapter.selectedPosition = indexOf;
                        if (itemCount != -1) {
                            adapter.notifyItemChanged(itemCount);
                        }
                        adapter.notifyItemChanged(adapter.selectedPosition);
                    }
                } else {
                    int i = AddEditProfileActivity.requestCode;
                }
                break;
            }
            case 4:
                String error = (String) obj;
                // A null error clears the field's error display.
                activity.nameLayout.setError(error);
                break;
            case 5:
                String errorMsg = (String) obj;
                int i2 = AddEditProfileActivity.requestCode;
                activity.getClass();
                // A null or empty message shows no toast.
                if (errorMsg != null && !errorMsg.isEmpty()) {
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            case 6:
                Void unused = (Void) obj;
                int i3 = AddEditProfileActivity.requestCode;
                activity.getClass();
                Log.d("AddEditProfileAct", "Sauvegarde réussie (mode édition), fermeture.");
                // The saved profile is cleaned up before RESULT_OK is set and the screen finishes.
                activity.cleanUp();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
                break;
            default:
                Long newUserId = (Long) obj;
                int i4 = AddEditProfileActivity.requestCode;
                // Only a positive id goes on; null, 0 and negative values are ignored. The id is
                // kept in pendingProfileId and sent to the onboarding screen together with the two
                // flags below. Its result comes back through the activity's launcher.
                if (newUserId != null && newUserId.longValue() > 0) {
                    Log.d("AddEditProfileAct", "getString(R.string.log_navigation_vers_m3uloadingactivity_pour_nouveau_us) " + newUserId);
                    activity.pendingProfileId = newUserId.longValue();
                    Intent intent = new Intent(activity, AppIntroActivity.class);
                    intent.putExtra("user_id", newUserId.longValue());
                    intent.putExtra("is_additional_playlist", false);
                    intent.putExtra("skip_welcome_slide", true);
                    activity.launcher.launch(intent);
                }
                break;
        }
    }
}
