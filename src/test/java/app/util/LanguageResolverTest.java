/*
 * Sets the JVM default locale and the "selected_language" entry in "wave_iptv_prefs", then checks
 * LanguageResolver.getAppLanguage. A Japanese default gives "en", a German default gives "de", and
 * a stored "hr" wins over the German default.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Preferences, language: the chosen language, else the system's if the app has it, else English. */
@RunWith(RobolectricTestRunner.class)
public class LanguageResolverTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void chosenLanguageThenSupportedSystemLanguageThenEnglish() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE);
        Locale.setDefault(Locale.JAPANESE);
        // Japanese is not a language the app offers, so the result falls back to "en".
        assertEquals("en", LanguageResolver.getAppLanguage(context));
        Locale.setDefault(Locale.GERMAN);
        assertEquals("de", LanguageResolver.getAppLanguage(context));
        prefs.edit().putString("selected_language", "hr").commit();
        // The default is still German here, so this shows the stored choice taking precedence.
        assertEquals("hr", LanguageResolver.getAppLanguage(context));
    }
}
