/*
 * Runnable that inserts one WatchHistoryEntity through the activity database's watch history DAO;
 * whoever posts it decides the thread. Mode 0 and every other mode do the same insert and differ
 * only in their log tags. title and streamId appear only in log text. An exception from the insert
 * is caught and logged, not propagated to the caller.
 */
package app.epg;

import android.util.Log;

import com.albevo.wave_iptv.VideoPlayerActivity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;

public final class WatchHistorySaveTask implements Runnable {
    /**
     * 0 selects the early-save log tag; any other value selects the onPause tag.
     */
    public final int mode;
    public final VideoPlayerActivity activity;
    public final WatchHistoryEntity entity;
    public final String title;
    public final String streamId;

    public WatchHistorySaveTask(VideoPlayerActivity activity, WatchHistoryEntity entity, String title, String streamId, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.entity = entity;
        this.title = title;
        this.streamId = streamId;
    }

    @Override
    public final void run() {
        VideoPlayerActivity activity = this.activity;
        String streamId = this.streamId;
        String title = this.title;
        WatchHistoryEntity entity = this.entity;
        switch (mode) {
            case 0:
                {
                    String[] tags = VideoPlayerActivity.FORCED_KEYWORDS;
                    // getClass throws NullPointerException for a null activity, before the try
                    // block can catch anything.
                    activity.getClass();
                    // DAO exceptions are logged with their stack trace and not rethrown.
                    try {
                        activity.database.getWatchHistoryDao().insertHistory(entity);
                        Log.i("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Entrée historique sauvegardée pour " + title + " ID: " + streamId);
                    } catch (Exception e1) {
                        Log.e("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Erreur lors de l'insertion BDD", e1);
                    }
                    return;
                }
            default:
                {
                    String[] tags = VideoPlayerActivity.FORCED_KEYWORDS;
                    try {
                        activity.database.getWatchHistoryDao().insertHistory(entity);
                        Log.d("VideoPlayerActivity", "[HISTOIRE onPause] Insert BDD OK pour " + title + " ID: " + streamId);
                    } catch (Exception e1) {
                        Log.e("VideoPlayerActivity", "[HISTOIRE onPause] Erreur Insert BDD", e1);
                    }
                    return;
                }
        }
    }
}
