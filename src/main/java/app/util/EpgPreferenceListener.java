/*
 * Watches shared preferences. When one of three EPG timezone keys changes, it reloads the timezone
 * settings and then notifies their listeners.
 */
package app.util;

import android.content.SharedPreferences;

public final class EpgPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is ignored, so no reload happens for that event.
        if (key != null) {
            // The hash only narrows which key to test. equals then confirms the exact key, so a
            // different key with a colliding hash does nothing.
            int hashCode = key.hashCode();
            if (hashCode != -698935170) {
                if (hashCode != 816968726) {
                    if (hashCode == 1991107386 && key.equals("epg_timezone_follow_system")) {
                        // Settings are loaded before listeners are told, so listeners read the new
                        // values.
                        EpgTimezone.loadSettings(sharedPreferences);
                        EpgTimezone.notifyListeners();
                    }
                } else if (key.equals("epg_timezone_offset_minutes")) {
                    EpgTimezone.loadSettings(sharedPreferences);
                    EpgTimezone.notifyListeners();
                }
            } else if (key.equals("epg_timezone_id")) {
                EpgTimezone.loadSettings(sharedPreferences);
                EpgTimezone.notifyListeners();
            }
        }
    }
}
