/*
 * Handles a pick in the buffer preset dialog: a preset other than the current one is saved through
 * the fragment's static helper, the summary is refreshed from the stored preference, and the
 * dialog is dismissed.
 */
package com.google.firebase.remoteconfig.internal;

import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevo.wave_iptv.PreferencesFragment;

import app.epg.ResultCallback;
import app.epg.SelectionItem;

/**
 * The buffer preset picked in the settings dialog: it is stored (with its playback timings), the
 * summary shows it, and the dialog closes.
 */
public final class BufferPresetPickCallback implements ResultCallback {
    public final PreferencesFragment fragment;
    public final AlertDialog dialog;
    public final SharedPreferences prefs;
    public final TextView summaryView;
    public final String currentPreset;

    public BufferPresetPickCallback(PreferencesFragment fragment, AlertDialog dialog, SharedPreferences prefs, TextView summaryView, String currentPreset) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.prefs = prefs;
        this.summaryView = summaryView;
        this.currentPreset = currentPreset;
    }

    @Override
    public void onResult(SelectionItem item) {
        // Picking the preset that was current when the dialog opened writes nothing; item.value
        // must be non-null for this check.
        if (!item.value.equals(currentPreset)) {
            PreferencesFragment.saveBufferPreset(prefs, item.value);
        }
        // The label is read back from the preferences, with "auto" when no preset is stored, so it
        // shows the saved value even when nothing was written.
        fragment.setBufferPresetLabel(summaryView, prefs.getString("buffer_preset", "auto"));
        dialog.dismiss();
    }
}
