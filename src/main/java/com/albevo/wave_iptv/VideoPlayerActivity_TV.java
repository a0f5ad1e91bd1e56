/*
 * Plays live channels and catch-up programmes on a TV through a Media3 ExoPlayer, and drives the
 * overlays around it. onCreate reads the launch extras and the preferences, then binds the views
 * and their adapters. It builds a player whose audio sink has the offset processor as its only
 * processor, starts the stream, and queues tasks on a lazily created single-thread executor that
 * fill the groups, channels and programmes. A zap through switchToChannel saves the watch history,
 * resets the retry counters, plays the channel's URL and reloads the banner and the programme
 * panel. Playback errors go through retryPlayback, which shares playbackAttempts and streamConfig
 * with createStreamConfig. Several view fields are second names for the same view, so changing one
 * changes all of them.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.audio.AudioCapabilities;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.epg.AutoFramerateManager;
import app.epg.ChannelAdapter2;
import app.epg.ChannelCache;
import app.epg.ChannelHistoryAdapter;
import app.epg.ChannelHistoryManager;
import app.epg.ChannelNavigatorAdapter;
import app.epg.DaySelectorAdapter;
import app.epg.EpgMiniAdapter;
import app.epg.FrameRateEstimator;
import app.epg.ItemDiffCallback;
import app.epg.KeyRepeatScroller;
import app.epg.TvActionTask;
import app.epg.TvPlayerEventListener;
import app.epg.PlayerTaskRunnable;
import app.epg.PremiumGateListener;
import app.epg.AudioOffsetProcessor2;
import app.epg.ChannelFavoritesManager;
import app.epg.ChannelHistoryListener;
import app.epg.TvPlayerHolder;
import app.framerate.FrameRateOption;
import app.session.SessionManager2;
import app.util.TimeoutConfig;

import com.albevo.wave_iptv.entity.GroupEntity;
import com.bumptech.glide.Glide;
import com.haxapps.waveiptv.R;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Live TV player (Media3). Plays the channel of the "videoUrl"/"channelId" extras, zaps through
 * the channels of its group with CH± and D-pad up/down, shows the channel list, the channel
 * history and the programme panel of the channel (EPG, days, catch-up through timeshift), and
 * keeps the audio offset, passthrough and auto frame-rate choices. Dialogs and background steps
 * run in the app.epg helpers (TvActionTask and the others that take this activity).
 */
public class VideoPlayerActivity_TV extends BaseActivity {
    public static final int CHANNEL_SWITCH_DELAY_SECONDS = 0;
    public static final int DEFAULT_MODE = 0;
    /**
     * Both the Media3 constant and the plain "video/mpeg" type are in the set; lookups are exact,
     * case-sensitive string matches.
     */
    public static final Set<String> MPEG2_VIDEO_MIME_TYPES = new HashSet<>(Arrays.asList(MimeTypes.VIDEO_MPEG2, "video/mpeg"));
    /**
     * Layer 1, layer 2 and generic MPEG audio types, plus the plain "audio/mp2" form, all matched
     * as exact strings.
     */
    public static final Set<String> MPEG_AUDIO_MIME_TYPES = new HashSet<>(Arrays.asList(MimeTypes.AUDIO_MPEG, MimeTypes.AUDIO_MPEG_L2, MimeTypes.AUDIO_MPEG_L1, "audio/mp2"));
    /**
     * The three Media3 track types, in video, audio, text order.
     */
    public static final int[] TRACK_TYPES = {C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO, C.TRACK_TYPE_TEXT};
    /** Audio offset limits in ms. */
    public static final long MAX_AUDIO_OFFSET_MS = 2000L;
    /**
     * Private preferences file holding audio_offset_ms, audio_passthrough, top_metadata_overlay,
     * stream_delivery_format and live_history_threshold_seconds; the per-channel manual frame
     * rates go to the default preferences instead.
     */
    public static final String PREFS = "IPTVPrefs";

    // ── Player ──
    public ExoPlayer player;
    public PlayerView playerView;
    public DefaultTrackSelector trackSelector;
    public AudioCapabilities audioCapabilities;
    public AutoFramerateManager channelDataLoader;
    public FrameRateEstimator frameRateEstimator;
    public View.OnKeyListener playerListeners;
    /**
     * The URL given to the player after inChosenFormat has rewritten it; it stays null until the
     * first playUrl, and while it is null onResume and retryPlayback do nothing.
     */
    public String currentUrl;
    /**
     * Set by playUrl from isAdaptiveStream, so it is true for .m3u8 or .mpd URLs.
     */
    public boolean adaptiveStream;
    /** The channel navigator (category panel) is open. */
    public boolean isBuffering;
    public boolean hasVideoFormat;
    /**
     * Both start as C.TIME_UNSET, Media3's value for a time that is not known.
     */
    public long lastPositionMs2 = C.TIME_UNSET;
    public long lastSeekPositionMs = C.TIME_UNSET;
    /** Timeouts of the live source (createStreamConfig), set when the source is rebuilt. */
    public TimeoutConfig streamConfig;
    public AudioOffsetProcessor2 audioOffsetProcessor;
    /** Delay of the audio against the picture, in ms (AudioOffsetProcessor2). */
    public long audioOffsetMs;
    /**
     * Built in onCreate over the content root; while its visible flag is set, Back hides it before
     * anything else.
     */
    public ChannelFavoritesManager audioOptionsDialog;
    public boolean isCatchupPlayback;
    public boolean detectingFlag;
    /**
     * Failed attempts since the last zap: retryPlayback raises it, resetPlaybackState sets it back
     * to 0, and createStreamConfig lengthens the timeouts with it.
     */
    public int playbackAttempts;
    /**
     * Live-edge rejoins made by resumeLivePlayback; capped at three until the next zap resets it.
     */
    public int liveRecoveryAttempts;
    /**
     * For timeshift playback these hold the programme's start and end in epoch milliseconds (from
     * playTimeshiftProgram or the launch extras); updateTimeDisplay later writes a player position
     * into currentPositionMs.
     */
    public long currentPositionMs;
    public long currentDurationMs;
    /**
     * Wall-clock ms when playback last started; 0 means there is nothing to record, and
     * saveWatchHistory clears it once written so one viewing is stored once.
     */
    public long lastPositionMs;
    /**
     * elapsedRealtime taken at the same moment, which does not jump when the wall clock is
     * changed.
     */
    public long lastPositionMs3;
    /**
     * The user's passthrough choice from the preferences; passthroughActive needs this and the
     * device support in the next field.
     */
    public boolean audioPassthroughEnabled;
    /** The device can pass the audio through at all. */
    public boolean audioPassthroughEnabled2;
    /**
     * Set by applyAudioPassthrough to the user's choice and the device support, both required.
     */
    public boolean passthroughActive;
    public boolean advancedTunnelingDirty;
    public boolean advancedFormatDirty;
    public AlertDialog advancedOptionsDialog;
    /**
     * The offset chosen last, clamped to ±2000 ms; loaded from the preferences at start and
     * applied each time playback starts.
     */
    public long audioOffsetPendingMs;
    /**
     * True between setAudioOffset and the delayed apply that follows it.
     */
    public boolean audioOffsetPending;
    /**
     * Debounces offset changes: setAudioOffset removes the earlier post before posting again.
     */
    public final Handler audioOffsetHandler = new Handler(Looper.getMainLooper());
    public Runnable audioOffsetRunnable;

    // ── Channels ──
    public AppDatabase database;
    public SessionManager2 sessionManager;
    /**
     * -1 until onCreate takes the extras or the session's active ids.
     */
    public long userId = -1L;
    public long playlistId = -1L;
    /**
     * The channel playing; its logo field holds the stream URL that playUrl, getCurrentStreamUrl
     * and buildTimeshiftUrl read.
     */
    public ChaineTVEntity currentChannel;
    public ChaineTVEntity currentChannel2;
    public String currentChannelName;
    /**
     * The zapping order; zap fills it from ChannelCache when it is empty.
     */
    public ArrayList<ChaineTVEntity> channelList = new ArrayList<>();
    public final Set<Integer> favoriteChannelIds = new HashSet<>();
    /**
     * The group the player was launched for, from actualGroupId or else channelGroupId; -1 when
     * neither extra is present.
     */
    public long currentGroupId = -1L;
    /**
     * Starts equal to currentGroupId; onGroupSelected moves it to the group picked in the
     * navigator.
     */
    public long currentGroupContextId = -1L;
    public String defaultGroupName;
    public boolean isCustomGroup;
    public boolean isFromFavorites;
    public int selectedGroupIndex;
    public boolean cacheInitialized;
    public String cachedGroupKey;
    public int cachedPlaylistIndex = -1;
    /**
     * Holds at most 20 entries and evicts the least recently used one when a 21st is added.
     */
    public final LruCache<String, Object> channelLruCache = new LruCache<>(20);
    /**
     * Programme lists under "playlistId:channelId:date" keys, each paired with the wall-clock ms
     * it was read; getFreshCacheEntry treats entries older than ten minutes as absent.
     */
    public final HashMap<String, Pair<Long, ArrayList>> epgCache = new HashMap<>();
    public final HashMap<Integer, Object> activeDownloads = new HashMap<>();
    public final Set<String> activeRequests = new HashSet<>();
    public ChannelHistoryManager channelAdapter2;
    public boolean sessionReady;
    public long lastSwitchTime;
    public long lastZapTime;
    public long lastCacheTime;
    public long lastEpgRequestTime;
    /**
     * Posted on epgHandler; cancelPendingTasks removes it and clears the field.
     */
    public Runnable pendingEpgTask;
    /**
     * The channel focused in the navigator; moveSelection and onEpgSelected use it in preference
     * to currentChannel.
     */
    public ChaineTVEntity navigatorFocusedChannel;
    /** The next switch comes from the favourites panel. */
    public boolean channelLoadPending;
    /**
     * OK presses on the player since the first one; resetPendingState sets it back to 0.
     */
    public int clickCount;
    public Runnable clickRunnable;
    /**
     * A one-shot task that runDeferredUpdate takes and clears before running.
     */
    public Runnable pendingRunnable;
    /**
     * The day the programme panel shows; loadAndFillEpg captures it when called, so a later change
     * does not affect a load already running.
     */
    public LocalDate selectedDate = LocalDate.now();

    // ── Adapters and lists ──
    public ChannelNavigatorAdapter categoryAdapter2;
    public ChannelHistoryAdapter categoryAdapter3;
    public KeyRepeatScroller categoryAdapter;
    public KeyRepeatScroller categoryFocusHelper;
    public KeyRepeatScroller epgFocusHelper;
    public EpgMiniAdapter epgAdapter;
    /** The programme list of the programme panel (one channel, the selected day); both names are it. */
    public ChannelAdapter2 channelAdapter;
    public ChannelAdapter2 programAdapter;
    /**
     * Both names refer to the one day-strip adapter set up in bindViews.
     */
    public DaySelectorAdapter dateAdapter;
    public DaySelectorAdapter daySelectorAdapter;
    public app.epg.GroupNavigatorAdapter groupRepository;
    public RecyclerView categoryRecyclerView;
    public RecyclerView categoryRecyclerView2;
    /** The channel history list. */
    public RecyclerView categoryListView;
    public RecyclerView channelRecyclerView;
    public RecyclerView epgRecyclerView;
    public RecyclerView programRecyclerView;

    // ── Views ──
    public View overlayView;
    public View infoOverlayView;
    public View categoryPanelView;
    public View channelHistoryLayout;
    public View programListPanel;
    public View programsContainer;
    public View programInfoView;
    public View programLoadingView;
    public View programStatusView;
    public com.albevo.wave_iptv.ui.views.PreviewDotsLoadingView loadingView;
    public View noChannelView;
    public ProgressBar progressBar;
    public View bufferProgressBar;
    public View bufferProgressBar2;
    public View loadingProgressBar;
    public View bufferText;
    public TextView bitrateText;
    public TextView channelNameText;
    public TextView channelNameTextView;
    public TextView channelNameView;
    public TextView channelNameView2;
    public TextView hintText;
    public TextView elapsedText;
    /** Shown instead of the history list when the history is empty. */
    public TextView durationTextView;
    public TextView durationView;
    public ImageView channelLogoImageView;
    public ImageView channelLogo;
    public Animation slideInAnimation;
    public Animation programListSlideIn;
    public Animation fadeInAnimation2;
    public Animation fadeOutAnimation3;
    public boolean controlsVisible;
    public boolean infoOverlayVisible;
    /** The programme information overlay (programInfoView) is shown. */
    public boolean programInfoVisible;
    public Animation programInfoAnimation;
    public boolean fadeViewVisible;
    public boolean isInfoVisible;
    public boolean isProgramPanelShown;
    public boolean programListVisible;
    public boolean isLoadingPrograms;

