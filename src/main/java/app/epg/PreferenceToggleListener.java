/*
 * Click handler that flips one boolean preference and shows or hides an indicator to match. Mode 0
 * handles the key vod_all_group_enabled and any other mode handles subtitles_enabled_default. When
 * the fragment's premiumAccessible flag is false, no key changes; the fragment's
 * showTimezoneSelector is called with that setting's label instead.
 */
package app.epg;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PreferencesFragment;

public final class PreferenceToggleListener implements View.OnClickListener {
    public final int mode;
    public final PreferencesFragment fragment;
    public final SharedPreferences prefs;
    public final ImageView indicator;

    public PreferenceToggleListener(PreferencesFragment fragment, SharedPreferences preferences, ImageView indicator, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.prefs = preferences;
        this.indicator = indicator;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    PreferencesFragment fragment = this.fragment;
                    if (!fragment.premiumAccessible) {
                        fragment.showTimezoneSelector(fragment.getString(R.string.prefs_vod_group_all));
                    } else {
                        SharedPreferences prefs = this.prefs;
                        // enabled holds the old value. Example: false is stored as true and the
                        // indicator becomes visible (0); true is stored as false and the indicator
                        // is hidden (8).
                        boolean enabled = prefs.getBoolean("vod_all_group_enabled", false);
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the indicator can change right away.
                        prefs.edit().putBoolean("vod_all_group_enabled", !enabled).apply();
                        indicator.setVisibility(enabled ? 8 : 0);
                        // The caches are cleared only after this key changes; the subtitles branch
                        // does not touch them.
                        MediaGroupCountCache.invalidateCaches();
                    }
                    return;
                }
            default:
                {
                    PreferencesFragment fragment = this.fragment;
                    if (!fragment.premiumAccessible) {
                        fragment.showTimezoneSelector(fragment.getString(R.string.prefs_subtitles_enabled));
                    } else {
                        SharedPreferences prefs = this.prefs;
                        boolean enabled = prefs.getBoolean("subtitles_enabled_default", false);
                        prefs.edit().putBoolean("subtitles_enabled_default", !enabled).apply();
                        indicator.setVisibility(enabled ? 8 : 0);
                    }
                    return;
                }
        }
    }
}
