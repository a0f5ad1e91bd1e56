/*
 * Looks up one series field for a TextView: actions 0, 1 and 2 read the backdrop URL, the extra
 * metadata and the playlist name from the series table by id string, then post a TextViewUpdater
 * to the activity's handler. Any other action formats the id value into the view directly, with no
 * database access. For the lookup actions, the view is touched only through work posted to that
 * handler, and each action passes its own mode to the updater and error runnable.
 */
package app.epg;

import android.os.Handler;
import android.widget.TextView;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SeriesInfoRunnable implements Runnable {
    public final TextView targetView;
    public final VideoPlayerActivity activity;
    public final int action;
    public final String seriesId;

    public SeriesInfoRunnable(VideoPlayerActivity videoPlayerActivity, String seriesId, TextView textView, int i) {
        this.action = i;
        this.activity = videoPlayerActivity;
        this.seriesId = seriesId;
        this.targetView = textView;
    }

    @Override
    public final void run() {
        String str = null;
        switch (this.action) {
            case 0:
                Handler handler = this.activity.handler;
                final String str2 = this.seriesId;
                final TextView textView = this.targetView;
                try {
                    // A missing entity yields null, and that null is still posted to the updater.
                    SerieEntity entity = AppDatabase.getInstance(this.activity.getApplicationContext()).getSerieDao().findByIdString(str2);
                    if (entity != null) {
                        str = entity.backdropUrl;
                    }
                    final String value = str;
                    handler.post(new TextViewUpdater(value, textView, 4));
                    return;
                } catch (Exception e) {
                    handler.post(new ViewActionRunnable2(textView, 5));
                    return;
                }
            case 1:
                Handler handler2 = this.activity.handler;
                final String str3 = this.seriesId;
                final TextView textView2 = this.targetView;
                try {
                    SerieEntity entity2 = AppDatabase.getInstance(this.activity.getApplicationContext()).getSerieDao().findByIdString(str3);
                    if (entity2 != null) {
                        str = entity2.extraMeta;
                    }
                    final String value2 = str;
                    handler2.post(new TextViewUpdater(value2, textView2, 1));
                    return;
                } catch (Exception e2) {
                    handler2.post(new ViewActionRunnable2(textView2, 4));
                    return;
                }
            case 2:
                Handler handler3 = this.activity.handler;
                final String str4 = this.seriesId;
                final TextView textView3 = this.targetView;
                try {
                    SerieEntity entity3 = AppDatabase.getInstance(this.activity.getApplicationContext()).getSerieDao().findByIdString(str4);
                    if (entity3 != null) {
                        str = entity3.playlistName;
                    }
                    final String value3 = str;
                    handler3.post(new TextViewUpdater(value3, textView3, 0));
                    return;
                } catch (Exception e3) {
                    handler3.post(new ViewActionRunnable2(textView3, 3));
                    return;
                }
            default:
                // Runs on the calling thread; the seriesId field supplies the value that gets
                // formatted.
                TextView textView4 = this.targetView;
                String str5 = this.seriesId;
                VideoPlayerActivity.setFormattedDate(textView4, str5);
                return;
        }
    }
}
