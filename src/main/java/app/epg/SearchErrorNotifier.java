/*
 * Reports a failed search on GlobalSearchActivity with a toast built from the exception message.
 * It then clears searchInProgress and the adapter's load-more state and sets resultsPending. Kind
 * 0 also turns off the loading indicator through setLoading(false); the other kind leaves it as it
 * is.
 */
package app.epg;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.GlobalSearchActivity;

/**
 * Reports a failed search and resets the search state.
 */
public final class SearchErrorNotifier implements Runnable {
    public final int kind;
    public final GlobalSearchActivity activity;
    /**
     * Declared as Exception but read as a Throwable in run(); only its message is used.
     */
    public final Exception error;

    public SearchErrorNotifier(GlobalSearchActivity globalSearchActivity, Exception exc, int i) {
        this.kind = i;
        this.activity = globalSearchActivity;
        this.error = exc;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                GlobalSearchActivity globalSearchActivity = this.activity;
                Throwable th = this.error;
                int i = GlobalSearchActivity.FILTER_MOVIES;
                globalSearchActivity.setLoading(false);
                // The text comes from getMessage(), which can be null for an exception created
                // without a message.
                globalSearchActivity.showToast(globalSearchActivity.getString(R.string.text_erreur_format, th.getMessage()));
                globalSearchActivity.searchInProgress = false;
                globalSearchActivity.resultsAdapter.setLoadingMore(false);
                globalSearchActivity.resultsPending = true;
                return;
            default:
                GlobalSearchActivity globalSearchActivity2 = this.activity;
                Throwable th2 = this.error;
                int i2 = GlobalSearchActivity.FILTER_MOVIES;
                globalSearchActivity2.showToast(globalSearchActivity2.getString(R.string.text_erreur_format, th2.getMessage()));
                globalSearchActivity2.searchInProgress = false;
                globalSearchActivity2.resultsAdapter.setLoadingMore(false);
                globalSearchActivity2.resultsPending = true;
                return;
        }
    }
}
