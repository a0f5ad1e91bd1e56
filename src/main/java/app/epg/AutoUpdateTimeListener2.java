/*
 * Handles a picked auto-update time. It shows the time in the fragment's label and saves the hour
 * and minute under auto_update_hour and auto_update_minute. It asks the fragment to reschedule
 * only when the auto_update preference is on.
 */
package app.epg;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.widget.TimePicker;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PlaylistGeneralFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public final class AutoUpdateTimeListener2 implements TimePickerDialog.OnTimeSetListener {
    public final PlaylistGeneralFragment fragment;
    public final SharedPreferences preferences;

    public AutoUpdateTimeListener2(PlaylistGeneralFragment fragment, SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Hour (0 to 23) and minute come straight from the picker and are formatted with the
        // text_02d02d resource pattern.
        fragment.autoUpdateTimeView.setText(
            String.format(fragment.getString(R.string.text_02d02d), hourOfDay, minute));

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Calendar currentCalendar = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("auto_update_hour", hourOfDay);
        editor.putInt("auto_update_minute", minute);
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so later reads of these keys through the same preferences see the new values.
        editor.apply();

        // With auto_update off, or unset since the default is false, the new time is only saved
        // and nothing is scheduled.
        boolean autoUpdate = preferences.getBoolean("auto_update", false);
        if (autoUpdate) {
            fragment.scheduleAutoUpdate();
        }
    }
}
