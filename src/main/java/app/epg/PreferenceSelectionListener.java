/*
 * Applies the choice made in a selection dialog on the preferences screen. Mode 0 stores
 * stream_delivery_format, mode 1 stores time_format_preference, and any other mode saves a buffer
 * preset. Each branch writes the value, refreshes the summary TextView and dismisses the dialog.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PreferencesFragment;

import app.util.IptvUtils;

public final class PreferenceSelectionListener implements ResultCallback {
    public final AlertDialog dialog;
    public final int mode;
    public final SharedPreferences preferences;
    public final TextView summaryView;
    public final PreferencesFragment fragment;

    public PreferenceSelectionListener(PreferencesFragment preferencesFragment, SharedPreferences sharedPreferences, TextView textView, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = preferencesFragment;
        this.preferences = sharedPreferences;
        this.summaryView = textView;
        this.dialog = dialog;
    }

    @Override
    public final void onResult(SelectionItem selectionItem) {
        switch (this.mode) {
            case 0:
                SharedPreferences.Editor editor = this.preferences.edit();
                String format = selectionItem.value;
                editor.putString("stream_delivery_format", format).apply();
                // The match ignores case, so "HLS" or "hls" shows the HLS label. Any other value,
                // unknown ones included, shows the TS label.
                if ("hls".equalsIgnoreCase(format)) {
                    this.summaryView.setText(this.fragment.getString(R.string.prefs_stream_format_hls_label));
                } else {
                    this.summaryView.setText(this.fragment.getString(R.string.prefs_stream_format_ts_label));
                }
                this.dialog.dismiss();
                return;
            case 1:
                SharedPreferences.Editor timeEditor = this.preferences.edit();
                String timeFormat = selectionItem.value;
                timeEditor.putString("time_format_preference", timeFormat).apply();
                // The time format is also written to the private IPTVPrefs file (mode 0), so
                // readers of either preferences file see the same value. requireContext throws
                // when the fragment is detached.
                Context context = this.fragment.requireContext();
                if (context != null) {
                    context.getSharedPreferences("IPTVPrefs", 0).edit().putString("time_format_preference", timeFormat).apply();
                }
                // The label is built from the context after both writes, so it reflects the new
                // value.
                this.summaryView.setText(IptvUtils.getTimeFormatLabel(this.fragment.requireContext()));
                this.dialog.dismiss();
                return;
            default:
                String value = selectionItem.value;
                // The raw preset value is both saved and passed to setBufferPresetLabel, which
                // turns it into the summary text.
                PreferencesFragment.saveBufferPreset(this.preferences, value);
                this.fragment.setBufferPresetLabel(this.summaryView, value);
                this.dialog.dismiss();
                return;
        }
    }
}
