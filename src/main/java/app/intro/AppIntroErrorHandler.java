/*
 * Acts as a java.util.function.Function error handler for the intro activity. apply takes a
 * Throwable and returns null in every branch. Kind 0 posts an ActionRunnable (mode 11) carrying
 * the error to the UI thread. Any other kind logs an EPG failure and reports it through
 * updateLoadingProgress.
 */
package app.intro;

import android.util.Log;

import app.epg.ActionRunnable;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.function.Function;

public final class AppIntroErrorHandler implements Function {
    public final int kind;
    public final AppIntroActivity activity;

    public AppIntroErrorHandler(AppIntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object apply(Object obj) {
        AppIntroActivity appIntroActivity = activity;
        int kind = this.kind;
        Throwable error = (Throwable) obj;

        switch (kind) {
            case 0: {
                int i = AppIntroActivity.defaultFlag;
                appIntroActivity.runOnUiThread(new ActionRunnable(appIntroActivity, error, 11));
                return null;
            }
            default: {
                int i = AppIntroActivity.defaultFlag;
                Log.e("AppIntroActivity", "EPG Background - Erreur g\u00e9n\u00e9rale du traitement EPG", error);
                // The error message is the format argument. It falls back to an empty string when
                // the error or its message is null, so the text never reads "null".
                String message = appIntroActivity.getString(com.haxapps.waveiptv.R.string.update_error_epg_failed,
                        error != null && error.getMessage() != null ? error.getMessage() : "");
                // The last progress value is passed as both progress arguments, so the bar keeps
                // its position while the error text is shown.
                int progress = appIntroActivity.lastProgress;
                AppIntroActivity.updateLoadingProgress(appIntroActivity, message, progress, progress, true);
                return null;
            }
        }
    }
}
