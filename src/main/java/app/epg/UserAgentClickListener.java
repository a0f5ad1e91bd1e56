/*
 * Click handler for the custom User-Agent setting, stored under the custom_user_agent key in the
 * SharedPreferences held by the config's target. Kind 0 saves the input text and treats empty text
 * as a reset. Kind 1 removes the key and clears the input. When premiumAccessible is false, both
 * kinds instead call showTimezoneSelector with the save or reset string. Otherwise, both refresh
 * the label from the config afterwards.
 */
package app.epg;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.util.TaggedHolder;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.PreferencesFragment;

/**
 * Click listener pour configurer un user-agent personnalisé via l'interface utilisateur.
 *
 * Permet à l'utilisateur de définir ou réinitialiser un user-agent personnalisé.
 *
 */
public final class UserAgentClickListener implements View.OnClickListener {
    public final TaggedHolder config;

    public final EditText input;

    public final TextView label;

    public final PreferencesFragment preferences;

    public final int kind;

    public UserAgentClickListener(PreferencesFragment preferences, EditText input, TaggedHolder config, TextView label) {
        kind = 0;
        this.preferences = preferences;
        this.input = input;
        this.config = config;
        this.label = label;
    }

    /**
     * Takes the same fields as the first constructor in another parameter order, and that order
     * selects kind 1.
     */
    public UserAgentClickListener(PreferencesFragment preferences, TaggedHolder config, TextView label, EditText input) {
        kind = 1;
        this.preferences = preferences;
        this.config = config;
        this.label = label;
        this.input = input;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                if (!preferences.premiumAccessible) {
                    preferences.showTimezoneSelector(preferences.getString(R.string.prefs_save));
                } else {
                    String value;
                    // A null Editable is treated as empty text, which leads to the reset branch.
                    if (input.getText() != null) {
                        value = input.getText().toString();
                    } else {
                        value = "";
                    }
                    // Une valeur vide rétablit le User-Agent par défaut
                    try {
                        // Any failure, including the cast of the target, is logged, and the label
                        // is still refreshed afterwards.
                        SharedPreferences prefs = (SharedPreferences) config.target;
                        if (TextUtils.isEmpty(value)) {
                            prefs.edit().remove("custom_user_agent").apply();
                            Log.i("UserAgentConfig", "Custom User-Agent cleared, using default");
                        } else {
                            prefs.edit().putString("custom_user_agent", value).apply();
                            Log.i("UserAgentConfig", "Custom User-Agent set: " + value);
                        }
                    } catch (Exception e) {
                        Log.e("UserAgentConfig", "Error setting custom User-Agent", e);
                    }
                    // The value is read back from the config after writing, so the label matches
                    // what the config reports now.
                    label.setText(config.getUserAgent());
                }
                break;
            default:
                if (!preferences.premiumAccessible) {
                    preferences.showTimezoneSelector(preferences.getString(R.string.prefs_reset));
                } else {
                    try {
                        ((SharedPreferences) config.target).edit().remove("custom_user_agent").apply();
                        Log.i("UserAgentConfig", "User-Agent reset to default");
                    } catch (Exception e) {
                        Log.e("UserAgentConfig", "Error resetting User-Agent", e);
                    }
                    label.setText(config.getUserAgent());
                    // The input is cleared only on reset; saving leaves the typed text in place.
                    input.setText("");
                }
        }
    }
}
