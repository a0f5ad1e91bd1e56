/*
 * Picks the app's UI language code. It uses the saved choice if there is one, otherwise the system
 * language if it is supported, otherwise English.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public abstract class LanguageResolver {
    
    public static final HashSet<String> SUPPORTED_LANGUAGES = new HashSet<>(Arrays.asList(
        "fr", "en", "es", "it", "pt", "de", "pl", "tr", "nl", "ar", "hr"
    ));

    public static String getAppLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE);
        String selectedLanguage = prefs.getString("selected_language", "");
        
        // An empty saved value means no choice was made. A non-empty saved value is returned
        // without checking it against the supported set.
        if (selectedLanguage == null || selectedLanguage.isEmpty()) {
            String systemLanguage = Locale.getDefault().getLanguage();
            // Example: a system language of "ja" is not in the set, so "en" is returned.
            return SUPPORTED_LANGUAGES.contains(systemLanguage) ? systemLanguage : "en";
        } else {
            return selectedLanguage;
        }
    }
}
