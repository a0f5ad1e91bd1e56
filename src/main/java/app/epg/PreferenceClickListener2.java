/*
 * Handles clicks on five preference rows, with type picking the row: stream format, buffer preset,
 * maximum favourites, history size and history watch threshold. Each branch first checks the
 * fragment's premiumAccessible flag, and when it is false it calls showTimezoneSelector with that
 * row's title instead of opening a picker. The first two branches open a custom dialog listing
 * SelectionItem rows through a MultiTypeAdapter whose listener receives the dialog, preferences
 * and summary view. The last three open a plain AlertDialog list whose item listener gets a
 * parallel array of values. Preferences are handed to those listeners and never written here.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;

import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.IptvUtils;
import app.util.MultiTypeAdapter;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PreferencesFragment;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceClickListener2 implements View.OnClickListener {
    public final PreferencesFragment fragment;
    public final SharedPreferences prefs;
    public final TextView summaryView;
    /**
     * 0 is stream format, 1 buffer preset, 2 favourites limit, 3 history size, and any other value
     * the watch threshold.
     */
    public final int type;

    public PreferenceClickListener2(PreferencesFragment fragment, SharedPreferences prefs,
            TextView summaryView, int type) {
        this.type = type;
        this.fragment = fragment;
        this.prefs = prefs;
        this.summaryView = summaryView;
    }

    @Override
    public final void onClick(View v) {
        TextView summaryView = this.summaryView;
        SharedPreferences prefs = this.prefs;
        PreferencesFragment fragment = this.fragment;
        switch (this.type) {
            case 0:
                 if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(fragment.getString(R.string.prefs_stream_format_title));
                    return;
                } else if (fragment.isAdded()) {
                    String currentFormat = IptvUtils.getStreamFormat(fragment.requireContext());
                    View dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_buffer_presets, null, false);
                    AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme).setView(dialogView).create();
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogTitle);
                    TextView subtitleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogSubtitle);
                    RecyclerView listView = (RecyclerView) dialogView.findViewById(R.id.rvBufferPresets);
                    titleView.setText(fragment.getString(R.string.prefs_stream_format_title));
                    // The subtitle is hidden (8, View.GONE) when the help string is empty and
                    // shown (0, View.VISIBLE) otherwise.
                    if (subtitleView != null) {
                        String str = fragment.getString(R.string.prefs_stream_format_help);
                        subtitleView.setText(str);
                        subtitleView.setVisibility(str.isEmpty() ? 8 : 0);
                    }
                    listView.setLayoutManager(new LinearLayoutManager(fragment.requireContext()));
                    ArrayList<SelectionItem> items = new ArrayList<>();
                    // Exactly one row is marked: HLS only for a case-insensitive "hls", and TS for
                    // everything else, including null or an unknown value; e.g. "HLS" marks HLS
                    // and "mp4" marks TS.
                    boolean isHls = "hls".equalsIgnoreCase(currentFormat);
                    boolean isTs = "ts".equalsIgnoreCase(currentFormat) || !isHls;
                    items.add(new SelectionItem("ts", fragment.getString(R.string.prefs_stream_format_ts_label), fragment.getString(R.string.prefs_stream_format_ts_desc),
                            fragment.getString(R.string.prefs_timezone_recommended_badge), isTs));
                    items.add(new SelectionItem("hls", fragment.getString(R.string.prefs_stream_format_hls_label), fragment.getString(R.string.prefs_stream_format_hls_desc),
                            (String) null, isHls));
                    MultiTypeAdapter listAdapter = new MultiTypeAdapter(items, new PreferenceSelectionListener(fragment, prefs, summaryView, dialog, 0));
                    listView.setAdapter(listAdapter);
                    // The show listener is set before show() so it is in place when the dialog
                    // first appears; resizeDialogToScreen runs only after show().
                    dialog.setOnShowListener(new DialogShowListener2(fragment, listView, listAdapter, 1));
                    dialog.show();
                    fragment.resizeDialogToScreen(dialog);
                }
                return;
            case 1:
                if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(fragment.getString(R.string.prefs_buffer_settings_title));
                    return;
                } else if (fragment.isAdded()) {
                    // The stored "buffer_preset" defaults to "auto" and is normalized before being
                    // compared with the row keys and passed to the pick callback.
                    String currentPreset = PreferencesFragment.normalizeBufferPreset(prefs.getString("buffer_preset", "auto"));
                    View dialogView = LayoutInflater.from(fragment.requireContext()).inflate(R.layout.dialog_buffer_presets, null, false);
                    AlertDialog dialog = new AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme).setView(dialogView).create();
                    TextView titleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogTitle);
                    TextView subtitleView = (TextView) dialogView.findViewById(R.id.tvBufferDialogSubtitle);
                    titleView.setText(fragment.getString(R.string.prefs_buffer_settings_title));
                    subtitleView.setText(fragment.getString(R.string.prefs_buffer_settings_desc));
                    subtitleView.setVisibility(0);
                    RecyclerView listView = (RecyclerView) dialogView.findViewById(R.id.rvBufferPresets);
                    listView.setLayoutManager(new LinearLayoutManager(fragment.requireContext()));
                    ArrayList<SelectionItem> items = new ArrayList<>();
                    // Any preset beginning with "custom_" marks the single "custom" row; a value
                    // that matches none of the four names and lacks that prefix leaves every row
                    // unmarked.
                    boolean isCustomSelected = currentPreset.startsWith("custom_");
                    items.add(new SelectionItem("auto", fragment.getString(R.string.prefs_buffer_auto), fragment.getString(R.string.prefs_buffer_auto_subtitle),
                            fragment.getString(R.string.prefs_timezone_recommended_badge), "auto".equals(currentPreset)));
                    items.add(new SelectionItem("fast", fragment.getString(R.string.prefs_buffer_fast), fragment.getString(R.string.prefs_buffer_fast_subtitle),
                            (String) null, "fast".equals(currentPreset)));
                    items.add(new SelectionItem("balanced", fragment.getString(R.string.prefs_buffer_balanced), fragment.getString(R.string.prefs_buffer_balanced_subtitle),
                            (String) null, "balanced".equals(currentPreset)));
                    items.add(new SelectionItem("conservative", fragment.getString(R.string.prefs_buffer_conservative), fragment.getString(R.string.prefs_buffer_conservative_subtitle),
                            (String) null, "conservative".equals(currentPreset)));
                    items.add(new SelectionItem("custom", fragment.getString(R.string.prefs_buffer_custom), fragment.getString(R.string.prefs_buffer_custom_subtitle),
                            (String) null, isCustomSelected));
                    MultiTypeAdapter listAdapter = new MultiTypeAdapter(items, new com.google.firebase.remoteconfig.internal.BufferPresetPickCallback(fragment, dialog, prefs, summaryView, currentPreset));
                    listView.setAdapter(listAdapter);
                    dialog.setOnShowListener(new DialogShowListener2(fragment, listView, listAdapter, 0));
                    dialog.show();
                    fragment.resizeDialogToScreen(dialog);
                }
                return;
            case  2:
                if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(fragment.getString(R.string.prefs_max_favorites));
                } else {
                    String[] countLabels = new String[10];
                    int[] countValues = new int[10];
                    for (int i2 = 0; i2 < 10; i2++) {
                        // Builds 10 choices from 10 to 100 in steps of 10: index 0 holds 10 and
                        // index 9 holds 100, with labels being the same numbers as text, so a
                        // picked index maps straight to its value.
                        countValues[i2] = (i2 + 1) * 10;
                        countLabels[i2] = String.valueOf(countValues[i2]);
                    }
                    // A null negative-button listener means Cancel only dismisses the dialog.
                    new AlertDialog.Builder(fragment.requireContext())
                            .setTitle(fragment.getString(R.string.prefs_max_favorites))
                            .setItems(countLabels, new MaxCountListener(countValues, prefs, summaryView, 1))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
                return;
            case  3:
                if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(fragment.getString(R.string.prefs_history_max_items));
                } else {
                    String[] labels = new String[50];
                    int[] values = new int[50];
                    for (int i2 = 0; i2 < 50; i2++) {
                        // Builds 1 through 50: index i holds i + 1, so the first label is 1 and
                        // the last is 50.
                        values[i2] = i2 + 1;
                        labels[i2] = String.valueOf(values[i2]);
                    }
                    new AlertDialog.Builder(fragment.requireContext())
                            .setTitle(fragment.getString(R.string.prefs_history_max_items))
                            .setItems(labels, new MaxCountListener(values, prefs, summaryView, 0))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
                return;
            default:
                if (!fragment.premiumAccessible) {
                    fragment.showTimezoneSelector(fragment.getString(R.string.prefs_history_watch_threshold));
                } else {
                    // These labels and thresholdValues must keep the same length and order,
                    // because the dialog reports a picked index and the listener reads the value
                    // at that index.
                    String[] thresholdLabels = {
                            fragment.getString(R.string.prefs_disable_history),
                            fragment.getString(R.string.prefs_no_delay),
                            fragment.getString(R.string.prefs_30s),
                            fragment.getString(R.string.prefs_1m),
                            fragment.getString(R.string.prefs_2m),
                            fragment.getString(R.string.prefs_5m),
                            fragment.getString(R.string.prefs_10m)
                    };
                    // -1 pairs with the disable-history label and 0 with no delay; the rest are
                    // milliseconds matching their labels, e.g. index 2 is 30000 for 30 s and index
                    // 6 is 600000 for 10 min.
                    long[] thresholdValues = {
                            -1, 0, 30000, 60000, 120000, 300000, 600000
                    };
                    new AlertDialog.Builder(fragment.requireContext())
                            .setTitle(fragment.getString(R.string.prefs_history_watch_threshold))
                            .setItems(thresholdLabels, new PreferenceChoiceListener(fragment, thresholdValues, prefs, summaryView, 1))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                }
                break;
        }
    }
}
