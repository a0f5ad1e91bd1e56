/*
 * Gives each subclass activity the language saved in the "wave_iptv_prefs" preferences and sends
 * the user back to SplashActivity after a long time in the background. attachBaseContext applies
 * the language to the base context before the activity uses it. applyLocale applies it again to
 * the resources in onCreate and after each configuration change. The timeout uses one stored
 * timestamp: onStop writes it when no foreground process of the package is found, onCreate of a
 * non-splash activity compares it with the clock, and onCreate and onStart set it back to 0.
 */
package com.albevo.wave_iptv;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;

public abstract class BaseActivity extends AppCompatActivity {

    /** Récupère la langue sauvegardée dans les préférences. */
    public static String getSavedLanguage(Context context) {
        // An empty value means no language was ever chosen; a stored "sys_def" is returned as is,
        // and callers read it as "leave the system locale".
        String lang = context.getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE).getString("selected_language", "");
        if (!lang.isEmpty()) return lang;
        // Si jamais choisie : langue du système si elle est prise en charge, sinon anglais
        lang = Locale.getDefault().getLanguage();
        // Only these eleven codes are taken from the system: a German system gives "de", and a
        // Japanese one ("ja") gives "en".
        switch (lang) {
            case "fr": case "en": case "es": case "it": case "pt":
            case "de": case "pl": case "tr": case "nl": case "ar": case "hr":
                return lang;
            default: return "en";
        }
    }

    @Override
    public final void attachBaseContext(Context newBase) {
        String lang = getSavedLanguage(newBase);
        // Si "sys_def", on n'applique rien pour laisser la langue du système/OS la gérer
        if (!lang.equals("sys_def")) {
            // Sets the process-wide default locale and builds a copy of the configuration with it,
            // so the context handed to super loads its resources in the saved language.
            Locale locale = new Locale(lang);
            Locale.setDefault(locale);

            Configuration config = new Configuration(newBase.getResources().getConfiguration());
            config.setLocale(locale);
            config.setLayoutDirection(Locale.ENGLISH);

            newBase = newBase.createConfigurationContext(config);
        }
        super.attachBaseContext(newBase);
    }

    /** Applique la locale sauvegardée aux ressources de cette activité. */
    public final void applyLocale() {
        String lang = getSavedLanguage(this);
        // Si "sys_def", on ne touche pas à Locale.getDefault ni au contexte
        if (lang.equals("sys_def")) return;

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        // Unlike attachBaseContext, this changes the activity's existing Resources in place
        // through updateConfiguration.
        Resources res = getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(Locale.ENGLISH);
        //noinspection deprecation
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Applies the saved language again after each configuration change that the activity
        // handles itself.
        applyLocale();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLocale();

        // Global Inactivity Timeout (1 hour) Check
        if (!this.getClass().getName().equals("com.albevo.wave_iptv.SplashActivity")) {
            SharedPreferences prefs = getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
            // 0 means no background time is recorded.
            long backgroundTime = prefs.getLong("app_background_time", 0);

            if (backgroundTime > 0) {
                long timeNow = System.currentTimeMillis();
                // 3600000 ms is one hour: a time stored 61 minutes ago gives 3660000 > 3600000, so
                // the task restarts at SplashActivity.
                if (timeNow - backgroundTime > 3600000L) {
                    // More than 1 hour passed: restart from the splash screen
                    Intent intent = new Intent(this, SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity of the task before
                    // SplashActivity starts.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                // Reset time
                prefs.edit().putLong("app_background_time", 0).apply();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to an existing activity: the recorded background time no longer applies
        SharedPreferences prefs = getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE);
        // onStart follows onCreate, so a newly created activity checks the time before it is
        // cleared here; an activity that was only stopped never checks it.
        if (prefs.getLong("app_background_time", 0) > 0) {
            prefs.edit().putLong("app_background_time", 0).apply();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Records the time only when no running process of this package has foreground importance;
        // if the service or the process list is unavailable, nothing is written.
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
            if (appProcesses != null) {
                String packageName = getPackageName();
                boolean isForeground = false;
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    // Processes are matched by comparing the process name with the package name.
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && appProcess.processName.equals(packageName)) {
                        isForeground = true;
                        break;
                    }
                }
                if (!isForeground) {
                    // App is going to background
                    getSharedPreferences("wave_iptv_prefs", MODE_PRIVATE).edit()
                            .putLong("app_background_time", System.currentTimeMillis()).apply();
                }
            }
        }
    }
}
