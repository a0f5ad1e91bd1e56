/*
 * Opens a 24-hour TimePickerDialog when its view is clicked, starting at the hour and minute given
 * at construction. The chosen time is handled by AutoUpdateTimeListener2, which gets the fragment
 * and the SharedPreferences.
 */
package app.epg;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.view.View;

import com.albevo.wave_iptv.PlaylistGeneralFragment;

public final class TimePickerClickListener implements View.OnClickListener {
    public final int hour;
    public final int minute;
    public final PlaylistGeneralFragment fragment;
    public final SharedPreferences prefs;

    public TimePickerClickListener(PlaylistGeneralFragment playlistGeneralFragment, SharedPreferences sharedPreferences, int i, int i2) {
        this.fragment = playlistGeneralFragment;
        this.prefs = sharedPreferences;
        this.hour = i;
        this.minute = i2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PlaylistGeneralFragment playlistGeneralFragment = this.fragment;
        // requireContext() throws if the fragment is no longer attached. The final true selects
        // 24-hour mode, and each click starts from the values captured at construction, not from
        // the last time picked.
        new TimePickerDialog(playlistGeneralFragment.requireContext(), new AutoUpdateTimeListener2(playlistGeneralFragment, this.prefs), this.hour, this.minute, true).show();
    }
}
