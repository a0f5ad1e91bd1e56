/*
 * A Runnable with two jobs, chosen by which constructor is used. The event-dispatcher constructor
 * forwards an audio underrun report. The activity constructor loads the favourite channels and
 * hands them to the activity. In that favourites job the database query runs on whatever thread
 * calls run(), and then a result task is posted through runOnUiThread: the list with a start
 * index, a notice for an empty list, or a notice for an exception. The two constructors take the
 * same three values in different orders, so arguments must be matched to the constructor used.
 */
package androidx.media3.exoplayer.audio;

import android.util.Log;

import androidx.activity.IntArgTaskRunnable;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.epg.TvActionTask;

import java.util.ArrayList;
import java.util.List;

public final class FavoritesCacheRunnable implements Runnable {
    public final int mode;
    public final Object owner;
    /**
     * Mode 0 passes it as the first underrun argument; mode 1 uses it as the channel id to look
     * for, and -1 means no search.
     */
    public final int channelId;
    /**
     * Passed unchanged either to underrun or to listFavorites, depending on the mode.
     */
    public final long startTime;
    public final long endTime;

    public FavoritesCacheRunnable(AudioRendererEventListener.EventDispatcher eventDispatcher, int channelId, long startTime, long endTime) {
        this.mode = 0;
        this.owner = eventDispatcher;
        this.channelId = channelId;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public FavoritesCacheRunnable(VideoPlayerActivity_TV videoPlayerActivity_TV, long startTime, long endTime, int channelId) {
        this.mode = 1;
        this.owner = videoPlayerActivity_TV;
        this.startTime = startTime;
        this.endTime = endTime;
        this.channelId = channelId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object owner = this.owner;
        switch (this.mode) {
            case 0:
                ((AudioRendererEventListener.EventDispatcher) owner).underrun(this.channelId, this.startTime, this.endTime);
                break;
            default:
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) owner;
                try {
                    List favorites = AppDatabase.getInstance(videoPlayerActivity_TV).getChaineTvDao().listFavorites(this.startTime, this.endTime);
                    if (favorites.isEmpty()) {
                        // An empty result posts action 22 instead, so this path never hands an
                        // empty list to the activity.
                        videoPlayerActivity_TV.runOnUiThread(new TvActionTask(videoPlayerActivity_TV, 22));
                        break;
                    } else {
                        int targetId = this.channelId;
                        int foundIndex = -1;
                        // The first favourite whose id matches wins; for example, id 42 at
                        // positions 3 and 7 gives index 3.
                        if (targetId != -1) {
                            int index = 0;
                            while (true) {
                                if (index >= favorites.size()) {
                                    break;
                                }
                                if (((ChaineTVEntity) favorites.get(index)).id == targetId) {
                                    foundIndex = index;
                                    Log.d("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): Chaîne actuelle trouvée à l'index " + foundIndex + " dans les favoris: " + VideoPlayerActivity_TV.getChannelName((ChaineTVEntity) favorites.get(foundIndex)));
                                    break;
                                }
                                index++;
                            }
                        }
                        // A channel that is not found falls back to index 0, which exists because
                        // the list is non-empty at this point.
                        int startIndex = foundIndex != -1 ? foundIndex : 0;
                        if (foundIndex == -1) {
                            Log.w("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): Chaîne " + targetId + " non trouvée dans les favoris, fallback sur index 0");
                        }
                        // The list is copied into a new ArrayList before it crosses to the UI
                        // thread, so the UI task holds its own list.
                        videoPlayerActivity_TV.runOnUiThread(new IntArgTaskRunnable(videoPlayerActivity_TV, new ArrayList(favorites), startIndex, 20));
                        break;
                    }
                } catch (Exception e) {
                    // Any exception from the query or the search posts action 23 instead, so the
                    // activity still gets an answer.
                    Log.e("VideoPlayerActivity_TV", "initializeFavoritesCache (BG): Erreur lors du chargement des favoris", e);
                    videoPlayerActivity_TV.runOnUiThread(new TvActionTask(videoPlayerActivity_TV, 23));
                    break;
                }
        }
    }
}
