/*
 * Shows the time picked in the dialog on the fragment's auto-update label, stores the hour and
 * minute in the "IPTVPrefs" preferences, and reschedules the automatic update when the fragment's
 * auto-update switch is on. The label is written before the preferences, and the rescheduling
 * comes last.
 */
package app.epg;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

import java.util.Locale;

/** Écoute l'heure choisie dans le {@link android.app.TimePickerDialog} et persiste la préférence. */
public final class AutoUpdateTimeListener implements TimePickerDialog.OnTimeSetListener {
    public AutoUpdateTimeListener(PlaylistGeneralFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
        PlaylistGeneralFragment fragment = this.fragment;
        // When the fragment has no time label, the pick is dropped: nothing is shown, stored or
        // rescheduled.
        if (fragment.autoUpdateTimeView != null) {
            // The hour (0–23) and minute are formatted with the device's default locale, using the
            // fragment's format resource.
            String timeFormatted = String.format(Locale.getDefault(),
                    fragment.getString(R.string.text_02d02d),
                    hourOfDay,
                    minute);
            fragment.autoUpdateTimeView.setText(timeFormatted);

            SharedPreferences prefs = fragment.requireContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("auto_update_hour", hourOfDay);
            editor.putInt("auto_update_minute", minute);
            // apply() writes the two keys in the background. Any later reader of these keys sees
            // the new pair, even if the switch is off.
            editor.apply();

            CompoundButton autoUpdateSwitch = fragment.autoUpdateSwitch;
            // With the switch off, or with no switch at all, the time is only saved and no
            // schedule is set up.
            if (autoUpdateSwitch != null && autoUpdateSwitch.isChecked()) {
                fragment.scheduleAutoUpdate();
            }
        }
    }

    public final PlaylistGeneralFragment fragment;
}
