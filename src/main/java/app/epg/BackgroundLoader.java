/*
 * Background task with two jobs, chosen by constructor. The film variant looks up saved playback
 * progress, adds resume extras to the launch intent, posts the launch back to the UI thread and
 * shuts down the executor it was given. The player variant builds navigator EPG rows for a channel
 * and day and caches a non-empty result with its timestamp under a key. In every outcome the
 * player variant then releases that key from activeRequests.
 */
package app.epg;

import android.content.Intent;
import android.util.Log;
import android.util.Pair;

import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import org.threeten.bp.LocalDate;
    public final class BackgroundLoader implements Runnable {

        public final int mode;

        public final BaseActivity activity;

        public final long startTime;

        public final long endTime;
        public final Serializable entity;
        public final Object payload;
        public final Object extra;

        /**
         * Film variant: startTime and endTime are passed as the range for the progress lookup;
         * payload holds the launch intent, and extra holds the executor that is shut down once the
         * launch is posted.
         */
        public BackgroundLoader(FilmsActivity activity, long startTime, long endTime,
                         FilmEntity film, Intent intent, ExecutorService executor) {
            this.mode = 0;
            this.activity = activity;
            this.startTime = startTime;
            this.endTime = endTime;
            this.entity = film;
            this.payload = intent;
            this.extra = executor;
        }

        public BackgroundLoader(VideoPlayerActivity_TV activity, ChaineTVEntity channel,
                         long startTime, long endTime, LocalDate dateByOffset, String cacheKey) {
            // Mode 1: payload is the LocalDate for the day, and extra is the cache key used in
            // both epgCache and activeRequests.
            this.mode = 1;
            this.activity = activity;
            this.entity = channel;
            this.startTime = startTime;
            this.endTime = endTime;
            this.payload = dateByOffset;
            this.extra = cacheKey;
        }

        @Override
        public void run() {
            switch (mode) {
                case 0: {
                    FilmsActivity a = (FilmsActivity) activity;
                    FilmEntity film = (FilmEntity) entity;
                    Intent intent = (Intent) payload;
                    ExecutorService executor = (ExecutorService) extra;
                    // Resume from the saved position when the film was started but not finished.
                    try {
                        FilmProgressEntity progress = a.database.getFilmProgressDao().getFilmProgress(film.streamId, startTime, endTime);
                        // Example: progress 90000 that is not watched adds start_position 90000
                        // and should_resume true; zero progress, a watched film or a null result
                        // leaves the intent unchanged.
                        if (progress != null && progress.getProgress() > 0L && !progress.isWatched()) {
                            intent.putExtra("start_position", progress.getProgress());
                            intent.putExtra("should_resume", true);
                        }
                    } catch (Exception ignored) {
                    }
                    // Lookup failures are swallowed, so the launch is posted with or without
                    // resume extras; shutdown stops the executor from taking new tasks, while work
                    // already submitted still runs.
                    a.runOnUiThread(new ActivityIntentTask(a, intent, 1));
                    executor.shutdown();
                    break;
                }
                default: {
                    VideoPlayerActivity_TV a = (VideoPlayerActivity_TV) activity;
                    ChaineTVEntity channel = (ChaineTVEntity) entity;
                    LocalDate dateByOffset = (LocalDate) payload;
                    String cacheKey = (String) extra;
                    try {
                        try {
                            long channelPosition = a.resolveChannelPosition(channel);
                            // A stored channel position wins when it is positive; otherwise
                            // startTime is the fallback, so a position of 0 uses startTime.
                            long effectivePosition = channelPosition > 0L ? channelPosition : startTime;
                            androidx.leanback.app.NavigatorProgrammeRows
                                    onDemandData = a.buildNavigatorEpgData(
                                    channel, endTime, effectivePosition, dateByOffset);
                            ArrayList onDemandResult = (ArrayList) onDemandData.rows;
                            // Empty rows are not cached, so a later request for the key tries
                            // again; the stored list is a copy, paired with the current time in
                            // milliseconds.
                            if (!onDemandResult.isEmpty()) {
                                a.epgCache.put(cacheKey,
                                        new Pair<>(System.currentTimeMillis(), new ArrayList<>(onDemandResult)));
                            }
                        } catch (Exception ex) {
                            Log.d("VideoPlayerActivity_TV",
                                    "Navigator prefetch skipped for channel " + channel.getDisplayName(), ex);
                        }
                    } finally {
                        // This sits in finally, so the key leaves activeRequests whether the build
                        // succeeded, came back empty or threw.
                        a.activeRequests.remove(cacheKey);
                    }
                    break;
                }
            }
        }
    }
