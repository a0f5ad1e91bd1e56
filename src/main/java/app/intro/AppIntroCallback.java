/*
 * One object serves the intro activity as list selection listener, RxJava error Consumer and
 * RxJava Action, and the int kind picks the branch. As a Consumer it logs the Throwable and posts
 * an AppIntroTask to the UI thread. As an Action it reads import stats, logs them and posts a
 * ContentSummaryRunnable. Selecting a list item stores its index and the matching avatar resource.
 */
package app.intro;

import android.util.Log;

import app.ui.OnItemSelectedListener;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

public final class AppIntroCallback implements OnItemSelectedListener, Consumer<Object>, Action {
    public final int kind;
    public final AppIntroActivity activity;

    public AppIntroCallback(AppIntroActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void accept(Object o) {
        AppIntroActivity activity = this.activity;
        int kind = this.kind;
        // The cast is unconditional, so accept must only receive Throwables; any other object
        // throws ClassCastException.
        Throwable error = (Throwable) o;
        switch (kind) {
            case 2: {
                int i = AppIntroActivity.defaultFlag;
                Log.e("AppIntroActivity", "Erreur lors de l'affichage du dialogue de r\u00e9sum\u00e9", error);
                // runOnUiThread makes the follow-up run on the main thread, whichever thread
                // delivered the error. AppIntroTask kind 4 calls navigateToMain.
                activity.runOnUiThread(new AppIntroTask(activity, 4));
                return;
            }
            default: {
                int i = AppIntroActivity.defaultFlag;
                Log.e("AppIntroActivity", "Erreur lors de l'analyse du contenu de la DB", error);
                // AppIntroTask kind 6 logs the main interface event, starts FilmsActivity and
                // finishes this activity, so a failed content analysis still leads on to the films
                // screen.
                activity.runOnUiThread(new AppIntroTask(activity, 6));
                return;
            }
        }
    }

    @Override
    public void onItemSelected(int i) {
        activity.unusedCounter = i;
        // The picked avatar's drawable, which the first profile's setup dialog saves.
        activity.selectedAvatarResId = (Integer) activity.unusedHelper.items.get(i);
    }

    @Override
    public void run() {
        AppIntroActivity activity = this.activity;
        switch (kind) {
            case 1: {
                int i = AppIntroActivity.defaultFlag;
                // Stats are gathered on the calling thread before the post, so only the summary
                // display runs on the UI thread.
                ContentCounts stats = activity.getImportStats();
                Log.d("AppIntroActivity",
                        "Dialog stats - Films: " + stats.filmCount + ", S\u00e9ries: " + stats.seriesCount
                        + ", Cha\u00eenes TV: " + stats.channelCount);
                // Only kind 1 passes mode 0. Every other kind falls to the default branch and
                // passes mode 1 with the same kind of stats.
                activity.runOnUiThread(new ContentSummaryRunnable(activity, stats, 0));
                return;
            }
            default: {
                int i = AppIntroActivity.defaultFlag;
                ContentCounts stats = activity.getImportStats();
                Log.d("AppIntroActivity",
                        "Contenu d\u00e9tect\u00e9 - Films: " + stats.filmCount + ", S\u00e9ries: " + stats.seriesCount
                        + ", Cha\u00eenes TV: " + stats.channelCount);
                activity.runOnUiThread(new ContentSummaryRunnable(activity, stats, 1));
                return;
            }
        }
    }
}
