/*
 * Plays one film or series episode, chosen by intent extras, in a full-screen Media3 ExoPlayer and
 * keeps per-content choices in SharedPreferences. initializePlayer builds the normal player.
 * switchToFallbackPlayer rebuilds it with other settings when a recovery path (software AV1, an
 * HLS form of the URL, a passthrough change) needs a fresh one. Public fields carry the shared
 * state: chiefly the player, the current URL, episode data and one-shot flags read by the helper
 * tasks and listeners. Database and lookup work runs on a single-thread executor and UI and timed
 * work on the main handler. onPause releases the player, and onResume rebuilds it from
 * currentVideoUrl.
 */
package com.albevo.wave_iptv;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.app.AlertDialog;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.exoplayer.audio.FourSlotRunnable;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.CaptionStyleCompat;
import androidx.media3.ui.DefaultTimeBar;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.SubtitleView;
import androidx.media3.ui.DialogChoiceListener;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.j;


import app.epg.AudioOffsetProcessor;
import app.epg.AudioRenderersFactory;
import app.epg.AutoplayListener;
import app.epg.AutoplayMonitor;
import app.epg.CustomLoadErrorPolicy;
import app.epg.DefaultHeaders;
import app.epg.DialogClickListener;
import app.epg.DialogDismissListener;
import app.epg.EpisodeLoader;
import app.epg.FilmPlaybackTask;
import app.epg.HideViewAction;
import app.epg.PlayerViewState;
import app.epg.MultiViewAdapter;
import app.epg.PlayEpisodeTask;
import app.epg.PlayerDialogClickListener;
import app.epg.PlayerErrorListener;
import app.epg.PlayerEventListener2;
import app.epg.PlayerEventListener3;
import app.epg.PlayerEventListener4;
import app.epg.PlayerKeyListener;
import app.epg.PlayerMenuClickListener;
import app.epg.PlayerTask;
import app.epg.PlayerVisibilityListener;
import app.epg.PosterLoader;
import app.epg.ProgressSaveTask;
import app.epg.ProgressSaver;
import app.epg.RelatedContentAdapter;
import app.epg.SeriesInfoRunnable;
import app.epg.StreamInfo;
import app.epg.TaskRunnable2;
import app.epg.TrackEntry;
import app.epg.TvAudioRenderersFactory;
import app.epg.TypedDelegate;
import app.epg.ActivityLaunchTask;
import app.epg.VideoOnlyRenderersFactory;
import app.epg.VideoPlayerDismissListener;
import app.epg.VideoPlayerFocusListener;
import app.epg.VideoPlayerTask;
import app.epg.VideoPlayerTask2;
import app.epg.VideoPlayerTask3;
import app.epg.VisibilityAnimationListener;
import app.epg.WatchHistorySaveTask;
import app.epg.WatchHistoryTask;

import app.util.DebugLog;

import androidx.core.util.Pair;

import app.playback.DpadSeekKeyListener;
import app.playback.PlaybackDiagnostics;

import app.tagged.MultiWrapper;
import app.tagged.TaggedRunnable;

import app.util.IptvUtils;
import app.util.PlaybackDeviceQuirks;
import app.util.PrefsProvider;
import app.util.ScreenContainer;
import app.util.TaggedHolder;

import com.google.common.collect.ImmutableList;
import com.google.firebase.firestore.local.PostedTaskRunnable;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView;
import com.albevo.wave_iptv.utils.recyclerview.StickyFocusLinearLayoutManager;


import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;


import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;


public class VideoPlayerActivity extends BaseActivity implements ScreenContainer {

    /**
     * Preferences file that holds only the subtitles-on-by-default flag here. Per-content track
     * choices live in "PlayerPreferences" instead, so new keys must go to the right file.
     * applySubtitlePreferences reads it while a player is built, and applySubtitlePrefs reads it
     * once content is ready.
     */
    private static final String TVGUIDE_PREFS = "IPTVPrefs";

    /**
     * Read with default false, so subtitles stay off for every content until the user turns this
     * setting on. When it is true, the device locale decides the preferred text language.
     */
    private static final String SUBTITLES_ENABLED_DEFAULT_KEY = "subtitles_enabled_default";
    /**
     * Memo for toIso2Language, keyed by the lowercase three-letter tag. A tag with no matching
     * locale is stored as itself, so the scan over all available locales runs once per distinct
     * tag. Access is synchronized on the map itself because lookups can come from the executor
     * thread as well as the main thread.
     */
    public static final HashMap<String, String> LANGUAGE_CACHE = new HashMap<>();

    /**
     * Substrings searched in the lowercase label and language of a text track. A hit in either
     * marks the track as forced, which keeps it out of the subtitle dialog and out of automatic
     * language matching. For example, a label "English Forced" hits "forced".
     */
    public static final String[] FORCED_KEYWORDS = {
            "forced", "forc\u00e9", "for\u00e7", "forz", "oblig", "obblig"
    };

    /** The keyword table under the names its other readers use. */
    public static final String[] STRING_VALUES = FORCED_KEYWORDS;
    public static final String[] LOG_TAGS = FORCED_KEYWORDS;

    /**
     * Media3 encoding constants probed one by one in onCreate with
     * AudioCapabilities.supportsEncoding. The first supported one is enough to set
     * passthroughSupported, and a probe that throws is skipped rather than failing the whole
     * check.
     */
    public static final int[] PASSTHROUGH_ENCODINGS = {5, 6, 18, 7, 8, 17};

    /**
     * Read from the PrefsProvider store with default true in onCreate, startAutoplayMonitor,
     * handleEpisodeEnded and triggerAutoplayFallback, so autoplay is on until the user switches it
     * off. The end-of-episode paths read the stored value afresh instead of trusting the
     * autoplayEnabled field.
     */
    private static final String AUTOPLAY_PREF_KEY = "autoplay_enabled";
    /**
     * Prefix of per-content preference files. loadMediaInfo opens "video_cache_" plus the id, for
     * example "video_cache_42", and reads width, height, BPS and codec_name from it. The audio
     * prefix works the same way, with channels, sample_rate, BPS and codec_name.
     */
    private static final String VIDEO_CACHE_PREFIX = "video_cache_";
    private static final String AUDIO_CACHE_PREFIX = "audio_cache_";
    /**
     * File and key prefix for the audio delay. The long stored under "offset_" plus the content id
     * is the offset in milliseconds; it reads as 0 when absent, or when the id is null or empty.
     */
    private static final String AUDIO_OFFSET_PREFS = "AudioOffsetPrefs";
    private static final String AUDIO_OFFSET_KEY = "offset_";
    /**
     * Three keys per content id, written together by saveAudioPrefs and read by restoreAudioTrack.
     * The restore does nothing when all three are missing, so content that was never given a
     * choice keeps the track selector's own pick.
     */
    private static final String AUDIO_TRACK_PREF_PREFIX = "audio_track_lang_";
    private static final String AUDIO_TRACK_CHANNEL_PREFIX = "audio_track_channels_";
    private static final String AUDIO_TRACK_MIME_PREFIX = "audio_track_mime_";

    /**
     * Views of the top info bar. showControls fades them in and hideControls fades them out over
     * 300 ms, and loadFilm also makes filmNameView visible when a title is known.
     */
    public TextView filmNameView;
    public TextView dateTimeView;
    public TextView qualityIndicator;
    /**
     * Slide animations of the side panels. Each carries a VisibilityAnimationListener whose kind
     * number is set in onCreate, and hideFilmInfoPanel later replaces the listener on
     * slideOutLeftAnim.
     */
    public Animation slideInLeftAnim, slideOutLeftAnim;
    public Animation slideInRightAnim, slideOutRightAnim;
    public PlayerView playerView;
    public SubtitleView subtitleView;
    /**
     * The live player, or null before the first build and after a failed one. initializePlayer and
     * switchToFallbackPlayer each replace it with a new instance. Most methods test it for null
     * first, because key events and posted tasks can arrive while it is being rebuilt.
     */
    public ExoPlayer player;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, the main thread. It carries the controls hide timer, the autoplay monitor and
     * the delayed track restores. removeCallbacksAndMessages(null) in onDestroy and
     * stopPlaybackTasks drops all of them at once.
     */
    public final Handler handler = new Handler();
    /**
     * One background thread, so database writes and lookups submitted here run one after another
     * in submission order. onDestroy shuts it down, after which execute throws
     * RejectedExecutionException, so nothing may submit work after that point.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set only by showControls and hideControls. Key handling, onBackPressed and hide branch on
     * it, so the flag and the fade state of the controls must change together.
     */
    public boolean controlsVisible = false;
    /**
     * Created afresh with each player. Parameters set on an earlier selector do not carry over to
     * the next player, which is why subtitle preferences are applied again on every build.
     */
    public DefaultTrackSelector trackSelector;
    public PreviewDotsLoadingView loadingView;

    /**
     * Screen-dim lock created in onCreate with reference counting off, so one release undoes any
     * number of acquires. onResume acquires it, onPause releases it, and onDestroy releases it for
     * good and drops the reference.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Recurring check that stopPlaybackTasks removes from the handler and clears; null means no
     * check is queued.
     */
    public WatchHistoryTask periodicCheckRunnable;

    /**
     * Panel of detailed stream information. While it is VISIBLE, scheduleHideControls queues no
     * hide, and DOWN on the time bar does not jump to the aspect ratio button.
     */
    public CardView advancedSettingsPanel;
    public TextView videoInfoView, audioInfoView;

    public TextView videoCodecView, videoResolutionView, videoBitrateView;
    public TextView audioCodecView, audioChannelsView, audioSampleRateView, audioBitrateView;

    /**
     * Buttons found inside the media3 controller view; they stay null when that view is missing.
     * While the controls are up, onKeyDown calls hasFocus and requestFocus on aspectRatioButton
     * and audioButton.
     */
    public LinearLayout aspectRatioButton, audioButton, speedButton, audioSettingsButton;

    /**
     * The controller's progress bar when it is a DefaultTimeBar, otherwise null. onCreate gives it
     * a 10 s key step and its own key listener.
     */
    public DefaultTimeBar timeBar;
    public LinearLayout autoplayButtonContainer;
    public ImageView autoplayIcon;

    /**
     * Related-content list and its adapter. For series, switchEpisode refreshes the adapter with
     * the episodes of the current list.
     */
    public RecyclerView relatedRecyclerView;
    public TextView relatedPanelTitle;
    public RelatedContentAdapter relatedAdapter;
    public View filmInfoPanel;
    public SynopsisAutoScrollView synopsisScroller;
    public View relatedContentPanel;
    /**
     * Which side panel is shown. dispatchKeyEvent, onKeyDown, onBackPressed and hide check these
     * flags before the controls, so a visible panel takes keys first. hideRelatedPanel clears
     * relatedPanelVisible itself before its slide-out starts.
     */
    public boolean filmInfoVisible;
    public boolean relatedPanelVisible;
    /**
     * URL last given to the player. onResume rebuilds from it after onPause released the player.
     * switchToFallbackPlayer also writes it into the intent as "videoUrl", where
     * handleUnsupportedVideoTrack and restartPlayerAfterPassthroughChange look for it.
     */
    public String currentVideoUrl;
    /**
     * Set from the "filmId" extra only when no "episodeId" extra exists. For episodes it keeps its
     * default 0, so the filmId > 0 tests elsewhere pick the episode path.
     */
    public int filmId;
    /**
     * False by default and set false again by loadFilm. It decides the content id
     * (currentEpisodeId or filmId), the watched threshold, and which panel and autoplay logic
     * apply.
     */
    public boolean isSeries;
    public FilmEntity film;
    /**
     * Current episode. In this class its seriesTitle field carries the episode id
     * (currentEpisodeId is copied from it) and getName() carries the series id. episodeNumber keys
     * episodesBySeason, and seasonNumber orders entries inside one list.
     */
    public EpisodeEntity episode;
    public ArrayList audioTracks;
    /**
     * Id used for per-episode preferences (audio offset, audio and subtitle choices) and for
     * progress saves. switchEpisode sets it from episode.seriesTitle.
     */
    public String currentEpisodeId;
    /**
     * Episode lists keyed by an int. The navigation methods look a list up with
     * episode.episodeNumber, move inside it by seasonNumber, and move across keys in ascending key
     * order.
     */
    public Map<Integer, List<EpisodeEntity>> episodesBySeason;
    /**
     * Cached autoplay setting used for the icon. onCreate and startAutoplayMonitor refresh it from
     * preferences.
     */
    public boolean autoplayEnabled = true;
    /**
     * The monitor posted by startAutoplayMonitor. It is kept so it can be removed before a new one
     * is posted, and so triggerAutoplayFallback and stopPlaybackTasks can remove it.
     */
    public AutoplayMonitor autoplayRunnable;
    /**
     * Set by handleEpisodeEnded when it starts switching to the next episode. Each failure path
     * clears it, together with autoplayStartTime = 0. triggerAutoplayFallback does nothing while
     * it is set, so the switch is not started twice.
     */
    public boolean autoplayInProgress;
    public long autoplayStartTime;
    /**
     * Set when triggerAutoplayFallback, rather than the normal end of playback, started the
     * switch. It is cleared again if handleEpisodeEnded throws.
     */
    public boolean autoplayFallbackTriggered = false;
    /**
     * -1 means no session. onCreate finishes when either extra is missing, and progress and
     * history saves are skipped while either is -1.
     */
    public long userId, playlistId;
    public AppDatabase database;
    /**
     * Set by finishWithResult before it saves, and cleared by initializePlayer.
     */
    public boolean exiting = false;
    /**
     * Cleared at the start of each initializePlayer.
     */
    public boolean setupAborted;
    public boolean retryScheduled;

    /**
     * Playback rates on offer, indexed by speedIndex. playbackSpeed starts at 1.0, the first
     * entry.
     */
    public final float[] speedOptions;
    public float playbackSpeed;
    public int speedIndex;

    /**
     * Sends D-pad seeks to whichever player is current. Each build hands it the new player, and
     * releasePlayer hands it null.
     */
    public final DpadSeekKeyListener seekKeyListener;
    /**
     * Device audio output capabilities, or null when the query threw. buildAudioSink passes them
     * on only when present.
     */
    public AudioCapabilities audioCapabilities;
    /**
     * Delay processor built with audioOffsetMs for each new player. buildAudioSink adds it to the
     * sink only on the PCM path.
     */
    public AudioOffsetProcessor audioProcessor;
    /**
     * True when the device reports support for one of PASSTHROUGH_ENCODINGS.
     */
    public boolean passthroughSupported;
    /**
     * The user setting "audio_passthrough_enabled", default false. Passthrough is used only when
     * this flag and passthroughSupported hold and passthroughBlocked does not.
     */
    public boolean audioPassthroughEnabled;
    /**
     * True only after buildAudioSink succeeded with passthrough on. releasePlayer and a failed
     * passthrough build set it back to false.
     */
    public boolean passthroughActive;
    public boolean passthroughBlocked;
    /**
     * Offset in milliseconds for the current content, read in initializePlayer.
     * switchToFallbackPlayer reuses the last value instead of reading it again.
     */
    public long audioOffsetMs;
    /**
     * One-shot guards for recovery paths. triedAlternateUrl lets the HLS retry happen once per
     * activity, and fallbackInProgress makes handleUnsupportedVideoTrack return at once while a
     * recovery runs.
     */
    public boolean triedAlternateUrl;
    public boolean fallbackInProgress;
    public boolean hlsFallbackTried;
    public boolean textRetryDone;
    /**
     * Set by WatchHistoryTask once one minute of the current content has played and its history
     * entry was queued (cleared again when that save fails), so the entry is written once.
     */
    public boolean hasPassedOneMinuteMark;
    /**
     * Per-playback state that the start tasks clear before startPlayback: PlaybackProgressTask (a
     * film) and VideoStartRunnable (an episode) each reset their five.
     */
    public boolean startHandled, resumeHandled, tracksHandled, errorHandled, endHandled;
    public boolean completionHandled, nextEpisodePrompted, progressSaved, errorReported, autoplayTriggered;
    /**
     * No method of this class clears softwareAv1Requested once it is set, so software AV1 decoding
     * is tried once per activity. softwareAv1Active is cleared by every initializePlayer.
     */
    public boolean softwareAv1Requested;
    public boolean softwareAv1Active;

    /**
     * Diagnostics for the current player, reset each time either build method creates a player.
     */
    public final PlaybackDiagnostics playerSession;

    /**
     * Kept as one instance so removeCallbacks can cancel a pending hide. scheduleHideControls
     * reposts it, and hideControls removes it.
     */
    public final WatchHistoryTask controlsHideRunnable;

    /**
     * A single listener instance, so startAutoplayMonitor can remove it before adding it and does
     * not register it twice on the same player.
     */
    public final AutoplayListener playerListener;

    static {
        ByteBuffer.allocate(0);
    }

    /**
     * The field initializers (handler, executor) run before this body. userId and playlistId start
     * at -1, the no-session value that onCreate checks.
     */
    public VideoPlayerActivity() {
        new Handler();
        seekKeyListener = new DpadSeekKeyListener();
        userId = -1L;
        playlistId = -1L;
        setupAborted = false;
        retryScheduled = false;
        triedAlternateUrl = false;
        fallbackInProgress = false;
        softwareAv1Requested = false;
        softwareAv1Active = false;
        playbackSpeed = 1.0f;
        speedIndex = 0;
        speedOptions = new float[]{1.0f, 1.25f, 1.5f, 2.0f};
        audioOffsetMs = 0L;
        currentVideoUrl = null;
        playerSession = new PlaybackDiagnostics();
        controlsHideRunnable = new WatchHistoryTask(this, 1);
        isSeries = false;
        playerListener = new AutoplayListener(this);
        autoplayInProgress = false;
        autoplayStartTime = 0L;
        filmInfoVisible = false;
        relatedPanelVisible = false;
    }

    /**
     * Only positive values get a "+"; the %d of a negative value already carries its minus, and
     * zero gets no sign. For example, 120 shows "+120 ms", -80 shows "-80 ms" and 0 shows "0 ms".
     */
    public static void showAudioOffsetMs(TextView textView, long offsetMs) {
        textView.setText(String.format("%s%d ms", offsetMs != 0L ? offsetMs > 0L ? "+" : "" : "",
                Long.valueOf(offsetMs)));
    }

    /** The HLS form of a stream URL, tried when the original fails (toHlsUrl). */
    public static String buildHlsFallbackUrl(String url) {
        return toHlsUrl(url);
    }

    /** The audio sink of the player's renderers (buildAudioSink). */
    public static DefaultAudioSink createAudioSink(@NonNull VideoPlayerActivity activity) {
        return buildAudioSink(activity);
    }

    /** Shows an offset in the audio settings (showAudioOffsetMs). */
    public static void updateAudioOffsetText(TextView textView, long offsetMs) {
        showAudioOffsetMs(textView, offsetMs);
    }

    /** A new video size updates the resolution badge (updateResolutionBadge). */
    public static void applyVideoSize(VideoPlayerActivity activity, VideoSize videoSize) {
        updateResolutionBadge(activity, videoSize);
    }

    /** Once the content is ready its saved subtitle choice is applied (applySubtitlePrefs). */
    public static void notifyContentReady(VideoPlayerActivity activity, String contentId) {
        applySubtitlePrefs(activity, contentId);
    }

    /** Once the content is ready its saved audio track is restored (restoreAudioTrack). */
    public final void onContentReady(String contentId) {
        restoreAudioTrack(contentId);
    }

    /** The saved audio choice of a content (restoreAudioTrack). */
    public final void applyPlaybackPrefs(String contentId) {
        restoreAudioTrack(contentId);
    }

    /**
     * Same threshold test as isWatchedEnough, offered for callers outside this class.
     */
    public final boolean shouldMarkWatched(long position, long duration) {
        return isWatchedEnough(position, duration);
    }

    /**
     * Same as showLoading: shows the loading view and keeps its animation running.
     */
    public final void showBufferingIndicator() {
        showLoading();
    }

    /** The end of an episode (handleEpisodeEnded). */
    public final void onPlaybackEnded() {
        handleEpisodeEnded();
    }

    /** A control got focus: the controls stay up for another full delay (scheduleHideControls). */
    public final void onControlFocusGained() {
        scheduleHideControls();
    }

    /**
     * Rebuilds the player with the settings of switchToFallbackPlayer for the given URL.
     */
    public final void initFallbackPlayer(String videoUrl) {
        switchToFallbackPlayer(videoUrl);
    }

    /**
     * Same as restartPlayerAfterPassthroughChange: rebuilds the player while keeping position and
     * play state.
     */
    public final void reinitializePlayer() {
        restartPlayerAfterPassthroughChange();
    }

