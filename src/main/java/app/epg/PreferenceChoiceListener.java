/*
 * Single-choice dialog handler for two preferences, with the options array typed by mode: a
 * String[] of startup screens in mode 0, and a long[] of millisecond thresholds in any other mode.
 * Both arrays are indexed by the clicked position. Each click saves the choice and rewrites the
 * summary text through a fragment formatter.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceChoiceListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final PreferencesFragment fragment;
    public final Object options;
    public final SharedPreferences preferences;
    public final TextView summaryView;

    public PreferenceChoiceListener(PreferencesFragment fragment, Object options,
                             SharedPreferences preferences, TextView summaryView, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.options = options;
        this.preferences = preferences;
        this.summaryView = summaryView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                String screen = ((String[]) this.options)[which];
                (this.preferences).edit().putString("startup_screen", screen).apply();
                ( ((AlertDialog) dialog).getListView()).setItemChecked(which, true);
                String label = (this.fragment).getStartupScreenLabel(screen);
                ((TextView) summaryView).setText(label);
                break;
            }
            default: {
                long ms = ((long[]) this.options)[which];
                // -1 means history is disabled; the threshold then falls back to one minute.
                boolean disabled = (ms == -1);
                // Example: 300000 saves history_disabled false with threshold 300000; -1 saves
                // true with threshold 60000.
                preferences.edit()
                    .putBoolean("history_disabled", disabled)
                    .putLong("history_watch_threshold_ms", disabled ? 60_000L : ms)
                    .apply();
                // The formatter gets the raw value, -1 included, along with the disabled flag.
                String s = (this.fragment).formatWatchThreshold(ms, disabled);
                ((TextView) summaryView).setText(s);
                break;
            }
        }
    }
}
