/*
 * Performs one small step of the intro screen, chosen by kind. Other intro callbacks post it to
 * the UI thread or run it directly. Kinds 0 to 2 restyle or hide AppIntro's skip, next and done
 * buttons. Kinds 3 and 4 call back into the activity. Kind 5 shows an EPG error toast. Kind 6 logs
 * the main-interface event and replaces the activity with FilmsActivity. Any other kind counts
 * playlists and records the result in the onboarding preferences.
 */
package app.intro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.appintro.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class AppIntroTask implements Runnable {
    public final int kind;
    public final AppIntroActivity activity;

    public AppIntroTask(AppIntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppIntroActivity activity = this.activity;
        switch (kind) {
            case 0: {
                int i = AppIntroActivity.defaultFlag;
                // These ids come from the AppIntro library's R, not the app's. A failed lookup
                // returns null and is skipped.
                View skipButton = activity.findViewById(R.id.skip);
                if (skipButton != null) {
                    skipButton.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                int i = AppIntroActivity.defaultFlag;
                View nextButton = activity.findViewById(R.id.next);
                if (nextButton != null) {
                    // Next gets the app's accent tint and is made focusable in both touch and
                    // non-touch modes, so key or remote navigation can land on it.
                    nextButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources()
                            .getColor(com.haxapps.waveiptv.R.color.colorAccent)));
                    nextButton.setFocusable(true);
                    nextButton.setFocusableInTouchMode(true);
                }
                return;
            }
            case 2: {
                int i = AppIntroActivity.defaultFlag;
                View doneButton = activity.findViewById(R.id.done);
                if (doneButton != null) {
                    doneButton.setBackgroundTintList(ColorStateList.valueOf(activity.getResources()
                            .getColor(com.haxapps.waveiptv.R.color.colorAccent)));
                    doneButton.setFocusable(true);
                    doneButton.setFocusableInTouchMode(true);
                    // Done gets the same tint and focus as next but is then hidden. The styling
                    // only matters if something shows it again.
                    doneButton.setVisibility(View.GONE);
                }
                return;
            }
            case 3: {
                int i = AppIntroActivity.defaultFlag;
                Log.d("AppIntroActivity", "========== QR ERROR DIALOG OK CLICKED ==========");
                activity.reactivateQrListener();
                return;
            }
            case 4: {
                int i = AppIntroActivity.defaultFlag;
                activity.navigateToMain();
                return;
            }
            case 5: {
                int i = AppIntroActivity.defaultFlag;
                // The toast is wrapped in a try block. A failure, such as calling from a thread
                // without a Looper, is swallowed instead of crashing the caller.
                try {
                    Toast.makeText(activity,
                            activity.getString(com.haxapps.waveiptv.R.string.toast_epg_custom_url_failed),
                            Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    // Toast failures are ignored
                }
                return;
            }
            case 6: {
                int i = AppIntroActivity.defaultFlag;
                activity.analyticsTracker.logMainInterfaceReached();
                activity.startActivity(new Intent(activity, FilmsActivity.class));
                // finish follows startActivity, so back from the films screen does not return to
                // the intro. The fade transition is set after both, as overridePendingTransition
                // requires.
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return;
            }
            default:
                try {
                    // The database query runs on whatever thread calls run. Any exception from the
                    // database or the preferences is caught below and only logged.
                    int count = AppDatabase.getInstance(activity).getPlaylistDao().countPlaylists();
                    boolean populated = count > 0;
                    SharedPreferences.Editor editor =
                            activity.getSharedPreferences("wave_onboarding", Context.MODE_PRIVATE).edit();
                    // The check time is stored on every run, even when no playlists are found.
                    editor.putLong("database_last_check", System.currentTimeMillis());
                    // database_populated is only ever set to true here, never reset. A count of 0
                    // writes just the timestamp and leaves an earlier true in place. A count of 3
                    // writes both values.
                    if (populated) {
                        editor.putBoolean("database_populated", true);
                    }
                    // apply writes asynchronously, so the values may not be on disk yet when run
                    // returns.
                    editor.apply();
                    if (populated) {
                        Log.d("OnboardingPreferences", "Database check (async): playlists found=" + count);
                    } else {
                        Log.d("OnboardingPreferences", "Database check (async): database still empty");
                    }
                } catch (Exception e) {
                    Log.w("OnboardingPreferences", "Async playlist count failed", e);
                }
                return;
        }
    }
}
