/*
 * Loads the channel list for one group, or for favourites, from the app database and hands it to
 * the video player activity on the UI thread. Mode 0 resolves the group, updates the activity's
 * group name, custom flag and context id, picks a start index, caches a copy under the given key,
 * starts programme prefetch and posts a ChannelGroupLoader. Mode 1 does the same lookup with a
 * database passed in, picks the start channel by matching the token against channel ids and posts
 * a PlayerSearchRunnable. Failures in either mode post an error task to the UI thread instead.
 */
package app.epg;

import android.os.SystemClock;
import android.util.Log;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;

import java.util.ArrayList;
import java.util.List;

public final class ChannelLoadTask implements Runnable {
    public final int mode;
    public final VideoPlayerActivity_TV activity;
    public final long groupId;
    public final long rangeStart;
    public final long rangeEnd;
    public final long token;
    /**
     * The String cache key in mode 0 and the AppDatabase in mode 1; run() casts it by mode, so
     * each constructor must keep its own type here.
     */
    public final Object payload;

    public ChannelLoadTask(VideoPlayerActivity_TV activity, long groupId, long rangeStart, long rangeEnd, long token, String payload) {
        this.mode = 0;
        this.activity = activity;
        this.groupId = groupId;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.token = token;
        this.payload = payload;
    }

