/*
 * Runs one of many jobs for the TV player activity, chosen by the action id given at construction.
 * Cases that touch views act on the activity's widgets directly. Group resolution, history loading
 * and the history rebuild hand their results to the UI thread through runOnUiThread. The default
 * case drives automatic frame-rate detection: it reposts the activity's dismiss runnable and,
 * after repeated failures, submits a new instance with id 15 to probe the stream with
 * MediaExtractor on the I/O executor. Case 15 and the default share the activity's detectingFlag,
 * so only one probe is outstanding at a time.
 */
package app.epg;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.ListAdapter;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;
import com.albevo.wave_iptv.entity.GroupEntity;
import app.remote.DpadKey;
import app.remote.PlayerAction;
import app.remote.RemoteMappings;
import app.util.TaggedHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public final class PlayerActionTask implements Runnable {
    /**
     * Selects the case in run. Ids 0 to 20 have their own cases, and any other value runs the
     * frame-rate step in default.
     */
    public final int actionId;
    public final VideoPlayerActivity_TV activity;

    public PlayerActionTask(VideoPlayerActivity_TV videoPlayerActivity_TV, int actionId) {
        this.actionId = actionId;
        this.activity = videoPlayerActivity_TV;
    }

    /**
     * Builds at most 10 history rows from the adapter's recent channels and hands them to a
     * TvListUpdateTask of kind 1 on the UI thread. Channels that are null or have no tvgId are
     * logged by name and skipped, and they do not count toward the 10. The loop keeps iterating
     * after the limit is reached but adds nothing more.
     */
    private final void preloadHistory() {
        VideoPlayerActivity_TV videoPlayerActivity_TV = this.activity;
        try {
            ArrayList history = videoPlayerActivity_TV.channelAdapter2.getRecentChannels();
            ArrayList historyItems = new ArrayList();
            for (ChaineTVEntity chaineTVEntity : (ArrayList<ChaineTVEntity>) history) {
                if (historyItems.size() < 10) {
                    String itemLabel = null;
                    if (chaineTVEntity == null || (itemLabel = chaineTVEntity.tvgId) == null || itemLabel.isEmpty()) {
                        if (chaineTVEntity != null) {
                            itemLabel = chaineTVEntity.name;
                        }
                        Log.w("VideoPlayerActivity_TV", "preloadInitialHistoryData: Ignoring invalid history item - entity null or missing tvgId: " + itemLabel);
                    } else {
                        historyItems.add(new ChannelHistoryItem(chaineTVEntity));
                    }
                }
            }
            // The UI update is skipped once the activity is finishing or destroyed.
            if (!videoPlayerActivity_TV.isFinishing() && !videoPlayerActivity_TV.isDestroyed()) {
                videoPlayerActivity_TV.runOnUiThread(new TvListUpdateTask(videoPlayerActivity_TV, historyItems, 1));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void run() {
        VideoPlayerActivity_TV activity = this.activity;
        switch (this.actionId) {
            case 0:
                View progressBar = activity.bufferProgressBar2;
                if (progressBar != null) {
                    // 8 is View.GONE; 0, used elsewhere in this class, is View.VISIBLE.
                    progressBar.setVisibility(8);
                }
                View progressBar2 = activity.progressBar;
                if (progressBar2 != null) {
                    progressBar2.setVisibility(8);
                }
                // Resets the stored selection to the first group, matching the selectGroup call
                // that follows.
                activity.selectedGroupIndex = 0;
                activity.selectGroup(0, true);
                return;
            // Like case 0, but it also empties the category list, the favorite ids and the EPG
            // list before reselecting group 0.
            case 1:
                View progressBar3 = activity.bufferProgressBar2;
                if (progressBar3 != null) {
                    progressBar3.setVisibility(8);
                }
                View progressBar4 = activity.progressBar;
                if (progressBar4 != null) {
                    progressBar4.setVisibility(8);
                }
                ListAdapter<?, ?> adapter = activity.categoryAdapter2;
                if (adapter != null) {
                    // An empty list is submitted here, whereas case 2 submits null; either way the
                    // adapter ends up with no items.
                    adapter.submitList(new ArrayList<>());
                }
                activity.favoriteChannelIds.clear();
                ListAdapter<?, ?> adapter2 = activity.epgAdapter;
                if (adapter2 != null) {
                    adapter2.submitList(new ArrayList<>());
                }
                activity.selectedGroupIndex = 0;
                activity.selectGroup(0, true);
                return;
            // Same reset as case 1, except that favorites are cleared first and null is passed to
            // both adapters.
            case 2:
                View progressBar5 = activity.bufferProgressBar2;
                if (progressBar5 != null) {
                    progressBar5.setVisibility(8);
                }
                View progressBar6 = activity.progressBar;
                if (progressBar6 != null) {
                    progressBar6.setVisibility(8);
                }
                activity.favoriteChannelIds.clear();
                ListAdapter<?, ?> adapter3 = activity.categoryAdapter2;
                if (adapter3 != null) {
                    adapter3.submitList(null);
                }
                ListAdapter<?, ?> adapter4 = activity.epgAdapter;
                if (adapter4 != null) {
                    adapter4.submitList(null);
                }
                activity.selectedGroupIndex = 0;
                activity.selectGroup(0, true);
                return;
            case 3:
                activity.playPreviousChannel();
                return;
            case 4:
                activity.runDeferredUpdate();
                return;
            case 5:
                // Background work is queued only when a channel name is set; otherwise the case
                // does nothing.
                if (activity.currentChannelName != null) {
                    activity.runInBackground(new TvActionTask(activity, 8));
                    return;
                }
                return;
            case 6:
                // Obtained before the try, so a failure here does not lead to error action 21.
                AppDatabase database = AppDatabase.getInstance(activity);
                try {
                    ArrayList<GroupEntity> loadVisibleGroups = activity.loadVisibleGroups(database);
                    ChaineTVEntity chaineTVEntity = activity.currentChannel;
                    // The target group starts as the current channel's source id, or -1 when there
                    // is no channel or no source id.
                    Long channelGroupId = chaineTVEntity != null ? chaineTVEntity.sourceId : null;
                    long longValue = channelGroupId != null ? channelGroupId.longValue() : -1L;
                    long resumePosition = activity.resolveResumePosition();
                    // A positive resume value, or a non-positive source id, replaces the target.
                    // For example, source 42 with resume 0 keeps 42, source 42 with resume 7 gives
                    // 7, and no channel with resume 0 gives 0.
                    if (resumePosition > 0 || longValue <= 0) {
                        longValue = resumePosition;
                    }
                    int index = 0;
                    int selectedIndex = -1;
                    GroupEntity groupEntity = null;
                    while (true) {
                        if (index >= loadVisibleGroups.size()) {
                            break;
                        }
                        long groupId = loadVisibleGroups.get(index).getId();
                        // A target of -999 matches a group whose id is -999 or -1; any other
                        // target needs an exact id match. The first match in list order wins.
                        if (longValue == -999) {
                            if (groupId == -999 || groupId == -1) {
                                groupEntity = loadVisibleGroups.get(index);
                                selectedIndex = index;
                                break;
                            }
                        } else if (groupId == longValue) {
                            groupEntity = loadVisibleGroups.get(index);
                            selectedIndex = index;
                            break;
                        }
                        index++;
                    }
                    // With no match, the first visible group is chosen, and a target of -1 then
                    // takes that group's id. For groups with ids 5 and 9, target -1 gives index 0
                    // and id 5, while target 3 gives index 0 and stays 3. An empty list leaves
                    // index -1 and a null group.
                    if (selectedIndex == -1 && !loadVisibleGroups.isEmpty()) {
                        selectedIndex = 0;
                        groupEntity = loadVisibleGroups.get(0);
                        long resolvedGroupId = longValue == -1 ? groupEntity.getId() : longValue;
                        longValue = resolvedGroupId;
                    }
                    // The results, including a group that may be null, go to a GroupUpdateTask on
                    // the UI thread.
                    activity.runOnUiThread(new GroupUpdateTask(activity, loadVisibleGroups, longValue, selectedIndex, groupEntity, database));
                    return;
                } catch (Exception ignored) {
                    // Any failure while loading or matching groups runs action 21 on the UI thread
                    // instead.
                    activity.runOnUiThread(new TvActionTask(activity, 21));
                    return;
                }
            case 7:
                // Alpha is restored while the view is hidden, so the next time the name view is
                // shown it is fully opaque.
                activity.channelNameView.setAlpha(1.0f);
                activity.channelNameView.setVisibility(8);
                return;
            case 8:
                activity.channelRecyclerView.requestFocus();
                activity.onChannelListFocused();
                return;
            case 9:
                activity.infoOverlayView.requestFocus();
                return;
            case 10:
                DpadKey dpadKey = DpadKey.ENTER_PRIMARY;
                PlayerAction clickAction = (PlayerAction) RemoteMappings.loadDpadPlayerActions(activity).get(dpadKey);
                PlayerAction longClickAction = (PlayerAction) RemoteMappings.loadDpadPlayerActions(activity).get(DpadKey.ENTER_SECONDARY);
                // A click count of exactly 1 runs the ENTER_PRIMARY action and falls back to
                // showControls2 when handleKeyAction returns false. Any other count runs the
                // ENTER_SECONDARY action and falls back to the premium navigator. A null mapping
                // does nothing and skips the fallback as well.
                int clicks = activity.clickCount;
                if (clicks == 1) {
                    if (clickAction != null && !activity.handleKeyAction(clickAction)) {
                        activity.showControls2();
                    }
                } else if (longClickAction != null && !activity.handleKeyAction(longClickAction)) {
                    activity.showPremiumNavigator();
                }
                // Clears the click-sequence state, so the next press starts counting from zero
                // with no pending runnable.
                activity.clickCount = 0;
                activity.lastCacheTime = 0L;
                activity.clickRunnable = null;
                return;
            case 11:
                activity.hideOverlayOnMainThread();
                return;
            case 12:
                View progressBar7 = activity.progressBar;
                if (progressBar7 != null) {
                    progressBar7.setVisibility(8);
                }
                return;
            case 13:
                // Cases 13 and 14 show an error in the bitrate text view, hide the EPG list and
                // clear its items; they differ only in the message string.
                View progressBar8 = activity.progressBar;
                if (progressBar8 != null) {
                    progressBar8.setVisibility(8);
                }
                TextView textView = activity.bitrateText;
                if (textView != null) {
                    textView.setText(activity.getString(R.string.error_erreur_interne_playlist));
                    activity.bitrateText.setVisibility(0);
                }
                View recyclerView = activity.epgRecyclerView;
                if (recyclerView != null) {
                    recyclerView.setVisibility(8);
                }
                ListAdapter<?, ?> adapter5 = activity.epgAdapter;
                if (adapter5 != null) {
                    adapter5.submitList(null);
                    return;
                }
                return;
            case 14:
                View progressBar9 = activity.progressBar;
                if (progressBar9 != null) {
                    progressBar9.setVisibility(8);
                }
                TextView textView2 = activity.bitrateText;
                if (textView2 != null) {
                    textView2.setText(activity.getString(R.string.text_erreur_interne_chaîne_invalide));
                    activity.bitrateText.setVisibility(0);
                }
                View recyclerView2 = activity.epgRecyclerView;
                if (recyclerView2 != null) {
                    recyclerView2.setVisibility(8);
                }
                ListAdapter<?, ?> adapter6 = activity.epgAdapter;
                if (adapter6 != null) {
                    adapter6.submitList(null);
                    return;
                }
                return;
            case 15:
                // The probe result stays 0 when the URL is empty, the stream is skipped, or the
                // first video track yields no positive rate. In that case nothing is posted
                // afterwards.
                float frameRate = 0.0f;
                MediaExtractor mediaExtractor = null;
                try {
                    try {
                        String url = activity.currentUrl;
                        if (!TextUtils.isEmpty(url)) {
                            // A URL containing .m3u8 or playlist, or hls in any letter case,
                            // counts as HLS and is skipped, and so are live streams. Only the
                            // remaining streams get a second connection opened to read their
                            // format.
                            boolean isHls = url.contains(".m3u8") || url.contains("playlist") || url.toLowerCase().contains("hls");
                            if (!isHls) {
                                if (VideoPlayerActivity_TV.isLiveStream(url)) {
                                    Log.d("VideoPlayerActivity_TV", "MediaExtractor: live stream detected, skipping secondary TS connection");
                                } else {
                                    mediaExtractor = new MediaExtractor();
                                    HashMap<String, String> headers = new HashMap<>();
                                    headers.put("User-Agent", TaggedHolder.getInstance(activity).getUserAgent());
                                    // Connection close asks the server not to keep this extra
                                    // connection alive after the probe.
                                    headers.put("Connection", "close");
                                    mediaExtractor.setDataSource(url, headers);
                                    int trackCount = mediaExtractor.getTrackCount();
                                    // Only the first video track is inspected
                                    for (int track = 0; track < trackCount; track++) {
                                        MediaFormat trackFormat = mediaExtractor.getTrackFormat(track);
                                        String mime = trackFormat.getString("mime");
                                        // The break below ends the loop after this first video
                                        // track, whether or not a rate was found.
                                        if (mime != null && mime.startsWith("video/")) {
                                            if (trackFormat.containsKey("frame-rate")) {
                                                int rate = trackFormat.getInteger("frame-rate");
                                                if (rate > 0) {
                                                    Log.d("VideoPlayerActivity_TV", "MediaExtractor: KEY_FRAME_RATE = " + rate);
                                                    frameRate = rate;
                                                }
                                            }
                                            // capture-rate is consulted only when frame-rate was
                                            // missing or not positive. For example, frame-rate 0
                                            // with capture-rate 30 gives 30.0.
                                            if (frameRate <= 0 && trackFormat.containsKey("capture-rate")) {
                                                int captureRate = trackFormat.getInteger("capture-rate");
                                                if (captureRate > 0) {
                                                    Log.d("VideoPlayerActivity_TV", "MediaExtractor: KEY_CAPTURE_RATE = " + captureRate);
                                                    frameRate = captureRate;
                                                }
                                            }
                                            // When neither key gives a usable rate, only
                                            // diagnostics are logged and the rate stays 0.
                                            if (frameRate <= 0) {
                                                if (trackFormat.containsKey("durationUs")) {
                                                    long durationUs = trackFormat.getLong("durationUs");
                                                    Log.d("VideoPlayerActivity_TV", "MediaExtractor: Duration = " + durationUs + "µs (live stream ?)");
                                                }
                                                Log.d("VideoPlayerActivity_TV", "MediaExtractor: Format vidéo trouvé mais pas de framerate explicite");
                                                Log.d("VideoPlayerActivity_TV", "MediaExtractor: " + trackFormat.toString());
                                            }
                                            break;
                                        }
                                    }
                                    // This is the normal-path release; each catch below releases
                                    // on its own because there is no finally block.
                                    try {
                                        mediaExtractor.release();
                                    } catch (Exception releaseError) {
                                        Log.w("VideoPlayerActivity_TV", "Erreur lors de la libération du MediaExtractor", releaseError);
                                    }
                                }
                            } else {
                                Log.d("VideoPlayerActivity_TV", "MediaExtractor: URL HLS détectée, skipping MediaExtractor");
                            }
                        }
                    } catch (SecurityException securityError) {
                        Log.w("VideoPlayerActivity_TV", "MediaExtractor: Accès refusé à l'URL", securityError);
                        if (mediaExtractor != null) {
                            try {
                                mediaExtractor.release();
                            } catch (Exception releaseError) {
                                Log.w("VideoPlayerActivity_TV", "Erreur lors de la libération du MediaExtractor", releaseError);
                            }
                        }
                    } catch (IOException ioError) {
                        Log.d("VideoPlayerActivity_TV", "MediaExtractor: IOException (flux probablement incompatible): " + ioError.getMessage());
                        if (mediaExtractor != null) {
                            try {
                                mediaExtractor.release();
                            } catch (Exception releaseError) {
                                Log.w("VideoPlayerActivity_TV", "Erreur lors de la libération du MediaExtractor", releaseError);
                            }
                        }
                    } catch (IllegalArgumentException argumentError) {
                        Log.w("VideoPlayerActivity_TV", "MediaExtractor: URL invalide", argumentError);
                        if (mediaExtractor != null) {
                            try {
                                mediaExtractor.release();
                            } catch (Exception releaseError) {
                                Log.w("VideoPlayerActivity_TV", "Erreur lors de la libération du MediaExtractor", releaseError);
                            }
                        }
                    } catch (Exception unexpectedError) {
                        Log.w("VideoPlayerActivity_TV", "MediaExtractor: Erreur inattendue lors de l'extraction du framerate", unexpectedError);
                        if (mediaExtractor != null) {
                            try {
                                mediaExtractor.release();
                            } catch (Exception releaseError) {
                                Log.w("VideoPlayerActivity_TV", "Erreur lors de la libération du MediaExtractor", releaseError);
                            }
                        }
                    }
                } catch (Throwable error) {
                    if (mediaExtractor != null) {
                        try {
                            mediaExtractor.release();
                        } catch (Exception releaseError) {
                            Log.w("VideoPlayerActivity_TV", "Erreur lors de la libération du MediaExtractor", releaseError);
                        }
                    }
                    throw error;
                }
                // Cleared on every normal exit, so the default case can start another probe later.
                activity.detectingFlag = false;
                if (frameRate > 0.0f) {
                    // A positive rate is handed to a DisplayModeRunner on the main thread; for
                    // example, a frame-rate of 25 is posted as 25.0.
                    activity.getMainHandler().post(new DisplayModeRunner(activity, frameRate, 0));
                    return;
                }
                return;
            case 16:
                View view = activity.overlayView;
                // The overlay fades out only if it is currently visible, and clearAnimation first
                // drops any animation still running on it.
                if (view != null && view.getVisibility() == 0) {
                    activity.overlayView.clearAnimation();
                    activity.overlayView.startAnimation(activity.fadeOutAnimation3);
                }
                PlayerView playerView = activity.playerView;
                View controlsContainer = playerView != null ? playerView.findViewById(R.id.controls_container) : null;
                if (controlsContainer != null && controlsContainer.getVisibility() == 0) {
                    controlsContainer.setVisibility(8);
                }
                PlayerView playerView2 = activity.playerView;
                if (playerView2 != null && playerView2.isControllerFullyVisible()) {
                    // The controller is hidden and also disabled, so it is not shown again until
                    // it is re-enabled.
                    activity.playerView.hideController();
                    activity.playerView.setUseController(false);
                    return;
                }
                return;
            case 17:
                preloadHistory();
                return;
            case 18:
                activity.runScheduledUpdate();
                return;
            case 19:
                activity.switchToNextChannel();
                return;
            case 20:
                System.currentTimeMillis();
                try {
                    // Keeps only the first 10 items, copied into a new list rather than kept as a
                    // subList view. Any failure runs action 7 on the UI thread.
                    ArrayList recentChannels = activity.channelAdapter2.buildHistoryItems(activity);
                    if (recentChannels.size() > 10) {
                        recentChannels = new ArrayList<>(recentChannels.subList(0, 10));
                    }
                    System.currentTimeMillis();
                    activity.runOnUiThread(new TvListUpdateTask(activity, recentChannels, 0));
                    return;
                } catch (Exception ignored) {
                    activity.runOnUiThread(new TvActionTask(activity, 7));
                    return;
                }
            default:
                // Auto-frame-rate step, which does nothing without a player. When auto frame rate
                // is off and the info overlay is not visible, it only removes any pending
                // dismissRunnable from delayHandler2.
                if (activity.player != null) {
                    if (!((activity.channelDataLoader != null && activity.channelDataLoader.autoFramerateEnabled) || activity.isInfoVisible)) {
                        Handler handler = activity.delayHandler2;
                        if (handler != null) {
                            handler.removeCallbacks(activity.dismissRunnable);
                            return;
                        }
                        return;
                    }
                    // 3 is Player.STATE_READY. Until the player is ready, dismissRunnable is
                    // reposted after 900 ms while playbackAttempts is below 4, and this waiting
                    // does not raise the count.
                    if (activity.player.getPlaybackState() != 3) {
                        Handler mainHandler = activity.getMainHandler();
                        if (activity.playbackAttempts < 4) {
                            mainHandler.postDelayed(activity.dismissRunnable, 900L);
                            return;
                        }
                        return;
                    }
                    float detectedRate = activity.detectFramerate();
                    if (detectedRate > 0.0f) {
                        activity.onFramerateDetected("AutoDetection", detectedRate);
                        return;
                    }
                    // A ready player with no detected rate is retried every 900 ms, and each try
                    // is counted. Starting from 0, that allows four retries before the fallback
                    // below.
                    Handler mainHandler2 = activity.getMainHandler();
                    if (activity.playbackAttempts < 4) {
                        activity.playbackAttempts++;
                        mainHandler2.postDelayed(activity.dismissRunnable, 900L);
                        return;
                    }
                    // A probe that is still running blocks a second one.
                    if (activity.detectingFlag) {
                        return;
                    }
                    String streamUrl = activity.currentUrl;
                    // The fallback runs only for a non-empty URL that is neither adaptive nor
                    // live; any other URL just logs a message and stops.
                    if (!(!TextUtils.isEmpty(streamUrl) && !VideoPlayerActivity_TV.isAdaptiveStream(streamUrl) ? !VideoPlayerActivity_TV.isLiveStream(streamUrl) : false)) {
                        Log.d("VideoPlayerActivity_TV", "AutoFramerate: MediaExtractor fallback skipped for current stream type");
                        return;
                    }
                    // Set before submitting, so running this step again cannot queue a second
                    // probe; case 15 clears the flag when it finishes.
                    activity.detectingFlag = true;
                    // Created lazily as a single-thread executor, so probes run one after another,
                    // away from the calling thread.
                    if (activity.ioExecutor == null) {
                        activity.ioExecutor = Executors.newSingleThreadExecutor();
                    }
                    activity.ioExecutor.submit(new PlayerActionTask(activity, 15));
                    return;
                }
                return;
        }
    }
}
