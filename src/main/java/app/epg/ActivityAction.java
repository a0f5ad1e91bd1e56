/*
 * Bundles three kinds of deferred screen work into one Runnable, with the branch chosen by the
 * mode each constructor sets. Mode 0 runs a films task only if it is not stale. Mode 1 stores a
 * group key and a custom-group flag on the player screen, but only if the group request still
 * matches. Mode 2, handled by the default branch, gets the programme list for a channel from a
 * fresh cache entry or by building it, then posts the result to the UI thread. All fields are
 * final and set at construction, so run reads the same values each time.
 */
package app.epg;

import android.os.SystemClock;
import android.util.Pair;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import java.util.ArrayList;
import java.util.Collection;

public final class ActivityAction implements Runnable {
    /**
     * Picks the branch in run: the films constructor sets 0, the group-key constructor 1 and the
     * channel constructor 2.
     */
    public final int mode;
    public final BaseActivity activity;
    public final Object payload;
    /**
     * In mode 0, true makes the task depend on requestId matching lastAnimationTime. In mode 1 it
     * is stored as the custom-group flag, and in mode 2 it is passed on to the UI task.
     */
    public final boolean checkRequest;
    public final long requestId;

    public ActivityAction(final FilmsActivity a, final FilmsActionTask runnable, final boolean oop, final long l) {
        this.mode = 0;
        this.activity = a;
        this.payload = runnable;
        this.checkRequest = oop;
        this.requestId = l;
    }

    public ActivityAction(VideoPlayerActivity_TV videoPlayerActivity_tV, long l, String str, boolean bl) {
        this.mode = 1;
        this.activity = videoPlayerActivity_tV;
        this.requestId = l;
        this.payload = str;
        this.checkRequest = bl;
    }

    public ActivityAction(VideoPlayerActivity_TV videoPlayerActivity_tV, ChaineTVEntity chaineTVEntity, long l, boolean bl) {
        this.mode = 2;
        this.activity = videoPlayerActivity_tV;
        this.payload = chaineTVEntity;
        this.requestId = l;
        this.checkRequest = bl;
    }

    @Override
    public final void run() {
        boolean bl = this.checkRequest;
        long l = this.requestId;
        Object object = this.payload;
        BaseActivity baseActivity = this.activity;
        switch (this.mode) {
            default: {
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) baseActivity;
                // Uptime is taken before loading and handed to the UI task; the wall-clock time l3
                // judges cache freshness and becomes the new cache entry's timestamp.
                long l2 = SystemClock.uptimeMillis();
                long l3 = System.currentTimeMillis();
                ArrayList arrayList = new ArrayList<>();
                ChaineTVEntity chaineTVEntity = (ChaineTVEntity) object;
                long l4 = this.requestId;
                String programKey = VideoPlayerActivity_TV.buildProgramKey(chaineTVEntity, l4);
                // A fresh cache entry avoids rebuilding the programme list
                Pair pair = videoPlayerActivity_TV.getFreshCacheEntry(l3, programKey);
                boolean needsRefresh;
                if (pair != null) {
                    arrayList.addAll((Collection) pair.second);
                    needsRefresh = false;
                } else {
                    androidx.leanback.app.NavigatorProgrammeRows epgData = videoPlayerActivity_TV.buildNavigatorEpgData(chaineTVEntity, l4,
                            videoPlayerActivity_TV.resolveChannelPosition(chaineTVEntity), null);
                    ArrayList arrayList2 = (ArrayList) epgData.rows;
                    arrayList.addAll(arrayList2);
                    // Only a non-null key with a non-empty list is cached, so empty results are
                    // rebuilt next time. A copy is stored, so later changes to the working list
                    // leave the cache entry as it was.
                    if (programKey != null && !arrayList2.isEmpty()) {
                        videoPlayerActivity_TV.epgCache.put(programKey, new Pair<>(l3, new ArrayList<>(arrayList2)));
                    }
                    // A cache hit never asks for a refresh; a freshly built list asks for one when
                    // its build reports failure.
                    needsRefresh = epgData.failed;
                }
                // A separate list goes to the UI-thread task.
                ArrayList programs = new ArrayList<>(arrayList);
                videoPlayerActivity_TV.runOnUiThread(new EpgLoadTask4(videoPlayerActivity_TV, programs, needsRefresh, this.checkRequest, chaineTVEntity, l2));
                return;
            }
            case 1: {
                VideoPlayerActivity_TV videoPlayerActivity_TV = (VideoPlayerActivity_TV) baseActivity;
                // Drops the result if the screen is closing or another group has been requested
                // since the one with id l.
                if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed() && videoPlayerActivity_TV.currentGroupId == l) {
                    videoPlayerActivity_TV.cachedGroupKey = (String) object;
                    videoPlayerActivity_TV.isCustomGroup = bl;
                }
                return;
            }
            case 0: {
                FilmsActivity filmsActivity = (FilmsActivity) baseActivity;
                FilmsActionTask task = (FilmsActionTask) object;
                // Only run the task if it still belongs to the latest request
                if (task != null && (!bl || filmsActivity.lastAnimationTime.get() == l)) {
                    task.run();
                }
                return;
            }
        }
    }
}