    // ── Handlers and runnables ──
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler mainHandler2 = new Handler(Looper.getMainLooper());
    public final Handler controlsHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler = new Handler(Looper.getMainLooper());
    public final Handler delayHandler2 = new Handler(Looper.getMainLooper());
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Handler channelSwitchHandler = new Handler(Looper.getMainLooper());
    public final Handler epgHandler = new Handler(Looper.getMainLooper());
    public Runnable hideSpinnerTask;
    public Runnable hideInfoRunnable;
    public Runnable hideListRunnable;
    public Runnable dismissRunnable;
    /**
     * Created on the first runInBackground call; with one thread, background tasks run one at a
     * time in the order they were submitted.
     */
    public ExecutorService ioExecutor;
    /**
     * Runs the now-airing lookups of showProgramInfo(channel), apart from the ioExecutor queue.
     */
    public final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_tv);
        // Keeps the display on while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        database = AppDatabase.getInstance(this);
        sessionManager = SessionManager2.getInstance(this);
        // The extras win; without them the session manager's active user and playlist are used.
        userId = getIntent().getLongExtra("userId", sessionManager.getActiveUserId());
        playlistId = getIntent().getLongExtra("playlistId", sessionManager.getActivePlaylistId());
        // actualGroupId is read first; channelGroupId is only its default, and -1 stands for no
        // group.
        currentGroupId = getIntent().getLongExtra("actualGroupId", getIntent().getLongExtra("channelGroupId", -1L));
        currentGroupContextId = currentGroupId;
        isCustomGroup = getIntent().getBooleanExtra("isCustomGroupContext", false);
        defaultGroupName = getIntent().getStringExtra("currentGroup");
        isFromFavorites = getIntent().getBooleanExtra("fromFavorites", false);
        isCatchupPlayback = getIntent().getBooleanExtra("isCatchUp", false);
        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        // Loaded as pending only; onPlaybackStarted applies it once a stream plays.
        audioOffsetPendingMs = prefs.getLong("audio_offset_ms", 0L);
        audioPassthroughEnabled = prefs.getBoolean("audio_passthrough", false);
        isInfoVisible = prefs.getBoolean("top_metadata_overlay", false);

        // Views and adapters come first because initializePlayer attaches the player to playerView
        // and bindControls looks buttons up inside it.
        bindViews();
        audioCapabilities = AudioCapabilities.getCapabilities(this);
        // Passthrough counts as possible when the device's audio capabilities report AC-3 or
        // E-AC-3.
        audioPassthroughEnabled2 = audioCapabilities.supportsEncoding(C.ENCODING_AC3)
                || audioCapabilities.supportsEncoding(C.ENCODING_E_AC3);
        channelDataLoader = new AutoFramerateManager(this);
        frameRateEstimator = new FrameRateEstimator(new TvPlayerHolder(this));
        channelAdapter2 = ChannelHistoryManager.getInstance(this);
        // Each runnable is created once, so the later removeCallbacks calls match the exact
        // instance that was posted.
        hideSpinnerTask = () -> setSpinnerVisible(false);
        hideInfoRunnable = this::fadeOutControls;
        hideListRunnable = this::hideChannelList;
        dismissRunnable = this::hideChannelBanner;
        audioOffsetRunnable = () -> applyAudioOffset(audioOffsetPendingMs);

        // The player must exist before playUrl, which returns at once while it is null.
        initializePlayer();
        bindControls();
        String videoUrl = getIntent().getStringExtra("videoUrl");
        // EPG and search send the channel's id as "actualChannelId"; "channelId" is the older extra.
        int channelId = getIntent().getIntExtra("actualChannelId", getIntent().getIntExtra("channelId", -1));
        currentChannelName = getIntent().getStringExtra("filmName");
        // A timeshift URL from the launcher starts in catch-up mode, with startTime and endTime as
        // the programme bounds; isLiveStream is then false.
        if (videoUrl != null && videoUrl.contains("timeshift")) {
            isCatchupPlayback = true;
            currentPositionMs = getIntent().getLongExtra("startTime", 0L);
            currentDurationMs = getIntent().getLongExtra("endTime", 0L);
        }
        // A missing or empty URL leaves the player idle until a channel is picked.
        if (!TextUtils.isEmpty(videoUrl)) {
            playUrl(videoUrl);
        }
        // The navigator's groups with the playing group (the favourites, -999, from the favourites) selected, then its
        // channels (PlayerActionTask 6 -> GroupUpdateTask -> ChannelLoadTask 1 -> k_2 kind 4), the launched channel's
        // banner, programmes and deferred history (ChannelLookupTask -> DelayedActionRunnable kind 2).
        runInBackground(new app.epg.PlayerActionTask(this, 6));
        String channelTitle = getIntent().getStringExtra("channelName");
        runInBackground(new app.epg.ChannelLookupTask(this, channelId, userId, playlistId, null,
                getIntent().getStringExtra("programTitle"), channelTitle != null ? channelTitle : currentChannelName, videoUrl));
        // Only when the launcher sent no group name but a positive group id.
        if (defaultGroupName == null && currentGroupId > 0L) runInBackground(new app.epg.ChannelSwitchTask2(this, currentGroupId, 3));
        // ChannelCache (zapping state shared with the navigator and the favourites panel).
        if (!isFromFavorites) runInBackground(new app.epg.ChannelCacheLoader(this, currentGroupId, playlistId, userId, channelId));
        else runInBackground(new androidx.media3.exoplayer.audio.FavoritesCacheRunnable(this, userId, playlistId, channelId));
        // A session change (another user or playlist) refreshes the channels and programmes.
        sessionManager.userIdLiveData.observe(this, new app.epg.PlaybackIdObserver(this, sessionManager, 0));
        sessionManager.playlistIdLiveData.observe(this, new app.epg.PlaybackIdObserver(this, sessionManager, 1));
        // Runs after onCreate returns, once the main looper reaches the message.
        uiHandler.post(new PlayerTaskRunnable(this, 0));
        ViewGroup root = findViewById(android.R.id.content);
        // The strip is only built when the content root is found.
        if (root != null) audioOptionsDialog = new ChannelFavoritesManager(this, root, new ChannelHistoryListener(this));
    }

    private void bindViews() {
        playerView = findViewById(R.id.player_view);
        overlayView = findViewById(R.id.channelOverlay);
        programInfoView = findViewById(R.id.programInfoOverlay);
        categoryPanelView = findViewById(R.id.channelListPanel);
        infoOverlayView = categoryPanelView; // the navigator, as VideoPlayerAnimationListener's modes 2 and 3 show and hide it
        categoryRecyclerView = findViewById(R.id.rvGroupList);
        categoryRecyclerView2 = findViewById(R.id.rvChannelList);
        // The channel column is reachable under both names.
        channelRecyclerView = categoryRecyclerView2;
        channelHistoryLayout = findViewById(R.id.channelHistoryPanel);
        programListPanel = findViewById(R.id.programListPanel);
        programsContainer = programListPanel;
        epgRecyclerView = findViewById(R.id.rvNavigatorPrograms);
        programRecyclerView = findViewById(R.id.rvPrograms);
        programLoadingView = findViewById(R.id.programLoading);
        programStatusView = findViewById(R.id.programStatus);
        loadingView = findViewById(R.id.loadingView);
        noChannelView = findViewById(R.id.noChannelView);
        progressBar = findViewById(R.id.progressBar);
        // Three spinner names all point to progressBar, so setSpinnerVisible shows or hides them
        // together.
        bufferProgressBar = progressBar;
        bufferProgressBar2 = progressBar;
        loadingProgressBar = progressBar;
        bufferText = findViewById(R.id.bufferText);
        bitrateText = findViewById(R.id.bitrateText);
        channelNameText = findViewById(R.id.tvChannelName);
        channelNameTextView = channelNameText;
        channelNameView = channelNameText;
        channelNameView2 = findViewById(R.id.tvProgramTitle);
        hintText = findViewById(R.id.tvHint);
        elapsedText = findViewById(R.id.tvElapsed);
        durationView = findViewById(R.id.tvDuration);
        durationTextView = findViewById(R.id.tvHistoryEmpty);
        channelLogoImageView = findViewById(R.id.ivChannelLogo);
        channelLogo = channelLogoImageView;
        // Separate Animation objects: the listener set on slideInAnimation below does not fire
        // when the programme list slides in.
        slideInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        programListSlideIn = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        fadeInAnimation2 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        programInfoAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOutAnimation3 = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // Once slid in, the navigator's playing channel takes the focus (mode 2); once faded in, the history's first row (mode 5).
        slideInAnimation.setAnimationListener(new app.epg.VideoPlayerAnimationListener(this, 2));
        fadeInAnimation2.setAnimationListener(new app.epg.VideoPlayerAnimationListener(this, 5));
        programInfoAnimation.setAnimationListener(new app.epg.VideoPlayerAnimationListener(this, 0));

        // The navigator: groups | channels of the group | programmes of the channel.
        if (categoryRecyclerView != null) {
            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            groupRepository = new app.epg.GroupNavigatorAdapter(this, new ItemDiffCallback(ItemDiffCallback.GROUP), this);
            categoryRecyclerView.setAdapter(groupRepository);
            categoryAdapter = new KeyRepeatScroller(this, categoryRecyclerView);
            categoryRecyclerView.setOnKeyListener(new app.epg.TvKeyListener(this, 4));
            categoryRecyclerView.setOnFocusChangeListener(new app.epg.TvFocusChangeListener(this, 0));
        }
        if (categoryRecyclerView2 != null) {
            categoryRecyclerView2.setLayoutManager(new LinearLayoutManager(this));
            categoryAdapter2 = new ChannelNavigatorAdapter(this, new ItemDiffCallback(ItemDiffCallback.CHAINE_TV), this);
            categoryRecyclerView2.setAdapter(categoryAdapter2);
            categoryFocusHelper = new KeyRepeatScroller(this, categoryRecyclerView2);
            categoryRecyclerView2.setOnKeyListener(new app.epg.TvKeyListener(this, 5));
            categoryRecyclerView2.setOnFocusChangeListener(new app.epg.TvFocusChangeListener(this, 1));
        }
        if (epgRecyclerView != null) {
            epgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            epgAdapter = new EpgMiniAdapter(this, new ItemDiffCallback(ItemDiffCallback.EPG_ENTRY), this);
            epgRecyclerView.setAdapter(epgAdapter);
            epgFocusHelper = new KeyRepeatScroller(this, epgRecyclerView);
            epgRecyclerView.setOnKeyListener(new app.epg.TvKeyListener(this, 6));
            epgRecyclerView.setOnFocusChangeListener(new app.epg.TvFocusChangeListener(this, 2));
        }
        // The programme panel: days above, the day's programmes below.
        if (programRecyclerView != null) {
            programRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Starts on selectedDate, which is today at creation, with no channel until
            // loadAndFillEpg fills it.
            programAdapter = new ChannelAdapter2(this, selectedDate, null);
            programAdapter.setOnProgramClickListener(new TvPlayerHolder(this));
            channelAdapter = programAdapter;
            programRecyclerView.setAdapter(programAdapter);
            programRecyclerView.setOnKeyListener(new app.epg.TvKeyListener(this, 3));
        }
        RecyclerView dayList = findViewById(R.id.rvDays);
        if (dayList != null) {
            dayList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            dateAdapter = new DaySelectorAdapter(this, selectedDate, this);
            daySelectorAdapter = dateAdapter;
            dayList.setAdapter(dateAdapter);
            dayList.setOnKeyListener(new app.epg.TvKeyListener(this, 2));
            // Any range change scrolls the strip to dayIndexOf of the adapter's date, e.g.
            // yesterday gives position 6 and today 7.
            dateAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() { // the strip shows the chosen day
                @Override public void onItemRangeChanged(int start, int count) { dayList.scrollToPosition(dayIndexOf(dateAdapter.selectedDate)); }
            });
        }
        RecyclerView historyList = findViewById(R.id.rvChannelHistory);
        categoryListView = historyList;
        if (historyList != null) {
            historyList.setLayoutManager(new LinearLayoutManager(this));
            categoryAdapter3 = new ChannelHistoryAdapter(this);
            categoryAdapter3.setOnChannelHistoryItemClickListener(new TvPlayerHolder(this)); // a row's OK plays its channel
            categoryAdapter3.historyDialog = new TvPlayerHolder(this); // "Effacer tout l'historique" clears it
            historyList.setAdapter(categoryAdapter3);
        }
    }

    public final void initializePlayer() {
        trackSelector = new DefaultTrackSelector(this);
        // As the sink's single processor, every PCM buffer passes through it; applyAudioOffset
        // later changes this same instance.
        audioOffsetProcessor = new AudioOffsetProcessor2(this);
        final AudioOffsetProcessor2 offsetProcessor = audioOffsetProcessor;
        DefaultAudioSink audioSink = new DefaultAudioSink.Builder(this)
                .setAudioProcessors(new AudioProcessor[]{offsetProcessor})
                .build();
        // The FFmpeg renderer is a stand-in without a native decoder (stubs/): MPEG-2 video stays
        // with MediaCodec unless a real FFmpeg library is there to take it.
        boolean ffmpegAvailable = false;
        DefaultRenderersFactory renderers = new app.epg.FfmpegRenderersFactory(this, audioSink, ffmpegAvailable);
        if (ffmpegAvailable) renderers.setMediaCodecSelector(new app.epg.FfmpegRoutingCodecSelector());
        // Sources made by the player use LoadRetryPolicy to decide retries on load errors;
        // buildMediaSource creates its own factory without it.
        player = new ExoPlayer.Builder(this, renderers)
                .setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(this).setLoadErrorHandlingPolicy(new app.epg.LoadRetryPolicy()))
                .build();
        if (playerView != null) {
            playerView.setPlayer(player);
            // The controller starts off; showControls turns it on and fadeOutControls off again.
            playerView.setUseController(false);
            androidx.media3.ui.TimeBar timeBar = playerView.findViewById(androidx.media3.ui.R.id.exo_progress);
            // Only when the layout contains the standard exo_progress time bar.
            if (timeBar != null) timeBar.addListener(new app.epg.ScrubListener(this));
        }
        player.addListener(new TvPlayerEventListener(this));
        player.addAnalyticsListener(new app.epg.PlaybackAnalyticsListener(this));
        // Runs once, five seconds after the player is built.
        mainHandler.postDelayed(new PlayerTaskRunnable(this, 2), 5000L);
    }

    /** The controller's buttons (PlayerClickListener and TvActionTask dialogs). */
    private void bindControls() {
        // Every control is looked up inside playerView's controller layout.
        if (playerView == null) return;
        bindControl(R.id.btnSettings, new app.epg.PlayerClickListener(this, 0));
        bindControl(R.id.btnAudioSettings, new app.epg.PlayerClickListener(this, 1));
        bindControl(R.id.btnEPG, new app.epg.PlayerClickListener(this, 2));
        bindControl(R.id.btnReplay, new app.epg.PlayerClickListener(this, 3));
        bindControl(R.id.btn_live, new app.epg.PlayerClickListener(this, 6));
        bindControl(R.id.btnAspectRatio, v -> new TvActionTask(this, 1).run());
        bindControl(R.id.btnAudio, v -> new TvActionTask(this, 2).run());
        bindControl(R.id.btnSubtitles, v -> new TvActionTask(this, 4).run());
        bindControl(R.id.btnAudioPassthrough, v -> new TvActionTask(this, 3).run());
        bindControl(R.id.btnAdvancedOptions, v -> new TvActionTask(this, 5).run());
        bindControl(R.id.btnAutoFramerate, v -> new TvActionTask(this, 6).run());
    }

    private void bindControl(int id, View.OnClickListener listener) {
        // Buttons missing from the layout are skipped without error.
        View button = playerView.findViewById(id);
        if (button != null) button.setOnClickListener(listener);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Pausing also ends the watched span: saveWatchHistory measures it up to this moment.
        if (player != null) player.pause();
        saveWatchHistory();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only when a URL has been played at least once.
        if (player != null && currentUrl != null) player.play();
    }

    @Override
    public final void onDestroy() {
        // shutdownNow interrupts the adapter's running work and drops its queued tasks.
        if (programAdapter != null) programAdapter.scheduler.shutdownNow();
        mainHandler.removeCallbacksAndMessages(null);
        controlsHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        channelSwitchHandler.removeCallbacksAndMessages(null);
        audioOffsetHandler.removeCallbacksAndMessages(null);
        // The frame rate is reset while the surface still exists, before the player is released.
        if (channelDataLoader != null) channelDataLoader.resetFrameRate(getVideoSurface());
        if (player != null) {
            player.release();
            player = null;
        }
        // shutdown refuses new tasks but lets those already queued finish.
        backgroundExecutor.shutdown();
        if (ioExecutor != null) ioExecutor.shutdown();
        super.onDestroy();
    }

    // ── Playback ──

    /** Plays [url]: HLS or MPEG-TS as the stream format preference says for Xtream live URLs. */
    public final void playUrl(String url) {
        // Returns at once while the player is null or the URL is empty.
        if (player == null || TextUtils.isEmpty(url)) return;
        updateStreamUrl(url);
        // Judged on the rewritten URL, so a .ts link turned into .m3u8 counts as adaptive.
        adaptiveStream = isAdaptiveStream(currentUrl);
        player.setMediaItem(MediaItem.fromUri(currentUrl));
        player.prepare();
        player.setPlayWhenReady(true);
        // Shows the spinner; onPlaybackStarted hides it again.
        onMediaSourceSet();
    }

    public final void updateStreamUrl(String url) {
        currentUrl = inChosenFormat(url);
    }

    /** [url] in the stream format chosen: with HLS, an Xtream live .ts URL's .m3u8. */
    public final String inChosenFormat(String url) {
        // The default "ts" leaves every URL as given.
        String format = getSharedPreferences(PREFS, MODE_PRIVATE).getString("stream_delivery_format", "ts");
        // Only URLs with a /live/ segment that end in .ts are rewritten; timeshift and other links
        // pass through unchanged.
        if ("hls".equals(format) && url.contains("/live/") && url.endsWith(".ts")) {
            url = app.util.IptvUtils.replaceExtension(url, "m3u8");
        }
        return url;
    }

    /** The URL playing; during a replay, the channel's live URL in the chosen format, which "En direct" plays. */
    public final String getCurrentStreamUrl() {
        // currentChannel.logo holds the channel's live URL, which is why catch-up reports it
        // instead of the timeshift URL playing.
        return isCatchupPlayback && currentChannel != null ? inChosenFormat(currentChannel.logo) : currentUrl;
    }

    /**
     * The source of [url] over HTTP with the timeouts of [config] (VideoPlayerActivity's 15 s / 30 s
     * without one), following redirects between http and https, with the app's user agent.
     */
    public final BaseMediaSource buildMediaSource(String url, boolean live, boolean adaptive, TimeoutConfig config) {
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(config != null ? config.connectTimeoutMs : 15000)
                .setReadTimeoutMs(config != null ? config.readTimeoutMs : 30000)
                .setUserAgent(app.util.TaggedHolder.getInstance(this).getUserAgent());
        // The default data source wraps the HTTP factory, so non-HTTP URIs such as files still
        // load.
        return (BaseMediaSource) new DefaultMediaSourceFactory(new DefaultDataSource.Factory(this, http))
                .createMediaSource(MediaItem.fromUri(url));
    }

    /**
     * Timeouts for rebuilding the live source: 15 s to connect and 30 s per read, 5 s and 10 s
     * longer for each failed attempt; retries wait a second.
     */
    public final TimeoutConfig createStreamConfig() {
        // Negative counts are treated as 0. With two failed attempts, for example, the connect
        // timeout is 15000 + 10000 = 25000 ms and the read timeout 30000 + 20000 = 50000 ms.
        int attempts = Math.max(0, playbackAttempts);
        return new TimeoutConfig(1000, 15000 + 5000 * attempts, 30000 + 10000 * attempts, 1000);
    }

    /** The timeouts the next sources are built with; retryPlayback waits its retry delay. */
    public final void applyStreamConfig(TimeoutConfig config) {
        streamConfig = config;
    }

    public final void onMediaSourceSet() {
        isLoadingPrograms = false;
        setSpinnerVisible(true);
    }

    public final void onPlaybackStarted() {
        hasVideoFormat = true;
        setSpinnerVisible(false);
        lastPositionMs = System.currentTimeMillis();
        lastPositionMs3 = SystemClock.elapsedRealtime();
        applyFramerateIfReady();
        applyAudioOffset(audioOffsetPendingMs);
    }

    public final void handlePlaybackError(PlaybackException error) {
        Log.e("VideoPlayerActivity_TV", "Erreur de lecture: " + error.getErrorCodeName(), error);
        retryPlayback();
    }

    /** After an error: up to three retries, then the other stream format, then a message. */
    public final void retryPlayback() {
        if (currentUrl == null || player == null) return;
        // Counted before any check, so the first error makes it 1.
        playbackAttempts++;
        // Errors 1 to 3 restart after retryDelay × attempts: with the default 1000 ms, that is
        // after 1 s, 2 s and 3 s.
        if (playbackAttempts < 4) {
            long retryDelay = streamConfig != null ? streamConfig.retryDelayMs : 1000L;
            mainHandler.postDelayed(() -> restartStream("error-retry"), retryDelay * playbackAttempts);
        } else if (playbackAttempts == 4 && currentUrl.endsWith(".ts")) {
            // The fourth error on a .ts URL tries its .m3u8 form once; playUrl does not reset the
            // counter, so the next error reaches the message branch.
            playUrl(app.util.IptvUtils.replaceExtension(currentUrl, "m3u8"));
        } else {
            // The fourth error on any other URL, and every error after that, ends the retries with
            // a message naming the channel.
            setSpinnerVisible(false);
            hideLoadingView(); // "Chargement…" with its dots, around the spinner
            Toast.makeText(this, getString(R.string.toast_error) + (currentChannel != null ? getChannelName(currentChannel) : ""), Toast.LENGTH_LONG).show();
        }
    }

    public final void restartStream(String reason) {
        Log.d("VideoPlayerActivity_TV", "restartStream: " + reason);
        // Nothing to restart without a player or a URL.
        if (player == null || currentUrl == null) return;
        // after a format toggle, the live channel's own URL in the format now chosen
        if ("stream-format-toggle".equals(reason) && isLiveStream() && currentChannel != null) updateStreamUrl(currentChannel.logo);
        // A fresh media item and prepare load the source again from its start.
        player.setMediaItem(MediaItem.fromUri(currentUrl));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /** A live stream that ended is joined again at the live edge; false for other streams. */
    public final boolean resumeLivePlayback(String reason) {
        // At most three rejoins; the next zap resets the count through resetPlaybackState.
        if (!isLiveStream() || liveRecoveryAttempts >= 3) return false;
        liveRecoveryAttempts++;
        restartStream(reason);
        return true;
    }

    public final boolean isLiveStream() {
        // Catch-up playback is never live, whatever its URL looks like.
        return !isCatchupPlayback && isLiveStream(currentUrl);
    }

    public final void resetPlaybackState() {
        playbackAttempts = 0;
        liveRecoveryAttempts = 0;
    }

    public final void resetPendingState() {
        pendingRunnable = null;
        clickCount = 0;
        clickRunnable = null;
    }

    public final void resetSeekState() {
        currentPositionMs = 0L;
        currentDurationMs = 0L;
    }

    public final void resetPlaybackViews() {
        setSpinnerVisible(false);
        if (bitrateText != null) bitrateText.setVisibility(View.GONE);
    }

    public final void setTimeshiftActive(boolean active) {
        isCatchupPlayback = active;
    }

    /** Plays a past programme of the current channel through the portal's timeshift. */
    public final void playTimeshiftProgram(long startMillis, long endMillis) {
        if (currentChannel == null) return;
        // The channel's live URL provides the server, credentials and stream id.
        String url = buildTimeshiftUrl(currentChannel.logo, startMillis, endMillis);
        // Null when the URL has no "live" segment followed by three more segments.
        if (url == null) {
            Toast.makeText(this, getString(R.string.dialog_timeshift_non_disponible), Toast.LENGTH_SHORT).show();
            return;
        }
        // Set before playUrl, so getCurrentStreamUrl and isLiveStream already see catch-up when
        // playback starts.
        isCatchupPlayback = true;
        currentPositionMs = startMillis;
        currentDurationMs = endMillis;
        playUrl(url);
    }

    /** The current programme restarted through timeshift (EpgProgramTask 1): the controls show it from its start. */
    public final void restartCurrentProgram() {
        showControls();
    }

    /**
     * Xtream live URL base/live/user/pass/id.ext → base/timeshift.php?username&password&stream&
     * start=yyyy-MM-dd:HH-mm&duration=minutes; null for other URLs.
     */
    public static String buildTimeshiftUrl(String liveUrl, long startMillis, long endMillis) {
        if (liveUrl == null) return null;
        Uri uri = Uri.parse(liveUrl);
        List<String> segments = uri.getPathSegments();
        int live = segments.indexOf("live");
        // Needs user, password and stream after "live": /live/u/p/42.ts gives user u, password p
        // and stream 42.
        if (live < 0 || segments.size() < live + 4) return null;
        String stream = fileNameWithoutExtension(segments.get(live + 3));
        // The start is written in UTC, not in the device's zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        app.epg.TimeshiftCredentials credentials = new app.epg.TimeshiftCredentials(
                uri.getScheme() + "://" + uri.getEncodedAuthority(), segments.get(live + 1), segments.get(live + 2));
        app.epg.TimeshiftUtcPayload payload = new app.epg.TimeshiftUtcPayload(format.format(new Date(startMillis)),
                Math.max(1L, (endMillis - startMillis) / 60000L));
        // Only the username and the password are URL-encoded; the stream id is appended as taken
        // from the path.
        return credentials.getServerUrl() + "/timeshift.php?username=" + Uri.encode(credentials.getUsername())
                + "&password=" + Uri.encode(credentials.getPassword()) + "&stream=" + stream
                + "&start=" + payload.getStartParameter() + "&duration=" + payload.getDurationMinutes();
    }

    // ── Channels ──

    /**
     * Loads the channels of the group (favourites for -1/-999) and selects [channelId]
     * (ChannelLoadTask 1 -> k_2 kind 4).
     */
    public final void loadInitialChannels(AppDatabase db, long groupId, int channelId) {
        runInBackground(new app.epg.ChannelLoadTask(this, groupId, db, userId, playlistId, channelId));
    }

    public final void loadInitialChannels(AppDatabase db, long groupId) {
        // Without a playing channel, the launch extras choose the channel, as in onCreate.
        loadInitialChannels(db, groupId, currentChannel != null ? currentChannel.id
                : getIntent().getIntExtra("actualChannelId", getIntent().getIntExtra("channelId", -1)));
    }

    /** The navigator's channel column for [groupId] (ChannelLoadTask 0 -> ChannelGroupLoader), cached per group. */
    public final void loadChannelsForGroup(long groupId) {
        // The uptime token lets logNavigatorPerf report the elapsed ms; the playlist:group string
        // is the cache key, e.g. "7:120" for playlist 7 and group 120.
        runInBackground(new app.epg.ChannelLoadTask(this, groupId, userId, playlistId, SystemClock.uptimeMillis(), playlistId + ":" + groupId));
    }

    public final void refreshChannelList(Object unused) {
        loadChannelsForGroup(currentGroupId);
    }

    /** The navigator's groups: the favourites (-999, built as settings' ViewActionRunnable kind 3 does), then the visible LIVE groups. */
    public final ArrayList<GroupEntity> loadVisibleGroups(AppDatabase db) {
        ArrayList<GroupEntity> groups = new ArrayList<>();
        GroupEntity favorites = new GroupEntity();
        // -999 is the favourites id that onGroupSelected and getActiveGroupId test for.
        favorites.id = -999L;
        favorites.playlistId = playlistId;
        favorites.userId = userId;
        favorites.type = "LIVE";
        favorites.customName = favorites.originalName = getString(R.string.favoris);
        favorites.isVisible = true;
        // The smallest int, so ordering by this field puts the favourites before every real group.
        favorites.order = Integer.MIN_VALUE;
        groups.add(favorites);
        // Hidden LIVE groups are dropped; the order the database returns is kept.
        for (GroupEntity group : db.getGroupDao().getGroupsOfType(playlistId, "LIVE")) {
            if (group.isVisible) groups.add(group);
        }
        return groups;
    }

    public final void setCurrentChannel(ChaineTVEntity channel) {
        currentChannel = channel;
        currentChannelName = channel != null ? getChannelName(channel) : null;
        if (channel != null && categoryAdapter2 != null) {
            // indexOf uses equals and gives -1 when the channel is not in channelList.
            categoryAdapter2.selectedPosition = channelList.indexOf(channel);
        }
    }

    public final void updateCurrentChannel(ChaineTVEntity channel) {
        if (channel != null) setCurrentChannel(channel);
    }

    public final void applyInitialChannel(Object channel) {
        if (channel instanceof ChaineTVEntity) updateCurrentChannel((ChaineTVEntity) channel);
    }

    /** Zaps to [channel]: plays it, remembers it in the history and shows its banner. */
    public final void switchToChannel(ChaineTVEntity channel) {
        if (channel == null) return;
        long now = SystemClock.elapsedRealtime();
        // History is saved first, while currentChannel and lastPositionMs still describe the
        // channel being left.
        saveWatchHistory();
        lastSwitchTime = now;
        lastZapTime = now;
        // A zap always returns to live playback, with the retry counters cleared.
        isCatchupPlayback = false;
        resetPlaybackState();
        setCurrentChannel(channel);
        // The new channel enters the history manager before it starts playing.
        if (channelAdapter2 != null) channelAdapter2.addChannel(channel);
        playUrl(channel.logo);
        updateChannelDisplay(channel);
        // Reloads the programme panel for the new channel without opening it.
        loadAndFillEpg(channel, false);
    }

    /** CH+: the next channel of the playing group (ChannelSwitchTask2); the favourites zap in their list. */
    public final void switchToNextChannel() {
        // Favourites, or no known channel, zap inside channelList; otherwise the next channel is
        // read from the group in the background.
        if (isFromFavorites || currentChannel == null) zap(1); else runInBackground(new app.epg.ChannelSwitchTask2(this, getActiveGroupId(), 4));
    }

    public final void playPreviousChannel() {
        if (isFromFavorites || currentChannel == null) zap(-1); else runInBackground(new app.epg.ChannelSwitchTask2(this, getActiveGroupId(), 2));
    }

    /**
     * Navigator columns (TvKeyListener): 0 the groups, 1 the channels, 2 the programmes of the
     * focused channel; [focus] moves the focus there.
     */
    public final void moveSelection(int column, boolean focus) {
        // The column is kept in selectedGroupIndex, which selectFocusedItem reads to tell
        // programmes from channels.
        selectedGroupIndex = column;
        // Any column other than 0 or 1 means the programme column.
        RecyclerView target = column == 0 ? categoryRecyclerView : column == 1 ? categoryRecyclerView2 : epgRecyclerView;
        if (column == 2 && navigatorFocusedChannel != null) loadAndFillEpg(navigatorFocusedChannel, false);
        if (target == null) return;
        // focusNavigatorColumn: the column's selected row (the programme airing now in column 2) takes the focus.
        target.post(new app.epg.DeferredUiTask(this, target, target.getAdapter(), column, -1, focus, 0));
    }

    /** Plays the channel [delta] places away in the group, wrapping at the ends. */
    public final void zap(int delta) {
        if (channelList.isEmpty()) channelList = new ArrayList<>(ChannelCache.INSTANCE.getChannels());
        // Still empty after the cache: there is nothing to play.
        if (channelList.isEmpty()) return;
        int index = findChannelIndex(channelList);
        // A channel not in the list counts as index 0. With 10 channels, index 9 and delta 1 give
        // 0; index 0 and delta -1 give -1 % 10 = -1, and adding 10 gives 9.
        int next = ((index < 0 ? 0 : index) + delta) % channelList.size();
        if (next < 0) next += channelList.size();
        switchToChannel(channelList.get(next));
    }

    public final int findChannelIndex(List list) {
        if (currentChannel == null || list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            // Matched by id rather than by object, so a reloaded list still finds the playing
            // channel.
            if (item instanceof ChaineTVEntity && ((ChaineTVEntity) item).id == currentChannel.id) return i;
        }
        return -1;
    }

    public final long resolveChannelPosition(ChaineTVEntity channel) {
        // Uses equals; -1 for a null channel or one not in the list.
        return channel == null ? -1L : channelList.indexOf(channel);
    }

    public final long getActivePlaylistIdOrDefault() {
        long active = sessionManager != null ? sessionManager.getActivePlaylistId() : -1L;
        // -1 from the session means no active playlist, and then the launch playlist is used.
        return active != -1L ? active : playlistId;
    }

    public final void selectGroup(int index, boolean play) {
        // The group list is rebuilt from the database on each call, with the favourites at index
        // 0.
        ArrayList<GroupEntity> groups = loadVisibleGroups(database);
        if (index < 0 || index >= groups.size()) return;
        selectedGroupIndex = index;
        GroupEntity group = groups.get(index);
        isCustomGroup = group.isCustom;
        defaultGroupName = group.customName != null ? group.customName : group.originalName;
        loadChannelsForGroup(group.id);
    }

    /**
     * After the channel list slid in (SwitchRunnable 17): the playing channel's row takes the
     * focus, the list itself when the row is not laid out.
     */
    public final void advanceChannel() {
        RecyclerView list = channelRecyclerView;
        if (list == null) return;
        // An unknown channel focuses row 0.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(Math.max(0, findChannelIndex(channelList)));
        if (holder != null) {
            holder.itemView.requestFocus();
        } else {
            // The row is not laid out, for example scrolled away, so the list takes the focus
            // instead.
            list.requestFocus();
        }
    }

    public final void scrollToSelectedChannel(boolean focus) {
        int index = findChannelIndex(channelList);
        RecyclerView list = categoryRecyclerView2;
        if (index < 0 || list == null) return;
        list.scrollToPosition(index);
        if (focus) {
            // Posted so the holder is looked up after the scroll has laid the row out.
            list.post(() -> {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index);
                if (holder != null) holder.itemView.requestFocus();
            });
        }
    }

    /** OK in the navigator: a channel plays, a programme goes through onEpgSelected. */
    public final void selectFocusedItem() {
        // Column 2 is the programme column of the navigator.
        if (selectedGroupIndex == 2 && epgRecyclerView != null) {
            View focused = epgRecyclerView.getFocusedChild();
            // getFocusedChild is the direct child holding the focus, i.e. the row, so its adapter
            // position is the programme's place.
            int position = focused != null ? epgRecyclerView.getChildAdapterPosition(focused) : -1;
            if (position >= 0 && epgAdapter != null && position < epgAdapter.getCurrentList().size()) {
                onEpgSelected((EPGEntity) epgAdapter.getCurrentList().get(position), position);
            }
            return;
        }
        RecyclerView list = categoryRecyclerView2;
        View focused = list != null ? list.getFocusedChild() : null;
        if (focused == null || categoryAdapter2 == null) return;
        int position = list.getChildAdapterPosition(focused);
        List shown = categoryAdapter2.getCurrentList();
        if (position >= 0 && position < shown.size()) {
            switchToChannel((ChaineTVEntity) shown.get(position));
            // The navigator closes after a channel pick, while a programme pick leaves that to
            // onEpgSelected.
            hideChannelSwitchOverlay();
        }
    }

    public final void prefetchStream(int index, List allowed) {
        // Only logs the channel name; no stream is loaded.
        if (allowed == null || index < 0 || index >= allowed.size()) return;
        Object item = allowed.get(index);
        if (item instanceof ChaineTVEntity) Log.d("VideoPlayerActivity_TV", "prefetch " + getChannelName((ChaineTVEntity) item));
    }

    /** The group of the channels shown: favourites (-999), the custom group, or the channel's. */
    public final long getActiveGroupId() {
        if (isFromFavorites) return -999L;
        if (currentGroupId > 0L) return currentGroupId;
        // Without a positive group, the channel's sourceId is used, and -1 when that is missing as
        // well.
        return currentChannel != null && currentChannel.sourceId != null ? currentChannel.sourceId : -1L;
    }

    /** Drops a programme load still waiting for the navigator to settle. */
    public final void cancelPendingTasks() {
        if (pendingEpgTask != null) epgHandler.removeCallbacks(pendingEpgTask);
        pendingEpgTask = null;
    }

    /** A channel picked in the navigator (ClickHandler2 kind 5). */
    public final void onChannelSelected(ChaineTVEntity channel, int position) {
        if (channel == null) return;
        // The highlight is set before the switch, and setCurrentChannel then sets it again from
        // channelList.
        if (categoryAdapter2 != null) categoryAdapter2.selectedPosition = position;
        switchToChannel(channel);
        hideChannelList();
    }

    /** A group picked in the navigator: its channels replace the list. */
    public final void onGroupSelected(int position, long groupId) {
        selectedGroupIndex = position;
        // Picking the favourites (-999) makes later CH± zaps run inside channelList.
        isFromFavorites = groupId == -999L;
        currentGroupContextId = groupId;
        if (categoryAdapter2 != null) categoryAdapter2.selectedGroupId = groupId;
        loadChannelsForGroup(groupId);
    }

    /**
     * A programme picked in the EPG panel: a running one plays the channel live, a past one of a
     * channel with archive plays through timeshift, a later one only shows its details.
     */
    public final void onEpgSelected(EPGEntity program, int position) {
        if (program == null) return;
        ChaineTVEntity channel = navigatorFocusedChannel != null ? navigatorFocusedChannel : currentChannel;
        // Null when the XMLTV time cannot be parsed.
        Long start = parseXmltv(program.startTime);
        Long end = parseXmltv(program.stopTime);
        long now = System.currentTimeMillis();
        if (program.isCurrentProgram(now)) {
            // A running programme switches only when it is on another channel, or on the same
            // channel in catch-up; the same live channel keeps playing.
            if (channel != null && (currentChannel == null || channel.id != currentChannel.id || isCatchupPlayback)) switchToChannel(channel);
        } else if (start != null && end != null && end <= now && channel != null && channel.type == 1) {
            // A past programme of a type-1 channel with both times readable: the channel becomes
            // current without a zap, then its timeshift URL plays.
            if (currentChannel == null || channel.id != currentChannel.id) setCurrentChannel(channel);
            playTimeshiftProgram(start, end);
        } else {
            // Future programmes, and past ones that cannot play, close the navigator and show the
            // details, animated only when they are not shown yet.
            hideChannelSwitchOverlay();
            showProgramInfo(program);
            if (programInfoView != null && !programInfoVisible) {
                programInfoView.startAnimation(programInfoAnimation);
                programInfoVisible = true;
            }
        }
    }

    // ── EPG panel ──

    /** The programme of [channel] airing now, from today's rows; null when none. */
    public final EPGEntity findCurrentProgram(ChaineTVEntity channel) {
        if (channel == null) return null;
        long now = System.currentTimeMillis();
        // Reads the database on the caller's thread; showProgramInfo(channel) calls it on
        // backgroundExecutor.
        for (EPGEntity program : loadProgramsOf(channel, LocalDate.now())) {
            if (program.isCurrentProgram(now)) return program;
        }
        return null;
    }

    public final ArrayList<EPGEntity> loadProgramsOf(ChaineTVEntity channel, LocalDate date) {
        // BASIC_ISO_DATE gives the day key as eight digits, year then month then day, without
        // separators.
        String day = date.format(DateTimeFormatter.BASIC_ISO_DATE);
        return database.getEpgDao().getProgramsByChannelAndDay(channel.id, day);
    }

    /**
     * The programme slots of [channel] on [date] as the programme list shows them (BackgroundTask's
     * fallback when the programme airing now is not found directly).
     */
    public final ArrayList<app.epg.EpgItem> fetchPrograms(ChaineTVEntity channel, org.threeten.bp.LocalDate date) {
        if (channel == null || date == null) return new ArrayList<>();
        // Converts the threeten date to java.time field by field.
        return toEpgItems(loadProgramsOf(channel, LocalDate.of(date.getYear(), date.getMonthValue(), date.getDayOfMonth())));
    }

    /**
     * Fills the programme cache for the channels next to [index] in [channels] (today), so that
     * moving in the navigator shows their EPG at once. Entries younger than ten minutes are kept.
     */
    public final void prefetchChannelPrograms(List channels, int index, long groupContextId, long playlistId) {
        if (channels == null || channels.isEmpty()) return;
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now();
        // Only the channel at index and its two neighbours; at index 0 that is positions 0 and 1.
        for (int offset = -1; offset <= 1; offset++) {
            int i = index + offset;
            if (i < 0 || i >= channels.size() || !(channels.get(i) instanceof ChaineTVEntity)) continue;
            ChaineTVEntity channel = (ChaineTVEntity) channels.get(i);
            // Same key shape as loadAndFillEpg writes, so an entry filled by either one serves the
            // other when the playlist ids agree.
            String key = buildProgramKey(channel, playlistId) + ":" + today;
            if (getFreshCacheEntry(now, key) != null) continue;
            // Reads the database on the caller's thread.
            epgCache.put(key, new Pair<>(now, new ArrayList(loadProgramsOf(channel, today))));
        }
        lastCacheTime = now;
    }

    /**
     * The programme rows of [channel] in the channel navigator for [date] (today when null), and
     * whether reading them failed (the mini EPG then shows its error message instead of "no
     * guide"). [position] is the channel's place in the list; the rows depend on the channel and
     * the day only.
     */
    public final androidx.leanback.app.NavigatorProgrammeRows buildNavigatorEpgData(ChaineTVEntity channel, long playlistId, long position,
                                                                org.threeten.bp.LocalDate date) {
        // A null date means today.
        LocalDate day = date != null ? LocalDate.of(date.getYear(), date.getMonthValue(), date.getDayOfMonth()) : LocalDate.now();
        ArrayList<Object> rows = new ArrayList<>();
        boolean failed = false;
        try {
            // A null channel gives an empty result that is not marked as failed.
            if (channel != null) rows.addAll(loadProgramsOf(channel, day));
        } catch (RuntimeException e) {
            Log.w("VideoPlayerActivity_TV", "Navigator EPG read failed", e);
            failed = true;
        }
        return new androidx.leanback.app.NavigatorProgrammeRows(failed, rows);
    }

    public final int findCurrentProgramIndex(List epgList) {
        if (epgList == null) return -1;
        long now = System.currentTimeMillis();
        for (int i = 0; i < epgList.size(); i++) {
            Object item = epgList.get(i);
            // The first entry airing now; items that are not EPGEntity are skipped.
            if (item instanceof EPGEntity && ((EPGEntity) item).isCurrentProgram(now)) return i;
        }
        return -1;
    }

    /** Loads the channel's programmes of the selected day into the EPG panel. */
    public final void loadAndFillEpg(ChaineTVEntity channel, boolean show) {
        if (channel == null) return;
        // The day is captured now, so changing selectedDate during the load does not mix two days
        // in one list.
        LocalDate date = selectedDate;
        isLoadingPrograms = true;
        if (programLoadingView != null) programLoadingView.setVisibility(View.VISIBLE);
        // The navigator's mini EPG (ActivityAction 2 -> EpgLoadTask4).
        runInBackground(new app.epg.ActivityAction(this, channel, getActivePlaylistIdOrDefault(), false));
        runInBackground(() -> {
            // The database read runs on ioExecutor; only the view updates go back to the UI
            // thread.
            ArrayList<EPGEntity> programs = loadProgramsOf(channel, date);
            epgCache.put(buildProgramKey(channel, getActivePlaylistIdOrDefault()) + ":" + date,
                    new Pair<>(System.currentTimeMillis(), new ArrayList(programs)));
            runOnUiThread(() -> {
                isLoadingPrograms = false;
                if (programLoadingView != null) programLoadingView.setVisibility(View.GONE);
                if (programAdapter != null) {
                    if (programRecyclerView.getFocusedChild() != null) { // the list keeps the focus while another day's rows replace the focused one
                        programRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                        programRecyclerView.requestFocus();
                        programRecyclerView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                    // The adapter's date is set to the day its new rows belong to.
                    programAdapter.selectedDate = date;
                    programAdapter.updatePrograms(toEpgItems(programs), channel);
                }
                // An empty day shows the status view instead of rows.
                if (programStatusView != null) programStatusView.setVisibility(programs.isEmpty() ? View.VISIBLE : View.GONE);
                // show only opens the panel; it never closes one that is already open.
                if (show) showProgramPanel();
            });
        });
    }

    public final void loadPrograms(ChaineTVEntity channel, LocalDate date) {
        selectedDate = date;
        loadAndFillEpg(channel, false);
    }

    /** The programmes of the channel at [position] in the channel list, shown in the panel when [show]. */
    public final void loadPrograms(int position, boolean show) {
        // Positions outside channelList are ignored.
        if (position < 0 || position >= channelList.size()) return;
        loadAndFillEpg(channelList.get(position), show);
    }

    public final void loadProgramsForChannel(ChaineTVEntity channel, LocalDate date) {
        loadPrograms(channel, date);
    }

    public final void loadChannelDays(ChaineTVEntity channel) {
        // Back to today, and the strip's selection follows.
        selectedDate = LocalDate.now();
        if (dateAdapter != null) dateAdapter.setSelectedDate(selectedDate);
        loadAndFillEpg(channel, false);
    }

    public final void refreshDateTabs(ChaineTVEntity channel) {
        ArrayList<Object> days = new ArrayList<>(); // 7 days back to 6 ahead, as dayIndexOf reads them
        // 14 entries: index 0 is seven days ago, 7 is today and 13 is six days ahead.
        for (int i = -7; i <= 6; i++) days.add(LocalDate.now().plusDays(i));
        if (dateAdapter != null) dateAdapter.submitList(days);
        if (dateAdapter != null) dateAdapter.setSelectedDate(selectedDate);
    }

    /** A cached programme list younger than ten minutes, or null. */
    public final Pair getFreshCacheEntry(long now, String key) {
        Pair<Long, ArrayList> entry = epgCache.get(key);
        // An entry read 9 min ago is returned, one read 10 min 1 s ago is not; exactly 600000 ms
        // still counts as fresh.
        if (entry == null || now - entry.first > 10 * 60 * 1000L) return null;
        return entry;
    }

    /** The programme rows as the programme list shows them; rows whose times cannot be read are left out. */
    public final ArrayList<app.epg.EpgItem> toEpgItems(List<EPGEntity> programs) {
        ArrayList<app.epg.EpgItem> items = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (EPGEntity program : programs) {
            Long start = parseXmltv(program.startTime);
            Long end = parseXmltv(program.stopTime);
            if (start == null || end == null) continue;
            // The EPG row id becomes the item's string id; the last flag marks the slot running
            // now, with start inclusive and end exclusive.
            items.add(new app.epg.EpgItem(String.valueOf(program.id), program.title, program.description, start, end,
                    start <= now && now < end));
        }
        return items;
    }

    /** The programme list closes and the player gets the focus back. */
    public final void hideProgramList() {
        if (programListPanel != null) programListPanel.setVisibility(View.GONE);
        programListVisible = false;
        isProgramPanelShown = false;
        // The player takes the focus back so D-pad keys reach it again.
        if (playerView != null) playerView.requestFocus();
    }

    /** The channel playing (the programme list's channel). */
    public final ChaineTVEntity getCurrentChannelEntity() {
        return currentChannel;
    }

    /** A running programme picked in the list: its channel plays live. */
    public final void playChannel(ChaineTVEntity channel) {
        switchToChannel(channel);
    }

    /** A past programme picked in the list: the list's channel plays it through timeshift. */
    public final void playReplay(app.epg.EpgItem item) {
        // The list's own channel, which can differ from the one playing.
        ChaineTVEntity channel = programAdapter != null ? programAdapter.channel : null;
        if (channel != null && (currentChannel == null || channel.id != currentChannel.id)) setCurrentChannel(channel);
        playTimeshiftProgram(item.startTime, item.endTime);
    }

    public final void showProgramPanel() {
        // Already visible: no second slide-in.
        if (programListPanel == null || programListVisible) return;
        programListPanel.setVisibility(View.VISIBLE);
        programListPanel.startAnimation(programListSlideIn);
        programListVisible = true;
        isProgramPanelShown = true;
    }

    public final void refreshProgramPanel(boolean show) {
        loadAndFillEpg(currentChannel, show);
    }

    public final void focusProgramPanel() {
        showProgramPanel();
        int index = programAdapter != null ? programAdapter.currentIndex : -1;
        if (programRecyclerView != null) {
            // -1, no current slot, scrolls to the top.
            programRecyclerView.scrollToPosition(Math.max(index, 0));
            programRecyclerView.requestFocus();
        }
    }

    public final void showProgramInfo(EPGEntity program) {
        if (channelNameView2 == null) return;
        // A null programme shows the no-information text and clears the hint.
        channelNameView2.setText(program != null ? program.title : getString(R.string.btn_pas_dinformation));
        Long start = program != null ? parseXmltv(program.startTime) : null, end = program != null ? parseXmltv(program.stopTime) : null;
        // The time hint is filled only when both times parse.
        if (hintText != null) hintText.setText(start != null && end != null ? app.util.IptvUtils.formatProgramTime(this, start, end,
                new SimpleDateFormat(app.util.IptvUtils.timeFormatPattern(this), Locale.getDefault())) : "");
    }

    /** The programme [channel] airs now, in the programme information (looked up off the main thread, as Room needs). */
    public final void showProgramInfo(ChaineTVEntity channel) {
        backgroundExecutor.execute(() -> {
            // Any failure becomes null, so the no-information text shows.
            EPGEntity program = findCurrentProgramSafe(channel);
            runOnUiThread(() -> showProgramInfo(program));
        });
    }

    /** The panel's programme (ProgramInfoUpdater): its title, as for a guide entry. */
    public final void showProgramInfo(app.epg.ProgramInfo info) {
        if (channelNameView2 == null) return;
        channelNameView2.setText(info != null && info.title != null ? info.title : getString(R.string.btn_pas_dinformation));
    }

    // ── Overlays ──

    public final void updateChannelDisplay(ChaineTVEntity channel) {
        if (channel == null) return;
        if (channelNameText != null) channelNameText.setText(getChannelTitle(channel));
        if (channelLogoImageView != null) {
            // Load errors show the generic channel icon.
            Glide.with(this).load(channel.getLogoUrl()).error(R.drawable.ic_channels).into(channelLogoImageView);
        }
        showProgramInfo(channel);
        showChannelInfo(channel);
    }

    private EPGEntity findCurrentProgramSafe(ChaineTVEntity channel) {
        try {
            return findCurrentProgram(channel);
        } catch (Exception e) {
            return null;
        }
    }

    public final void updateChannelOverlay(ChaineTVEntity channel) {
        updateChannelDisplay(channel);
    }

    public final void refreshChannelInfo() {
        updateChannelDisplay(currentChannel);
    }

    public final void showChannelInfo(ChaineTVEntity channel) {
        if (overlayView == null) return;
        // Stops a running fade-out so the banner stays visible.
        overlayView.clearAnimation();
        overlayView.setVisibility(View.VISIBLE);
        infoOverlayVisible = true;
        // Reposting restarts the five-second countdown on every call.
        mainHandler.removeCallbacks(dismissRunnable);
        mainHandler.postDelayed(dismissRunnable, 5000L);
    }

    /** Closes the navigator (groups, channels, programmes). */
    public final void hideChannelSwitchOverlay() {
        if (categoryPanelView != null) categoryPanelView.setVisibility(View.GONE);
        // Clears the navigator-open flag.
        isBuffering = false;
        infoOverlayVisible = false;
        // A programme load still waiting for the navigator is dropped.
        cancelPendingTasks();
        if (playerView != null) playerView.requestFocus();
    }

    /** The channel banner fades out. */
    public final void hideChannelBanner() {
        if (overlayView == null) return;
        overlayView.startAnimation(fadeOutAnimation3);
        overlayView.setVisibility(View.GONE);
        infoOverlayVisible = false;
    }

    public final void hideOverlayOnMainThread() {
        // Can be called from a background task; the hide itself runs on the UI thread.
        runOnUiThread(this::hideChannelBanner);
    }

    public final void hideOverlays() {
        hideChannelBanner();
        if (programInfoView != null) programInfoView.setVisibility(View.GONE);
        programInfoVisible = false;
        hideChannelList();
        if (programListPanel != null) programListPanel.setVisibility(View.GONE);
        programListVisible = false;
        isProgramPanelShown = false;
        if (channelHistoryLayout != null) channelHistoryLayout.setVisibility(View.GONE);
    }

    public final void updateOverlay() {
        if (infoOverlayVisible) refreshChannelInfo();
    }

    public final void showTemporaryMessage(String text, boolean isNew) {
        if (hintText == null || text == null) return;
        hintText.setText(text);
        hintText.setVisibility(View.VISIBLE);
        // The text hides 2.5 s after it is shown.
        mainHandler.postDelayed(() -> hintText.setVisibility(View.GONE), 2500L);
    }

    /** The history panel got a non-empty list: it takes the focus, and its rows are built (PlayerActionTask 20). */
    public final void updateChannelListVisibility() {
        if (channelHistoryLayout != null) channelHistoryLayout.setVisibility(View.VISIBLE);
        fadeViewVisible = true;
        if (categoryListView != null) categoryListView.requestFocus();
        // Builds the history rows in the background after the panel is shown.
        runInBackground(new app.epg.PlayerActionTask(this, 20));
    }

    /** Shows the channel history panel (TvListUpdateTask, once its list is filled). */
    public final void showChannelList() {
        if (channelHistoryLayout == null) return;
        channelHistoryLayout.setVisibility(View.VISIBLE);
        channelHistoryLayout.startAnimation(fadeInAnimation2);
        fadeViewVisible = true;
        if (categoryListView != null) categoryListView.requestFocus();
    }

    /** Closes the history and programme panels and gives the focus back to the player. */
    public final void hideChannelList() {
        if (channelHistoryLayout != null) channelHistoryLayout.setVisibility(View.GONE);
        if (programListPanel != null) programListPanel.setVisibility(View.GONE);
        fadeViewVisible = false;
        programListVisible = false;
        isProgramPanelShown = false;
        if (playerView != null) playerView.requestFocus();
    }

    public final void onChannelListFocused() {
        mainHandler.removeCallbacks(hideListRunnable);
        // Each focus restarts the ten-second timer that closes the history and programme panels.
        mainHandler.postDelayed(hideListRunnable, 10000L);
    }

    public final void hideChannelNumber() {
        if (hintText != null) hintText.setVisibility(View.GONE);
    }

    public final void hideLoadingView() {
        if (loadingView != null) loadingView.setVisibility(View.GONE);
    }

    public final void showPreviewLoading() {
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    public final void setSpinnerVisible(boolean visible) {
        if (progressBar != null) progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void toggleBufferIndicator() {
        // The spinner follows the player's state: shown only while it is buffering.
        setSpinnerVisible(player != null && player.getPlaybackState() == Player.STATE_BUFFERING);
    }

    public final void showControls() {
        if (playerView == null) return;
        // The controller is enabled before it is shown, as fadeOutControls disables it.
        playerView.setUseController(true);
        playerView.showController();
        controlsVisible = true;
        onControlsShown();
    }

    public final void showControls2() {
        showControls();
    }

    public final void onControlsShown() {
        scheduleControlsHide();
        updateTimeLabels();
    }

    public final void scheduleControlsHide() {
        controlsHandler.removeCallbacks(hideInfoRunnable);
        // The controls hide five seconds after the last call.
        controlsHandler.postDelayed(hideInfoRunnable, 5000L);
    }

    /** Hides the controls; without a controller in use, the player's D-pad keys reach onKeyDown again. */
    public final void fadeOutControls() {
        if (playerView != null) playerView.setUseController(false);
        controlsVisible = false;
    }

    public final void updateControlButtons() {
        if (playerView == null) return;
        View epgButton = playerView.findViewById(R.id.btnEPG);
        // The EPG button needs a channel to show programmes for.
        if (epgButton != null) epgButton.setVisibility(currentChannel != null ? View.VISIBLE : View.GONE);
    }

    public final void refreshPlaybackControls() {
        updateControlButtons();
        updateReplayButtonVisibility();
    }

    public final void updateReplayButtonVisibility() {
        if (playerView == null) return;
        View replay = playerView.findViewById(R.id.btnReplay);
        // Replay shows only for type-1 channels, the same test onEpgSelected uses for timeshift.
        if (replay != null) replay.setVisibility(currentChannel != null && currentChannel.type == 1 ? View.VISIBLE : View.GONE);
    }

    public final void updatePlaybackUi() {
        refreshPlaybackControls();
        refreshTrackInfo();
    }

    public final void refreshLiveUi() {
        updateClock();
        updateOverlay();
    }

    public final void refreshContent() {
        refreshChannelList(null);
        refreshProgramPanel(false);
    }

    public final void runDeferredUpdate() {
        Runnable pending = pendingRunnable;
        // Cleared before running, so a task that sets a new pendingRunnable keeps it.
        pendingRunnable = null;
        if (pending != null) pending.run();
    }

    public final void runScheduledUpdate() {
        updateClock();
        refreshChannelInfo();
    }

    public final void handlePendingAction() {
        runDeferredUpdate();
    }

    public final void resumeAfterDialog() {
        if (player != null) player.play();
        if (playerView != null) playerView.requestFocus();
    }

    public final void updateClock() {
        TextView clock = findViewById(R.id.tvClock);
        // Local time in HH:mm; skipped when the layout has no clock.
        if (clock != null) clock.setText(formatLocalTime(System.currentTimeMillis()));
    }

    public final void updateTimeDisplay(long positionMs) {
        currentPositionMs = positionMs;
        updateTimeLabels();
    }

    public final void updateLivePosition(long positionMs) {
        updateTimeDisplay(positionMs);
    }

    public final void updateTimeLabels() {
        if (elapsedText != null) elapsedText.setText(formatDuration(currentPositionMs));
        // The duration is written only once the player knows it.
        if (durationView != null && player != null && player.getDuration() != C.TIME_UNSET) {
            durationView.setText(formatDuration(player.getDuration()));
        }
    }

    private static String formatDuration(long ms) {
        long s = Math.max(0L, ms / 1000L);
        // Negative input clamps to 0:00:00; 3725000 ms is 3725 s, which gives 1:02:05, and hours
        // are not capped.
        return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    /** An action of the "Télécommande" page (app.remote.PlayerAction or PanelAction, by its key); false for none. */
    public final boolean handleKeyAction(Object action) {
        if (action == null) return false;
        // The key field of a player or panel action, or toString for any other object.
        switch (action instanceof app.remote.PlayerAction ? ((app.remote.PlayerAction) action).key
                : action instanceof app.remote.PanelAction ? ((app.remote.PanelAction) action).key : action.toString()) {
            case "channel_next": switchToNextChannel(); return true;
            case "channel_previous": playPreviousChannel(); return true;
            case "show_program_list": focusProgramPanel(); return true;
            case "show_epg_panel": showPremiumNavigator(); return true;
            case "show_controls_panel": showControls2(); return true;
            case "show_current_program_details": app.util.IptvUtils.runPremiumFeature(this, getString(R.string.premium_side_panel_information),
                    new app.tagged.TaggedRunnable(this, 0)); return true;
            case "audio_tracks": showAudioTrackDialog(this); return true;
            case "subtitles": showSubtitleDialog(this); return true;
            case "show_history_panel": new app.epg.PlayerClickListener(this, 7).onClick(playerView); return true;
            case "show_favorites_panel": new app.epg.PlayerClickListener(this, 8).onClick(playerView); return true;
            case "add_current_to_favorites": addCurrentToFavorites(); return true;
            case "show_advanced_controls": showAdvancedOptionsDialog(); return true;
            case "other_sources": new app.epg.PlayerClickListener(this, 5).onClick(playerView); return true;
            // Unknown keys return false so the caller goes on with its own handling.
            default: return false;
        }
    }

    /**
     * The keys as the "Télécommande" page maps them (RemoteMappings): a colour key runs its panel; on the player
     * itself (no panel, list or button holding the focus) a D-pad key runs its action, OK once or twice through
     * PlayerActionTask 10. Other keys are left to the focused view and the platform's focus moves.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        app.remote.ColorButton color = app.remote.ColorButton.fromKeyCode(keyCode);
        // A colour key with a mapped action ends here; an unmapped one falls through to the checks
        // below.
        if (color != null && handleKeyAction(app.remote.RemoteMappings.loadColorPanels(this).get(color))) return true;
        View focused = getWindow().getDecorView().findFocus();
        // The player has the input when nothing or the player view holds the focus and the
        // navigator is hidden.
        boolean onPlayer = (focused == null || focused == playerView)
                && (categoryPanelView == null || categoryPanelView.getVisibility() != View.VISIBLE);
        if (onPlayer && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            // Only the first press posts the task, 400 ms later; presses in that time just raise
            // clickCount.
            if (clickCount++ == 0) mainHandler.postDelayed(clickRunnable = new app.epg.PlayerActionTask(this, 10), 400L);
            return true;
        }
        for (app.remote.DpadKey key : app.remote.DpadKey.values()) {
            for (int code : key.keyCodes) {
                // The mapping is loaded only when the code matches and the player has the input.
                if (onPlayer && code == keyCode && handleKeyAction(app.remote.RemoteMappings.loadDpadPlayerActions(this).get(key))) return true;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK in the open navigator picks the focused row.
                if (categoryPanelView != null && categoryPanelView.getVisibility() == View.VISIBLE) {
                    selectFocusedItem();
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_GUIDE:
                focusProgramPanel();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: // on a programme row, the day before or after (the list's TvKeyListener 3, which its rows' keys never reach)
                if (programRecyclerView != null && programRecyclerView.getFocusedChild() != null) return new app.epg.TvKeyListener(this, 3).onKey(programRecyclerView, keyCode, event);
                break;
            case KeyEvent.KEYCODE_INFO:
                showChannelInfo(currentChannel);
                return true;
            default:
                break;
        }
        // Keys not handled above go to the platform, which moves the focus or passes them on.
        return super.onKeyDown(keyCode, event);
    }

    /** The playing channel joins the favourites of the active profile and playlist (FavoriteUpdateTask 1). */
    public final void addCurrentToFavorites() {
        if (currentChannel == null) return;
        runInBackground(new app.epg.FavoriteUpdateTask(app.epg.FavoritesManager.getInstance3(this), currentChannel.id, 1));
        // The toast shows at once, before the background task has finished.
        Toast.makeText(this, getString(R.string.item_added_to_favorites, getChannelName(currentChannel)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer per press: the strip, the navigator, the history or programme
        // list, then the programme details; only with none open does it save history and leave.
        if (audioOptionsDialog != null && audioOptionsDialog.visible) {
            audioOptionsDialog.hide(); // as the strip's own BACK (ViewKeyRouter 1), which a focused card never reaches
            return;
        }
        if (categoryPanelView != null && categoryPanelView.getVisibility() == View.VISIBLE) {
            hideChannelSwitchOverlay();
            return;
        }
        if (fadeViewVisible || programListVisible) {
            hideChannelList();
            return;
        }
        if (programInfoVisible && programInfoView != null) {
            // A new fade-out each time, whose end goes to VideoPlayerAnimationListener mode 1.
            Animation hide = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            hide.setAnimationListener(new app.epg.VideoPlayerAnimationListener(this, 1));
            programInfoView.startAnimation(hide);
            programInfoVisible = false;
            return;
        }
        saveWatchHistory();
        super.onBackPressed();
    }

    // ── History ──

    public final long getHistoryWatchThreshold() {
        // Stored in seconds, returned in ms: the default 10 gives 10000.
        return getSharedPreferences(PREFS, MODE_PRIVATE).getInt("live_history_threshold_seconds", 10) * 1000L;
    }

    public final long historyWatchThreshold() {
        return getHistoryWatchThreshold();
    }

    /** A channel watched longer than the threshold goes into the watch history. */
    public final void saveWatchHistory() {
        // 0 means already saved or never started.
        if (currentChannel == null || lastPositionMs == 0L) return;
        long watched = System.currentTimeMillis() - lastPositionMs;
        // A short visit leaves lastPositionMs set, so a later call for the same viewing can still
        // save it.
        if (watched < getHistoryWatchThreshold()) return;
        // Cleared before the write so a second call does not store the same viewing again.
        lastPositionMs = 0L;
        // Copied for the background task, as currentChannel changes on the next zap.
        ChaineTVEntity channel = currentChannel;
        runInBackground(() -> {
            com.albevo.wave_iptv.entity.WatchHistoryEntity entry = new com.albevo.wave_iptv.entity.WatchHistoryEntity();
            entry.userId = userId;
            entry.playlistId = playlistId;
            entry.contentType = "live";
            entry.contentId = String.valueOf(channel.id);
            entry.watchedAt = new Date();
            entry.durationWatched = watched;
            database.getWatchHistoryDao().insertHistory(entry);
        });
    }

    /** The group to select in the navigator (PlayerActionTask 6): the one the player was started in or plays. */
    public final long resolveResumePosition() {
        return currentGroupId;
    }

    // ── Audio offset, passthrough, tracks ──

    public final void setAudioOffset(long offsetMs) {
        // Clamped first: 2500 becomes 2000 and -3000 becomes -2000.
        audioOffsetPendingMs = clampOffset(offsetMs);
        audioOffsetPending = true;
        audioOffsetHandler.removeCallbacks(audioOffsetRunnable);
        // Only the last value of quick presses less than 300 ms apart is applied.
        audioOffsetHandler.postDelayed(audioOffsetRunnable, 300L);
    }

    /**
     * Applies the audio offset: AudioOffsetProcessor2 delays or advances the audio by it, and it is
     * kept in the preferences.
     */
    public final void applyAudioOffset(long offsetMs) {
        audioOffsetPending = false;
        // Before the processor exists, the value is only kept in audioOffsetMs.
        if (audioOffsetProcessor != null) audioOffsetProcessor.setOffset(offsetMs); else audioOffsetMs = offsetMs;
        // Saved on every apply; onCreate reads it back as the pending offset.
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putLong("audio_offset_ms", offsetMs).apply();
        updateAudioOffsetUi();
    }

    public final void updateAudioOffsetUi() {
        refreshAudioOffsetDisplay();
    }

    public final void refreshAudioOffsetDisplay() {
        // A zero offset shows nothing.
        if (hintText != null && audioOffsetPendingMs != 0L) {
            VideoPlayerActivity.showAudioOffsetMs(hintText, audioOffsetPendingMs);
        }
    }

    public final void showOffsetText(TextView view, long offsetMs) {
        if (view != null) VideoPlayerActivity.showAudioOffsetMs(view, offsetMs);
    }

    /**
     * The audio offset dialog (dialog_audio_offset): -50 / reset / +50 ms (SeekClickListener) apply
     * after a short delay; Apply or Back (ChannelKeyListener2) apply the value at once.
     */
    public final void showAudioOffsetDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_audio_offset, null);
        TextView valueView = layout.findViewById(R.id.textAudioOffsetValue);
        // A one-element array shared by the buttons and the key listener, so each sees the others'
        // changes.
        long[] offset = {audioOffsetPendingMs};
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.TransparentDialogTheme).setView(layout).create();
        showOffsetText(valueView, offset[0]);
        layout.findViewById(R.id.btnDecrease).setOnClickListener(new app.epg.SeekClickListener(this, offset, valueView, 0));
        layout.findViewById(R.id.btnIncrease).setOnClickListener(new app.epg.SeekClickListener(this, offset, valueView, 1));
        layout.findViewById(R.id.btnReset).setOnClickListener(new app.epg.SeekClickListener(this, offset, valueView, 2));
        app.epg.ChannelKeyListener2 applyNow = new app.epg.ChannelKeyListener2(this, offset, dialog);
        // Apply sends a made-up Back key-down through the same listener, so both ways run the same
        // code.
        layout.findViewById(R.id.btnApply).setOnClickListener(v -> applyNow.onKey(dialog, KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The listener also gets the dialog's real keys, so Back applies the value too.
        dialog.setOnKeyListener(applyNow);
        dialog.show();
    }

    public final void applyAudioPassthrough() {
        // Active only when the user chose it and the device supports AC-3 or E-AC-3.
        passthroughActive = audioPassthroughEnabled && audioPassthroughEnabled2;
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("audio_passthrough", audioPassthroughEnabled).apply();
        // Restarts with a fresh media item so the new choice is used.
        restartStream("passthrough");
    }

    public final boolean checkAudioCompatibility(String source) {
        // Same AC-3/E-AC-3 test as onCreate; false before the capabilities are read.
        boolean supported = audioCapabilities != null
                && (audioCapabilities.supportsEncoding(C.ENCODING_AC3) || audioCapabilities.supportsEncoding(C.ENCODING_E_AC3));
        Log.d("VideoPlayerActivity_TV", "checkAudioCompatibility(" + source + ") = " + supported);
        return supported;
    }

    public final void refreshTrackInfo() {
        if (bitrateText == null || player == null) return;
        Format format = player.getVideoFormat();
        if (format == null) {
            bitrateText.setVisibility(View.GONE);
            return;
        }
        bitrateText.setVisibility(View.VISIBLE);
        bitrateText.setText(format.width + "x" + format.height
                + (format.bitrate > 0 ? " · " + (format.bitrate / 1000) + " kbps" : ""));
    }

    public final void logVideoFormat(Format format, String tag) {
        if (format != null) Log.d("VideoPlayerActivity_TV", tag + ": " + format);
    }

    public final void onVideoSizeChanged(VideoSize size) {
        refreshTrackInfo();
        applyFramerateIfReady();
    }

    /**
     * Advanced options: audio tunnelling and HLS/TS delivery (AdvancedOptionsListener 0 and 1, each
     * restarting the stream), and the playback diagnostics.
     */
    public final void showAdvancedOptionsDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_tv_advanced_options, null);
        CompoundButton tunneling = layout.findViewById(R.id.switchTunneling);
        CompoundButton hls = layout.findViewById(R.id.switchStreamFormat);
        TextView tunnelingState = layout.findViewById(R.id.textTunnelingState);
        TextView formatState = layout.findViewById(R.id.textStreamFormatState);
        // Tunnelling is read from the PrefsProvider preferences, the delivery format from
        // IPTVPrefs.
        boolean[] tunnelingOn = {((SharedPreferences) app.util.PrefsProvider.getInstance(this).prefs).getBoolean("audio_tunneling_enabled", false)};
        // Any stored value other than "hls" counts as TS.
        boolean[] hlsOn = {"hls".equals(getSharedPreferences(PREFS, MODE_PRIVATE).getString("stream_delivery_format", "ts"))};
        tunneling.setChecked(tunnelingOn[0]);
        hls.setChecked(hlsOn[0]);
        tunnelingState.setText(tunnelingOn[0] ? R.string.advanced_option_state_active : R.string.advanced_option_state_inactive);
        formatState.setText(hlsOn[0] ? R.string.advanced_option_state_hls : R.string.advanced_option_state_ts);
        tunneling.setOnCheckedChangeListener(new app.epg.AdvancedOptionsListener(this, tunnelingOn, tunnelingState, 0));
        hls.setOnCheckedChangeListener(new app.epg.AdvancedOptionsListener(this, hlsOn, formatState, 1));
        // A click on a row's state toggles its switch (SwitchToggleListener).
        tunnelingState.setOnClickListener(new app.epg.SwitchToggleListener((android.widget.Switch) tunneling, 0));
        formatState.setOnClickListener(new app.epg.SwitchToggleListener((android.widget.Switch) hls, 1));
        advancedOptionsDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_playback_advanced_title)
                .setView(layout)
                .setOnDismissListener(dialog -> advancedOptionsDialog = null)
                .show();
        // Kept in a local so the diagnostics click can still dismiss this dialog after the field
        // is cleared.
        AlertDialog shown = advancedOptionsDialog;
        layout.findViewById(R.id.btnDiagnostics).setOnClickListener(v -> {
            shown.dismiss();
            showDiagnosticsDialog(true);
        });
    }

    /**
     * Playback diagnostics (DiagnosticsUpdater refreshes the sections every 1.2 s and the report's
     * QR code); dismissing stops it (DismissCleanupListener) and, with [reopenOptions], goes back
     * to the advanced options.
     */
    public final void showDiagnosticsDialog(boolean reopenOptions) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_tv_diagnostics, null);
        app.playback.PlaybackDiagnostics stats = new app.playback.PlaybackDiagnostics();
        // One-element arrays handed to both DiagnosticsUpdater and DismissCleanupListener, so a
        // change made by one is seen by the other.
        boolean[] shown = {true};
        boolean[] attached = {player != null};
        boolean[] reopen = {reopenOptions};
        Runnable[] pending = new Runnable[1];
        // The analytics listener is added only while there is a player.
        if (player != null) {
            stats.player = player;
            player.addAnalyticsListener(stats.analyticsListener);
        }
        // A new executor and handler for each dialog, both handed on to the dismiss listener.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        androidx.core.widget.NestedScrollView scroll = layout.findViewById(R.id.diagnosticsScroll);
        layout.findViewById(R.id.btnScrollUp).setOnClickListener(new app.playback.ScrollButtonListener(stats, scroll, 0));
        layout.findViewById(R.id.btnScrollDown).setOnClickListener(new app.playback.ScrollButtonListener(stats, scroll, 1));
        pending[0] = new app.playback.DiagnosticsUpdater(stats, shown, this, player, passthroughActive, audioPassthroughEnabled2,
                audioPassthroughEnabled, audioCapabilities, currentUrl,
                layout.findViewById(R.id.textDiagnosticsSummary), layout.findViewById(R.id.textDiagnosticsVideo),
                layout.findViewById(R.id.textDiagnosticsAudio), layout.findViewById(R.id.textDiagnosticsStream),
                layout.findViewById(R.id.textDiagnosticsDevice), layout.findViewById(R.id.textDiagnosticsPlayer),
                layout.findViewById(R.id.textDiagnosticsNetwork), new String[1], executor, handler,
                layout.findViewById(R.id.textDiagnosticsQrStatus), layout.findViewById(R.id.imageDiagnosticsQr));
        new AlertDialog.Builder(this)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new app.playback.DismissCleanupListener(stats, shown, pending, handler, executor, attached,
                        player, new app.epg.FramerateLogger(this), reopen))
                .show();
        // The first refresh is posted after the dialog is shown.
        handler.post(pending[0]);
    }

    /** The channel navigator is premium: the paywall first, then PremiumGateListener 1 opens it. */
    public final void showPremiumNavigator() {
        // The favourites string is what the paywall shows for this feature.
        app.util.IptvUtils.requirePremium(this, getString(R.string.favoris), new PremiumGateListener(this, 1));
    }

    // ── Frame rate ──

    public final Surface getVideoSurface() {
        if (playerView == null) return null;
        View surface = playerView.getVideoSurfaceView();
        // Null when the player draws to a TextureView or no video view exists.
        return surface instanceof SurfaceView ? ((SurfaceView) surface).getHolder().getSurface() : null;
    }

    public final float detectFramerate() {
        Format format = player != null ? player.getVideoFormat() : null;
        // 0 when there is no format yet or it states no frame rate.
        return format != null && format.frameRate > 0 ? snapToStandardFrameRate(format.frameRate) : 0f;
    }

    public final void applyFramerateIfReady() {
        if (channelDataLoader == null || !channelDataLoader.autoFramerateEnabled) return;
        float rate = detectFramerate();
        // A rate of 0 is skipped; onVideoSizeChanged tries again later.
        if (rate > 0) onFramerateDetected("Format", rate);
    }

    public final void onFramerateDetected(String source, float frameRate) {
        Log.d("VideoPlayerActivity_TV", "framerate " + frameRate + " (" + source + ")");
        if (channelDataLoader != null) channelDataLoader.applyFrameRate(getVideoSurface(), frameRate, true, false);
    }

    public final void setAutoFramerateEnabled(boolean enabled) {
        if (channelDataLoader != null) channelDataLoader.setAutoFramerateEnabled(enabled);
        // Turning it off resets the display mode at once.
        if (enabled) applyFramerateIfReady(); else resetDisplayModeAndFrameRate();
    }

    public final void resetDisplayModeAndFrameRate() {
        if (channelDataLoader != null) channelDataLoader.resetFrameRate(getVideoSurface());
    }

    public final String getManualFramerateKey() {
        // For channel 42 this is "manual_framerate_42"; null without a channel.
        return currentChannel != null ? "manual_framerate_" + currentChannel.id : null;
    }

    public final void setTopMetadataOverlayEnabled(boolean enabled) {
        isInfoVisible = enabled;
        getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean("top_metadata_overlay", enabled).apply();
    }

    public final void updateFrameRateStatus(TextView statusText) {
        if (statusText == null) return;
        float rate = detectFramerate();
        statusText.setText(rate > 0 ? String.format(Locale.US, "%.3f fps", rate) : "-");
    }

    /** The manual frame rate saved for the current channel, null when none. */
    public final FrameRateOption loadSavedFramerate() {
        String key = getManualFramerateKey();
        if (key == null) return null;
        // Default preferences, not IPTVPrefs; 0 means no saved rate.
        float rate = android.preference.PreferenceManager.getDefaultSharedPreferences(this).getFloat(key, 0f);
        return rate > 0f ? new FrameRateOption(rate) : null;
    }

    public final void saveVideoResolution(FrameRateOption option) {
        String key = getManualFramerateKey();
        if (key == null || option == null) return;
        // Nothing is saved without a channel key or an option.
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putFloat(key, option.frameRate).apply();
    }

    public final void applySavedFramerate(FrameRateOption option) {
        if (option != null && channelDataLoader != null) {
            // Applied with the flags reversed from onFramerateDetected, marking a manual rate.
            channelDataLoader.applyFrameRate(getVideoSurface(), option.frameRate, false, true);
        }
    }

    public final FrameRateOption currentOption() {
        return loadSavedFramerate();
    }

    public final void updateFrameRateLabel(TextView statusText, FrameRateOption option) {
        if (statusText == null) return;
        statusText.setText(option != null ? option.toString() : "-");
    }

    /** Auto frame rate switched on: the status shows the detected rate. */
    public final void enableOption(TextView statusText) {
        updateFrameRateStatus(statusText);
    }

    /** Auto frame rate switched off: the status shows the manual rate, if any. */
    public final void disableOption(TextView statusText, FrameRateOption option) {
        updateFrameRateLabel(statusText, option);
    }

    // ── Background ──

    public final void runInBackground(Runnable task) {
        // Created on first use.
        if (ioExecutor == null) ioExecutor = Executors.newSingleThreadExecutor();
        ioExecutor.execute(task);
    }

    public final Handler getMainHandler() {
        return mainHandler;
    }

    // ── Statics ──

    public static String getChannelName(ChaineTVEntity channel) {
        if (channel == null) return null;
        String name = channel.getDisplayName();
        // Falls back to the raw name when the display name is null or empty.
        return !TextUtils.isEmpty(name) ? name : channel.name;
    }

    public static String getChannelTitle(ChaineTVEntity channel) {
        String name = getChannelName(channel);
        // Number 7 and name News give "7. News"; numbers of 0 or below are left out.
        return channel != null && channel.number > 0 ? channel.number + ". " + name : name;
    }

    public static List<ChaineTVEntity> loadChannels(AppDatabase db, long userId, long playlistId, long groupId) {
        // A positive group id lists that group, any other the whole playlist.
        ArrayList<ChaineTVEntity> channels = groupId > 0
                ? db.getChaineTvDao().listByGroup(groupId, playlistId)
                : db.getChaineTvDao().listByPlaylist(playlistId);
        ArrayList<ChaineTVEntity> visible = new ArrayList<>();
        for (ChaineTVEntity channel : channels) {
            // Null and hidden channels are dropped; the order is kept.
            if (channel != null && !channel.hidden) visible.add(channel);
        }
        return visible;
    }

    public static List<ChaineTVEntity> getChannelsForGroup(AppDatabase db, long userId, long playlistId, GroupEntity group) {
        return loadChannels(db, userId, playlistId, group != null ? group.id : -1L);
    }

    public static String buildProgramKey(ChaineTVEntity channel, long playlistId) {
        // Playlist 3 and channel 42 give "3:42"; a null channel uses -1.
        return playlistId + ":" + (channel != null ? channel.id : -1);
    }

    public static boolean isLiveStream(VideoPlayerActivity_TV activity) {
        return activity.isLiveStream();
    }

    public static boolean isLiveStream(String url) {
        return url != null && (url.contains("/live/") || url.endsWith(".ts") || url.endsWith(".m3u8"))
                && !url.contains("timeshift");
    }

    public static boolean isAdaptiveStream(String url) {
        // A substring test, so ".m3u8" anywhere in the URL, query included, counts.
        return url != null && (url.contains(".m3u8") || url.contains(".mpd"));
    }

    public static long clampOffset(long offsetMs) {
        return Math.max(-MAX_AUDIO_OFFSET_MS, Math.min(MAX_AUDIO_OFFSET_MS, offsetMs));
    }

    /** The nearest broadcast rate when within 2 %, else the rate as measured. */
    public static float snapToStandardFrameRate(float fps) {
        // Nearest standard rate; on a tie the earlier entry stays, since only a strictly smaller
        // difference replaces it.
        float[] standard = {23.976f, 24f, 25f, 29.97f, 30f, 50f, 59.94f, 60f};
        float best = fps;
        float bestDiff = Float.MAX_VALUE;
        for (float rate : standard) {
            float diff = Math.abs(rate - fps);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = rate;
            }
        }
        // The tolerance is 2 % of the measured rate: 25.3 snaps to 25 (0.3 ≤ 0.506), while 27
        // stays 27 (2 > 0.54).
        return bestDiff <= fps * 0.02f ? best : fps;
    }

    public static String formatLocalTime(long millis) {
        // 24-hour clock in the device's zone and locale.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    public static String formatUtcTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Always UTC, with a Z suffix marking it.
        return format.format(new Date(millis)) + "Z";
    }

    public static String fileNameWithoutExtension(String path) {
        if (path == null) return null;
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        // 42.ts gives 42 and a.b.ts gives a.b; a name starting with its only dot, such as .ts, is
        // kept whole because dot must be above 0.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Position of [date] in the day selector: 7 days back to 6 ahead, today at 7. */
    public static int dayIndexOf(LocalDate date) {
        // Yesterday gives 6 and six days ahead 13; dates outside the strip give numbers below 0 or
        // above 13.
        return (int) (date.toEpochDay() - LocalDate.now().toEpochDay()) + 7;
    }

    public static LocalDate toLocalDate(Object value) {
        if (value instanceof LocalDate) return (LocalDate) value;
        // Epoch ms are read in the device's zone; any other value gives today.
        if (value instanceof Long) return Instant.ofEpochMilli((Long) value).atZone(ZoneId.systemDefault()).toLocalDate();
        return LocalDate.now();
    }

    public static void logNavigatorPerf(long token, String step) {
        // token is an uptimeMillis value taken when the step began.
        Log.d("VideoPlayerActivity_TV", "[NAV] " + step + " +" + (SystemClock.uptimeMillis() - token) + " ms");
    }

    public static void logAudioTracks(VideoPlayerActivity_TV activity, Tracks tracks) {
        for (Tracks.Group group : tracks.getGroups()) {
            if (group.getType() != C.TRACK_TYPE_AUDIO) continue;
            for (int i = 0; i < group.length; i++) {
                Log.d("VideoPlayerActivity_TV", "audio " + group.getTrackFormat(i) + " selected=" + group.isTrackSelected(i));
            }
        }
    }

    /** Moves the focus one row up or down in [list]; false at either end. */
    public static boolean moveFocusVertically(RecyclerView list, int keyCode) {
        if (list == null) return false;
        View focused = list.getFocusedChild();
        if (focused == null) return false;
        int position = list.getChildAdapterPosition(focused);
        // Any key other than up moves down.
        int target = keyCode == KeyEvent.KEYCODE_DPAD_UP ? position - 1 : position + 1;
        RecyclerView.Adapter adapter = list.getAdapter();
        // A row with no adapter position (-1) moving down targets 0, moving up -2, which fails
        // here.
        if (target < 0 || adapter == null || target >= adapter.getItemCount()) return false;
        list.scrollToPosition(target);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(target);
        // The row may not be laid out yet after scrollToPosition; then the focus stays put, but
        // true is still returned.
        if (holder != null) holder.itemView.requestFocus();
        return true;
    }

    /**
     * The place in [list] (Pairs of a TrackGroup and a track index, TrackListAdapter's rows) of the
     * track the player has selected, -1 when none of them is.
     */
    public static int findSelectedTrackIndex(VideoPlayerActivity_TV activity, Tracks tracks, List list) {
        if (tracks == null || list == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            // Each entry must be a Pair of a TrackGroup and an Integer index, or the cast fails.
            Pair pair = (Pair) list.get(i);
            for (Tracks.Group group : tracks.getGroups()) {
                if (group.getMediaTrackGroup().equals(pair.first) && group.isTrackSelected((Integer) pair.second)) return i;
            }
        }
        return -1;
    }

    public static void showAudioTrackDialog(VideoPlayerActivity_TV activity) {
        showTrackDialog(activity, C.TRACK_TYPE_AUDIO);
    }

    public static void showSubtitleDialog(VideoPlayerActivity_TV activity) {
        showTrackDialog(activity, C.TRACK_TYPE_TEXT);
    }

    /** One list of the tracks of [type]; the choice overrides the track selection. */
    private static void showTrackDialog(VideoPlayerActivity_TV activity, int type) {
        if (activity.player == null || activity.trackSelector == null) return;
        List<TrackGroup> groups = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        int checked = -1;
        for (Tracks.Group group : activity.player.getCurrentTracks().getGroups()) {
            if (group.getType() != type) continue;
            for (int i = 0; i < group.length; i++) {
                Format format = group.getTrackFormat(i);
                groups.add(group.getMediaTrackGroup());
                indexes.add(i);
                // The label falls back to the language, then to a 1-based count: the third
                // unlabelled track shows 3.
                labels.add(format.label != null ? format.label : format.language != null ? format.language : String.valueOf(labels.size() + 1));
                // The last track selected wins when several are.
                if (group.isTrackSelected(i)) checked = labels.size() - 1;
            }
        }
        if (labels.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.btn_pas_dinformation), Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(labels.toArray(new String[0]), checked, (dialog, which) -> {
                    // Enables the type again in case it was off, then pins the chosen track,
                    // replacing any earlier override for that type.
                    activity.trackSelector.setParameters(activity.trackSelector.buildUponParameters()
                            .setTrackTypeDisabled(type, false)
                            .setOverrideForType(new TrackSelectionOverride(groups.get(which), Collections.singletonList(indexes.get(which)))));
                    dialog.dismiss();
                })
                .show();
    }

    private static Long parseXmltv(String value) {
        if (value == null) return null;
        try {
            // Fourteen digits, a space and a numeric zone offset such as +0100; without the offset
            // parsing fails and null is returned.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            return format.parse(value).getTime();
        } catch (Exception e) {
            return null;
        }
    }
}
