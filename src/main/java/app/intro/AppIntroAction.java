package app.intro;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.Callable;

/**
 * The two steps after an import: kind 4 counts the imported content (run in the background), kind 3
 * receives those counts on the main thread and opens the main screen (ContentSummaryRunnable 1).
 */
public final class AppIntroAction implements Callable<Object>, Consumer<Object> {
    public final AppIntroActivity activity;
    public final int kind;

    public AppIntroAction(AppIntroActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        return activity.getImportStats();
    }

    @Override
    public final void accept(Object counts) {
        new ContentSummaryRunnable(activity, (ContentCounts) counts, 1).run();
    }
}