    public static String toHlsUrl(String url) {
        try {
            if (url.endsWith(".mp4") || url.endsWith(".mkv") || url.endsWith(".avi")) {
                int idx = url.lastIndexOf('.');
                if (idx > 0) {
                    return url.substring(0, idx) + ".m3u8";
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Turns a three-letter language code into the two-letter one by finding an available Locale
     * whose ISO3 code matches, ignoring case; "deu" gives "de". Null, empty tags and tags of any
     * other length come back unchanged. A three-letter code with no match comes back lowercased.
     */
    @Nullable
    public static String toIso2Language(@Nullable String tag) {
        if (TextUtils.isEmpty(tag) || tag.length() != 3) {
            return tag;
        }
        String lower = tag.toLowerCase(Locale.ROOT);
        synchronized (LANGUAGE_CACHE) {
            if (LANGUAGE_CACHE.containsKey(lower)) {
                return LANGUAGE_CACHE.get(lower);
            }
        }
        // The check and the store are separate locked sections, so two threads may both scan for
        // the same tag. Both reach the same result, and the later put simply writes it again.
        String result = lower;
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                // getISO3Language throws MissingResourceException for locales without a
                // three-letter code. The catch skips such a locale, so one of them cannot end the
                // scan.
                String iso3 = locale.getISO3Language();
                if (!TextUtils.isEmpty(iso3) && iso3.equalsIgnoreCase(tag)) {
                    String lang = locale.getLanguage();
                    if (!TextUtils.isEmpty(lang)) {
                        result = lang.toLowerCase(Locale.ROOT);
                        break;
                    }
                }
            } catch (MissingResourceException ignored) {
            }
        }
        synchronized (LANGUAGE_CACHE) {
            LANGUAGE_CACHE.put(lower, result);
        }
        return result;
    }

    /**
     * Returns only the host, for log lines, or one of three marker strings. An empty or blank URL
     * gives INVALID_URL, a URL without host gives NO_HOST, and a parse failure gives PARSE_ERROR.
     */
    public static String extractHost(String url) {
        if (url.trim().isEmpty()) {
            return "INVALID_URL";
        }
        try {
            String host = Uri.parse(url).getHost();
            return host == null ? "NO_HOST" : host;
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "[URL-TRACK] Erreur extraction domaine: " + e.getMessage());
            return "PARSE_ERROR";
        }
    }

    /**
     * Every form of a language tag that may appear on a track: the whole tag, each part split on
     * '-' or '_', and the two-letter form of any three-letter part. "pt-BR" gives {pt-br, pt, br},
     * and "fra" gives {fra, fr}. Null, empty, "und" and "undefined" give an empty set, which never
     * matches anything.
     */
    @NonNull
    public static HashSet<String> languageVariants(@Nullable String tag) {
        HashSet<String> variants = new HashSet<>();
        if (TextUtils.isEmpty(tag)) {
            return variants;
        }
        String lower = tag.trim().toLowerCase(Locale.ROOT);
        if (lower.isEmpty()
                || "und".equals(lower)
                || "undefined".equals(lower)) {
            return variants;
        }
        variants.add(lower);
        String[] parts = lower.split("[-_]");
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            variants.add(part);
            if (part.length() == 3) {
                String iso2 = toIso2Language(part);
                if (!TextUtils.isEmpty(iso2)) {
                    variants.add(iso2);
                }
            }
        }
        if (lower.length() == 3) {
            String iso2 = toIso2Language(lower);
            if (!TextUtils.isEmpty(iso2)) {
                variants.add(iso2);
            }
        }
        return variants;
    }

    /**
     * First locale of the current configuration. Falls back to Locale.getDefault() when the list
     * is null or empty, or when the lookup throws.
     */
    public final Locale currentLocale() {
        try {
            LocaleList list = getResources().getConfiguration().getLocales();
            if (list != null && !list.isEmpty()) {
                return list.get(0);
            }
        } catch (Exception ignored) {
        }
        return Locale.getDefault();
    }

