/*
 * Click handler for the playlist update controls, with kind choosing the action. Kind 0 acts as a
 * start or stop toggle: it refuses to start when all four auto-update boxes are unchecked, stops
 * an update shown as running, and otherwise starts an UpdateCoroutine in the SettingsActivity's
 * UpdateViewModel scope. Kind 1 only stops the update through the bound service and refreshes
 * whichever settings fragment is on screen. Any other kind opens the auto-update time picker. The
 * SettingsActivity's serviceBound and updateService fields gate every cancel.
 */
package app.epg;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.lifecycle.ViewModelKt;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.update.UpdateCoroutine;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;
import com.albevo.wave_iptv.PlaylistSettingsFragment;
import com.albevo.wave_iptv.SettingsActivity;
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel;

public final class UpdateButtonListener implements View.OnClickListener {
    public final PlaylistGeneralFragment fragment;
    public final int kind;

    public UpdateButtonListener(PlaylistGeneralFragment playlistGeneralFragment, int i) {
        this.kind = i;
        this.fragment = playlistGeneralFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
                CompoundButton filmsBox = playlistGeneralFragment.autoUpdateFilmsBox;
                // The error shows only when all four boxes exist and none is checked; if any box
                // is null the check is skipped and the click goes on to start or stop.
                if (filmsBox != null && playlistGeneralFragment.autoUpdateSeriesBox != null && playlistGeneralFragment.autoUpdateChannelsBox != null && playlistGeneralFragment.autoUpdateEpgBox != null && !filmsBox.isChecked() && !playlistGeneralFragment.autoUpdateSeriesBox.isChecked() && !playlistGeneralFragment.autoUpdateChannelsBox.isChecked() && !playlistGeneralFragment.autoUpdateEpgBox.isChecked()) {
                    playlistGeneralFragment.showErrorDialog(playlistGeneralFragment.getString(R.string.text_veuillez_selectionner_au_moins_un_contenu_a_mettre_a_jour));
                    break;
                } else if (!playlistGeneralFragment.isUpdatingShown || !(playlistGeneralFragment.getActivity() instanceof SettingsActivity)) {
                    // Reached when no update is shown as running or the host is not a
                    // SettingsActivity; starting needs a SettingsActivity host, and on any other
                    // host the click does nothing.
                    if (playlistGeneralFragment.getActivity() instanceof SettingsActivity) {
                        SettingsActivity settingsActivity = (SettingsActivity) playlistGeneralFragment.getActivity();
                        UpdateViewModel updateViewModel = settingsActivity.updateViewModel;
                        if (updateViewModel != null) {
                            // The coroutine runs in the view model's scope, so it is cancelled
                            // along with that scope when the view model is cleared.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(updateViewModel), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateCoroutine(updateViewModel));
                            break;
                        } else {
                            // Without a view model a short toast (duration 0 is LENGTH_SHORT)
                            // reports that updates are unavailable.
                            Toast.makeText(settingsActivity, settingsActivity.getString(R.string.toast_update_system_unavailable), 0).show();
                            break;
                        }
                    }
                } else {
                    // An update is running: stop it, then continue after a short delay
                    SettingsActivity settingsActivity2 = (SettingsActivity) playlistGeneralFragment.getActivity();
                    // Cancelling and clearing is_updating happen only when the service is bound;
                    // the follow-up SettingsTask is scheduled either way, 300 ms later.
                    if (settingsActivity2.serviceBound && settingsActivity2.updateService != null) {
                        settingsActivity2.updateService.cancelUpdate();
                        // Mode 0 is MODE_PRIVATE; apply() writes the flag asynchronously.
                        SharedPreferences.Editor editor = settingsActivity2.getSharedPreferences("IPTVPrefs", 0).edit();
                        editor.putBoolean("is_updating", false);
                        editor.apply();
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new SettingsTask(settingsActivity2, 0), 300L);
                    break;
                }
                break;
            case 1:
                Fragment fragment = this.fragment;
                // Kind 1 does nothing unless hosted by a SettingsActivity with a bound service.
                if (fragment.getActivity() instanceof SettingsActivity) {
                    SettingsActivity settingsActivity3 = (SettingsActivity) fragment.getActivity();
                    if (settingsActivity3.serviceBound && settingsActivity3.updateService != null) {
                        settingsActivity3.updateService.cancelUpdate();
                        // The fragment in settings_container is updated to match: a general
                        // fragment gets progress 0 with the stopped message, a settings fragment
                        // re-reads its update state, and any other fragment is left as is.
                        Fragment current = settingsActivity3.fragmentManager.findFragmentById(R.id.settings_container);
                        if (current instanceof PlaylistGeneralFragment) {
                            ((PlaylistGeneralFragment) current).saveUpdateProgress(0, settingsActivity3.getString(R.string.toast_mise_a_jour_arretee));
                        } else if (current instanceof PlaylistSettingsFragment) {
                            ((PlaylistSettingsFragment) current).refreshUpdateState();
                        }
                        // The toast appears only when a cancel was actually sent.
                        Toast.makeText(settingsActivity3, settingsActivity3.getString(R.string.toast_mise_jour_arrte), 0).show();
                        break;
                    }
                }
                break;
            case 2:
                // Kind 2 and the default both open the time picker.
                this.fragment.openAutoUpdateTimePicker();
                break;
            default:
                this.fragment.openAutoUpdateTimePicker();
                break;
        }
    }
}
