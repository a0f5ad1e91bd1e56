/*
 * Parental dialog callback for GroupVisibilityListFragment: on granted access it marks the
 * fragment unlocked, refreshes its parental button, shows a short confirmation toast, and only
 * then runs onSuccess, so that action already sees the unlocked state.
 */
package app.epg;

import android.widget.Button;
import android.widget.Toast;

import app.parental.ParentalDialogCallback;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GroupVisibilityListFragment;

public final class ParentalAccessCallback implements ParentalDialogCallback {
    public final GroupVisibilityListFragment fragment;

    public ParentalAccessCallback(GroupVisibilityListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAccessGranted(ActionRunnable onSuccess, Button triggeringButton) {
        GroupVisibilityListFragment fragment = this.fragment;
        fragment.parentalUnlocked = true;
        fragment.updateParentalButton();
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_parental_access_granted), Toast.LENGTH_SHORT).show();
        onSuccess.run();
    }
}