    /**
     * The argument order differs from the other constructor: the database comes between the group
     * id and the range.
     */
    public ChannelLoadTask(VideoPlayerActivity_TV activity, long groupId, AppDatabase db, long rangeStart, long rangeEnd, long token) {
        this.mode = 1;
        this.activity = activity;
        this.groupId = groupId;
        this.payload = db;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
        this.token = token;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        VideoPlayerActivity_TV vpa = this.activity;
        long gId = this.groupId;
        long start = this.rangeStart;
        long end = this.rangeEnd;
        long navToken = this.token;
        Object pld = this.payload;

        if (mode == 0) {
            String cacheKey = (String) pld;
            try {
                AppDatabase db = AppDatabase.getInstance(vpa);
                List<ChaineTVEntity> rawList = null;

                // Group ids -1 and -999 both select the favourites list.
                if (gId != -1L && gId != -999L) {
                    GroupEntity grp = db.getGroupDao().getGroupById(gId);
                    if (grp != null) {
                        // A non-null custom name takes precedence over the original name. These
                        // activity fields are written before the list loads and are read back
                        // below for the cache entry and the UI task.
                        vpa.defaultGroupName = grp.getCustomName() != null ? grp.getCustomName() : grp.getOriginalName();
                        vpa.isCustomGroup = grp.isCustom();
                        vpa.currentGroupContextId = gId;
                        rawList = VideoPlayerActivity_TV.getChannelsForGroup(db, start, end, grp);
                    } else {
                        Log.w("VideoPlayerActivity_TV", "loadChannelsForGroup: Groupe ID " + gId + " non trouvé");
                        vpa.isCustomGroup = false;
                        vpa.currentGroupContextId = gId;
                        vpa.runOnUiThread(new TvActionTask(vpa, 9));
                        VideoPlayerActivity_TV.logNavigatorPerf(navToken, "loadChannelsForGroup(" + gId + ")");
                        return;
                    }
                } else {
                    vpa.defaultGroupName = vpa.getString(R.string.favoris);
                    vpa.currentGroupContextId = -999L;
                    vpa.isCustomGroup = false;
                    rawList = db.getChaineFavoriteDao().getFavoriteChaines(start, end);
                }

                // Copying makes a null result from the DAO throw here, so that case lands in the
                // catch below.
                List<ChaineTVEntity> chanList = new ArrayList<>(rawList);
                String currentDefaultName = vpa.defaultGroupName;
                boolean isCustom = vpa.isCustomGroup;
                long ctxId = vpa.currentGroupContextId;
                int foundIndex = vpa.findChannelIndex(chanList);
                // Prefetch falls back to the first channel when the current one is absent. For
                // example, a list of five with no match prefetches from index 0, and an empty list
                // gives -1.
                int targetIndex = -1;
                if (foundIndex != -1) {
                    targetIndex = foundIndex;
                } else if (!chanList.isEmpty()) {
                    targetIndex = 0;
                }

                // Favourites share one prefetch id: group -1 or -999 both map to -999, while group
                // 42 stays 42.
                long cacheId = (gId != -1L && gId != -999L) ? gId : -999L;

                // Null keys and empty lists are never cached. The put is made under the cache's
                // own lock. It stores its own copy, so later changes to the list handed to the UI
                // do not reach the cached entry.
                if (cacheKey != null && !chanList.isEmpty()) {
                    synchronized (vpa.channelLruCache) {
                        vpa.channelLruCache.put(cacheKey, new ChannelCacheEntry(SystemClock.uptimeMillis(), new ArrayList<>(chanList), currentDefaultName, isCustom, ctxId));
                    }
                }

                ArrayList<ChaineTVEntity> loopSafeChanList = new ArrayList<>(chanList);
                vpa.prefetchChannelPrograms(loopSafeChanList, targetIndex, cacheId, end);

                // The loader receives foundIndex, not targetIndex, so it still sees -1 when the
                // current channel is not in the list.
                vpa.runOnUiThread(new ChannelGroupLoader(vpa, currentDefaultName, isCustom, ctxId, loopSafeChanList, foundIndex, gId, navToken));
            } catch (Exception e) {
                Log.e("VideoPlayerActivity_TV", "Erreur lors du chargement des chaînes pour le groupe " + gId, e);
                vpa.runOnUiThread(new TvActionTask(vpa, 10));
                VideoPlayerActivity_TV.logNavigatorPerf(navToken, "loadChannelsForGroup(" + gId + ")");
            }
        } else {
            try {
                AppDatabase db = (AppDatabase) pld;
                List<ChaineTVEntity> rawList = null;

                if (gId != -1L && gId != -999L) {
                    GroupEntity grp = db.getGroupDao().getGroupById(gId);
                    if (grp != null) {
                        vpa.defaultGroupName = grp.getCustomName() != null ? grp.getCustomName() : grp.getOriginalName();
                        vpa.isCustomGroup = grp.isCustom();
                        vpa.currentGroupContextId = gId;
                        rawList = VideoPlayerActivity_TV.getChannelsForGroup(db, start, end, grp);
                    } else {
                        Log.w("VideoPlayerActivity_TV", "loadInitialChannelsAndEpg: Groupe ID " + gId + " non trouvé dans la DB.");
                        vpa.runOnUiThread(new PlayerActionTask(vpa, 1));
                        return;
                    }
                } else {
                    vpa.defaultGroupName = vpa.getString(R.string.favoris);
                    vpa.isCustomGroup = false;
                    vpa.currentGroupContextId = -999L;
                    rawList = db.getChaineFavoriteDao().getFavoriteChaines(start, end);
                }

                int resolvedIndex = -1;
                // In this mode the token is a channel id. With ids 7, 12 and 30, token 12 gives
                // index 1; token 99, or -1, which skips the search, falls back to index 0.
                if (navToken != -1L) {
                    for (int i = 0; i < rawList.size(); i++) {
                        if (rawList.get(i).id == navToken) {
                            resolvedIndex = i;
                            break;
                        }
                    }
                }
                if (resolvedIndex == -1 && !rawList.isEmpty()) {
                    resolvedIndex = 0;
                }

                List<ChaineTVEntity> loopSafeList = new ArrayList<>(rawList);
                // This is null only when the list is empty, since resolvedIndex is then still -1.
                ChaineTVEntity finalTarget = (resolvedIndex != -1) ? loopSafeList.get(resolvedIndex) : null;
                long cacheId = (gId != -1L && gId != -999L) ? gId : -999L;

                vpa.prefetchChannelPrograms(loopSafeList, resolvedIndex, cacheId, end);
                vpa.runOnUiThread(new androidx.media3.exoplayer.drm.PlayerSearchRunnable(vpa, rawList, loopSafeList, resolvedIndex, finalTarget, 4));
            } catch (Exception e) {
                // Any exception posts PlayerActionTask mode 2; unlike mode 0, nothing is logged
                // here.
                vpa.runOnUiThread(new PlayerActionTask(vpa, 2));
            }
        }
    }
}