    /**
     * A null format is treated as forced, so callers drop it. Otherwise a track is forced when it
     * carries the forced selection flag, or when its lowercase label or language contains one of
     * FORCED_KEYWORDS.
     */
    public static boolean isForcedSubtitle(@Nullable Format format) {
        if (format == null) {
            return true;
        }
        if ((format.selectionFlags & C.SELECTION_FLAG_FORCED) != 0) {
            return true;
        }
        String label = format.label != null ? format.label.toLowerCase(Locale.ROOT) : "";
        String language = format.language != null ? format.language.toLowerCase(Locale.ROOT) : "";
        for (String key : FORCED_KEYWORDS) {
            if (!TextUtils.isEmpty(label) && label.contains(key)) {
                return true;
            }
            if (!TextUtils.isEmpty(language) && language.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applied while a player is being built. With the setting off, the text track type is disabled
     * and the language and role preferences are cleared. With it on, the device locale tag, such
     * as "fr-FR", becomes the preferred text language, with the subtitle and caption roles. In
     * both cases, tracks of undetermined language are not picked automatically.
     */
    public final void applySubtitlePreferences(@NonNull DefaultTrackSelector.Parameters.Builder builder) {
        SharedPreferences prefs = getSharedPreferences(TVGUIDE_PREFS, MODE_PRIVATE);
        boolean subtitlesEnabled = prefs.getBoolean(SUBTITLES_ENABLED_DEFAULT_KEY, false);
        Locale locale = subtitlesEnabled ? currentLocale() : null;
        String preferredLanguage = locale != null ? locale.toLanguageTag() : "";

        builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !subtitlesEnabled);
        builder.setSelectUndeterminedTextLanguage(false);
        if (subtitlesEnabled) {
            builder.setPreferredTextLanguage(!TextUtils.isEmpty(preferredLanguage)
                    ? preferredLanguage : "");
            builder.setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE | C.ROLE_FLAG_CAPTION);
        } else {
            builder.setPreferredTextLanguage("");
            builder.setPreferredTextRoleFlags(0);
        }
    }

    /**
     * Picks the supported, non-forced subtitle track whose language variants meet
     * preferredLanguages and returns it as Pair(group, index). Returns null when the set is empty
     * or nothing matches.
     */
    @Nullable
    public static Pair findPreferredSubtitleGroup(@NonNull Tracks tracks,
                                                       @NonNull Set<String> preferredLanguages) {
        if (preferredLanguages.isEmpty()) {
            return null;
        }
        Tracks.Group bestGroup = null;
        int bestIndex = -1;
        int bestRank = Integer.MAX_VALUE;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_TEXT) {
                continue;
            }
            for (int i = 0; i < group.length; i++) {
                if (!group.isTrackSupported(i)) {
                    continue;
                }
                Format format = group.getTrackFormat(i);
                if (!isSubtitleFormat(format) || isForcedSubtitle(format)) {
                    continue;
                }
                int rank = Integer.MAX_VALUE;
                if (!preferredLanguages.isEmpty()) {
                    HashSet<String> variants = languageVariants(format.language);
                    boolean matchesPreference = false;
                    for (String candidate : variants) {
                        if (preferredLanguages.contains(candidate)) {
                            matchesPreference = true;
                            break;
                        }
                    }
                    if (matchesPreference) {
                        // Lower rank is better: default tracks first, then auto-selectable ones
                        rank = (format.selectionFlags & C.SELECTION_FLAG_DEFAULT) == 0 ? 2 : 0;
                        // Ranks come out as: default and autoselect 0, default only 1, autoselect
                        // only 2, neither 3. The comparison below is strict, so on equal rank the
                        // track found first in group order keeps the place.
                        if ((format.selectionFlags & C.SELECTION_FLAG_AUTOSELECT) == 0) {
                            rank++;
                        }
                    }
                }
                // Tracks that did not match keep Integer.MAX_VALUE, so they can never replace a
                // match, and the final check turns a scan with no match into null.
                if (rank < bestRank) {
                    bestRank = rank;
                    bestGroup = group;
                    bestIndex = i;
                }
            }
        }
        if (bestGroup == null || bestIndex < 0 || bestRank == Integer.MAX_VALUE) {
            return null;
        }
        return new Pair(bestGroup, bestIndex);
    }

    /**
     * Walks getCause() down to the deepest throwable. The check against the throwable itself stops
     * at a cause that points to itself.
     */
    public static Throwable rootCause(PlaybackException error) {
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause) {
            cause = cause.getCause();
        }
        return cause;
    }

    public static boolean isValidUrl(String url) {
        if (url != null && !url.trim().isEmpty()) {
            try {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                String host = uri.getHost();
                if (scheme == null) {
                    Log.w("VideoPlayerActivity", "[URL-VALIDATION] Pas de sch\u00e9ma dans l'URL");
                    return false;
                }
                if (host != null && !host.trim().isEmpty()) {
                    if (!scheme.equals("http") && !scheme.equals("https")) {
                        Log.w("VideoPlayerActivity", "[URL-VALIDATION] Sch\u00e9ma non support\u00e9: ".concat(scheme));
                        return false;
                    }
                    Log.d("VideoPlayerActivity", "[URL-VALIDATION] URL valide: scheme=" + scheme + ", host=" + host);
                    return true;
                }
                Log.w("VideoPlayerActivity", "[URL-VALIDATION] Pas de host dans l'URL");
                return false;
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "[URL-VALIDATION] Erreur parsing URL: " + e.getMessage());
                return false;
            }
        }
        Log.w("VideoPlayerActivity", "[URL-VALIDATION] URL vide ou null");
        return false;
    }

    /**
     * Lists the audio tracks of the current player in a dialog after restarting the 5 s hide
     * timer. Each label joins the uppercase language, a channel layout, the track label, a codec
     * name and the rate in kHz. It ends with a check mark for the selected track and a marker for
     * unsupported ones. entries holds the (format, group) pair at the same index as its label,
     * which the click listener relies on.
     */
    public static void showAudioTrackDialog(VideoPlayerActivity activity) {
        activity.scheduleHideControls();
        if (activity.player == null) {
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<Pair> entries = new ArrayList<>();
        Tracks currentTracks = activity.player.getCurrentTracks();
        HashMap<String, Boolean> seenTracks = new HashMap<>();
        for (int groupIndex = 0; groupIndex < currentTracks.getGroups().size(); groupIndex++) {
            Tracks.Group group = currentTracks.getGroups().get(groupIndex);
            if (group.getType() != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                Format trackFormat = group.getTrackFormat(trackIndex);
                boolean trackSupported = group.isTrackSupported(trackIndex);
                boolean trackSelected = group.isTrackSelected(trackIndex);
                StringBuilder builder = new StringBuilder();
                String language = trackFormat.language;
                if (language != null) {
                    builder.append(language.toUpperCase());
                } else {
                    builder.append(activity.getString(R.string.dialog_langue_inconnue));
                }
                // 1, 2, 6 and 8 channels get named layouts. Any other positive count goes through
                // the text_canaux_format string, and a count of 0 or less adds nothing.
                int channelCount = trackFormat.channelCount;
                if (channelCount > 0) {
                    String channels;
                    switch (channelCount) {
                        case 1:
                            channels = activity.getString(R.string.text_mono);
                            break;
                        case 2:
                            channels = activity.getString(R.string.text_stereo);
                            break;
                        case 6:
                            channels = activity.getString(R.string.text_surround_5_1);
                            break;
                        case 8:
                            channels = activity.getString(R.string.text_surround_7_1);
                            break;
                        default:
                            channels = String.format(activity.getString(R.string.text_canaux_format),
                                    Integer.valueOf(channelCount));
                            break;
                    }
                    builder.append(" [").append(channels).append("]");
                }
                String label = trackFormat.label;
                if (label != null && !label.isEmpty()) {
                    builder.append(" (");
                    builder.append(trackFormat.label);
                    builder.append(")");
                }
                // Known MIME types map to display names. An unknown one shows its subtype in upper
                // case, so "audio/mpeg" shows "MPEG".
                String sampleMimeType = trackFormat.sampleMimeType;
                if (sampleMimeType != null) {
                    String codec;
                    switch (sampleMimeType) {
                        case "audio/dts-hd":
                            codec = "DTS-HD";
                            break;
                        case "audio/vorbis":
                            codec = "Vorbis";
                            break;
                        case "audio/mp4a-latm":
                        case "audio/mp4":
                            codec = "AAC";
                            break;
                        case "audio/ac3":
                            codec = activity.getString(R.string.validation_dolby_digital);
                            break;
                        case "audio/dts":
                            codec = "DTS";
                            break;
                        case "audio/raw":
                            codec = "PCM";
                            break;
                        case "audio/eac3":
                            codec = "Dolby Digital+";
                            break;
                        case "audio/flac":
                            codec = "FLAC";
                            break;
                        case "audio/opus":
                            codec = "Opus";
                            break;
                        case "audio/true-hd":
                            codec = activity.getString(R.string.validation_dolby_truehd);
                            break;
                        default:
                            codec = sampleMimeType.replace("audio/", "").toUpperCase();
                            break;
                    }
                    if (!codec.isEmpty()) {
                        builder.append(activity.getString(R.string.text_));
                        builder.append(codec);
                    }
                }
                // Integer division, so 44100 Hz shows as 44.
                if (trackFormat.sampleRate > 0) {
                    builder.append(" ");
                    builder.append(trackFormat.sampleRate / 1000);
                    builder.append(activity.getString(R.string.text_khz));
                }
                if (trackSelected) {
                    builder.append(" \u2713");
                }
                if (!trackSupported) {
                    builder.append(activity.getString(R.string.text_non_supporté));
                }
                // Duplicate tracks are listed once, unless one of them is the selected one
                String trackKey = trackFormat.language + "_" + trackFormat.channelCount + "_"
                        + trackFormat.sampleMimeType + "_" + trackFormat.sampleRate;
                // Only tracks that are supported or selected are added, which keeps labels and
                // entries in step. The Boolean stored in seenTracks is never read back; only the
                // presence of the key matters.
                if (!seenTracks.containsKey(trackKey) || trackSelected) {
                    seenTracks.put(trackKey, trackSupported);
                    if (trackSupported || trackSelected) {
                        labels.add(builder.toString());
                        entries.add(new Pair(trackFormat, group));
                    }
                }
            }
        }
        // With nothing to list, no dialog is built.
        if (labels.isEmpty()) {
            j.s(activity, R.string.toast_no_alternative_audio, activity, 0);
        } else {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.TransparentDialogTheme);
            dialogBuilder.setTitle(activity.getString(R.string.dialog_pistes_audio))
                    .setItems(labels.toArray(new String[0]), new DialogClickListener(activity, entries, labels, 2));
            Dialog dialog = dialogBuilder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
            dialog.setOnDismissListener(new VideoPlayerDismissListener(activity, 3));
            // Showing a dialog for a finishing or destroyed activity can throw, so in that state
            // it is built but not shown.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
        }
    }

    /**
     * Lists subtitle tracks in a dialog. The first row turns subtitles off (TrackEntry kind 1).
     * The second row opens the appearance settings (kind 3) and is added only when at least one
     * track is listed. The tracks follow as kind 2. Unsupported, non-subtitle and forced tracks
     * are left out. The kinds tell DialogChoiceListener what each row does.
     */
    public static void showSubtitleDialog(VideoPlayerActivity activity) {
        activity.scheduleHideControls();
        if (activity.player == null) {
            return;
        }
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<TrackEntry> entries = new ArrayList<>();
        Tracks currentTracks = activity.player.getCurrentTracks();
        labels.add(activity.getString(R.string.no_subtitles));
        entries.add(new TrackEntry(1, null, null));
        int subtitleCount = 0;
        for (int groupIndex = 0; groupIndex < currentTracks.getGroups().size(); groupIndex++) {
            Tracks.Group group = currentTracks.getGroups().get(groupIndex);
            if (group.getType() != C.TRACK_TYPE_TEXT) {
                continue;
            }
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                Format trackFormat = group.getTrackFormat(trackIndex);
                boolean trackSupported = group.isTrackSupported(trackIndex);
                boolean trackSelected = group.isTrackSelected(trackIndex);
                if (!trackSupported || !isSubtitleFormat(trackFormat) || isForcedSubtitle(trackFormat)) {
                    continue;
                }
                String sampleMimeType = trackFormat.sampleMimeType;
                String codec = "";
                String lowerMime = sampleMimeType != null ? sampleMimeType.toLowerCase(Locale.ROOT) : "";
                // Embedded caption tracks without label or language are not worth listing
                if (lowerMime.contains("media3-cues") || lowerMime.contains("cea-608") || lowerMime.contains("cea608")) {
                    // Such a caption track is still listed when it has a label, or a language
                    // other than "und".
                    boolean noLabel = TextUtils.isEmpty(trackFormat.label);
                    boolean hasLanguage = !TextUtils.isEmpty(trackFormat.language)
                            && !"und".equalsIgnoreCase(trackFormat.language);
                    if (noLabel && !hasLanguage) {
                        continue;
                    }
                }
                StringBuilder builder = new StringBuilder();
                String language = trackFormat.language;
                if (language != null) {
                    builder.append(language.toUpperCase());
                } else {
                    builder.append(activity.getString(R.string.dialog_langue_inconnue));
                }
                String label = trackFormat.label;
                if (label != null && !label.isEmpty()) {
                    builder.append(" (");
                    builder.append(trackFormat.label);
                    builder.append(")");
                }
                String mime = trackFormat.sampleMimeType;
                if (mime != null) {
                    String lower = mime.toLowerCase();
                    // The first matching name wins, in this order, so "application/x-subrip" shows
                    // SRT and "application/ttml+xml" shows TTML. A MIME that matches none of them
                    // shows no codec tag.
                    if (!lower.contains("subrip") && !lower.contains("srt")) {
                        if (lower.contains("webvtt")) {
                            codec = "WebVTT";
                        } else if (lower.contains("ttml")) {
                            codec = "TTML";
                        } else if (lower.contains("ass")) {
                            codec = "ASS";
                        } else if (lower.contains("ssa")) {
                            codec = "SSA";
                        } else if (lower.contains("dvb")) {
                            codec = "DVB";
                        } else if (lower.contains("pgs")) {
                            codec = "PGS";
                        } else if (lower.contains("vobsub")) {
                            codec = "VobSub";
                        } else if (lower.contains("text")) {
                            codec = "TXT";
                        }
                    } else {
                        codec = "SRT";
                    }
                    if (!codec.isEmpty()) {
                        builder.append(" [").append(codec).append("]");
                    }
                }
                if (trackSelected) {
                    builder.append(" \u2713");
                }
                labels.add(builder.toString());
                entries.add(new TrackEntry(2, trackFormat, group));
                subtitleCount++;
            }
        }
        // subtitleCount does not include the "no subtitles" row, so when no real track qualifies
        // no dialog is built.
        if (subtitleCount == 0) {
            j.s(activity, R.string.toast_no_subtitles_available, activity, 0);
        } else {
            // Here labels holds the "no subtitles" row plus at least one track, so the appearance
            // row lands at index 1, right after "no subtitles".
            int insertAt = Math.min(1, labels.size());
            labels.add(insertAt, activity.getString(R.string.subtitle_appearance_option_label));
            entries.add(insertAt, new TrackEntry(3, null, null));
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity, R.style.TransparentDialogTheme);
            dialogBuilder.setTitle(activity.getString(R.string.dialog_subtitles_selection))
                    .setItems(labels.toArray(new String[0]), new DialogChoiceListener(activity, entries, 6));
            Dialog dialog = dialogBuilder.create();
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog_background);
            dialog.setOnDismissListener(new VideoPlayerDismissListener(activity, 2));
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
        }
    }

    /**
     * Recovery for a video track the device cannot decode, tried in order. First, software AV1
     * decoding when the MIME or codecs string names AV1, once per activity. Then the HLS form of
     * the intent URL, once. Last, a VideoPlayerTask2 of kind 19 posted to the handler.
     * fallbackInProgress is cleared again only after the AV1 path, so after the HLS or last step
     * any further call returns at once.
     */
    public static void handleUnsupportedVideoTrack(VideoPlayerActivity activity, Format format) {
        if (activity.fallbackInProgress) {
            return;
        }
        activity.fallbackInProgress = true;
        String intentUrl = activity.getIntent().getStringExtra("videoUrl");
        String sampleMimeType = format.sampleMimeType;
        String lowerMime = sampleMimeType != null ? sampleMimeType.toLowerCase(Locale.ROOT) : "";
        Log.w("VideoPlayerActivity",
                "[VIDEO-FALLBACK] Piste vid\u00e9o non support\u00e9e d\u00e9tect\u00e9e: mime="
                        + format.sampleMimeType + ", res=" + format.width + "x" + format.height + ", bitrate="
                        + format.bitrate + ", codec=" + format.codecs);
        // AV1 is recognised from "video/av01" in the MIME or "av01" in the codecs string, in
        // either case.
        boolean isAv1;
        if (!lowerMime.contains("video/av01")) {
            String codecs = format.codecs;
            isAv1 = codecs != null && codecs.toLowerCase(Locale.ROOT).contains("av01");
        } else {
            isAv1 = true;
        }
        if (!activity.softwareAv1Active && !activity.softwareAv1Requested && isAv1) {
            // The current URL is used first, and the intent's "videoUrl" when no URL is recorded.
            String url = activity.currentVideoUrl;
            if (url == null || url.isEmpty()) {
                url = intentUrl;
            }
            if (url != null && !url.isEmpty()) {
                activity.softwareAv1Requested = true;
                Log.w("VideoPlayerActivity",
                        "[VIDEO-FALLBACK] Activation du d\u00e9codage logiciel AV1 pour \u00e9viter l'\u00e9cran noir");
                activity.softwareAv1Active = true;
                activity.runOnUiThread(new VideoPlayerTask3(activity, url, 3));
                activity.fallbackInProgress = false;
                return;
            }
        }
        if (!activity.triedAlternateUrl && intentUrl != null) {
            String hlsUrl = toHlsUrl(intentUrl);
            // toHlsUrl gives null for URLs it cannot rewrite, and that falls through to the last
            // step.
            if (hlsUrl != null && !hlsUrl.equals(intentUrl)) {
                activity.triedAlternateUrl = true;
                activity.runOnUiThread(new VideoPlayerTask3(activity, hlsUrl, 4));
                return;
            }
        }
        activity.handler.post(new VideoPlayerTask2(activity, 19));
    }

    /**
     * Builds the audio sink for the player's renderers. Passthrough is used only when the user
     * enabled it, the device supports it and it is not blocked. In that case no audio processors
     * are installed, so the audio offset applies only to the PCM path. If the builder rejects the
     * configuration, the sink is rebuilt for PCM with the offset processor, and a second failure
     * is rethrown to the caller.
     */
    @NonNull
    public static DefaultAudioSink buildAudioSink(@NonNull VideoPlayerActivity videoPlayerActivity) {
        DefaultAudioSink.Builder builder = new DefaultAudioSink.Builder()
                .setEnableFloatOutput(false)
                .setEnableAudioTrackPlaybackParams(false);

        if (videoPlayerActivity.audioCapabilities != null) {
            builder.setAudioCapabilities(videoPlayerActivity.audioCapabilities);
        }

        boolean usePassthrough = videoPlayerActivity.audioPassthroughEnabled &&
                videoPlayerActivity.passthroughSupported &&
                !videoPlayerActivity.passthroughBlocked;

        if (usePassthrough) {
            builder.setAudioProcessors(new AudioProcessor[0]);
        } else {
            AudioOffsetProcessor offsetProcessor = videoPlayerActivity.audioProcessor;
            builder.setAudioProcessors(offsetProcessor != null
                    ? new AudioProcessor[]{offsetProcessor}
                    : new AudioProcessor[0]);
        }

        DefaultAudioSink sink;
        try {
            sink = builder.build();
            // passthroughActive reflects the sink that was actually built. The kind 14 update is
            // posted with runOnUiThread because views may change only on the main thread.
            videoPlayerActivity.passthroughActive = usePassthrough;
            videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 14));
        } catch (IllegalArgumentException | UnsupportedOperationException e) {
            Log.w("VideoPlayerActivity", "Audio passthrough indisponible, fallback PCM", e);
            videoPlayerActivity.passthroughActive = false;
            builder = new DefaultAudioSink.Builder()
                    .setEnableFloatOutput(false)
                    .setEnableAudioTrackPlaybackParams(false);
            if (videoPlayerActivity.audioCapabilities != null) {
                builder.setAudioCapabilities(videoPlayerActivity.audioCapabilities);
            }
            AudioOffsetProcessor offsetProcessor = videoPlayerActivity.audioProcessor;
            if (offsetProcessor != null) {
                builder.setAudioProcessors(new AudioProcessor[]{offsetProcessor});
            }
            // Kind 15 is posted to the main thread before the PCM build is attempted, after
            // passthroughActive was set to false.
            videoPlayerActivity.runOnUiThread(new VideoPlayerTask2(videoPlayerActivity, 15));
            try {
                sink = builder.build();
            } catch (Exception ex) {
                Log.e("VideoPlayerActivity", "Impossible de cr\u00e9er l'audio sink fallback", ex);
                throw ex;
            }
        }

        return sink;
    }

    /**
     * Does nothing while any audio track is selected. Otherwise it forces the supported audio
     * track with the lowest codecPriority value and replaces any earlier audio overrides. Unknown
     * MIME types count as 100, and "application/" types are skipped. With a supported E-AC3 and
     * AAC track, the AAC one (value 1) wins; on a tie, the first one found stays. Any Exception is
     * swallowed and the selection left as it was.
     */
    public static void ensureAudioTrackSelected(VideoPlayerActivity activity) {
        try {
            Player current = activity.player;
            if (current == null) {
                return;
            }
            Tracks currentTracks = current.getCurrentTracks();
            boolean audioSelected = false;
            for (Tracks.Group group : currentTracks.getGroups()) {
                if (group.getType() != C.TRACK_TYPE_AUDIO) {
                    continue;
                }
                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSelected(i)) {
                        audioSelected = true;
                        break;
                    }
                }
            }
            if (audioSelected) {
                return;
            }
            // Lower value means a more widely supported codec
            HashMap<String, Integer> codecPriority = new HashMap<>();
            codecPriority.put("audio/mp4a-latm", 1);
            codecPriority.put("audio/ac3", 2);
            codecPriority.put("audio/eac3", 3);
            codecPriority.put("audio/dts", 4);
            codecPriority.put("audio/opus", 5);
            codecPriority.put("audio/flac", 6);
            codecPriority.put("audio/raw", 7);
            int bestPriority = Integer.MAX_VALUE;
            Tracks.Group bestGroup = null;
            int bestIndex = -1;
            for (Tracks.Group group : currentTracks.getGroups()) {
                if (group.getType() != C.TRACK_TYPE_AUDIO) {
                    continue;
                }
                for (int i = 0; i < group.length; i++) {
                    if (group.isTrackSupported(i)) {
                        Format trackFormat = group.getTrackFormat(i);
                        String sampleMimeType = trackFormat.sampleMimeType;
                        if (sampleMimeType != null && !sampleMimeType.startsWith("application/")) {
                            int priority = codecPriority.getOrDefault(trackFormat.sampleMimeType, 100);
                            if (priority < bestPriority) {
                                bestGroup = group;
                                bestIndex = i;
                                bestPriority = priority;
                            }
                        }
                    }
                }
            }
            if (bestGroup != null && bestIndex >= 0) {
                TrackSelectionOverride override = new TrackSelectionOverride(bestGroup.getMediaTrackGroup(),
                        ImmutableList.of(bestIndex));
                TrackSelectionParameters parameters = activity.player.getTrackSelectionParameters().buildUpon()
                        .clearOverridesOfType(C.TRACK_TYPE_AUDIO).setOverrideForType(override).build();
                Log.d("VideoPlayerActivity",
                        "[AUDIO-FALLBACK] S\u00e9lection forc\u00e9e meilleure piste: index=" + bestIndex);
                activity.player.setTrackSelectionParameters(parameters);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Finds a video track the device cannot play. A selected track that is unsupported is returned
     * at once. A video group with no selection whose tracks are all unsupported yields the first
     * unsupported format seen. firstUnsupported is kept across groups, so that format may come
     * from an earlier group. A null tracks argument, or no such case, gives null.
     */
    public static Format findUnsupportedVideoFormat(VideoPlayerActivity activity, Tracks tracks) {
        if (tracks == null) {
            return null;
        }
        Format firstUnsupported = null;
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            // An empty group starts as not all-unsupported, so it can never trigger the second
            // case.
            boolean allUnsupported = group.length > 0;
            boolean anySelected = false;
            for (int i = 0; i < group.length; i++) {
                if (group.isTrackSupported(i)) {
                    allUnsupported = false;
                } else if (firstUnsupported == null) {
                    firstUnsupported = group.getTrackFormat(i);
                }
                if (group.isTrackSelected(i)) {
                    if (!group.isTrackSupported(i)) {
                        return group.getTrackFormat(i);
                    }
                    anySelected = true;
                }
            }
            if (!anySelected && allUnsupported && firstUnsupported != null) {
                return firstUnsupported;
            }
        }
        return null;
    }

    /**
     * Starts the next episode when normal end handling did not; the pending monitor is removed
     * first in every case. Films are ignored. For a series with autoplay off or no next episode,
     * it hands the executor the same task kind that markEpisodeWatched uses. A switch already in
     * progress is left alone. Otherwise it marks the switch as fallback-driven and runs
     * handleEpisodeEnded, resetting the autoplay fields if that throws.
     */
    public static void triggerAutoplayFallback(VideoPlayerActivity activity, String reason) {
        Log.w("VideoPlayerActivity", "*** AUTOPLAY FALLBACK D\u00c9CLENCH\u00c9: " + reason + " ***");
        AutoplayMonitor monitor = activity.autoplayRunnable;
        if (monitor != null) {
            activity.handler.removeCallbacks(monitor);
        }
        if (!activity.isSeries) {
            Log.d("VideoPlayerActivity", "Fallback ignor\u00e9 - pas du contenu s\u00e9rie");
            return;
        }
        boolean isAutoplayEnabled = ((SharedPreferences) PrefsProvider.getInstance(activity).prefs)
                .getBoolean(AUTOPLAY_PREF_KEY, true);
        boolean hasNext = activity.hasNextEpisode2();
        if (!isAutoplayEnabled) {
            Log.d("VideoPlayerActivity", "Fallback ignor\u00e9 - autoplay d\u00e9sactiv\u00e9");
            activity.executor.execute(new VideoPlayerTask(activity, 3));
        } else if (!hasNext) {
            Log.d("VideoPlayerActivity", "Fallback ignor\u00e9 - pas d'\u00e9pisode suivant");
            activity.executor.execute(new VideoPlayerTask(activity, 3));
        } else if (activity.autoplayInProgress) {
            Log.d("VideoPlayerActivity", "Fallback ignor\u00e9 - autoplay d\u00e9j\u00e0 en cours");
        } else {
            activity.autoplayFallbackTriggered = true;
            Log.d("VideoPlayerActivity", "Fallback autoplay d\u00e9clench\u00e9 pour raison: ".concat(reason));
            try {
                activity.handleEpisodeEnded();
            } catch (Exception e) {
                Log.e("VideoPlayerActivity", "Erreur lors du fallback autoplay", e);
                activity.autoplayInProgress = false;
                activity.autoplayStartTime = 0L;
                activity.autoplayFallbackTriggered = false;
            }
        }
    }

    /**
     * Wires a list with a StickyFocusLinearLayoutManager whose sticky focus, edge items and anchor
     * ratio are turned off, and a MultiViewAdapter that starts at selectedPosition.
     */
    public static void setupHorizontalList(RecyclerView view, ArrayList list, int selectedPosition,
                                           PlayerViewState listener) {
        StickyFocusLinearLayoutManager manager = new StickyFocusLinearLayoutManager();
        manager.stickyEnabled = false;
        manager.setEdgeItemCount(0);
        manager.setAnchorRatio(0.0F);
        view.setLayoutManager(manager);
        view.setHasFixedSize(true);
        view.setNestedScrollingEnabled(false);
        view.setAdapter(new MultiViewAdapter(list, selectedPosition, listener, (byte) 0));
    }

    /**
     * Sets up the window before setContentView, as requestWindowFeature must come first. It then
     * probes audio output, finds views, wires focus and listeners, and starts loading the content
     * named by the extras. Each shared listener class gets a different kind number per view, so a
     * number must stay with its view. The session ids are read last, after loading has started,
     * and missing ones finish the activity.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen, screen kept on while the window is visible, and a black window background
        // behind the video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(android.R.color.black);

        try {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            if (powerManager != null) {
                // ACQUIRE_CAUSES_WAKEUP makes acquire turn the screen on if it is off, and
                // SCREEN_DIM_WAKE_LOCK keeps it from going off.
                wakeLock = powerManager.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "VideoPlayer:KeepScreenOn"
                );
                wakeLock.setReferenceCounted(false); // Ne pas compter les acquisitions multiples
            }
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Impossible d'initialiser le WakeLock", e);
        }

        setContentView(R.layout.activity_video_player);

        try {
            // A failed query leaves null, which buildAudioSink and the probe below both allow for.
            audioCapabilities = AudioCapabilities.getCapabilities(this);
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Impossible de récupérer les capacités audio", e);
            audioCapabilities = null;
        }
        audioPassthroughEnabled = ((SharedPreferences) PrefsProvider.getInstance(this).prefs)
                .getBoolean("audio_passthrough_enabled", false);
        boolean passthroughCapable = false;
        if (audioCapabilities != null) {
            for (int encoding : PASSTHROUGH_ENCODINGS) {
                try {
                    if (audioCapabilities.supportsEncoding(encoding)) {
                        passthroughCapable = true;
                        break;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        passthroughSupported = passthroughCapable;
        passthroughActive = false;
        resetAudioSettingsButton();
        playerView = (PlayerView) findViewById(R.id.player_view);
        if (playerView != null) {
            subtitleView = playerView.getSubtitleView();
            applySubtitleStyle();
        }

        filmNameView = findViewById(R.id.tvFilmName);
        dateTimeView = findViewById(R.id.tvDateTime);
        qualityIndicator = findViewById(R.id.tvQualityIndicator);
        loadingView = findViewById(R.id.loading_progress_bar);

        advancedSettingsPanel = findViewById(R.id.advanced_settings_panel);
        videoInfoView = findViewById(R.id.tvVideoInfo);
        audioInfoView = findViewById(R.id.tvAudioInfo);

        videoCodecView = findViewById(R.id.tvVideoCodec);
        videoResolutionView = findViewById(R.id.tvVideoResolution);
        videoBitrateView = findViewById(R.id.tvVideoBitrate);

        audioCodecView = findViewById(R.id.tvAudioCodec);
        audioChannelsView = findViewById(R.id.tvAudioChannels);
        audioSampleRateView = findViewById(R.id.tvAudioSampleRate);
        audioBitrateView = findViewById(R.id.tvAudioBitrate);

        // The controller view holds the bottom buttons. When it is missing they all stay null, and
        // the code below checks each one before use.
        View controllerView = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controllerView != null) {
            aspectRatioButton = controllerView.findViewById(R.id.btnAspectRatio);
            audioButton = controllerView.findViewById(R.id.btnAudio);

            speedButton = controllerView.findViewById(R.id.btnSpeed);
            audioSettingsButton = controllerView.findViewById(R.id.btnAudioSettings);

            LinearLayout infoVideoLayout = controllerView.findViewById(R.id.infoVideoLayout);

            LinearLayout infoAudioLayout = controllerView.findViewById(R.id.infoAudioLayout);

            // Hidden from the start, although a click listener is still attached to it further
            // down.
            if (speedButton != null) speedButton.setVisibility(View.GONE);
        }
        resetAudioSettingsButton();
        final View progressBarView = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
        if (progressBarView instanceof DefaultTimeBar) {
            timeBar = (DefaultTimeBar) progressBarView;
            // Each D-pad step on the time bar moves 10,000 ms. The key listener set next sees its
            // key events.
            timeBar.setKeyTimeIncrement(10000L);
            timeBar.setOnKeyListener(new PlayerKeyListener(this, 0));
        } else {
            timeBar = null;
        }

        // Links focus between the time bar and the aspect ratio button, so DOWN and UP move
        // between the two rows.
        if (progressBarView != null) {
            progressBarView.setNextFocusDownId(R.id.btnAspectRatio);
        }
        if (aspectRatioButton != null) {
            aspectRatioButton.setNextFocusUpId(androidx.media3.ui.R.id.exo_progress);
        }

        LinearLayout restartButtonContainer = findViewById(R.id.restart_button_container);
        if (restartButtonContainer != null) {
            restartButtonContainer.setOnClickListener(new PlayerMenuClickListener(this, 0));
            restartButtonContainer.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 0));
        }

        autoplayButtonContainer = findViewById(R.id.autoplay_button_container);
        autoplayIcon = findViewById(R.id.imgAutoplayIcon);
        if (autoplayButtonContainer != null && autoplayIcon != null) {

            // Read only when both views exist. Otherwise the field keeps its default true until
            // startAutoplayMonitor reads the setting.
            autoplayEnabled = ((SharedPreferences) PrefsProvider.getInstance(this).prefs).getBoolean(AUTOPLAY_PREF_KEY, true);
            updateAutoplayIcon();

            autoplayButtonContainer.setOnClickListener(new PlayerMenuClickListener(this, 1));
            autoplayButtonContainer.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 1));
        }

        relatedContentPanel = findViewById(R.id.relatedContentPanel);
        relatedRecyclerView = findViewById(R.id.relatedRecyclerView);
        relatedPanelTitle = findViewById(R.id.relatedPanelTitle);

        if (relatedRecyclerView != null) {
            relatedRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            // The adapter's fields are filled in directly. It starts with an empty list and no
            // selection (-1).
            RelatedContentAdapter adapter = new RelatedContentAdapter();
            adapter.items = new ArrayList<>();
            adapter.selectedIndex = -1;
            adapter.currentItem = null;
            adapter.activity = this;
            adapter.playerActivityRef = this;
            relatedAdapter = adapter;
            relatedRecyclerView.setAdapter(adapter);
            relatedRecyclerView.setOnKeyListener(new PlayerKeyListener(this, 1));
        }

        playerView.setOnKeyListener(new PlayerKeyListener(this, 2));
        View controlsContainer = playerView.findViewById(R.id.controls_container);
        if (controlsContainer != null) {
            controlsContainer.setOnClickListener(new PlayerMenuClickListener(this, 5));
        }

        View nextEpisodeButton = playerView.findViewById(R.id.btnNextEpisode);
        if (nextEpisodeButton != null) {
            nextEpisodeButton.setOnClickListener(new PlayerMenuClickListener(this, 6));
            nextEpisodeButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 6));
        }

        View previousEpisodeButton = playerView.findViewById(R.id.btnPreviousEpisode);
        if (previousEpisodeButton != null) {
            previousEpisodeButton.setOnClickListener(new PlayerMenuClickListener(this, 7));
            previousEpisodeButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 7));
        }

        View aspectRatioButtonExoInstance = playerView.findViewById(R.id.btnAspectRatio);
        if (aspectRatioButtonExoInstance != null) {
            aspectRatioButtonExoInstance.setOnClickListener(new PlayerMenuClickListener(this, 8));
            aspectRatioButtonExoInstance.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 8));
        }

        View audioButtonExoInstance = playerView.findViewById(R.id.btnAudio);
        if (audioButtonExoInstance != null) {
            audioButtonExoInstance.setOnClickListener(new PlayerMenuClickListener(this, 9));
            audioButtonExoInstance.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 9));
        }

        View subtitleButtonExoInstance = playerView.findViewById(R.id.btnSubtitles);
        if (subtitleButtonExoInstance != null) {
            subtitleButtonExoInstance.setOnClickListener(new PlayerMenuClickListener(this, 2));
            subtitleButtonExoInstance.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 2));
        }

        View restartButtonContainerExoInstance = playerView.findViewById(R.id.restart_button_container);
        if (restartButtonContainerExoInstance != null) {
            restartButtonContainerExoInstance.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 3));
        }

        View autoplayButtonContainerExoInstance = playerView.findViewById(R.id.autoplay_button_container);
        if (autoplayButtonContainerExoInstance != null) {
            autoplayButtonContainerExoInstance.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 4));
        }

        if (speedButton != null) {
            speedButton.setOnClickListener(new PlayerMenuClickListener(this, 3));
        }
        if (audioSettingsButton != null) {
            audioSettingsButton.setOnClickListener(new PlayerMenuClickListener(this, 4));
            audioSettingsButton.setOnFocusChangeListener(new VideoPlayerFocusListener(this, 5));
        }

        // The clock shows at once, and a WatchHistoryTask of kind 2 is posted one minute later.
        if (dateTimeView != null) {
            dateTimeView.setText(currentDateString());
            handler.postDelayed(new WatchHistoryTask(this, 2), 60_000L);
        }

        final String episodeId = getIntent().getStringExtra("episodeId");
        final int id = getIntent().getIntExtra("filmId", -1);

        // An "episodeId" extra wins over "filmId". With neither, the activity shows an error and
        // finishes.
        if (episodeId != null) {
            loadEpisodeFromIntent();
        } else if (id != -1) {
            filmId = id;
            loadFilm(id);
        } else {
            Toast.makeText(this, getString(R.string.toast_erreur_contenu_invalide), Toast.LENGTH_SHORT).show();
            finish();
        }

        // A VideoPlayerTask of kind 2 runs after 500 ms; initializePlayer posts the same kind when
        // it finishes.
        handler.postDelayed(new VideoPlayerTask(this, 2), 500L);

        slideInLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
        slideOutLeftAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
        slideInLeftAnim.setAnimationListener(new VisibilityAnimationListener(this, 0));
        slideOutLeftAnim.setAnimationListener(new VisibilityAnimationListener(this, 2));

        slideInRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
        slideOutRightAnim = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

        slideInRightAnim.setAnimationListener(new VisibilityAnimationListener(this, 3));
        slideOutRightAnim.setAnimationListener(new VisibilityAnimationListener(this, 4));

        ViewGroup rootView = findViewById(android.R.id.content);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated into the content root and added after the player layout, so it sits above it.
        // It starts hidden and is slid in and out by the left animations.
        filmInfoPanel = inflater.inflate(R.layout.film_info_panel, rootView, false);
        rootView.addView(filmInfoPanel);
        synopsisScroller = filmInfoPanel.findViewById(R.id.synopsisScrollView);
        filmInfoPanel.setVisibility(View.GONE);

        // film and episode are bound here only if they are already set at this point.
        if (film != null) {
            bindFilmDetails();
        } else if (isSeries && episode != null) {
            bindEpisodeDetails();
        }
        if (relatedContentPanel != null) {
            relatedContentPanel.setVisibility(View.GONE);
            relatedPanelVisible = false;
        }
        final Intent intent = getIntent();
        userId = intent.getLongExtra("userId", -1L);
        playlistId = intent.getLongExtra("playlistId", -1L);
        // These three extras are read here but not kept; switchEpisode reads them from the intent
        // again when it builds episode URLs.
        intent.getStringExtra("serverUrl");
        intent.getStringExtra("username");
        intent.getStringExtra("password");

        // Missing session ids finish the activity here, after the content load above has already
        // started.
        if (userId == -1 || playlistId == -1) {
            Toast.makeText(this, getString(R.string.toast_erreur_de_session_utilisateur), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Log.d("VideoPlayerActivity", "onCreate: Session IDs - User: " + userId + ", Playlist: " + playlistId);
        database = AppDatabase.getInstance(getApplicationContext());
    }

    /**
     * super.onDestroy runs first. Then the wake lock is released for good, and for the current
     * filmId the position, time, resize mode and audio language are stored and stale entries
     * pruned. Finally all handler work is dropped, the player released and the executor shut down
     * last.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (wakeLock != null) {
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
                Log.d("VideoPlayerActivity", "WakeLock libéré définitivement en onDestroy");
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "Erreur lors de la libération finale du WakeLock", e);
            }
        }

        // Keys are suffixed with filmId: position_, timestamp_, playback_position_ and
        // resize_mode_, the last holding the resize mode as an int (aspect_ratio_ keeps the
        // chosen ratio as a float).
        if (player != null && filmId != -1) {
            SharedPreferences preferences = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            final String positionKey = "position_" + filmId;
            final String timestampKey = "timestamp_" + filmId;
            // Positions below 0 are stored as 0. The timestamp written beside the position is what
            // the 150-day pruning below reads.
            long currentPosition = Math.max(0L, player.getCurrentPosition());
            long currentTimestamp = System.currentTimeMillis();

            editor.putLong(positionKey, currentPosition);
            editor.putLong(timestampKey, currentTimestamp);

            editor.putLong("playback_position_" + filmId, currentPosition);

            editor.putInt("resize_mode_" + filmId, playerView.getResizeMode());

            if (trackSelector != null) {
                Tracks tracks = player.getCurrentTracks();
                for (Tracks.Group group : tracks.getGroups()) {
                    // Only the first selected audio group is examined, and within it the first
                    // selected track that has a language. That language alone is stored under
                    // "audio_track_" plus the id.
                    if (group.getType() == C.TRACK_TYPE_AUDIO && group.isSelected()) {
                        for (int i = 0; i < group.length; i++) {
                            if (group.isTrackSelected(i)) {
                                Format format = group.getTrackFormat(i);
                                if (format != null && format.language != null) {
                                    editor.putString("audio_track_" + filmId, format.language);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
            }

            // Drop saved positions older than 150 days and keep at most 100 entries
            final Map<String, ?> allEntries = preferences.getAll();
            List<StreamInfo> timestamps = new ArrayList<>();

            long now = System.currentTimeMillis();

            for (String key : allEntries.keySet()) {
                if (key.startsWith("position_")) {
                    // substring(9) drops the nine characters of "position_", so "position_42"
                    // gives "42". Keys such as "playback_position_42" do not start with
                    // "position_" and are not pruned here.
                    String streamId = key.substring(9);
                    String tsKey = j.m("timestamp_", streamId);

                    preferences.getLong(key, 0L);
                    long storedTs = preferences.getLong(tsKey, 0L);

                    // An entry with no timestamp reads 0, so now - 0 exceeds the limit, and it is
                    // removed together with its timestamp key.
                    if (now - storedTs <= 12960000000L) {
                        StreamInfo streamInfo = new StreamInfo();
                        streamInfo.name = streamId;
                        streamInfo.timestamp = storedTs;
                        timestamps.add(streamInfo);
                    } else {
                        editor.remove(key);
                        editor.remove(tsKey);
                    }
                }
            }

            // When more than 100 entries survive, they are sorted with the MultiComparator of kind
            // 23 and everything from index 100 on is removed. Which entries remain depends on that
            // comparator's order.
            if (timestamps.size() > 100) {
                Collections.sort(timestamps, new androidx.media3.datasource.cache.MultiComparator(23));
                for (int i = 100; i < timestamps.size(); i++) {
                    StreamInfo streamInfo = timestamps.get(i);
                    editor.remove("position_" + streamInfo.name);
                    editor.remove("timestamp_" + streamInfo.name);
                }
            }

            // apply writes asynchronously, and all the puts and removals above land in one commit.
            editor.apply();
        }

        // Drops every pending post, including the hide timer and the autoplay monitor, before
        // stopPlaybackTasks releases the player.
        handler.removeCallbacksAndMessages(null);
        stopPlaybackTasks();
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Runs only for series with a player. Re-reads the setting and re-registers playerListener,
     * removing it first so it is not added twice. Replaces any earlier monitor with a new one,
     * posted at once.
     */
    public final void startAutoplayMonitor() {
        if (player == null || !isSeries) return;

        autoplayEnabled = ((SharedPreferences) PrefsProvider.getInstance(this).prefs).getBoolean(AUTOPLAY_PREF_KEY, true);

        player.removeListener(playerListener);
        player.addListener(playerListener);

        if (autoplayRunnable != null) handler.removeCallbacks(autoplayRunnable);
        autoplayRunnable = new AutoplayMonitor(this);
        handler.post(autoplayRunnable);
        updateAutoplayIcon();
    }

    /**
     * Autoplay off shows the off icon at half opacity.
     */
    public final void updateAutoplayIcon() {
        if (autoplayIcon != null) {
            autoplayIcon.setImageResource(autoplayEnabled ? R.drawable.ic_autoplay_on : R.drawable.ic_autoplay_off);
            autoplayIcon.setAlpha(autoplayEnabled ? 1.0f : 0.5f);
        }
    }

    /**
     * Starts the switch to the next episode only when autoplay is on and a next episode exists;
     * otherwise it returns without touching any state. It flags the switch as in progress and runs
     * a UI task of kind 0. It hands the current episode id (seriesTitle) to an executor task, then
     * stops and clears the player. PlayEpisodeTask plays the next episode 1 s later. Each failure
     * clears the in-progress flag and start time.
     */
    public final void handleEpisodeEnded() {
        boolean isAutoplayEnabled = ((SharedPreferences) PrefsProvider.getInstance(this).prefs)
                .getBoolean(AUTOPLAY_PREF_KEY, true);
        boolean hasNext = hasNextEpisode2();
        Log.d("VideoPlayerActivity", "handleEpisodeEnded vérifie: autoplay=" + isAutoplayEnabled + ", hasNext=" + hasNext);

        if (!isAutoplayEnabled) {
            return;
        }

        if (!hasNext) {
            return;
        }

        autoplayInProgress = true;
        autoplayStartTime = System.currentTimeMillis();

        Log.d("VideoPlayerActivity", "Gestion de la fin d'épisode - AUTOPLAY DÉCLENCHÉ");

        runOnUiThread(new VideoPlayerTask2(this, 0));

        try {
            if (episode != null) {
                player.getDuration();
                String episodeId = episode.seriesTitle;
                executor.execute(new VideoPlayerTask3(this, episodeId, 0));
            }

            EpisodeEntity nextEpisode = findNextEpisode();
            if (nextEpisode != null) {
                nextEpisode.addedTime = 0;

                if (player != null) {
                    player.stop();
                    player.clearMediaItems();
                }
                // The next episode starts 1 s after the player was stopped and cleared, on the
                // main handler.
                handler.postDelayed(new PlayEpisodeTask(this, nextEpisode, 0), 1000L);
            } else {
                Log.e("VideoPlayerActivity", "Autoplay: épisode suivant introuvable malgré hasNextEpisode() = true");
                autoplayInProgress = false;
                autoplayStartTime = 0;
                Toast.makeText(this, getString(R.string.toast_erreur_impossible_de_trouver_lépisode_suivant), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            autoplayInProgress = false;
            autoplayStartTime = 0;
            j.s(this, R.string.toast_erreur_lors_du_passage_à_lépisode_suivant, this, 0);
        }
    }

    /**
     * A null or empty URL does not overwrite the current one but is still passed on, and
     * initializePlayer then shows an error and finishes.
     */
    public final void startPlayback(String videoUrl) {
        if (videoUrl != null && !videoUrl.isEmpty()) {
            this.currentVideoUrl = videoUrl;
        }
        initializePlayer(videoUrl);
    }

    /** initializePlayer for the URL the activity plays (currentVideoUrl); VideoPlayerTask2 kind 9. */
    public final void initializePlayer() {
        initializePlayer(currentVideoUrl);
    }

    /**
     * Builds a new player for videoUrl and starts it. It first resets flags, queues the saved
     * audio track, and checks the URL, network and format; each failed check finishes the
     * activity. Then it releases the old player and creates the data source, track selector, audio
     * offset, renderers, load control and player. Last, it prepares the media item. An exception
     * not caught inside ends in a generic error message.
     */
    public final void initializePlayer(String videoUrl) {
        softwareAv1Active = false;
        exiting = false;
        setupAborted = false;
        try {
            String resumeEpisodeId = currentEpisodeId;
            if (resumeEpisodeId != null) {
                // restoreAudioTrack returns at once when there is no player yet, as on the very
                // first build. With an old player still set, it queues a restore 500 ms later.
                restoreAudioTrack(resumeEpisodeId);
            }

            if (videoUrl == null || videoUrl.isEmpty()) {
                Toast.makeText(this,
                        getString(R.string.toast_erreur_url_de_la),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            releasePlayer();
            // Diagnostics start from zero for each new player.
            playerSession.reset();
            showLoading();

            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            // Without an active or connecting network there is nothing to load, so the activity
            // finishes.
            if (!isConnected) {
                Toast.makeText(this, getString(R.string.toast_vrifiez_votre_connexion_internet),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // A URL made only of spaces reaches the else branch instead of the format check.
            if (!videoUrl.trim().isEmpty()) {
                if (!isValidUrl(videoUrl)) {
                    Log.e("VideoPlayerActivity", "[URL-VALIDATION] ERREUR: Format d'URL invalide");
                    Log.e("VideoPlayerActivity", "[URL-VALIDATION] URL reçue: " + extractHost(videoUrl));
                    Toast.makeText(this, getString(R.string.toast_invalid_video_url),
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                Log.i("VideoPlayerActivity", "[URL-VALIDATION] URL validée avec succès");
                Log.i("VideoPlayerActivity", "[URL-VALIDATION] URL finale: " + extractHost(videoUrl));
                Log.i("VideoPlayerActivity", "[URL-VALIDATION] Longueur: " + videoUrl.length() + " caractères");
            } else {
                Log.e("VideoPlayerActivity", "[URL-VALIDATION] ERREUR CRITIQUE: URL vidéo vide ou null");
                Log.e("VideoPlayerActivity", "[URL-VALIDATION] VideoUrl reçu: '" + videoUrl + "'");
                Toast.makeText(this, getString(R.string.toast_missing_video_url),
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Redirects between http and https are followed, and 302 redirects keep POST. A
            // connection may take 15 s and a read 30 s before the load fails. The user agent comes
            // from TaggedHolder.
            DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setAllowCrossProtocolRedirects(true)
                    .setConnectTimeoutMs(15000)
                    .setReadTimeoutMs(30000)
                    .setKeepPostFor302Redirects(true)
                    .setUserAgent(TaggedHolder.getInstance(this).getUserAgent());

            // Only https URLs get the extra default request headers.
            if (videoUrl.startsWith("https://")) {
                httpDataSourceFactory.setDefaultRequestProperties(
                        new DefaultHeaders()
                );
                Log.i("VideoPlayerActivity", "[NETWORK-CONFIG] Configuration HTTPS avec fallback HTTP automatique");
                Log.i("VideoPlayerActivity", "[NETWORK-CONFIG] URL HTTPS détectée: " + extractHost(videoUrl));
                Log.d("VideoPlayerActivity", "Configuration HTTPS avec fallback HTTP automatique pour: " + extractHost(videoUrl));
            }

            DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);

            DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);

            Log.d("VideoPlayerActivity", "DataSource configuré avec gestion des redirections HTTP 302");

            // Tunneling stays disabled to avoid audio/video sync issues
            trackSelector = new DefaultTrackSelector(this);
            // Video is capped at 3840x2160 with no bitrate cap. H.264, H.265 and MPEG-4 are
            // preferred in that order, and mixed-MIME and non-seamless switching are allowed.
            // Audio is limited to 8 channels and to what the device can output. Tracks beyond
            // renderer capabilities may still be chosen when nothing else fits.
            DefaultTrackSelector.Parameters.Builder paramsBuilder = trackSelector
                    .buildUponParameters()
                    .setExceedRendererCapabilitiesIfNecessary(true)
                    .setTunnelingEnabled(false)
                    .setAllowVideoNonSeamlessAdaptiveness(true)
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .setForceHighestSupportedBitrate(false)
                    .setMaxVideoSize(3840, 2160)
                    .setMaxVideoBitrate(Integer.MAX_VALUE)
                    .setViewportSize(3840, 2160, true)
                    .setPreferredVideoMimeTypes("video/avc", "video/hevc", "video/mp4v-es")
                    .setMaxAudioChannelCount(8)
                    .setConstrainAudioChannelCountToDeviceCapabilities(true);

            // Subtitle preferences go onto the same builder before build, so they take effect with
            // the first track selection.
            applySubtitlePreferences(paramsBuilder);

            trackSelector.setParameters(paramsBuilder.build());
            Log.d("VideoPlayerActivity", "TrackSelector configuré avec tunneling=false et audio limité pour compatibilité");

            // Episodes key the offset by currentEpisodeId and films by filmId as a string; a null
            // id gives 0.
            audioOffsetMs = getAudioOffset(isSeries ? currentEpisodeId : String.valueOf(filmId));
            audioProcessor = new AudioOffsetProcessor(this);
            audioProcessor.setAudioOffset(audioOffsetMs);

            DefaultRenderersFactory renderersFactory = new TvAudioRenderersFactory(this, this)
                    .setEnableDecoderFallback(true)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                    .setAllowedVideoJoiningTimeMs(5000L);

            // The minimum buffer is 32,768 ms and the maximum 65,536 ms. Playback starts once
            // 1,500 ms are buffered, and resumes after a stall once 3,000 ms are. Time thresholds
            // take priority over byte size.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            32 * 1024,
                            64 * 1024,
                            1500,
                            3000
                    )
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .build();
            Log.d("VideoPlayerActivity", "LoadControl configuré avec buffers réduits pour compatibilité audio");

            // Applied before each build, so the device workarounds are in place when the renderers
            // are created.
            PlaybackDeviceQuirks.applyWorkarounds(this);
            try {
                player = new ExoPlayer.Builder(this, renderersFactory)
                        .setTrackSelector(trackSelector)
                        .setMediaSourceFactory(mediaSourceFactory)
                        .setLoadControl(loadControl)
                        .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                        .setAudioAttributes(AudioAttributes.DEFAULT, true)
                        .setHandleAudioBecomingNoisy(true)
                        .setWakeMode(C.WAKE_MODE_NETWORK)
                        .build();
                // seekKeyListener must get the new player, because releasePlayer set it to null.
                seekKeyListener.setPlayer(player);

                Log.d("VideoPlayerActivity", "Player créé avec succès avec configuration audio");
            } catch (Exception e) {
                // If building with the audio-enabled renderers throws, a video-only renderers
                // factory is tried with the same settings. If that fails too, the activity
                // finishes.
                Log.e("VideoPlayerActivity", "Échec création player avec audio, fallback sans audio: " + e.getMessage());

                DefaultRenderersFactory videoOnlyRenderersFactory = new VideoOnlyRenderersFactory(this)
                        .setEnableDecoderFallback(true)
                        .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                        .setAllowedVideoJoiningTimeMs(5000L);

                try {
                    player = new ExoPlayer.Builder(this, videoOnlyRenderersFactory)
                            .setTrackSelector(trackSelector)
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setLoadControl(loadControl)
                            .setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
                            .setAudioAttributes(AudioAttributes.DEFAULT, true)
                            .setHandleAudioBecomingNoisy(true)
                            .setWakeMode(C.WAKE_MODE_NETWORK)
                            .build();
                    seekKeyListener.setPlayer(player);

                    Log.w("VideoPlayerActivity", "Player créé en mode vidéo seulement (fallback)");
                    Log.w("VideoPlayerActivity", "Player créé en mode fallback");
                } catch (Exception ex) {
                    Log.e("VideoPlayerActivity", "Impossible de créer le player même sans audio", ex);
                    Toast.makeText(this, getString(R.string.toast_erreur_fatale_lecteur),
                            Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }

            // The error listener is added before prepare, so errors from the first preparation
            // reach it.
            player.addListener(new PlayerErrorListener(this));
            player.addAnalyticsListener(new app.epg.AudioDecoderLogger());
            playerView.setPlayer(player);
            playerView.setUseController(true);
            playerView.setControllerHideOnTouch(true);
            // A timeout of 0 stops the controller from hiding itself; hiding is left to
            // scheduleHideControls.
            playerView.setControllerShowTimeoutMs(0);
            playerView.setControllerVisibilityListener(
                    new PlayerVisibilityListener(this, 0)
            );
            playerView.setDefaultArtwork(null);
            playerView.setBackgroundColor(Color.BLACK);
            getWindow().setBackgroundDrawableResource(android.R.color.black);

            View controlsContainer = playerView.findViewById(R.id.controls_container);
            if (controlsContainer != null) {
                controlsContainer.setVisibility(View.VISIBLE);
            }

            final String extension;
            String receivedExtension = getIntent().getStringExtra("extension");

            if (receivedExtension != null) {
                extension = receivedExtension;
            } else {
                int lastDot = videoUrl.lastIndexOf(".");
                extension = (lastDot != -1)
                        ? videoUrl.substring(lastDot + 1).toLowerCase()
                        : "mp4";
            }

            String mimeType;
            switch (extension.toLowerCase()) {
                case "m3u8":
                    mimeType = "application/x-mpegURL";
                    break;
                case "ts":
                    mimeType = "video/MP2T";
                    break;
                case "mkv":
                    mimeType = "video/x-matroska";
                    break;
                case "avi":
                    mimeType = "video/x-msvideo";
                    break;
                case "mp4":
                default:
                    mimeType = "video/mp4";
                    break;
            }

            // The MIME hint tells the media source factory which container to expect.
            MediaItem mediaItem = new MediaItem.Builder()
                    .setUri(videoUrl)
                    .setMimeType(mimeType)
                    .setTag("auto-extractor")
                    .build();

            player.setMediaItem(mediaItem);
            player.prepare();
            player.addListener(new PlayerEventListener2(this));

            boolean shouldResume = getIntent().getBooleanExtra("should_resume", false);
            long startPosition = getIntent().getLongExtra("start_position", 0L);
            long duration = getIntent().getLongExtra("episode_duration", 0L);

            // With a known duration, 5,940,000 of 6,000,000 ms is exactly 0.99 and restarts at 0,
            // while 3,000,000 seeks there and logs 50.0%. With a duration of 0, the saved position
            // is used as it is.
            if (shouldResume && startPosition > 0) {
                // Content watched to 99% or more restarts from the beginning
                if (duration > 0 && (float) startPosition / duration >= 0.99) {
                    Log.d("VideoPlayerActivity", "Progression à 99% ou plus détectée (" + startPosition + "/" + duration + "), lecture depuis le début");
                    player.seekTo(0);
                } else {
                    Log.d("VideoPlayerActivity", "Lecture démarrée à " + startPosition + "ms" +
                            (duration > 0 ? " (" + String.format("%.1f%%", (float) startPosition / duration * 100) + ")" : ""));
                    player.seekTo(startPosition);
                }
            }

            try {
                player.setVolume(1.0f);
            } catch (Exception ignored) {}

            // playWhenReady comes after prepare and the seek, so playback starts at the chosen
            // position.
            player.setPlayWhenReady(true);

            // PlayerEventListener3 is given the URL. loadMediaInfo fills the info views from
            // cached values for filmId, which for episodes is 0.
            player.addListener(new PlayerEventListener3(this, videoUrl));
            loadMediaInfo(filmId);
            handler.post(new VideoPlayerTask(this, 2));

        } catch (Exception e) {
            j.s(this, R.string.toast_erreur_inattendue_lors_de_linitialisation, this, 1);
        }
    }

    /**
     * Stops playback when the activity is no longer visible. stopPlaybackTasks also drops all
     * posted work and releases the player. Errors are swallowed, so onStop always completes.
     */
    @Override
    public final void onStop() {
        super.onStop();
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                stopPlaybackTasks();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Stops the periodic check, clears every handler post and the autoplay monitor, then releases
     * the player. It is called from onStop, onDestroy and finishWithResult.
     */
    public final void stopPlaybackTasks() {
        // 1. Arrêter la boucle de vérification
        if (periodicCheckRunnable != null) {
            Log.d("VideoPlayerActivity", "[HISTOIRE ANTICIPEE] Arrêt boucle de vérification.");
            handler.removeCallbacks(periodicCheckRunnable);
            periodicCheckRunnable = null;
        }

        // 2. Supprimer tous les callbacks et messages du handler principal
        handler.removeCallbacksAndMessages(null);

        // 3. S'assurer que autoplayRunnable est bien supprimé
        if (autoplayRunnable != null) {
            handler.removeCallbacks(autoplayRunnable);
            autoplayRunnable = null;
        }
        releasePlayer();
    }

    /**
     * The key listener is cleared first, so D-pad seeks stop reaching the old player. The view is
     * detached at once, while the release of the captured instance is handed to a TaskRunnable2 of
     * kind 27 on the main thread. The field is set to null here only if handing the release over
     * throws.
     */
    public final void releasePlayer() {
        seekKeyListener.setPlayer(null);
        final ExoPlayer playerToRelease = player;
        if (playerToRelease == null) return;
        try {
            if (playerView != null) {
                playerView.setPlayer(null);
            }
            // The task gets playerToRelease, so it releases this instance even if player is
            // replaced before the task runs.
            runOnUiThread(new TaskRunnable2(this, playerToRelease, 27));
        } catch (Exception e) {
            Log.w("VideoPlayerActivity", "Erreur inattendue releasePlayer", e);
            if (player == playerToRelease) {
                player = null;
            }
        }
        passthroughActive = false;
        resetAudioSettingsButton();
    }

    public final void resetAudioSettingsButton() {
        if (audioSettingsButton != null) {
            audioSettingsButton.setEnabled(true);
            audioSettingsButton.setAlpha(1f);
        }
    }

    /**
     * Queues a progress save for the current content. Series count as watched at 95% (57 of 60
     * minutes is 0.95), and films at the configured threshold. A duration not yet known is not
     * positive, so nothing is marked watched then. Episodes need currentEpisodeId and films a
     * positive filmId, and without a session nothing is queued.
     */
    public final void savePlaybackProgress() {
        if (player == null) return;

        try {
            long currentPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            boolean isWatched = isSeries ? (duration > 0 && ((float) currentPosition / duration) >= 0.95f) : isWatchedEnough(currentPosition, duration);

            Log.d("VideoPlayerActivity", String.format("savePlaybackProgressWithBroadcast - Tentative sauvegarde: isSeries=%b, EpID=%s, FilmID=%d, UserID=%d, PlaylistID=%d",
                    isSeries, currentEpisodeId, filmId, userId, playlistId));
            Log.d("VideoPlayerActivity", String.format("savePlaybackProgressWithBroadcast - Valeurs: Pos=%d, Dur=%d, Watched=%b",
                    currentPosition, duration, isWatched));

            if (userId == -1 || playlistId == -1) {
                return;
            }

            if (isSeries && currentEpisodeId != null) {
                String seriesId = episode != null ? episode.getName() : null;
                // seasonNum comes from episode.episodeNumber and episodeNum from
                // episode.seasonNumber, the same pairing used for the episodesBySeason keys.
                int seasonNum = episode != null ? episode.episodeNumber : -1;
                int episodeNum = episode != null ? episode.seasonNumber : -1;

                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast - Sauvegarde pour ÉPISODE: " + currentEpisodeId);
                executor.execute(new ProgressSaveTask(this, currentEpisodeId, currentPosition, duration, isWatched,
                        seriesId, seasonNum, episodeNum, 1));
            } else if (!isSeries && filmId > 0) {
                Log.d("VideoPlayerActivity", "savePlaybackProgressWithBroadcast - Sauvegarde pour FILM: " + filmId);
                executor.execute(new FilmPlaybackTask(this, filmId, currentPosition, duration, isWatched));
            } else {
                Log.w("VideoPlayerActivity", "savePlaybackProgressWithBroadcast: Conditions non remplies pour sauvegarde (isSeries=" + isSeries + ", EpID=" + currentEpisodeId + ", FilmID=" + filmId + ")");
            }
        } catch (Exception e) {
            Log.e("VideoPlayerActivity", "savePlaybackProgressWithBroadcast: Erreur générale", e);
        }
    }

    /**
     * Fills the info views from the per-content cache files. Missing width and height give "x",
     * and a bitrate shows in Mbps with one decimal: width 1920, height 1080 and BPS 8000000 give
     * "1920x1080 8.0M". String.format uses the default locale, so a French device shows "8,0M".
     * Values that fail to parse are left out or shown as N/A.
     */
    public final void loadMediaInfo(int contentId) {
        if (player == null) return;
        try {
            SharedPreferences videoCache = getSharedPreferences(VIDEO_CACHE_PREFIX + contentId, MODE_PRIVATE);
            SharedPreferences audioCache = getSharedPreferences(AUDIO_CACHE_PREFIX + contentId, MODE_PRIVATE);

            // Extraction des informations vidéo
            String videoWidth = videoCache.getString("width", "");
            String videoHeight = videoCache.getString("height", "");
            String videoBPS = videoCache.getString("BPS", "");

            // Formatage de l'information vidéo
            String videoInfo = videoWidth + "x" + videoHeight;

            if (!videoBPS.isEmpty()) {
                try {
                    long bitrate = Long.parseLong(videoBPS);
                    double mbps = bitrate / 1000000.0;
                    videoInfo += String.format(" %.1fM", mbps);
                } catch (NumberFormatException ignored) {
                }
            }

            // Affichage vidéo simple
            if (videoInfoView != null) {
                videoInfoView.setText(videoInfo);
            }

            // Affichage vidéo détaillé
            if (videoCodecView != null) {
                videoCodecView.setText(videoCache.getString("codec_name", ""));
            }
            if (videoResolutionView != null) {
                videoResolutionView.setText(videoWidth + "x" + videoHeight);
            }
            if (videoBitrateView != null && !videoBPS.isEmpty()) {
                try {
                    long bitrate = Long.parseLong(videoBPS);
                    double mbps = bitrate / 1000000.0;
                    videoBitrateView.setText(String.format(getString(R.string.text_mbps_format), mbps));
                } catch (NumberFormatException e) {
                    videoBitrateView.setText(getString(R.string.text_na));
                }
            }

            // Extraction des informations audio
            String audioChannels = audioCache.getString("channels", "");
            String audioSampleRate = audioCache.getString("sample_rate", "");

            // Formatage de l'information audio
            String audioInfo = formatChannels(audioChannels);

            if (!audioSampleRate.isEmpty()) {
                try {
                    int sampleRate = Integer.parseInt(audioSampleRate);
                    double khz = sampleRate / 1000.0;
                    audioInfo += String.format(getString(R.string.text_khz_format), khz);
                } catch (NumberFormatException ignored) {
                }
            }

            // Affichage audio simple
            if (audioInfoView != null) {
                audioInfoView.setText(audioInfo);
            }

            // Affichage audio détaillé
            if (audioCodecView != null) {
                audioCodecView.setText(audioCache.getString("codec_name", ""));
            }
            if (audioChannelsView != null) {
                audioChannelsView.setText(formatChannels(audioChannels));
            }
            if (audioSampleRateView != null) {
                audioSampleRateView.setText(formatSampleRate(audioSampleRate));
            }
            if (audioBitrateView != null) {
                String bps = audioCache.getString("BPS", "");
                audioBitrateView.setText(formatBitrate(bps));
            }
        } catch (Exception e) {
            Log.e("VideoPlayerActivity", "Erreur lors de la mise à jour des informations vidéo/audio", e);
        }
    }

    /**
     * Bits per second to Mbps through text_mbps_format: 128000 becomes 0.128 before formatting.
     * Empty or non-numeric input shows the N/A string.
     */
    public final String formatBitrate(String bitrate) {
        try {
            long bps = Long.parseLong(bitrate);
            double mbps = bps / 1000000.0;
            return String.format(Locale.getDefault(), getString(R.string.text_mbps_format), mbps);
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    /**
     * Hertz to kHz through text_khz_format: 48000 becomes 48.0. Empty or non-numeric input shows
     * the N/A string.
     */
    public final String formatSampleRate(String sampleRate) {
        try {
            int hz = Integer.parseInt(sampleRate);
            double khz = hz / 1000.0;
            return String.format(Locale.getDefault(), getString(R.string.text_khz_format), khz);
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    /**
     * 1, 2, 6 and 8 channels get named strings. Another count shows the number followed by a space
     * and the text_canaux string. Empty or non-numeric input shows N/A.
     */
    public final String formatChannels(String channels) {
        try {
            int count = Integer.parseInt(channels);
            switch (count) {
                case 1:
                    return getString(R.string.text_mono);
                case 2:
                    return getString(R.string.validation_stéréo);
                case 6:
                    return getString(R.string.text_5_1);
                case 8:
                    return getString(R.string.text_7_1);
                default:
                    return channels + " " + getString(R.string.text_canaux);
            }
        } catch (NumberFormatException e) {
            return getString(R.string.text_na_uppercase);
        }
    }

    /**
     * Marks the content as a film and clamps negative start_position and episode_duration extras
     * to 0. Shows the title from the "filmName" extra, or from the "data" bundle, and hands
     * loading and playback setup to a FilmPlaybackTask on the executor.
     */
    public final void loadFilm(int id) {
        isSeries = false;

        String title = getIntent().getStringExtra("filmName");
        long startPosition = getIntent().getLongExtra("start_position", 0L);
        boolean shouldResume = getIntent().getBooleanExtra("should_resume", false);
        long duration = getIntent().getLongExtra("episode_duration", 0L);

        if (startPosition < 0) {
            Log.w("VideoPlayerActivity", "start_position n\u00e9gatif re\u00e7u (" + startPosition + "), forc\u00e9 \u00e0 0");
            startPosition = 0;
        }
        if (duration < 0) {
            Log.w("VideoPlayerActivity", "duration n\u00e9gative re\u00e7ue (" + duration + "), forc\u00e9e \u00e0 0");
            duration = 0;
        }
        Log.d("VideoPlayerActivity", "[SECURITE] Lancement film: start_position=" + startPosition
                + ", should_resume=" + shouldResume + ", duration=" + duration);

        BaseBundle data = getIntent().getBundleExtra("data");
        if (title == null && data != null) {
            title = data.getString("filmName");
        }

        if (title != null && !title.isEmpty()) {
            filmNameView.setText(title);
            filmNameView.setVisibility(View.VISIBLE);
        }

        FilmPlaybackTask task = new FilmPlaybackTask(this, id, shouldResume, startPosition, duration);
        executor.execute(task);
    }

    /**
     * Fills the side panel from film, using the fields as the code maps them. director is parsed
     * as a rating out of 10 and halved for the five-star bar, so "7.4" gives 3.7 stars and
     * "7.4/10". country2 fills the duration view, subtitle the date, backdropUrl the genres view,
     * cast the director view and trailerUrl the cast view. Empty or unparsable values hide their
     * row.
     */
    public final void bindFilmDetails() {
        if (filmInfoPanel == null || film == null) return;

        final ImageView poster = filmInfoPanel.findViewById(R.id.filmPoster);
        final TextView title = filmInfoPanel.findViewById(R.id.filmTitle);
        final RatingBar ratingBar = filmInfoPanel.findViewById(R.id.filmRatingBar);
        final TextView ratingValue = filmInfoPanel.findViewById(R.id.filmRatingValue);
        final LinearLayout ratingContainer = filmInfoPanel.findViewById(R.id.ratingContainer);
        final TextView duration = filmInfoPanel.findViewById(R.id.filmDuration);
        final TextView releaseDate = filmInfoPanel.findViewById(R.id.filmReleaseDate);
        final TextView genres = filmInfoPanel.findViewById(R.id.filmGenres);
        final TextView director = filmInfoPanel.findViewById(R.id.filmDirector);
        final TextView cast = filmInfoPanel.findViewById(R.id.filmCast);
        final TextView synopsis = filmInfoPanel.findViewById(R.id.filmSynopsis);

        title.setText(film.name);
        title.setSelected(true);

        if (film.director != null && !film.director.isEmpty()) {
            try {
                float rating = Float.parseFloat(film.director);
                ratingBar.setRating(rating / 2.0f);
                ratingValue.setText(String.format(Locale.getDefault(), "%.1f/10", rating));
                ratingContainer.setVisibility(View.VISIBLE);
            } catch (NumberFormatException e) {
                ratingContainer.setVisibility(View.GONE);
            }
        } else {
            ratingContainer.setVisibility(View.GONE);
        }

        if (film.country2 != null && !film.country2.isEmpty()) {
            duration.setText(film.country2);
            duration.setVisibility(View.VISIBLE);
        } else {
            duration.setVisibility(View.GONE);
        }

        if (film.subtitle != null && !film.subtitle.isEmpty()) {
            setFormattedDate(releaseDate, film.subtitle);
        } else {
            releaseDate.setVisibility(View.GONE);
        }

        if (film.backdropUrl != null && !film.backdropUrl.isEmpty()) {
            genres.setText(film.backdropUrl);
            genres.setVisibility(View.VISIBLE);
        } else {
            genres.setVisibility(View.GONE);
        }

        if (film.cast != null && !film.cast.isEmpty()) {
            director.setText(film.cast);
            director.setVisibility(View.VISIBLE);
        } else {
            director.setVisibility(View.GONE);
        }

        if (film.trailerUrl != null && !film.trailerUrl.isEmpty()) {
            // Only the first three comma-separated names are shown, trimmed: "A, B, C, D" gives
            // "A, B, C".
            String[] actors = film.trailerUrl.split(",");
            StringBuilder actorsBuilder = new StringBuilder();
            for (int i = 0; i < Math.min(3, actors.length); i++) {
                if (i > 0) actorsBuilder.append(", ");
                actorsBuilder.append(actors[i].trim());
            }
            cast.setText(actorsBuilder.toString());
            cast.setVisibility(View.VISIBLE);
        } else {
            cast.setVisibility(View.GONE);
        }

        if (film.description != null && !film.description.isEmpty()) {
            synopsis.setText(film.description);
        } else {
            synopsis.setVisibility(View.GONE);
        }

        if (film.coverUrl != null && !film.coverUrl.isEmpty()) {
            // The poster loads with a 300 ms cross-fade, and the placeholder image also stands in
            // on error.
            DrawableTransitionOptions transition = DrawableTransitionOptions.withCrossFade(300);
            Glide.with(this).load(film.coverUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.placeholder_movie)
                    .error(R.drawable.placeholder_movie)
                    .transition(transition)
                    .into(poster);
        }
    }

    /**
     * Fills the side panel for the current episode. Title, duration and date come from the episode
     * itself. Rating, genres, director, cast, synopsis and poster are looked up by the series id
     * (getName()) on the executor, each task writing into its own view.
     */
    public final void bindEpisodeDetails() {
        if (filmInfoPanel == null || episode == null) return;

        final ImageView poster = filmInfoPanel.findViewById(R.id.filmPoster);
        final TextView title = filmInfoPanel.findViewById(R.id.filmTitle);
        final RatingBar ratingBar = filmInfoPanel.findViewById(R.id.filmRatingBar);
        final TextView ratingValue = filmInfoPanel.findViewById(R.id.filmRatingValue);
        final LinearLayout ratingContainer = filmInfoPanel.findViewById(R.id.ratingContainer);
        final TextView duration = filmInfoPanel.findViewById(R.id.filmDuration);
        final TextView releaseDate = filmInfoPanel.findViewById(R.id.filmReleaseDate);
        final TextView genres = filmInfoPanel.findViewById(R.id.filmGenres);
        final TextView director = filmInfoPanel.findViewById(R.id.filmDirector);
        final TextView cast = filmInfoPanel.findViewById(R.id.filmCast);
        final TextView synopsis = filmInfoPanel.findViewById(R.id.filmSynopsis);

        String name = episode.getThumbnail();
        // The format receives episodeNumber, seasonNumber and the name from getThumbnail(), in
        // that order.
        String episodeTitle = String.format(Locale.getDefault(),
                getString(R.string.episode_title_format),
                episode.episodeNumber, episode.seasonNumber, name);
        title.setText(episodeTitle);
        title.setSelected(true);

        // updatedTime is taken as milliseconds and duration as seconds, hence the multiplication
        // by 1000. With neither positive, the row is hidden.
        if (episode.updatedTime > 0) {
            duration.setText(formatDuration(episode.updatedTime));
            duration.setVisibility(View.VISIBLE);
        } else if (episode.duration > 0) {
            duration.setText(formatDuration(episode.duration * 1000L));
            duration.setVisibility(View.VISIBLE);
        } else {
            duration.setVisibility(View.GONE);
        }

        String date = episode.getTitle();
        // An empty date string is looked up in the background instead, by TaskRunnable2 of kind
        // 22.
        if (!date.isEmpty()) {
            setFormattedDate(releaseDate, date);
        } else {
            executor.execute(new TaskRunnable2(this, releaseDate, 22));
        }

        String serieId = episode.getName();

        executor.execute(new com.google.firebase.firestore.core.LoadStepRunnable(this, serieId, ratingBar, ratingValue, ratingContainer, 2));
        executor.execute(new SeriesInfoRunnable(this, serieId, genres, 0));
        executor.execute(new SeriesInfoRunnable(this, serieId, director, 1));
        executor.execute(new SeriesInfoRunnable(this, serieId, cast, 2));
        executor.execute(new FourSlotRunnable(20, this, serieId, name, synopsis));
        executor.execute(new PosterLoader(this, serieId, poster, 1));
    }

    /**
     * Shows hours, then minutes, and seconds only when under an hour. 3,725,000 ms gives "1h 2"
     * plus text_min, with the 5 s dropped. 45,000 ms gives "45s", and 0 gives an empty string.
     */
    public final String formatDuration(long milliseconds) {
        long seconds = (milliseconds / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        StringBuilder durationString = new StringBuilder();
        if (hours > 0) {
            durationString.append(hours).append("h ");
        }
        if (minutes > 0 || hours > 0) {
            durationString.append(minutes).append(getString(R.string.text_min));
        }
        if (seconds > 0 && hours == 0) {
            durationString.append(seconds).append("s");
        }
        return durationString.toString().trim();
    }

    /**
     * The time pattern from IptvUtils followed by " - dd/MM/yyyy", in the default locale. onCreate
     * shows it on the clock view.
     */
    public final String currentDateString() {
        String timeFormat = IptvUtils.timeFormatPattern(this);
        String pattern = timeFormat.concat(" - dd/MM/yyyy");
        // Utilise la locale actuelle pour le formatage
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * Needs both "episodeId" and "serieId". The EpisodeLoader then runs on its own thread rather
     * than the executor, with the series id passed in two arguments. Missing either extra finishes
     * the activity.
     */
    public final void loadEpisodeFromIntent() {
        final String episodeId = getIntent().getStringExtra("episodeId");
        final int seriesId = getIntent().getIntExtra("serieId", -1);
        final String episodeTitle = getIntent().getStringExtra("episodeTitle");
        final String containerExtension = getIntent().getStringExtra("container_extension");
        final boolean isDirectClick = getIntent().getBooleanExtra("direct_episode_click", false);
        long episodeStartPosition = getIntent().getLongExtra("start_position", 0L);
        boolean episodeShouldResume = getIntent().getBooleanExtra("should_resume", false);

        Log.d("VideoPlayerActivity", "- episodeId : " + episodeId);
        Log.d("VideoPlayerActivity", "- serieId : " + seriesId);
        Log.d("VideoPlayerActivity", "- episodeTitle : " + episodeTitle);
        Log.d("VideoPlayerActivity", "- container_extension : " + containerExtension);
        Log.d("VideoPlayerActivity", "- direct_episode_click : " + isDirectClick);

        if (episodeId != null && seriesId != -1) {
            new Thread(new EpisodeLoader(this, seriesId, seriesId, episodeId, episodeStartPosition, episodeShouldResume)).start();
        } else {
            Log.e("VideoPlayerActivity", "Paramètres manquants - episodeId: " + episodeId + ", serieId: " + seriesId);
            Toast.makeText(this, getString(R.string.toast_erreur_paramètres_manquants), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Does nothing for a null view; an empty or null value shows the N/A string.
     */
    public final void setTextOrNa(TextView view, String value) {
        if (view == null) return;
        if (TextUtils.isEmpty(value)) {
            view.setText(getString(R.string.text_na_uppercase));
        }
        else {
            view.setText(value);
        }
    }

    /**
     * Tries several formats in turn and shows the date as "dd MMMM yyyy", or the raw text when
     * nothing parses. Null or empty text hides the view, and a null view is left alone.
     */
    public static void setFormattedDate(TextView textView, String rawDate) {
        if (rawDate == null || rawDate.isEmpty() || textView == null) {
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
            return;
        }

        // Try the known input formats in turn; raw text is shown when none matches
        try {
            // Format ISO (2025-08-29)
            if (!rawDate.matches("\\d{4}-.*")) {
                throw new ParseException(rawDate, 0);
            }
            // parse(String) may stop before the end of the text, so "2025-08-29 13:34:28" is
            // already handled here. The full date-time step below is reached only when this one
            // fails.
            Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(rawDate);
            rawDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            // Format court (29-08-25)
            try {
                // A two-digit year: "29-08-25" reads as 29 August 2025.
                Date date = new SimpleDateFormat("dd-MM-yy", Locale.getDefault()).parse(rawDate);
                rawDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);
            } catch (ParseException e2) {
                // Format complet ISO (2025-08-29 13:34:28)
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(rawDate);
                    rawDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(date);
                } catch (ParseException e3) {
                    // Format UNIX timestamp
                    try {
                        // Digit-only text is read as a Unix time. Values below 10,000,000,000
                        // count as seconds, so "1724925268" is multiplied by 1000 first.
                        long timestamp = Long.parseLong(rawDate);
                        if (timestamp < 10000000000L) { // Si c'est en secondes
                            timestamp *= 1000; // Convertir en millisecondes
                        }
                        rawDate = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault()).format(new Date(timestamp));
                    } catch (NumberFormatException numberEx) {
                        // Ne pas afficher ce qui semble être des ID numériques
                        if (rawDate.matches("\\d+")) {
                            textView.setVisibility(View.GONE);
                            return;
                        }
                    }
                }
            }
        }

        // Text that matched no format and is not all digits, such as "Summer", is shown as it is.
        textView.setText(rawDate);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Fits the player view to the ratio, width first: height = screen width / ratio. When that is
     * taller than the screen, height = screen height and width = screen height × ratio. On
     * 1920x1080, 2.35 gives height 817, while 1.33 gives 1443, too tall, so 1436 by 1080. A ratio
     * of 0 or less falls back to match_parent. The ratio is stored under "aspect_ratio_" plus
     * filmId when positive, else currentEpisodeId.
     */
    public final void applyAspectRatio(float aspectRatio) {
        if (playerView == null) return;

        // Obtenir les dimensions de l'écran
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        if (aspectRatio >= 1.7f && aspectRatio <= 1.8f) { // 16:9
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } else if (aspectRatio < 1.5f) { // 4:3
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } else {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        }

        try {
            playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        } catch (Exception e) {
            // ignored
        }

        ViewGroup.LayoutParams params = playerView.getLayoutParams();

        if (aspectRatio > 0) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = (int) (screenWidth / aspectRatio);

            if (params.height > screenHeight) {
                params.height = screenHeight;
                params.width = (int) (screenHeight * aspectRatio);
            }
            DebugLog.appendAndLog(new StringBuilder("Dimensions calcul\u00e9es manuellement - largeur: ")
                    .append(params.width).append(", hauteur: "), params.height, "VideoPlayerActivity");
        } else {
            // Fallback vers les valeurs par défaut
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            Log.w("VideoPlayerActivity", "Ratio invalide (" + aspectRatio + "), utilisation des dimensions par défaut");
        }

        playerView.setLayoutParams(params);
        playerView.requestLayout();
        // Sauvegarder immédiatement
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        String contentId = filmId > 0 ? String.valueOf(filmId) : currentEpisodeId;
        if (contentId != null) {
            prefs.edit().putFloat("aspect_ratio_" + contentId, aspectRatio).apply();
        }
    }

    /**
     * A null or empty id runs a UI task of kind 10 instead of loading. Otherwise loading runs on
     * the executor as kind 2.
     */
    public final void loadRelatedFilms(String categoryId) {
        Log.d("VideoPlayerActivity", "[RelatedContent] Début chargement films pour catégorie ID: " + categoryId);

        if (categoryId == null || categoryId.isEmpty()) {
            Log.w("VideoPlayerActivity", "[RelatedContent] ID de catégorie invalide (null ou vide)");
            runOnUiThread(new VideoPlayerTask2(this, 10));
            return;
        }

        executor.execute(new VideoPlayerTask3(this, categoryId, 2));
    }

    /**
     * Saves progress, writes a history entry after at least 60 s of play, releases the wake lock
     * and then releases the player.
     */
    @Override
    public final void onPause() {
        super.onPause();
        Log.d("VideoPlayerActivity", "onPause appelé - Sauvegarde de la progression et de l'historique");

        savePlaybackProgress();

        if (player != null && database != null) {
            try {
                long currentPosition = player.getCurrentPosition();
                long duration = player.getDuration();
                Log.d("VideoPlayerActivity", "[HISTOIRE onPause] Pos: " + currentPosition + ", Dur: " + duration + ", MinWatch: 60000");
                // 60,000 ms is the least position that gets a history entry; 59 s of play writes
                // nothing.
                if (currentPosition >= 60000L) {
                    boolean isConsideredWatched;
                    String contentType = null;
                    String contentId = null;

                    // Series use the fixed 95% threshold and record the series id. Films use the
                    // configured threshold and record the stream id. A missing episode or film
                    // leaves the type null and skips the save.
                    if (isSeries) {
                        isConsideredWatched = (duration > 0 && ((float) currentPosition / duration) >= 0.95f);
                        if (episode != null) {
                            contentType = "SERIE";
                            contentId = episode.getName(); // identifiant de la série
                        }
                    } else {
                        isConsideredWatched = isWatchedEnough(currentPosition, duration);
                        if (film != null) {
                            contentType = "MOVIE";
                            contentId = String.valueOf(film.streamId);
                        }
                    }

                    Log.d("VideoPlayerActivity", "[HISTOIRE onPause] Infos pour save: Type=" + contentType + ", ID=" + contentId +
                            ", UserID=" + userId + ", PlaylistID=" + playlistId + ", Fini=" + isConsideredWatched);

                    if (contentType != null && contentId != null && userId != -1 && playlistId != -1) {
                        WatchHistoryEntity historyEntity = new WatchHistoryEntity();
                        historyEntity.setUserId(userId);
                        historyEntity.setPlaylistId(playlistId);
                        historyEntity.setContentType(contentType);
                        historyEntity.setContentId(contentId);
                        historyEntity.setWatchedAt(new Date());
                        historyEntity.setDurationWatched(currentPosition);
                        historyEntity.setTotalDuration(duration);
                        historyEntity.setFinished(isConsideredWatched);
                        final String finalContentType = contentType;
                        final String finalContentId = contentId;
                        executor.execute(new WatchHistorySaveTask(this, historyEntity, finalContentType, finalContentId, 1));
                    } else {
                        Log.w("VideoPlayerActivity", "[HISTOIRE onPause] Impossible d'enregistrer l'historique: informations manquantes (contentType, contentId, userId, playlistId).");
                    }
                } else {
                    Log.d("VideoPlayerActivity", "[HISTOIRE onPause] Temps de visionnage insuffisant pour l'historique (< 60000ms)");
                }
            } catch (Exception e) {
                Log.e("VideoPlayerActivity", "[HISTOIRE onPause] Erreur générale lors de la récupération des données pour l'historique", e);
            }
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
                Log.d("VideoPlayerActivity", "WakeLock libéré en onPause");
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "Erreur lors de la libération du WakeLock", e);
            }
        }

        releasePlayer();
    }

    /**
     * Offset in ms stored for the id; 0 when the id is null or empty or nothing is stored.
     */
    public final long getAudioOffset(String episodeId) {
        if (episodeId == null || episodeId.isEmpty()) return 0;
        return getSharedPreferences(AUDIO_OFFSET_PREFS, MODE_PRIVATE)
                       .getLong(AUDIO_OFFSET_KEY + episodeId, 0);
    }

    /**
     * Re-acquires the wake lock, then resumes the existing player or rebuilds one from
     * currentVideoUrl. When no URL has been recorded yet, nothing is built here.
     */
    @Override
    public final void onResume() {
        super.onResume();

        // Réacquérir le WakeLock si nécessaire
        if (wakeLock != null && !wakeLock.isHeld()) {
            try {
                wakeLock.acquire();
                Log.d("VideoPlayerActivity", "WakeLock acquis pour maintenir l'écran allumé");
            } catch (Exception e) {
                Log.w("VideoPlayerActivity", "Erreur lors de l'acquisition du WakeLock", e);
            }
        }

        if (player != null) {
            player.setPlayWhenReady(true);
        } else if (currentVideoUrl != null && !currentVideoUrl.isEmpty()) {
            initializePlayer(currentVideoUrl);
        }
    }

    /**
     * ScreenContainer's show needs no action here.
     */
    @Override
    public final void show() {}

    /**
     * Called through ScreenContainer. Closes whichever side panels and controls are open, using
     * the same series/film split for the info panel as onBackPressed.
     */
    @Override
    public final void hide() {
        if (filmInfoVisible) {
            if (isSeries) {
                hideFilmInfoPanel();
            } else {
                hideFilmInfoPanelQuiet();
            }
        }
        if (relatedPanelVisible) {
            hideRelatedPanel();
        }
        if (controlsVisible) {
            hideControls();
        }
        Log.d("VideoPlayerActivity", "Overlay premium affiché - autres panneaux masqués");
    }

    /**
     * Routes key events in a fixed priority: premium overlay or dialog, long BACK, focused info
     * panel, visible info panel, focused related list, visible controls, then the bare video
     * screen. On the bare screen, CENTER, ENTER and DOWN show the controls. LEFT opens the info
     * panel and RIGHT the related panel, both through IptvUtils.runPremiumFeature. Events not
     * taken go to super, which reaches the focused view and then onKeyDown.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Laisser l'overlay premium traiter l'événement s'il est affiché
        if (IptvUtils.isPremiumOverlayShown()) {
            return super.dispatchKeyEvent(event);
        }

        if (IptvUtils.isPremiumDialogShown()) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("VideoPlayerActivity", "[DispatchKey] Événement TOUCHE BAS reçu. Code: " + keyCode
                    + ", Panneau Droit Visible: " + relatedPanelVisible
                    + ", Panneau Gauche Visible: " + filmInfoVisible
                    + ", Contrôles Visibles: " + controlsVisible);
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                String focusedViewIdName;
                try {
                    focusedViewIdName = getResources().getResourceEntryName(focusedView.getId());
                } catch (Exception e) {
                    focusedViewIdName = String.valueOf(focusedView.getId());
                }
                Log.d("VideoPlayerActivity", "[DispatchKey] Focus actuel: " + focusedView.getClass().getSimpleName() + " ID: " + focusedViewIdName);
            } else {
                Log.d("VideoPlayerActivity", "[DispatchKey] Aucun focus détecté.");
            }
        }

        // A long press on BACK asks whether to quit the app
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() >= 1) {
            // A repeat count of 1 or more means the key is being held. The dialog is built around
            // its own layout, and its confirm button receives focus once it is shown.
            LayoutInflater inflater = getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_exit_app, null);

            TextView title = dialogView.findViewById(R.id.tvExitTitle);
            TextView message = dialogView.findViewById(R.id.tvExitMessage);
            Button btnCancel = dialogView.findViewById(R.id.btnCancel);
            Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            builder.setView(dialogView);
            builder.setCancelable(true);
            AlertDialog dialog = builder.create();

            if (btnCancel != null) {
                btnCancel.setOnClickListener(new DialogDismissListener(dialog, 8));
            }

            if (btnConfirm != null) {
                btnConfirm.setOnClickListener(new PlayerDialogClickListener(this, dialog, 0));
            }

            dialog.show();
            if (btnConfirm != null) {
                btnConfirm.requestFocus();
            }

            return true;
        }

        // While the info panel holds focus, DOWN is swallowed and RIGHT closes the panel and
        // returns focus to the player view. CENTER or ENTER toggles the synopsis scroll. Other
        // keys, including every key-up event, go to the panel itself.
        if (filmInfoVisible && filmInfoPanel != null && filmInfoPanel.hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN bloqué car panneau info visible avec focus");
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (isSeries) {
                        hideFilmInfoPanel();
                    } else {
                        hideFilmInfoPanelQuiet();
                    }
                    playerView.requestFocus();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    SynopsisAutoScrollView scroller = synopsisScroller;
                    if (scroller != null) {
                        // Toggle the synopsis auto-scroll between paused and running
                        boolean paused = scroller.pausedAtStart;
                        // Resuming clears pausedAtEnd and posts the scroll runnable again. Pausing
                        // removes it and stops any fling still running.
                        if (paused) {
                            if (scroller.running && paused) {
                                scroller.pausedAtStart = false;
                                scroller.pausedAtEnd = false;
                                scroller.handler.post(scroller.scrollRunnable);
                            }
                        } else if (scroller.running && !paused) {
                            scroller.pausedAtStart = true;
                            scroller.handler.removeCallbacks(scroller.scrollRunnable);
                            if (!scroller.scroller.isFinished()) {
                                scroller.scroller.abortAnimation();
                            }
                        }
                        return true;
                    }
                } else {
                    return filmInfoPanel.dispatchKeyEvent(event);
                }
            }
            return filmInfoPanel.dispatchKeyEvent(event);
        }

        // DOWN is swallowed whenever the info panel is shown, even without focus, so the controls
        // cannot open under it.
        if (filmInfoVisible && keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN bloqué car panneau info visible sans focus");
            return true;
        }

        // LEFT or BACK closes the related panel; every other key goes to the list.
        if (relatedPanelVisible && relatedContentPanel != null && relatedRecyclerView != null && relatedRecyclerView.hasFocus()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || (keyCode == KeyEvent.KEYCODE_BACK))) {
                hideRelatedPanel();
                return true;
            }
            return relatedRecyclerView.dispatchKeyEvent(event);
        }

        // With the controls up, D-pad and select keys restart the hide timer and then reach the
        // focused control as usual.
        if (controlsVisible) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
                        keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    scheduleHideControls();
                }
            }
            return super.dispatchKeyEvent(event);
        }

        if (!controlsVisible && !filmInfoVisible && !relatedPanelVisible && event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    showControls();
                    return true;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN (Priorité 4) - Vérification avant affichage contrôles");
                    Log.d("VideoPlayerActivity", "  -> isFilmInfoVisible: " + filmInfoVisible + ", isRelatedContentVisible: " + relatedPanelVisible);
                    Log.d("VideoPlayerActivity", "  -> filmInfoLayout hasFocus: " + (filmInfoPanel != null && filmInfoPanel.hasFocus()));
                    j.v(new StringBuilder("  -> relatedRecyclerView hasFocus: "),
                            relatedRecyclerView != null && relatedRecyclerView.hasFocus(), "VideoPlayerActivity");

                    if (!filmInfoVisible && !relatedPanelVisible &&
                            (filmInfoPanel == null || !filmInfoPanel.hasFocus()) &&
                            (relatedRecyclerView == null || !relatedRecyclerView.hasFocus())) {
                        Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN - Affichage des contrôles autorisé");
                        showControls();
                        return true;
                    } else {
                        Log.w("VideoPlayerActivity", "[DispatchKey] DPAD_DOWN - Affichage des contrôles BLOQUÉ car un panneau est actif");
                        return true;
                    }

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    j.v(new StringBuilder("[DispatchKey] DPAD_LEFT (Priorit\u00e9 4) d\u00e9tect\u00e9. isSeries=")
                                    .append(isSeries).append(", film=").append(film != null).append(", episode="),
                            episode != null, "VideoPlayerActivity");

                    // Films and series open the panel through different delegates (kinds 14 and
                    // 13). With neither loaded, LEFT falls through to super.
                    if (!isSeries && film != null) {
                        IptvUtils.runPremiumFeature(this, getString(R.string.premium_side_panel_information), new TaggedRunnable(this, 14));
                        return true;
                    } else if (isSeries && episode != null) {
                        IptvUtils.runPremiumFeature(this, getString(R.string.premium_side_panel_information), new TypedDelegate(this, 13));
                        return true;
                    }
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    Log.d("VideoPlayerActivity", "[DispatchKey] DPAD_RIGHT (Priorité 4) détecté. isSeries=" + isSeries + ", film=" + (film != null) + ", episode=" + (episode != null) + ", relatedPanel=" + (relatedContentPanel != null) + ", isRelatedVisible=" + relatedPanelVisible);
                    Log.d("VideoPlayerActivity", "[RelatedContent] showRelatedContentPanel appelé. Panel null? " + (relatedContentPanel == null) + ", isVisible: " + relatedPanelVisible);
                    IptvUtils.runPremiumFeature(this, getString(R.string.premium_side_panel_related_content), new MultiWrapper(this, 15));
                    return true;

                default:
                    break;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Called through ScreenContainer. Posts a VideoPlayerTask2 of kind 26 through playerView,
     * which runs it on the main thread, and does nothing without the view.
     */
    @Override
    public final void reset() {
        if (playerView != null) {
            playerView.post(new VideoPlayerTask2(this, 26));
        }
    }

    @Override
    public final ViewGroup getContainer() {
        return (ViewGroup) findViewById(android.R.id.content);
    }

    /**
     * Only keys that dispatchKeyEvent passed to super arrive here. With the controls hidden, LEFT
     * opens the info panel and RIGHT closes it. With the controls up, UP moves from the bottom
     * buttons to the time bar and DOWN from the time bar to the aspect button, and key presses
     * restart the hide timer.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (IptvUtils.isPremiumOverlayShown()) {
            DebugLog.logWithCount(keyCode,
                    "onKeyDown: Overlay premium affich\u00e9, d\u00e9l\u00e9gation au syst\u00e8me (keyCode: ", ")",
                    "VideoPlayerActivity");
            return super.onKeyDown(keyCode, event);
        }
        if (IptvUtils.isPremiumDialogShown()) {
            DebugLog.logWithCount(keyCode,
                    "onKeyDown: Dialogue premium affich\u00e9, d\u00e9l\u00e9gation au syst\u00e8me (keyCode: ", ")",
                    "VideoPlayerActivity");
            return super.onKeyDown(keyCode, event);
        }
        if (player != null && !controlsVisible) {
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (isSeries) {
                    IptvUtils.runPremiumFeature(this, getString(R.string.premium_side_panel_information), new TypedDelegate(this, 13));
                } else {
                    IptvUtils.runPremiumFeature(this, getString(R.string.premium_side_panel_information), new TaggedRunnable(this, 14));
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (filmInfoVisible) {
                    hideFilmInfoPanelQuiet();
                    return true;
                }
                if (isSeries && filmInfoPanel.getVisibility() == View.VISIBLE) {
                    hideFilmInfoPanel();
                    return true;
                }
            }
        }
        if (controlsVisible && (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            scheduleHideControls();
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (controlsVisible) {
                View progress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                if (progress != null && !progress.hasFocus() && (aspectRatioButton.hasFocus() || audioButton.hasFocus())) {
                    progress.requestFocus();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (!controlsVisible) {
                showControls();
                return true;
            }
            View panel = advancedSettingsPanel;
            if (panel != null && panel.getVisibility() != View.VISIBLE) {
                View progress = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
                if (progress != null && progress.hasFocus()) {
                    aspectRatioButton.requestFocus();
                    return true;
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (!controlsVisible) {
                showControls();
                return true;
            }
            if (player != null && player.isPlaying()) {
                scheduleHideControls();
            }
            return super.onKeyDown(keyCode, event);
        }
        if (controlsVisible) {
            if (player != null && player.isPlaying()) {
                scheduleHideControls();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets exiting, queues a progress save, returns a result to the caller, then finishes after
     * stopPlaybackTasks. Episodes return id, position, duration and watched at 95%. Films return
     * the same with the configured threshold and also queue a ProgressSaver. Anything else returns
     * RESULT_CANCELED.
     */
    public final void finishWithResult() {
        exiting = true;
        savePlaybackProgress();
        Intent resultIntent = new Intent();

        if (isSeries && currentEpisodeId != null && player != null) {
            long finalPosition = player.getCurrentPosition();
            long duration = player.getDuration();
            boolean isWatched = (duration > 0) && ((float) finalPosition / duration >= 0.95);

            resultIntent.putExtra("episodeId", currentEpisodeId);
            resultIntent.putExtra("progress", finalPosition);
            resultIntent.putExtra("duration", duration);
            resultIntent.putExtra("isWatched", isWatched);

            if (episode != null) {
                // lastWatchedSeason comes from episode.episodeNumber and lastWatchedEpisodeNum
                // from episode.seasonNumber, matching the episodesBySeason keys.
                int currentSeason = episode.episodeNumber;
                int currentEpisodeNum = episode.seasonNumber;

                resultIntent.putExtra("lastWatchedSeason", currentSeason);
                resultIntent.putExtra("lastWatchedEpisodeNum", currentEpisodeNum);

                j.v(new StringBuilder("Sauvegarde et envoi des infos d'\u00e9pisode - ID: ").append(currentEpisodeId)
                                .append(", Saison: ").append(currentSeason).append(", Episode: ").append(currentEpisodeNum)
                                .append(", Position: ").append(finalPosition).append("/").append(duration).append(", Vu: "),
                        isWatched, "VideoPlayerActivity");
            }

            setResult(RESULT_OK, resultIntent);

        } else if (!isSeries && filmId > 0) {
            if (player != null) {
                long currentPosition = player.getCurrentPosition();
                long duration = player.getDuration();
                boolean isWatched = isWatchedEnough(currentPosition, duration);

                if (film != null) {
                    executor.execute(new ProgressSaver(this, currentPosition, duration, isWatched));
                }

                resultIntent.putExtra("filmId", filmId);
                resultIntent.putExtra("progress", currentPosition);
                resultIntent.putExtra("duration", duration);
                resultIntent.putExtra("isWatched", isWatched);
                setResult(RESULT_OK, resultIntent);
                Log.d("VideoPlayerActivity", "Sauvegarde progression: FilmID=" + filmId + ", Progress=" + currentPosition + "/" + duration);
            } else {
                setResult(RESULT_CANCELED);
            }
        } else {
            setResult(RESULT_CANCELED);
        }

        stopPlaybackTasks();
        finish();
    }

    /**
     * The threshold is a percent from IptvUtils: with 90, 54 of 60 minutes is 0.9 and counts as
     * watched. A duration of 0 or less, such as one not yet known, counts as not watched.
     */
    public final boolean isWatchedEnough(long position, long duration) {
        if (duration <= 0) return false;
        // Seuil paramétrable en pourcentage
        return (float) position / duration >= IptvUtils.watchedThresholdPercent(this) / 100.0F;
    }

    /**
     * A main-thread call is handed to the executor as VideoPlayerTask kind 3 and returns. Off the
     * main thread, and only while a player exists, it marks the episode (id in seriesTitle) and
     * its series as watched. It then sends a local ACTION_CONTENT_WATCHED broadcast with both ids.
     * Errors are swallowed.
     */
    public final void markEpisodeWatched() {
        if (episode == null) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            executor.execute(new VideoPlayerTask(this, 3));
            return;
        }

        try {
            if (player != null) {
                AppDatabase db = AppDatabase.getInstance(getApplicationContext());
                db.getEpisodeDao().markWatched(episode.seriesTitle);
                db.getSerieDao().markSerieWatched(episode.getName());

                Intent watchIntent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                watchIntent.putExtra("contentType", "serie");
                watchIntent.putExtra("serieId", episode.getName());
                watchIntent.putExtra("episodeId", episode.seriesTitle);
                watchIntent.putExtra("isWatched", true);

                LocalBroadcastManager.getInstance(this).sendBroadcast(watchIntent);

                Log.d("VideoPlayerActivity", "Épisode " + episode.seriesTitle + " de la série " + episode.getName() + " marqués comme vus");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Switches to another episode inside the same activity. It saves the old episode's progress
     * first, then rebuilds the episode into a new EpisodeEntity with addedTime and isFavorite
     * reset. The URL is assembled from the intent's server, user and password extras plus id and
     * extension. The existing player is reused with a new media item, or startPlayback is used
     * when there is none. Any exception shows an error and clears the autoplay fields.
     */
    public final void switchEpisode(EpisodeEntity episode) {
        try {
            int currentFocusId = -1;
            // The focused view id is kept, so focus can be put back 500 ms after the switch.
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                try {
                    currentFocusId = currentFocus.getId();
                } catch (Exception e) {
                    currentFocusId = -1;
                }
            }

            if (this.episode != null && player != null && userId != -1 && playlistId != -1) {
                long currentPosition = player.getCurrentPosition();
                long duration = player.getDuration();
                boolean isWatched = duration > 0 && ((float) currentPosition / duration >= 0.95);

                Log.d("VideoPlayerActivity", String.format("Sauvegarde de la progression pour l'épisode %s avant changement: %d/%d ms (vu: %b)",
                        this.episode.seriesTitle, currentPosition, duration, isWatched));
                executor.execute(new ProgressSaveTask(this, this.episode.seriesTitle, currentPosition, duration, isWatched, this.episode.getName(), this.episode.episodeNumber, this.episode.seasonNumber, 0));
            }

            this.episode = new EpisodeEntity();
            this.episode.seriesTitle = episode.seriesTitle;
            this.episode.setThumbnail(episode.getThumbnail());
            this.episode.episodeNumber = episode.episodeNumber;
            this.episode.seasonNumber = episode.seasonNumber;
            this.episode.setName(episode.getName());
            this.episode.setPlot(episode.getPlot());
            this.episode.updatedTime = episode.updatedTime;
            this.episode.duration = episode.duration;
            this.episode.setTitle(episode.getTitle());
            this.episode.addedTime = 0;
            this.episode.isFavorite = false;

            currentEpisodeId = this.episode.seriesTitle;
            String serverUrl = getIntent().getStringExtra("serverUrl");
            String username = getIntent().getStringExtra("username");
            String password = getIntent().getStringExtra("password");
            // The extension comes from getPlot() on the new entity; the path is
            // serverUrl/series/username/password/id.extension.
            String videoUrl = serverUrl + "/series/" + username + "/" + password + "/" + this.episode.seriesTitle + "." + this.episode.getPlot();

            runOnUiThread(new VideoPlayerTask(this, 0));

            if (player == null) {
                startPlayback(videoUrl);
            } else {
                // Reusing the player keeps its listeners and track selector; only the media item
                // changes. The MIME hint is chosen with the same extension table as
                // initializePlayer.
                currentVideoUrl = videoUrl;
                player.stop();
                player.clearMediaItems();

                String mimeType;
                String extension = this.episode.getPlot();

                switch (extension.toLowerCase()) {
                    case "m3u8":
                        mimeType = "application/x-mpegURL";
                        break;
                    case "ts":
                        mimeType = "video/MP2T";
                        break;
                    case "mkv":
                        mimeType = "video/x-matroska";
                        break;
                    case "avi":
                        mimeType = "video/x-msvideo";
                        break;
                    case "mp4":
                    default:
                        mimeType = "video/mp4";
                        break;
                }
                MediaItem mediaItem = new MediaItem.Builder().setUri(videoUrl).setMimeType(mimeType).build();
                player.setMediaItem(mediaItem);
                player.prepare();
                player.setPlayWhenReady(true);
            }

            if (relatedAdapter != null && episodesBySeason != null) {
                // The list under the new episode's key feeds the related panel. The series group
                // title is looked up by id and left null if that lookup throws.
                List<EpisodeEntity> seasonEpisodes = episodesBySeason.get(this.episode.episodeNumber);
                String serieGroupTitle = null;
                try {
                    SerieEntity serie = AppDatabase.getInstance(getApplicationContext()).getSerieDao().findByIdString(this.episode.getName());
                    if (serie != null) {
                        serieGroupTitle = serie.groupTitle;
                    }
                } catch (Exception e) {
                    // ignore
                }

                if (seasonEpisodes != null) {
                    relatedAdapter.updateData(seasonEpisodes, this.episode, serieGroupTitle);
                }
            }

            if (currentFocusId != -1) {
                handler.postDelayed(new PlayerTask(this, currentFocusId, 0), 500L);
            }

            // Follow-up work runs as an executor task of kind 5 with the new id, a UI task of kind
            // 1, and PlayEpisodeTask of kind 1 with the episode that was passed in.
            executor.execute(new VideoPlayerTask3(this, this.episode.seriesTitle, 5));
            handler.post(new VideoPlayerTask(this, 1));

            runOnUiThread(new PlayEpisodeTask(this, episode, 1));

        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this,
                    getString(R.string.toast_erreur_lors_du_changement_dépisode),
                    Toast.LENGTH_SHORT).show();

            autoplayInProgress = false;
            autoplayStartTime = 0;
        }
    }

    /**
     * Closes only the top layer, in this order: premium overlay, premium dialog, info panel,
     * related panel, controls. With nothing open, it saves and finishes through finishWithResult.
     */
    @Override
    public final void onBackPressed() {
        Log.d("VideoPlayerActivity", "[BackPress] onBackPressed appelé. États : isRelatedVisible=" + relatedPanelVisible + ", isInfoVisible=" + filmInfoVisible + ", isControlsVisible=" + controlsVisible);

        if (IptvUtils.isPremiumOverlayShown()) {
            Log.d("VideoPlayerActivity", "[BackPress] Overlay premium affiché, fermeture de l'overlay");
            IptvUtils.hidePremiumOverlay();
        } else if (IptvUtils.isPremiumDialogShown()) {
            Log.d("VideoPlayerActivity", "[BackPress] Dialogue premium affiché, fermeture du dialogue");
            IptvUtils.hidePremiumDialog();
        } else if (filmInfoVisible) {
            if (isSeries) {
                hideFilmInfoPanel();
            } else {
                hideFilmInfoPanelQuiet();
            }
        } else if (relatedPanelVisible) {
            Log.d("VideoPlayerActivity", "[BackPress] Panneau droit visible, tentative de fermeture.");
            hideRelatedPanel();
        } else if (controlsVisible) {
            hideControls();
        } else {
            finishWithResult();
        }
    }

    /**
     * Chooses the badge by height: 2160 or more is 4K, then 1440 is 2K, 1080 FHD and 720 HD, and
     * anything lower SD. A 1920x800 wide film is HD. The top bar gets the glass background and is
     * shown with the badge.
     */
    public static void updateResolutionBadge(VideoPlayerActivity activity, VideoSize videoSize) {
        TextView qualityIndicator = activity.qualityIndicator;
        if (qualityIndicator != null) {
            String quality;
            if (videoSize.height >= 2160) quality = "4K";
            else if (videoSize.height >= 1440) quality = "2K";
            else if (videoSize.height >= 1080) quality = "FHD";
            else if (videoSize.height >= 720) quality = "HD";
            else quality = "SD";

            qualityIndicator.setText(quality);
            activity.qualityIndicator.setVisibility(View.VISIBLE);

            View infoBarTop = activity.findViewById(R.id.infoBarTop);
            if (infoBarTop != null) {
                infoBarTop.setBackgroundColor(activity.getResources().getColor(R.color.glass_bg));
                infoBarTop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Manual next episode: stops the player and switches at once through switchEpisode, while
     * handleEpisodeEnded clears the player and waits 1 s. When hasNextEpisode2 is true but
     * findNextEpisode finds nothing, it reports an error and clears autoplayInProgress.
     */
    public final void playNextEpisode() {
        if (!hasNextEpisode2()) {
            j.s(this, R.string.toast_pas_dépisode_suivant_disponible, this, 0);
            return;
        }

        EpisodeEntity nextEpisode = findNextEpisode();
        if (nextEpisode != null) {
            Log.d("VideoPlayerActivity", "playNextEpisode: Épisode suivant trouvé - ".concat(nextEpisode.getThumbnail()));
            nextEpisode.addedTime = 0;

            if (player != null) {
                player.stop();
            }
            switchEpisode(nextEpisode);
        } else {
            Log.e("VideoPlayerActivity", "playNextEpisode: Épisode suivant non trouvé bien que hasNextEpisode() = true");
            j.s(this, R.string.toast_erreur_lors_du_chargement_de_lépisode_suivant, this, 0);
            autoplayInProgress = false;
        }
    }

    /**
     * Previous episode: in the current list, the entry with the highest seasonNumber below the
     * current one, so current 5 with 1, 3, 4 gives 4. Entries at 0 or below are not picked,
     * because the search starts at 0. Failing that, the list under the next lower key is sorted in
     * place with MultiComparator kind 22 and its first entry taken; this needs the current key in
     * the map. Nothing happens when neither step gives an episode.
     */
    public final void playPreviousEpisode() {
        if (!hasPreviousEpisode()) {
            return;
        }

        EpisodeEntity prevEpisode = null;
        if (episode != null && episodesBySeason != null) {
            int currentSeason = episode.episodeNumber;
            int currentEpisodeNumber = episode.seasonNumber;
            List<EpisodeEntity> currentSeasonEpisodes = episodesBySeason.get(currentSeason);
            if (currentSeasonEpisodes != null) {
                int targetEpNum = 0;
                for (EpisodeEntity candidate : currentSeasonEpisodes) {
                    if (candidate.seasonNumber < currentEpisodeNumber && candidate.seasonNumber > targetEpNum) {
                        targetEpNum = candidate.seasonNumber;
                        prevEpisode = candidate;
                    }
                }
            }

            if (prevEpisode == null) {
                List<Integer> sortedSeasons = new ArrayList<>(episodesBySeason.keySet());
                Collections.sort(sortedSeasons);
                int currentSeasonIndex = sortedSeasons.indexOf(currentSeason);
                if (currentSeasonIndex > 0) {
                    int prevSeasonNumber = sortedSeasons.get(currentSeasonIndex - 1);
                    List<EpisodeEntity> prevSeasonEpisodes = episodesBySeason.get(prevSeasonNumber);
                    if (prevSeasonEpisodes != null && !prevSeasonEpisodes.isEmpty()) {
                        Collections.sort(prevSeasonEpisodes, new androidx.media3.datasource.cache.MultiComparator(22));
                        prevEpisode = prevSeasonEpisodes.get(0);
                    }
                }
            }
        }

        if (prevEpisode != null) {
            switchEpisode(prevEpisode);
        }
    }

    /**
     * Next episode: in the current list, the entry with the smallest seasonNumber above the
     * current one, so current 3 with 1, 2, 4, 6 gives 4. Failing that, the list under the next
     * higher key is sorted in place with MultiComparator kind 21 and its first entry returned;
     * this needs the current key in the map. Returns null otherwise.
     */
    public final EpisodeEntity findNextEpisode() {
        if (episode == null || episodesBySeason == null) return null;

        int currentEpNum = episode.episodeNumber;
        int currentSeason = episode.seasonNumber;

        List<EpisodeEntity> currentSeasonEpisodes = episodesBySeason.get(currentEpNum);
        if (currentSeasonEpisodes != null) {
            int targetEpNum = Integer.MAX_VALUE;
            EpisodeEntity nextEpisodeInSeason = null;
            for (EpisodeEntity candidate : currentSeasonEpisodes) {
                if (candidate.seasonNumber > currentSeason && candidate.seasonNumber < targetEpNum) {
                    targetEpNum = candidate.seasonNumber;
                    nextEpisodeInSeason = candidate;
                }
            }
            if (nextEpisodeInSeason != null) {
                return nextEpisodeInSeason;
            }
        }

        List<Integer> sortedSeasons = new ArrayList<>(episodesBySeason.keySet());
        Collections.sort(sortedSeasons);
        int currentSeasonIndex = sortedSeasons.indexOf(currentEpNum);
        if (currentSeasonIndex >= 0 && currentSeasonIndex + 1 < sortedSeasons.size()) {
            int nextSeasonNumber = sortedSeasons.get(currentSeasonIndex + 1);
            List<EpisodeEntity> nextSeasonEpisodes = episodesBySeason.get(nextSeasonNumber);
            if (nextSeasonEpisodes != null && !nextSeasonEpisodes.isEmpty()) {
                Collections.sort(nextSeasonEpisodes, new androidx.media3.datasource.cache.MultiComparator(21));
                return nextSeasonEpisodes.get(0);
            }
        }

        return null;
    }

    /**
     * True when the current list has a higher seasonNumber or any higher key has a non-empty list.
     * It does not need the current key in the map and looks past empty keys, so it can be true
     * where findNextEpisode returns null. Both callers log that case.
     */
    public final boolean hasNextEpisode2() {
        if (episode == null || episodesBySeason == null || episodesBySeason.isEmpty()) return false;

        int currentEpNum = episode.episodeNumber;
        int currentSeason = episode.seasonNumber;

        List<EpisodeEntity> currentSeasonEpisodes = episodesBySeason.get(currentEpNum);
        if (currentSeasonEpisodes != null && !currentSeasonEpisodes.isEmpty()) {
            for (EpisodeEntity candidate : currentSeasonEpisodes) {
                if (candidate.seasonNumber > currentSeason) {
                    return true;
                }
            }
        }

        List<Integer> sortedSeasons = new ArrayList<>(episodesBySeason.keySet());
        Collections.sort(sortedSeasons);
        for (int seasonNum : sortedSeasons) {
            if (seasonNum > currentEpNum) {
                List<EpisodeEntity> nextSeasonEpisodes = episodesBySeason.get(seasonNum);
                if (nextSeasonEpisodes != null && !nextSeasonEpisodes.isEmpty()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when the current list has a lower seasonNumber or any lower key exists, even one whose
     * list is empty, in which case playPreviousEpisode may find nothing.
     */
    public final boolean hasPreviousEpisode() {
        if (episode == null || episodesBySeason == null) return false;

        int currentSeason = episode.episodeNumber;
        int currentEpisode = episode.seasonNumber;

        List<EpisodeEntity> currentSeasonEpisodes = episodesBySeason.get(currentSeason);
        if (currentSeasonEpisodes != null) {
            for (EpisodeEntity candidate : currentSeasonEpisodes) {
                if (candidate.seasonNumber < currentEpisode) {
                    return true;
                }
            }
        }

        for (Integer seasonNum : episodesBySeason.keySet()) {
            if (seasonNum < currentSeason) {
                return true;
            }
        }

        return false;
    }

    /**
     * Reads the saved language, channel count and MIME for the id. When any of them exists, they
     * are applied 500 ms later through a PostedTaskRunnable of kind 6.
     */
    public final void restoreAudioTrack(String episodeId) {
        if (player == null || trackSelector == null || episodeId == null || episodeId.isEmpty()) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        String savedLanguage = prefs.getString(AUDIO_TRACK_PREF_PREFIX + episodeId, null);
        int savedChannels = prefs.getInt(AUDIO_TRACK_CHANNEL_PREFIX + episodeId, -1);
        String savedMime = prefs.getString(AUDIO_TRACK_MIME_PREFIX + episodeId, null);
        if (savedLanguage == null && savedChannels == -1 && savedMime == null) {
            return;
        }
        handler.postDelayed(new PostedTaskRunnable(this, savedLanguage, savedChannels, savedMime, 6), 500L);
    }

    /**
     * Stores the chosen track's language, channel count and MIME under the content id. A null
     * language is written with putString, which removes that key. The MIME is written only when
     * present, so a null MIME leaves any earlier value in place.
     */
    public final void saveAudioPrefs(Format format, String contentId) {
        if (contentId == null || contentId.isEmpty() || format == null) {
            return;
        }
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(AUDIO_TRACK_PREF_PREFIX + contentId, format.language);
        editor.putInt(AUDIO_TRACK_CHANNEL_PREFIX + contentId, format.channelCount);
        if (format.sampleMimeType != null) {
            editor.putString(AUDIO_TRACK_MIME_PREFIX + contentId, format.sampleMimeType);
        }
        editor.apply();
    }

    /**
     * A null format records "subtitles off": the disabled flag is set and the saved language,
     * label and MIME are removed. Otherwise the flag is cleared and the three values stored; a
     * null value among them removes its key.
     */
    public final void saveSubtitlePrefs(Format format, String contentId) {
        if (contentId == null || contentId.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = getSharedPreferences("PlayerPreferences", MODE_PRIVATE).edit();
        if (format == null) {
            editor.putBoolean("subtitle_track_disabled_".concat(contentId), true);
            editor.remove("subtitle_track_lang_".concat(contentId));
            editor.remove("subtitle_track_label_".concat(contentId));
            editor.remove("subtitle_track_mime_".concat(contentId));
        } else {
            editor.putBoolean("subtitle_track_disabled_".concat(contentId), false);
            editor.putString("subtitle_track_lang_".concat(contentId), format.language);
            editor.putString("subtitle_track_label_".concat(contentId), format.label);
            editor.putString("subtitle_track_mime_".concat(contentId), format.sampleMimeType);
        }
        editor.apply();
    }

    /**
     * Shows the loading dots and asks them to keep animating; does nothing when the view is
     * missing.
     */
    public final void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.ensureAnimating();
        }
    }

    /**
     * A second call while the controls are visible only restarts the hide timer. Otherwise the
     * controls, top bar, title and clock fade in over 300 ms, and series also show the episode
     * buttons with their enabled state refreshed. A TaskRunnable2 of kind 26 runs at 350 ms, just
     * after the fade, and the 5 s hide timer starts.
     */
    public final void showControls() {
        if (controlsVisible) {
            scheduleHideControls();
            return;
        }
        controlsVisible = true;
        View controlsContainer = playerView.findViewById(R.id.controls_container);
        if (controlsContainer != null) {
            controlsContainer.setVisibility(View.VISIBLE);
            controlsContainer.animate().alpha(1.0f).setDuration(300L).start();
        }
        View infoBarTop = findViewById(R.id.infoBarTop);
        if (infoBarTop != null) {
            infoBarTop.setVisibility(View.VISIBLE);
            infoBarTop.animate().alpha(1.0f).setDuration(300L).start();
        }
        if (filmNameView != null) {
            filmNameView.setVisibility(View.VISIBLE);
            filmNameView.animate().alpha(1.0f).setDuration(300L).start();
        }
        if (dateTimeView != null) {
            dateTimeView.setVisibility(View.VISIBLE);
            dateTimeView.animate().alpha(1.0f).setDuration(300L).start();
        }
        View episodeNavigation = playerView.findViewById(R.id.episodeNavigationContainer);
        if (episodeNavigation != null && isSeries) {
            episodeNavigation.setVisibility(View.VISIBLE);
            episodeNavigation.animate().alpha(1.0f).setDuration(300L).start();
            updateEpisodeNavigation();
        }
        handler.postDelayed(new TaskRunnable2(this, controlsContainer, 26), 350L);
        scheduleHideControls();
    }

    /**
     * The episode buttons are hidden for films. For series, previous and next are enabled and
     * fully opaque only when such an episode exists, and half transparent otherwise; their click
     * listeners are set again on each call.
     */
    public final void updateEpisodeNavigation() {
        View controllerView = playerView.findViewById(androidx.media3.ui.R.id.exo_controller);
        if (controllerView == null) {
            return;
        }
        View episodeNavigation = controllerView.findViewById(R.id.episodeNavigationContainer);
        View previousButton = controllerView.findViewById(R.id.btnPreviousEpisode);
        View nextButton = controllerView.findViewById(R.id.btnNextEpisode);
        if (!isSeries) {
            if (episodeNavigation != null) {
                episodeNavigation.setVisibility(View.GONE);
            }
            return;
        }
        if (episodeNavigation != null) {
            episodeNavigation.setVisibility(View.VISIBLE);
        }
        if (previousButton != null) {
            boolean hasPrevious = hasPreviousEpisode();
            previousButton.setEnabled(hasPrevious);
            previousButton.setAlpha(hasPrevious ? 1.0f : 0.5f);
            previousButton.setOnClickListener(new PlayerMenuClickListener(this, 10));
        }
        if (nextButton != null) {
            boolean hasNext = hasNextEpisode2();
            nextButton.setEnabled(hasNext);
            nextButton.setAlpha(hasNext ? 1.0f : 0.5f);
            nextButton.setOnClickListener(new PlayerMenuClickListener(this, 11));
        }
    }

    /**
     * Slides the panel out only when it is visible and stops the synopsis scroll. The kind 1
     * listener is then set on the slide-out animation and stays there, so later
     * hideFilmInfoPanelQuiet calls use it too.
     */
    public final void hideFilmInfoPanel() {
        View panel = filmInfoPanel;
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            panel.startAnimation(slideOutLeftAnim);
            if (synopsisScroller != null) {
                synopsisScroller.stopAutoScroll();
            }
            slideOutLeftAnim.setAnimationListener(new VisibilityAnimationListener(this, 1));
        }
    }

    /**
     * Checks the flag rather than the view's visibility, and keeps whichever listener the
     * slide-out animation already has.
     */
    public final void hideFilmInfoPanelQuiet() {
        View panel = filmInfoPanel;
        if (panel != null && filmInfoVisible) {
            panel.startAnimation(slideOutLeftAnim);
            if (synopsisScroller != null) {
                synopsisScroller.stopAutoScroll();
            }
        }
    }

    /**
     * The flag changes at once, while the views fade out over 300 ms and are hidden in their end
     * actions. The pending hide timer is cancelled, so it cannot fire on hidden controls.
     */
    public final void hideControls() {
        if (!controlsVisible) {
            return;
        }
        controlsVisible = false;
        View controlsContainer = playerView.findViewById(R.id.controls_container);
        if (controlsContainer != null) {
            controlsContainer.animate().alpha(0.0f).setDuration(300L)
                    .withEndAction(new HideViewAction(controlsContainer, 6)).start();
        }
        View infoBarTop = findViewById(R.id.infoBarTop);
        if (infoBarTop != null) {
            infoBarTop.animate().alpha(0.0f).setDuration(300L)
                    .withEndAction(new HideViewAction(infoBarTop, 7)).start();
        }
        if (filmNameView != null) {
            filmNameView.animate().alpha(0.0f).setDuration(300L)
                    .withEndAction(new VideoPlayerTask2(this, 11)).start();
        }
        if (dateTimeView != null) {
            dateTimeView.animate().alpha(0.0f).setDuration(300L)
                    .withEndAction(new VideoPlayerTask2(this, 17)).start();
        }
        View episodeNavigation = playerView.findViewById(R.id.episodeNavigationContainer);
        if (episodeNavigation != null) {
            episodeNavigation.animate().alpha(0.0f).setDuration(300L)
                    .withEndAction(new HideViewAction(episodeNavigation, 8)).start();
        }
        handler.removeCallbacks(controlsHideRunnable);
    }

    /**
     * Clears the flag before the slide-out starts, so key routing stops going to the panel at
     * once, and gives focus back to the player view.
     */
    public final void hideRelatedPanel() {
        j.v(new StringBuilder("[HidePanel] hideRelatedContentPanel appel\u00e9. isVisible \u00e9tait: "),
                relatedPanelVisible, "VideoPlayerActivity");
        View panel = relatedContentPanel;
        if (panel != null && relatedPanelVisible) {
            relatedPanelVisible = false;
            panel.startAnimation(slideOutRightAnim);
            playerView.requestFocus();
        } else {
            Log.w("VideoPlayerActivity", "[HidePanel] Impossible de cacher: panel null="
                    + (relatedContentPanel == null) + ", visible=" + relatedPanelVisible);
        }
    }

    /**
     * Rebuilds the player through switchToFallbackPlayer after the passthrough setting changed,
     * keeping position and play state. The URL comes from currentVideoUrl or the intent, and
     * without one nothing happens. Playback resumes 500 ms before the old position: 125,300 ms
     * seeks to 124,800, and 300 ms seeks to 0.
     */
    public final void restartPlayerAfterPassthroughChange() {
        String videoUrl = currentVideoUrl;
        if (videoUrl == null && getIntent() != null) {
            videoUrl = getIntent().getStringExtra("videoUrl");
        }
        if (videoUrl == null || videoUrl.isEmpty()) {
            Log.w("VideoPlayerActivity",
                    "Impossible de relancer le lecteur apr\u00e8s changement passthrough: URL inconnue");
            return;
        }
        boolean playWhenReady = true;
        long currentPosition = 0L;
        Player current = player;
        if (current != null) {
            try {
                currentPosition = current.getCurrentPosition();
                try {
                    playWhenReady = player.getPlayWhenReady();
                } catch (Exception ignored) {
                }
            } catch (Exception e) {
                currentPosition = 0L;
            }
        }
        releasePlayer();
        switchToFallbackPlayer(videoUrl);
        Player restarted = player;
        if (restarted != null) {
            if (currentPosition > 0L) {
                restarted.seekTo(Math.max(currentPosition - 500L, 0L));
            }
            player.setPlayWhenReady(playWhenReady);
        }
        resetAudioSettingsButton();
    }

    /**
     * Restarts the 5 s hide timer. While the advanced settings panel is visible, the old timer is
     * removed and none is queued, so the controls stay up.
     */
    public final void scheduleHideControls() {
        handler.removeCallbacks(controlsHideRunnable);
        if (advancedSettingsPanel == null || advancedSettingsPanel.getVisibility() != View.VISIBLE) {
            handler.postDelayed(controlsHideRunnable, 5000L);
        }
    }

    // region Subtitle Management

    public static boolean isSubtitleFormat(@NonNull Format format) {
        // Matches by substring of the lowercase MIME. The broad "text" and "sub" entries catch
        // most text types, so "text/vtt" and "text/x-ssa" pass. Anything else is logged and
        // rejected, while a null MIME is rejected without a log line.
        String mime = format.sampleMimeType;
        if (mime == null) return false;
        mime = mime.toLowerCase();

        if (mime.contains("subrip") ||        // .srt
                mime.contains("webvtt") ||        // .vtt
                mime.contains("ttml") ||          // .ttml, .dfxp
                mime.contains("ass") ||           // .ass
                mime.contains("ssa") ||           // .ssa
                mime.contains("dvb") ||           // DVB subs
                mime.contains("pgs") ||           // PGS (Blu-ray)
                mime.contains("vobsub") ||        // VobSub
                mime.contains("text") ||          // Generic text
                mime.contains("cea-608") ||       // CEA-608
                mime.contains("cea608") ||        // CEA-608 (without dash)
                mime.contains("cea-708") ||       // CEA-708
                mime.contains("cea708") ||        // CEA-708 (without dash)
                mime.contains("tx3g") ||          // 3GPP timed text
                mime.contains("sub") ||           // Generic sub
                mime.equals("application/x-subrip") ||
                mime.equals("application/x-media3-cues")) {
            return true;
        }

        DebugLog.appendAndLog(new StringBuilder("Format de sous-titres non support\u00e9: "),
                format.sampleMimeType, "VideoPlayerActivity");
        return false;
    }

    /**
     * Reads four option numbers, where 0 keeps the stream's own style. Size 0 uses 0.0533 of the
     * view height; sizes 1, 2 and 3 use 16, 20 and 26 sp, and other values 18 sp (unit 2 is
     * COMPLEX_UNIT_SP). Background 2 is half-transparent black, 3 is opaque black, and other
     * non-zero values are transparent. Text always gets a black drop shadow.
     */
    public final void applySubtitleStyle() {
        if (subtitleView == null) return;

        int backgroundColor = 0;
        SharedPreferences prefs = getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        int subSize = prefs.getInt("pref_subtitle_size", 0);
        int subBg = prefs.getInt("pref_subtitle_background", 0);
        int subColor = prefs.getInt("pref_subtitle_text_color", 0);
        int subFont = prefs.getInt("pref_subtitle_font", 0);

        SubtitleView view = subtitleView;
        if (view != null) {
            // Option 0 keeps the style embedded in the stream
            boolean defaultSize = subSize == 0;
            boolean defaultBackground = subBg == 0;
            boolean defaultColor = subColor == 0;
            boolean defaultFont = subFont == 0;
            view.setApplyEmbeddedFontSizes(defaultSize);
            subtitleView.setApplyEmbeddedStyles(defaultBackground && defaultColor && defaultFont);
            if (defaultSize) {
                subtitleView.setFractionalTextSize(0.0533F);
            } else {
                subtitleView.setFixedTextSize(2, subSize != 1 ? subSize != 2 ? subSize != 3 ? 18.0F : 26.0F : 20.0F : 16.0F);
            }
            int textColor = defaultColor ? CaptionStyleCompat.DEFAULT.foregroundColor : captionColor(subColor);
            if (defaultBackground) {
                backgroundColor = CaptionStyleCompat.DEFAULT.backgroundColor;
            } else if (subBg == 2) {
                backgroundColor = Color.argb(128, 0, 0, 0);
            } else if (subBg == 3) {
                backgroundColor = Color.argb(255, 0, 0, 0);
            }
            Typeface typeface = captionTypeface(subFont);
            CaptionStyleCompat style = new CaptionStyleCompat(textColor, backgroundColor,
                    CaptionStyleCompat.DEFAULT.windowColor, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW,
                    Color.BLACK, typeface);
            subtitleView.setStyle(style);
        }
    }

    /**
     * Applies a content's saved subtitle choice once it is ready. With nothing saved, it follows
     * the default setting: off disables text tracks. On prefers the device language, and 500 ms
     * later runs an ActivityLaunchTask of kind 13 with the set of language variants. A saved "off"
     * disables text tracks. A saved track is reapplied after 500 ms by a FourSlotRunnable of kind
     * 18 with its language, label and MIME.
     */
    public static void applySubtitlePrefs(VideoPlayerActivity activity, String episodeId) {
        if (activity.player == null || episodeId.isEmpty()) return;

        SharedPreferences prefs = activity.getSharedPreferences("PlayerPreferences", MODE_PRIVATE);
        boolean wasDisabled = prefs.getBoolean("subtitle_track_disabled_".concat(episodeId), false);
        String language = prefs.getString("subtitle_track_lang_".concat(episodeId), null);
        String label = prefs.getString("subtitle_track_label_".concat(episodeId), null);
        String mime = prefs.getString("subtitle_track_mime_".concat(episodeId), null);

        boolean hasSavedPrefs = prefs.contains("subtitle_track_disabled_".concat(episodeId)) ||
                prefs.contains("subtitle_track_lang_".concat(episodeId));
        Handler handler = activity.handler;

        if (!hasSavedPrefs) {
            if (activity.player != null) {
                SharedPreferences tvPrefs = activity.getSharedPreferences(TVGUIDE_PREFS, MODE_PRIVATE);
                boolean enabledByDefault = tvPrefs.getBoolean(SUBTITLES_ENABLED_DEFAULT_KEY, false);
                TrackSelectionParameters.Builder paramsBuilder = activity.player.getTrackSelectionParameters()
                        .buildUpon()
                        .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                        .setSelectUndeterminedTextLanguage(false);

                if (!enabledByDefault) {
                    TrackSelectionParameters parameters = paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                            .setPreferredTextLanguage("")
                            .setPreferredTextRoleFlags(0)
                            .build();
                    activity.player.setTrackSelectionParameters(parameters);
                } else {
                    Locale deviceLocale = activity.currentLocale();
                    String preferredLanguage = deviceLocale != null ? deviceLocale.toLanguageTag() : "";
                    // On a French device, the language "fr", the ISO3 code "fra" and the tag
                    // "fr-FR" together give the set {fr, fra, fr-fr}.
                    HashSet<String> preferredLanguages = new HashSet<>();
                    if (deviceLocale != null) {
                        String lang = deviceLocale.getLanguage();
                        if (!TextUtils.isEmpty(lang)) {
                            preferredLanguages.addAll(languageVariants(lang));
                        }
                        try {
                            String iso3 = deviceLocale.getISO3Language();
                            if (!TextUtils.isEmpty(iso3)) {
                                preferredLanguages.addAll(languageVariants(iso3));
                            }
                        } catch (MissingResourceException ignored) {
                        }
                        String tag = deviceLocale.toLanguageTag();
                        if (!TextUtils.isEmpty(tag)) {
                            preferredLanguages.addAll(languageVariants(tag));
                        }
                    }

                    TrackSelectionParameters parameters = paramsBuilder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
                            .setPreferredTextLanguage(!TextUtils.isEmpty(preferredLanguage)
                                    ? preferredLanguage : "")
                            .setPreferredTextRoleFlags(C.ROLE_FLAG_SUBTITLE | C.ROLE_FLAG_CAPTION)
                            .build();
                    activity.player.setTrackSelectionParameters(parameters);

                    handler.postDelayed(
                            new ActivityLaunchTask(
                                    activity,
                                    preferredLanguages,
                                    preferredLanguage,
                                    13),
                            500L
                    );
                }
            }
            return;
        }

        if (wasDisabled) {
            TrackSelectionParameters currentParams = activity.player.getTrackSelectionParameters();
            activity.player.setTrackSelectionParameters(
                    currentParams.buildUpon()
                            .clearOverridesOfType(C.TRACK_TYPE_TEXT)
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                            .build()
            );
        } else {
            handler.postDelayed(new FourSlotRunnable(18, activity, language, label, mime), 500L);
        }
    }

    /**
     * Previews the caption options on a plain TextView. Unlike applySubtitleStyle, size 0 gives 18
     * sp here, and any background other than 2 or 3 is transparent.
     */
    public static void applyCaptionStyle(TextView view, int subSize, int subBg, int subColor, int subFont) {
        if (view == null) {
            return;
        }

        float textSizeSp;
        switch (subSize) {
            case 1:
                textSizeSp = 16f;
                break;
            case 2:
                textSizeSp = 20f;
                break;
            case 3:
                textSizeSp = 26f;
                break;
            default:
                textSizeSp = 18f;
                break;
        }
        view.setTextSize(2, textSizeSp);

        int backgroundColor;
        switch (subBg) {
            case 2:
                backgroundColor = Color.argb(128, 0, 0, 0);
                break;
            case 3:
                backgroundColor = Color.argb(255, 0, 0, 0);
                break;
            default:
                backgroundColor = 0;
                break;
        }
        view.setBackgroundColor(backgroundColor);

        view.setTextColor(captionColor(subColor));

        view.setTypeface(captionTypeface(subFont));
    }

    /**
     * Options 1 to 5 are fixed colours, 1 being white. 0 and unknown values use the media3 default
     * text colour.
     */
    public static int captionColor(int option) {
        switch (option) {
            case 1:
                return Color.WHITE;
            case 2:
                return Color.parseColor("#FFF59D");
            case 3:
                return Color.parseColor("#FFCC80");
            case 4:
                return Color.parseColor("#C5E1A5");
            case 5:
                return Color.parseColor("#80DEEA");
            default:
                return CaptionStyleCompat.DEFAULT.foregroundColor;
        }
    }

    /**
     * Options 1 to 6 pick a font family; 0 and unknown values give Typeface.DEFAULT.
     */
    public static Typeface captionTypeface(int option) {
        switch (option) {
            case 1:
                return Typeface.SANS_SERIF;
            case 2:
                return Typeface.SERIF;
            case 3:
                return Typeface.MONOSPACE;
            case 4:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case 5:
                return Typeface.create("sans-serif-condensed", Typeface.NORMAL);
            case 6:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            default:
                return Typeface.DEFAULT;
        }
    }

    /**
     * Builds a player with recovery settings: tunneling on, highest supported bitrate forced, and
     * no channel cap. It uses a plain DefaultMediaSourceFactory with CustomLoadErrorPolicy,
     * AudioRenderersFactory, and a 50 s buffer that starts playback after 500 ms (1 s after a
     * stall). The old player is released directly, not through releasePlayer. An invalid URL
     * leaves everything as it was and runs a UI task of kind 18, and a media item failure finishes
     * the activity. Eight seconds later a VideoPlayerTask3 of kind 1 runs with the URL.
     */
    public final void switchToFallbackPlayer(String videoUrl) {

        Log.i("VideoPlayerActivity", "[FALLBACK] ===== INITIALISATION PLAYER FALLBACK =====");
        Log.i("VideoPlayerActivity", "[FALLBACK] URL: " + (videoUrl != null ? extractHost(videoUrl) : "NULL"));
        // Mettre à jour l'URL actuelle pour le fallback
        if (videoUrl != null && !videoUrl.isEmpty()) {
            currentVideoUrl = videoUrl;
            // Writing the URL back into the intent lets later recovery steps that read "videoUrl"
            // see the fallback URL.
            getIntent().putExtra("videoUrl", videoUrl);
        }

        if (!isValidUrl(videoUrl)) {
            String errorMsg = "[FALLBACK] URL de fallback invalide";
            Log.e("VideoPlayerActivity", errorMsg);
            Log.e("VideoPlayerActivity", "[CRITICAL-ERROR] URL de fallback invalide");
            runOnUiThread(new VideoPlayerTask2(this, 18));
            return;
        }

        if (player != null) {
            Log.d("VideoPlayerActivity", "[FALLBACK] Libération de l'ancien player");
            player.release();
            player = null;
        }

        playerSession.reset();

        trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.Parameters.Builder paramsBuilder = trackSelector
                .buildUponParameters()
                .setExceedRendererCapabilitiesIfNecessary(true)
                .setTunnelingEnabled(true)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setForceHighestSupportedBitrate(true)
                .setMaxVideoSize(3840, 2160)
                .setMaxVideoBitrate(Integer.MAX_VALUE)
                .setViewportSize(3840, 2160, true)
                .setPreferredVideoMimeTypes("video/avc", "video/hevc", "video/mp4v-es")
                .setConstrainAudioChannelCountToDeviceCapabilities(true);
        applySubtitlePreferences(paramsBuilder);
        trackSelector.setParameters(paramsBuilder.build());

        audioProcessor = new AudioOffsetProcessor(this);
        audioProcessor.setAudioOffset(audioOffsetMs);

        new DefaultRenderersFactory(this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                .setAllowedVideoJoiningTimeMs(5000L);

        // This factory builds its own default data source, so the user agent and headers set in
        // initializePlayer do not apply here.
        DefaultMediaSourceFactory fallbackExtractors = new DefaultMediaSourceFactory(this);

        // Gestionnaire d'erreurs de chargement personnalisé
        fallbackExtractors.setLoadErrorHandlingPolicy(new CustomLoadErrorPolicy());

        DefaultRenderersFactory fallbackRenderersFactory = new AudioRenderersFactory(this, this)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
                .setAllowedVideoJoiningTimeMs(5000L);
        PlaybackDeviceQuirks.applyWorkarounds(this);
        player = new ExoPlayer.Builder(this)
                .setRenderersFactory(fallbackRenderersFactory)
                .setMediaSourceFactory(fallbackExtractors)
                .setTrackSelector(trackSelector)
                .setLoadControl(new DefaultLoadControl.Builder()
                        .setBufferDurationsMs(50000, 50000, 500, 1000)
                        .setPrioritizeTimeOverSizeThresholds(true)
                        .build())
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .setHandleAudioBecomingNoisy(true)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .build();
        seekKeyListener.setPlayer(player);

        playerView.setPlayer(player);

        try {
            Uri uri = Uri.parse(videoUrl);
            if (uri == null || uri.getScheme() == null) {
                throw new IllegalArgumentException("URL invalide: " + videoUrl);
            }

            Log.i("VideoPlayerActivity", "[MEDIA-INIT] ===== DÉBUT INITIALISATION MEDIA =====");
            Log.i("VideoPlayerActivity", "[MEDIA-INIT] Préparation du MediaItem pour URL: " + extractHost(videoUrl));
            Log.i("VideoPlayerActivity", "[MEDIA-INIT] URI parsé: scheme=" + uri.getScheme() + ", host=" + uri.getHost());

            Log.i("VideoPlayerActivity", "[MEDIA-INIT] Création MediaItem depuis URI");
            // No MIME hint here, unlike initializePlayer, so the media source factory works out
            // the format by itself.
            MediaItem mediaItem = MediaItem.fromUri(uri);

            Log.i("VideoPlayerActivity", "[MEDIA-INIT] Configuration du player avec MediaItem");
            player.setMediaItem(mediaItem);

            Log.i("VideoPlayerActivity", "[MEDIA-INIT] Activation lecture automatique");
            // playWhenReady is set before prepare, so playback starts as soon as enough is
            // buffered.
            player.setPlayWhenReady(true);

            Log.i("VideoPlayerActivity", "[MEDIA-INIT] Début préparation du player");
            player.prepare();

            Log.i("VideoPlayerActivity", "[MEDIA-INIT] Player préparé avec succès");
            Log.i("VideoPlayerActivity", "[MEDIA-INIT] ===== FIN INITIALISATION MEDIA =====");

        } catch (Exception e) {
            String errorMsg = "[MEDIA-INIT] ERREUR CRITIQUE lors de la création du MediaItem: " + e.getMessage();
            Log.e("VideoPlayerActivity", errorMsg, e);
            Log.e("VideoPlayerActivity", "[MEDIA-INIT] URL problématique: " + extractHost(videoUrl));
            Log.e("VideoPlayerActivity", "[MEDIA-INIT] Type d'exception: " + e.getClass().getSimpleName());
            Toast.makeText(this, getString(R.string.toast_invalid_video_url), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        handler.postDelayed(new VideoPlayerTask3(this, videoUrl, 1), 8_000L);
        player.addListener(new PlayerEventListener4(this, videoUrl));
    }
}
