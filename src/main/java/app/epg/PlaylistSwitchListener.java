/*
 * Saves playlist settings from switch and checkbox changes on the general playlist fragment, with
 * the mode choosing which. Mode 0 saves auto_update, then either schedules automatic updates or
 * cancels their unique work. Mode 1 saves keep_favorites. Any other mode rewrites all four
 * update_* flags from the boxes' current states.
 */
package app.epg;

import androidx.work.WorkManager;

import android.content.Context;
import android.widget.CompoundButton;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

public final class PlaylistSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final PlaylistGeneralFragment fragment;

    public PlaylistSwitchListener(PlaylistGeneralFragment playlistGeneralFragment, int mode) {
        this.mode = mode;
        this.fragment = playlistGeneralFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
        switch (this.mode) {
            case 0:
                playlistGeneralFragment.saveBooleanPref("auto_update", z);
                // Turning it on hands off to scheduleAutoUpdate. The success dialog below applies
                // only to turning it off.
                if (z) {
                    playlistGeneralFragment.scheduleAutoUpdate();
                    return;
                }
                Context context = playlistGeneralFragment.getContext();
                if (context != null) {
                    try {
                        // Disabling cancels the unique work "auto_update_work". Any exception
                        // is swallowed, and no dialog appears.
                        WorkManager.getInstance(context).cancelUniqueWork("auto_update_work");
                        // The dialog needs an attached fragment, because getString throws when the
                        // fragment has no context.
                        if (playlistGeneralFragment.getActivity() == null || !playlistGeneralFragment.isAdded()) {
                            return;
                        }
                        playlistGeneralFragment.showSuccessDialog(playlistGeneralFragment.getString(R.string.text_mise_a_jour_automatique_desactivee));
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                return;
            case 1:
                playlistGeneralFragment.saveBooleanPref("keep_favorites", z);
                return;
            default:
                // All four boxes are read rather than only the one that changed, so the same
                // listener works on whichever box fired. If any box is still null, nothing is
                // saved, not even the changed value.
                CompoundButton compoundButton2 = playlistGeneralFragment.autoUpdateFilmsBox;
                if (compoundButton2 == null || playlistGeneralFragment.autoUpdateSeriesBox == null || playlistGeneralFragment.autoUpdateChannelsBox == null || playlistGeneralFragment.autoUpdateEpgBox == null) {
                    return;
                }
                playlistGeneralFragment.saveBooleanPref("update_films", compoundButton2.isChecked());
                playlistGeneralFragment.saveBooleanPref("update_series", playlistGeneralFragment.autoUpdateSeriesBox.isChecked());
                playlistGeneralFragment.saveBooleanPref("update_channels", playlistGeneralFragment.autoUpdateChannelsBox.isChecked());
                playlistGeneralFragment.saveBooleanPref("update_epg", playlistGeneralFragment.autoUpdateEpgBox.isChecked());
                return;
        }
    }
}
