/*
 * Background Callable whose mode picks one of two jobs. Mode 0 counts the EPG programmes stored
 * for a user in GlobalSearchActivity and logs sample search results. Any other mode returns the
 * active playlist of the user for VideoPlayerActivity_TV. The activity is cast to the class its
 * mode expects, so any other pairing throws ClassCastException.
 */
package app.epg;

import android.util.Log;

import app.util.DateUtils;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.GlobalSearchActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.List;
import java.util.concurrent.Callable;

public final class SearchCallable implements Callable {
    public final int mode;


    public final BaseActivity activity;

    public final long userId;

    public SearchCallable(BaseActivity activity, long userId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 0:
                AppDatabase database = AppDatabase.getInstance(((GlobalSearchActivity) this.activity).getApplicationContext());
                // A null database yields Boolean.FALSE instead of a count, so callers of mode 0
                // can receive either type.
                if (database == null) {
                    return Boolean.FALSE;
                }
                int epgCount = database.getEpgDao().countPrograms(this.userId);
                if (epgCount > 0) {
                    // Both sample queries only feed the log: a title search with the pattern '%a%'
                    // limited to 10 rows, and a search at the current time in Unix seconds.
                    // Neither changes the returned count.
                    List<EPGEntity> testResults = database.getEpgDao().searchByTitle(10, "%a%", this.userId);
                    Log.d("GlobalSearchActivity", "Test de recherche avec motif 'a': " + testResults.size() + " r\u00e9sultats");
                    if (!testResults.isEmpty()) {
                        EPGEntity firstResult = testResults.get(0);
                        // The logged description is cut to at most 30 characters, followed by an
                        // ellipsis.
                        Log.d("GlobalSearchActivity", "Premier r\u00e9sultat EPG: title=" + firstResult.title + ", desc=" + (firstResult.description != null ? firstResult.description.substring(0, Math.min(30, firstResult.description.length())) + "..." : "null") + ", start=" + firstResult.startTime);
                        String timeNow = DateUtils.currentTime();
                        long timeNowLong = System.currentTimeMillis() / 1000;
                        List<EPGEntity> testTimeResults = database.getEpgDao().searchAt(this.userId, timeNowLong);
                        Log.d("GlobalSearchActivity", "Test complet avec currentTime=" + timeNow + ": " + testTimeResults.size() + " r\u00e9sultats");
                    }
                }
                return Integer.valueOf(epgCount);
            default:
                return AppDatabase.getInstance(((VideoPlayerActivity_TV) this.activity).getApplicationContext()).getPlaylistDao().getActivePlaylistForUser(this.userId);
        }
    }
}
