/*
 * Writes toggles in the playlist settings fragment to the IPTVPrefs shared preferences. Kind 0
 * ignores the toggled value and saves the current state of all four category check boxes together.
 * Other kinds save the toggled value as auto_update, then schedule or cancel the update work.
 * While the fragment's suppressSwitchListener flag is set, that branch only saves the value and
 * schedules or cancels nothing.
 */
package app.epg;

import android.widget.CompoundButton;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistSettingsFragment;

import androidx.work.WorkManager;

/**
 * Check-change listener of the playlist settings: kind 0 saves the category
 * update preferences, other kinds switch the automatic update on or off.
 */
public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final PlaylistSettingsFragment fragment;

    public SettingsCheckListener(PlaylistSettingsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean checked) {
        switch (kind) {
            case 0: {
                    PlaylistSettingsFragment f = fragment;
                    // Sauvegarder automatiquement les préférences lors de chaque changement
                    if (f.filmsCheckBox != null && f.seriesCheckBox != null && 
                        f.channelsCheckBox != null && f.epgCheckBox != null) {
                        try {
                            android.content.Context context = f.getContext();
                            if (context != null) {
                                // Mode 0 is MODE_PRIVATE. apply writes to disk asynchronously, so
                                // a failed write is not reported here.
                                android.content.SharedPreferences.Editor e = context.getSharedPreferences("IPTVPrefs", 0).edit();
                                e.putBoolean("update_films", f.filmsCheckBox.isChecked());
                                e.putBoolean("update_series", f.seriesCheckBox.isChecked());
                                e.putBoolean("update_channels", f.channelsCheckBox.isChecked());
                                e.putBoolean("update_epg", f.epgCheckBox.isChecked());
                                e.apply();
                                android.util.Log.d("FadeMove", "Préférences de catégories sauvegardées: Films=" + f.filmsCheckBox.isChecked() + 
                                    ", Séries=" + f.seriesCheckBox.isChecked() + 
                                    ", Chaînes=" + f.channelsCheckBox.isChecked() + 
                                    ", EPG=" + f.epgCheckBox.isChecked());
                            }
                        } catch (Exception e) {
                            // Ignorer les erreurs de sauvegarde
                        }
                    }
                    break;
                }
            default: {
                    PlaylistSettingsFragment f = fragment;
                    if (f.suppressSwitchListener) {
                        android.content.SharedPreferences.Editor e = f.requireContext()
                                .getSharedPreferences("IPTVPrefs", 0).edit();
                        e.putBoolean("auto_update", checked);
                        e.apply();
                        break;
                    }
                    // auto_update is stored before scheduling or cancelling, so the preference
                    // changes even if the following calls fail.
                    android.content.SharedPreferences.Editor e = f.requireContext()
                            .getSharedPreferences("IPTVPrefs", 0).edit();
                    e.putBoolean("auto_update", checked);
                    e.apply();
                    if (checked) {
                        f.autoUpdatePending = true;
                        f.scheduleAutoUpdate(true);
                    } else {
                        f.autoUpdatePending = false;
                        android.content.Context context = f.getContext();
                        if (context != null) {
                            try {
                                // Cancelling when no work by that name exists does nothing. The
                                // success dialog appears only while the fragment is attached to an
                                // activity, and any exception from either call is dropped
                                // silently.
                                WorkManager.getInstance(context).cancelUniqueWork("auto_update_work");
                                if (f.getActivity() != null && f.isAdded()) {
                                    f.showSuccessDialog(f.getString(R.string.success_mise_a_jour_automatique_desactivee));
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
                    break;
                }
        }
    }
}
