package com.albevo.wave_iptv

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.SpannedString
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewAnimator
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import app.epg.observeUpdatesJob
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import app.epg.ChannelCache
import app.epg.ChannelGroupAdapter
import app.epg.ChannelGroupsApplier
import app.epg.EpgClickListener
import app.epg.EpgSelection
import app.epg.EpgTickerTask
import app.epg.GridChannelAdapter
import app.epg.ProgramGuideSchedule
import app.epg.OriginalTimes
import app.epg.SimpleChannel
import app.epg.SimpleProgram
import app.epg.ViewMode
import app.epg.loadInitialGroups
import app.epg.loadSeriesVisibility
import app.epg.resumeGroupName
import app.epg.updateLoadingState
import app.epg.loadGroup as loadGroupChannelsStep
import app.session.SessionManager2
import com.albevo.wave_iptv.dao.GroupVisibilityDao
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.viewmodels.NavigationViewModel
import com.haxapps.waveiptv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The live TV guide hosted by MainActivity2: the channel groups of the active playlist in a list
 * at the side, the channels of the selected group against their programmes of the selected day
 * (ProgramGuideFragment), or the same channels as a grid. Focusing a programme shows its details,
 * selecting it plays the channel in the preview player, and the fullscreen button opens
 * VideoPlayerActivity_TV. The group, channel and programme jobs run in the app.epg helpers that
 * take this fragment.
 */
class EpgFragment : ProgramGuideFragment<SimpleProgram>(), com.albevo.wave_iptv.fragments.WatchProgramListener {

    // ── Data ──
    lateinit var database: AppDatabase
    lateinit var sessionManager: SessionManager2
    lateinit var groupVisibilityDao: GroupVisibilityDao
    @JvmField val navigationViewModelLazy: Lazy<NavigationViewModel> =
        lazy { ViewModelProvider(requireActivity()).get(NavigationViewModel::class.java) }
    /** The playlist update state; observeUpdatesJob reloads the groups after an update. */
    val updateViewModel: com.albevo.wave_iptv.update.viewmodel.UpdateViewModel by lazy {
        ViewModelProvider(requireActivity()).get(com.albevo.wave_iptv.update.viewmodel.UpdateViewModel::class.java)
    }
    @JvmField var activePlaylist: Long = -1L
    @JvmField var groupOrderReceiver: GroupOrderChangedReceiver? = null
    private var updateStatusReceiver: UpdateStatusReceiver? = null

    // ── Groups ──
    /** The group list in the start drawer (set in onViewCreated; the helpers use it as always there). */
    lateinit var recyclerViewChannelGroups: RecyclerView
    @JvmField var channelGroupAdapter: ChannelGroupAdapter? = null
    @JvmField var groupAdapter: ChannelGroupAdapter? = null
    @JvmField var drawerGroupAdapter: ChannelGroupAdapter? = null
    @JvmField var secondaryGroupAdapter: ChannelGroupAdapter? = null
    @JvmField var integratedMenuAdapter: ChannelGroupAdapter? = null
    @JvmField var integratedMenuRecyclerView: RecyclerView? = null
    @JvmField var integratedMenuEnabled = false
    @JvmField var currentGroupId: Long = -1L
    @JvmField var selectedGroupId: Long = -1L
    @JvmField var selectedId: Long = -1L
    @JvmField var defaultGroupId: Long = -1L
    @JvmField var lastLiveGroupId: Long = -1L
    @JvmField var allGroupsId: Long = ALL_GROUPS_ID
    @JvmField var favoritesGroupId: Long = FAVORITES_GROUP_ID
    @JvmField var currentGroupName: String? = null
    @JvmField var currentGroupTitle: String? = null
    @JvmField var currentGroup: String? = null
    @JvmField var groupName: String? = null
    @JvmField var groupTitle: String? = null
    @JvmField var isCurrentGroupCustom = false
    @JvmField var selectedGroupIsCustom = false
    @JvmField var favoritesMode = false
    @JvmField var favoritesOnly = false
    @JvmField var fromFavorites = false
    @JvmField var favoritesSelectionRestored = false
    @JvmField var favoritesClosedByBack = false
    @JvmField var isLoadingFavorites = false
    @JvmField var ignoreGroupSelection = false
    @JvmField var skipNextGroupFocus = false
    @JvmField var pendingGroupRunnable: Runnable? = null
    @JvmField var hasPendingGroupRunnable = false
    @JvmField var isGroupSelectionScheduled = false
    @JvmField var pendingGroupSelection: GroupEntity? = null
    @JvmField var lockPlaceholderShown = false
    @JvmField var lockedGroupShown = false
    @JvmField var focusingFirstGroup = false
    @JvmField var firstGroupFocused = false
    @JvmField var firstGroupFocusTime = 0L

    // ── Channels and programmes ──
    @JvmField var currentChannels: List<SimpleChannel> = emptyList()
    @JvmField var currentPrograms: Map<String, List<ProgramGuideSchedule>> = emptyMap()
    @JvmField var channelList: RecyclerView? = null
    @JvmField var channelRecyclerView: RecyclerView? = null
    @JvmField var programsRecyclerView: RecyclerView? = null
    @JvmField var selectedSchedule: ProgramGuideSchedule? = null
    @JvmField var selectedProgram: ProgramGuideSchedule? = null
    @JvmField var lastSelectedProgram: ProgramGuideSchedule? = null
    @JvmField var detailProgram: ProgramGuideSchedule? = null
    @JvmField var pendingSchedule: ProgramGuideSchedule? = null
    @JvmField var currentSelection: EpgSelection? = null
    @JvmField var savedSelection: EpgSelection? = null
    @JvmField var selectedChannelId: Long = -1L
    @JvmField var pendingChannelId: Int = -1
    @JvmField var channelNumber: Int = -1
    @JvmField var pendingFocus: String? = null
    @JvmField var pendingFocusIndex: Int = -1
    @JvmField var pendingDrawerFocusPosition: Int = -1
    @JvmField var pendingFocusRequestId: Any? = null
    @JvmField var loadStartTime = 0L
    @JvmField var lastRequestTime = 0L
    @JvmField var guideStartTime = 0L
    @JvmField var dataCall: Job? = null
    @JvmField var isLoading = false
    @JvmField var isLoadingEpg = false
    @JvmField var dataLoading = false
    @JvmField var cacheLoaded = false
    @JvmField var channelsRestored = false
    @JvmField var epgUpdating = false
    @JvmField var isEpgEnabled = true
    @JvmField var isSyncing = false
    @JvmField var isRefreshing = false
    @JvmField var pendingRefresh = false
    @JvmField var hasPendingRefresh = false
    @JvmField var refreshDelayMs = 1000L
    @JvmField var isBusy = false
    @JvmField var resetScrollPending = false
    @JvmField var pendingScrollTarget: Any? = null
    @JvmField var isAutoScrolling = false
    @JvmField var pendingFocusChannelId: String? = null
    @JvmField var pendingFocusPosition = -1
    @JvmField var restoreFocusPending = false
    @JvmField var lastClickedView: View? = null
    @JvmField var autoReloadEnabled = true
    @JvmField var reloadGroupsOnResume = false
    @JvmField var reloadChannelsOnResume = false
    @JvmField var reloadEpgOnResume = false
    @JvmField var lastUrl: String? = null
    @JvmField var fallbackUrl: String? = null
    @JvmField var lastSelectedGroupId: Long = -1L
    @JvmField var groupChanged = false
    @JvmField var drawerAnimator: android.animation.Animator? = null
    @JvmField val epgPreloadSemaphore = java.util.concurrent.Semaphore(2)
    /** Preloads in flight: group ids (preloadEpg) and PreloadRequestKeys (EpgPreloadTask). */
    @JvmField val pendingEpgPreloads: MutableSet<Any> = java.util.Collections.synchronizedSet(HashSet())

    // ── Day and view mode ──
    @JvmField var defaultDayIndex = DEFAULT_DAY_INDEX
    @JvmField var savedDayIndex: Int? = null
    @JvmField var savedPartOfDay: Int? = null
    @JvmField var savedDate: LocalDate? = null
    @JvmField var savedScrollOffset = 0
    @JvmField var viewMode: ViewMode = ViewMode.EPG
    @JvmField var isViewModeTransitioning = false
    @JvmField var skipViewModeSave = false
    @JvmField var isGuideMode = true
    @JvmField var isJumping = false
    @JvmField var pendingScrollToNow = false
    @JvmField var shouldScrollToNow = false
    @JvmField var scrollToTopPending = false
    @JvmField var isScrollPending = false
    @JvmField var isGridReady = false

    // ── Views ──
    @JvmField var drawerLayout: DrawerLayout? = null
    @JvmField var viewAnimator: ViewAnimator? = null
    @JvmField var viewModeButton: TextView? = null
    @JvmField var gridRecyclerView: RecyclerView? = null
    @JvmField var gridContainer: View? = null
    @JvmField var gridAdapter: GridChannelAdapter? = null
    @JvmField var gridFocusTarget: View? = null
    @JvmField var epgListView: View? = null
    @JvmField var epgListWidth = 0
    @JvmField var menuView: View? = null
    @JvmField var menuChainesView: View? = null
    @JvmField var menuToggle: View? = null
    @JvmField var mainFocusView: View? = null
    @JvmField var primaryFocusView: View? = null
    @JvmField var secondaryFocusView: View? = null
    @JvmField var fallbackFocusView: View? = null
    @JvmField var focusOnDismiss: View? = null
    @JvmField var watchedView: View? = null
    @JvmField var overlayView: View? = null
    @JvmField var popupView: View? = null
    @JvmField var animatedView: View? = null
    @JvmField var titleView: TextView? = null
    @JvmField var profileImageView: ImageView? = null
    @JvmField var profileImage: ImageView? = null
    @JvmField var profileNameView: TextView? = null
    @JvmField var profileNameText: TextView? = null
    @JvmField var showProfileName = true
    @JvmField var bufferingView: View? = null
    @JvmField var optionsPopup: PopupWindow? = null
    @JvmField var activeOverlay: View? = null
    @JvmField var overlayVisible = false
    @JvmField var isDrawerOpen = false
    @JvmField var drawerCloseRequested = false

    // ── Side menu ──
    @JvmField var menuAnimator: android.animation.Animator? = null
    @JvmField var menuExpanded = false
    @JvmField var isMenuExpanded = false
    @JvmField var isMenuKeptOpen = false
    @JvmField var isMenuOverlayOpen = false
    @JvmField var isUpdatingVisibility = false
    @JvmField var verticalMenuOpen = false
    @JvmField var menuReturnPending = false
    @JvmField var collapsedMenuWidth = 0
    @JvmField var expandedMenuWidth = 0
    @JvmField var menuTranslationX = 0
    @JvmField var lastMenuSelectionId = View.NO_ID

    // ── Focus ──
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val animHandler = Handler(Looper.getMainLooper())
    @JvmField val focusHandler = Handler(Looper.getMainLooper())
    @JvmField val tickHandler = Handler(Looper.getMainLooper())
    @JvmField val progressHandler = Handler(Looper.getMainLooper())
    @JvmField var pendingAnimRunnable: Runnable? = null
    @JvmField var pendingHideRunnable: Runnable? = null
    @JvmField var focusDebounceRunnable: Runnable? = null
    @JvmField var focusWatcher: Runnable? = null
    @JvmField var activeFocusRequest: Any? = null
    @JvmField var focusDebounceEnabled = true
    @JvmField var isFocusDebounceDeferred = false
    @JvmField var awaitingFocus = false
    @JvmField var suppressFocus = false
    @JvmField var isAutoFocusing = false
    @JvmField var hasGivenFocus = false
    @JvmField var initialFocusApplied = false
    @JvmField var forceRefocus = false
    @JvmField var isFocusRestorePending = false
    @JvmField var isFocusRestored = false
    @JvmField var isRestoringFocus = false
    @JvmField var pendingFocusRestore = false
    @JvmField var pendingFocusAfterLoad = false
    @JvmField var shouldRestoreChannelFocus = false
    @JvmField var shouldRestoreGridFocus = false
    @JvmField var ignoredFocusViewId = View.NO_ID
    @JvmField var focusTimeoutMs = 3000L
    @JvmField var focusGraceMillis = 1500L
    @JvmField var focusRetryAt = 0L
    @JvmField var focusRestoredAtMs = 0L
    @JvmField var focusTimestamp = 0L
    @JvmField var lastFocusTime = 0L
    @JvmField var lastFocusLossTime = 0L
    @JvmField var lastFocusChangeTime = 0L
    @JvmField var lastInteractionTime = 0L
    @JvmField var idleThreshold = 15000L
    @JvmField var userScrolling = false
    @JvmField var hadFocus = false
    @JvmField var focusWatchActive = false
    @JvmField var focusWatchPaused = false
    @JvmField var tickerRunning = false
    @JvmField var tickerEnabled = true
    @JvmField var lastTickTime = 0L
    @JvmField var animating = false
    @JvmField var animationRunning = false
    @JvmField var transitionComplete = false

    // ── Preview player ──
    @JvmField var player: ExoPlayer? = null
    @JvmField var playerView: PlayerView? = null
    @JvmField var currentPlayingUrl: String? = null
    @JvmField var currentUrl: String? = null
    @JvmField var isPreviewPlaying = false
    @JvmField var isPreviewActive = false
    @JvmField var isFallbackTried = false
    @JvmField var isRetrying = false
    @JvmField var shouldRetry = true
    @JvmField var retryCount = 0
    @JvmField var pendingRetry: Runnable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext().applicationContext
        database = AppDatabase.getInstance(context)
        sessionManager = SessionManager2.getInstance(context)
        groupVisibilityDao = database.getGroupVisibilityDao()
        activePlaylist = sessionManager.getActivePlaylistId()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerViewChannelGroups = view.findViewById(R.id.recyclerViewChannelGroups)
        drawerLayout = view.findViewById(R.id.drawer_layout)
        viewAnimator = view.findViewById(R.id.programguide_view_animator)
        viewModeButton = view.findViewById(R.id.btnViewMode)
        gridRecyclerView = view.findViewById(R.id.programguide_channel_grid)
        gridContainer = gridRecyclerView
        gridFocusTarget = gridRecyclerView
        epgListView = view.findViewById(R.id.programguide_constraint_root)
        menuView = view.findViewById(R.id.menuChainesContainer)
        menuChainesView = view.findViewById(R.id.menuChainesClickable)
        menuToggle = menuChainesView
        playerView = view.findViewById(R.id.programguide_preview_player)
        bufferingView = view.findViewById(R.id.programguide_loading)
        profileImageView = view.findViewById(R.id.ivMenuProfileAvatar)
        profileImage = profileImageView
        profileNameView = view.findViewById(R.id.tvMenuProfileName)
        profileNameText = profileNameView
        titleView = view.findViewById(R.id.programguide_current_date)
        watchedView = recyclerViewChannelGroups
        recyclerViewChannelGroups?.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(requireContext())
        viewLifecycleOwner.lifecycleScope.launch { this@EpgFragment.observeUpdatesJob() }
        // A running update shows the loading state; a failed one its message (UpdateStateCollector).
        val updateStates = app.epg.UpdateStateCollector(this)
        viewLifecycleOwner.lifecycleScope.launch { updateViewModel.state.collect { updateStates.collect(it) } }
        // A finished update (RefreshEvent) refreshes the guide's programmes.
        viewLifecycleOwner.lifecycleScope.launch { updateViewModel.statusCollector.collect(app.epg.EpgFlowCollector(this@EpgFragment, 0)) }
        // The profile's name and avatar in the side menu.
        val profileUserId = sessionManager.getActiveUserId()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { app.epg.ProfileLoader(this@EpgFragment, profileUserId).load() }
        // The visible groups' programmes of the day shown are preloaded, so choosing a group shows them at once.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { app.epg.EpgPreloader2(this@EpgFragment).run(this) }
        // The "Séries" entry of the menu shows only when the playlist has a visible series group.
        val seriesPlaylistId = sessionManager.getActivePlaylistId()
        val seriesUserId = sessionManager.getActiveUserId()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                loadSeriesVisibility(seriesPlaylistId, seriesUserId)
            } catch (e: Exception) {
                Log.e(LOG_TAG, "loadSeriesVisibility", e)
            }
        }

        viewModeButton?.setOnClickListener(EpgClickListener(0, this))
        view.findViewById<View>(R.id.menuFavorisClickableEpg)?.setOnClickListener(EpgClickListener(1, this))
        view.findViewById<View>(R.id.programguide_fullscreen_button)?.setOnClickListener(EpgClickListener(2, this))
        view.findViewById<View>(R.id.menuProfileClickableEpg)?.setOnClickListener(EpgClickListener(3, this))
        // The side menu's other entries: films (OpenFilmsAction), series, search and settings
        // (MenuClickListener's side-menu form, entries 1, 4 and 5).
        view.findViewById<View>(R.id.menuFilmsClickable)?.setOnClickListener { app.epg.OpenFilmsAction(this, null).run() }
        val menuLabels = listOf(R.id.menuSearchClickable, R.id.menuFilmsClickable, R.id.menuSeriesClickable, R.id.menuSettingsClickable)
            .mapNotNull { ((view.findViewById<View>(it) as? android.view.ViewGroup)?.getChildAt(0)) as? TextView }
        for ((entryId, index) in listOf(R.id.menuSeriesClickable to 1, R.id.menuSearchClickable to 4, R.id.menuSettingsClickable to 5)) {
            val entry = view.findViewById<View>(entryId) ?: continue
            entry.setOnClickListener(app.epg.MenuClickListener(this, index, entry, menuLabels, menuView ?: entry))
        }

        // The base class starts loadData() when the view is new.
        super.onViewCreated(view, savedInstanceState)

        // Keys: menu "Chaînes" → groups drawer (its click opens it); groups list ← back to the menu;
        // colour keys and long BACK on the guide, a programme focused or not (the grid's keys that
        // no programme takes); left from the grid opens the drawer. BACK itself goes through
        // BackPressHandler (menus, favourites, double press to leave).
        menuChainesView?.setOnKeyListener(app.epg.EpgKeyListener(0, this))
        menuToggle?.setOnClickListener { onNavigateLeft() }
        recyclerViewChannelGroups?.setOnKeyListener(app.epg.EpgKeyListener(3, this))
        getGridView()?.let { grid -> grid.setOnUnhandledKeyListener { app.epg.EpgKeyListener(2, this).onKey(grid, it.keyCode, it) } }
        gridRecyclerView?.setOnKeyListener(app.epg.EpgKeyListener(4, this))
        // While the guide or the group list scrolls, the ticker waits and the group list is not
        // moved to the selected group.
        val scrollWatcher = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                userScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                if (userScrolling) lastInteractionTime = System.currentTimeMillis()
            }
        }
        recyclerViewChannelGroups.addOnScrollListener(scrollWatcher)
        getGridView()?.addOnScrollListener(scrollWatcher)
        drawerLayout?.addDrawerListener(app.epg.ChannelGroupsDrawerListener(this, listOfNotNull(menuChainesView, menuView)))
        // Hardware layers while the drawer moves; the group list focused when it opens, the guide when it closes.
        drawerLayout?.addDrawerListener(app.epg.EpgDrawerListener(this, listOf(menuChainesView ?: view, menuView ?: view, getGridView() ?: view)))
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, app.epg.BackPressHandler(this))

        // A channel to show, sent by MainActivity2 ("navigateTo=epg" with target ids).
        val targetHandler = app.epg.EpgCallbackHandler(1, this)
        navigationViewModelLazy.value.epgTarget.observe(viewLifecycleOwner) { target -> targetHandler.invoke(target) }

        // Updates, renames, order and visibility changes and preload requests from other screens.
        val filter = android.content.IntentFilter()
        for (action in RECEIVER_ACTIONS) filter.addAction(action)
        groupOrderReceiver = GroupOrderChangedReceiver(this).also {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(it, filter)
        }
        // The content update's progress on the loading indicator.
        updateStatusReceiver = UpdateStatusReceiver(this).also {
            val statusFilter = android.content.IntentFilter(UpdateService.BROADCAST_UPDATE_STATUS)
            statusFilter.addAction(UpdateService.BROADCAST_UPDATE_COMPLETE)
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).registerReceiver(it, statusFilter)
        }
    }

    override fun onResume() {
        super.onResume()
        if (reloadGroupsOnResume || reloadChannelsOnResume || reloadEpgOnResume) refreshPrograms()
        tickerRunning = tickerEnabled
        if (tickerRunning) tickHandler.postDelayed(EpgTickerTask(1, this), 10000L)
        progressHandler.postDelayed(EpgTickerTask(3, this), 60000L)
    }

    override fun onPause() {
        stopTicker()
        progressHandler.removeCallbacksAndMessages(null)
        player?.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        handler.removeCallbacksAndMessages(null)
        animHandler.removeCallbacksAndMessages(null)
        focusHandler.removeCallbacksAndMessages(null)
        optionsPopup?.dismiss()
        optionsPopup = null
        groupOrderReceiver?.let {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        groupOrderReceiver = null
        updateStatusReceiver?.let {
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it)
        }
        updateStatusReceiver = null
        releasePlayer()
        gridRecyclerView = null
        super.onDestroyView()
    }

    // ── ProgramGuideFragment ──

    override fun getHeaderResId(): Int? = null

    /** Loads the groups of the active playlist; the group that gets selected loads its channels. */
    override fun loadData() {
        loadStartTime = SystemClock.elapsedRealtime()
        if (!sessionManager.hasActiveSession()) {
            showSessionError()
            return
        }
        dataCall?.cancel()
        dataCall = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            loadInitialGroups()
        }
    }

    override fun loadForDate(date: LocalDate) {
        savedDate = date
        if (currentGroupId != -1L || favoritesMode) {
            loadProgramGuide(date)
        }
    }

    override fun onProgramSelected(schedule: ProgramGuideSchedule) {
        selectedProgram = schedule
        lastSelectedProgram = schedule
        // A second selection of the channel already in the preview goes fullscreen.
        if (isPreviewPlaying && currentPlayingUrl == schedule.videoUrl) {
            playFullscreen(schedule, schedule.videoUrl, false, null)
        } else {
            startPreview(schedule.videoUrl)
        }
    }

    /** Long press on a guide cell: the programme's options. */
    override fun onItemSelected(anchorView: View, channelId: String, program: ProgramGuideSchedule): Boolean {
        showChannelOptions(anchorView, channelId, program)
        return true
    }

    /** A programme got the focus: its details show; null (no programme focused) clears them. */
    override fun onProgramFocused(schedule: ProgramGuideSchedule?) {
        selectedSchedule = schedule
        detailProgram = schedule
        lastFocusChangeTime = System.currentTimeMillis()
        // While the focus moves on quickly, only the cell it stays on gets its details.
        detailJob?.cancel()
        if (schedule == null) {
            resetDetail()
            return
        }
        detailJob = viewLifecycleOwner.lifecycleScope.launch { app.epg.delayedInvoke { showProgramInfo(schedule) } }
    }

    /** The pending details update of the focused cell (delayedInvoke). */
    @JvmField var detailJob: Job? = null

    // ── Groups ──

    /** Called by loadInitialGroups on the main thread with all groups and the visible ones. */
    fun applyGroups(allGroups: List<GroupEntity>, visibleGroups: List<GroupEntity>, playlistId: Long) {
        if (!isAdded) return
        if (playlistId == -1L) {
            showSessionError()
            return
        }
        activePlaylist = playlistId
        ChannelGroupsApplier(visibleGroups, this, playlistId, allGroups)
        groupAdapter = channelGroupAdapter
        drawerGroupAdapter = channelGroupAdapter
    }

    /** Selects a group by id: remembers it and loads its channels for the selected day. */
    fun selectGroup(groupId: Long) {
        if (ignoreGroupSelection) return
        val group = channelGroupAdapter?.groups?.firstOrNull { it.id == groupId }
        currentGroupId = groupId
        selectedGroupId = groupId
        selectedId = groupId
        favoritesMode = groupId == FAVORITES_GROUP_ID
        currentGroupName = group?.let { groupDisplayName(it) } ?: if (favoritesMode) getString(R.string.favoris) else currentGroupName
        currentGroupTitle = currentGroupName
        currentGroup = currentGroupName
        isCurrentGroupCustom = group?.isCustom ?: false
        selectedGroupIsCustom = isCurrentGroupCustom
        ChannelCache.setLastSelectedGroupId(groupId)
        if (activePlaylist != -1L) sessionManager.saveLastLiveGroupId(activePlaylist, groupId)
        channelGroupAdapter?.selectGroupById(groupId)
        loadProgramGuide(selectedDate)
        if (group != null && groupId != FAVORITES_GROUP_ID && groupId != ALL_GROUPS_ID) {
            groupName = group.originalName
            refreshChannelCache()
        }
    }

    /**
     * The group list's selection (EpgCallbackHandler 3): marks the row, then [refreshDetails]
     * (EpgGroupSelectAction) switches the guide to the group; without it the group is loaded here.
     */
    fun selectGroup(group: GroupEntity, updateSelection: Boolean, refreshDetails: (() -> Unit)?, playlistId: Long?, userId: Long?) {
        if (updateSelection) channelGroupAdapter?.selectGroupById(group.id)
        if (refreshDetails != null) refreshDetails() else selectGroup(group.id)
    }

    /** Shows the channels of the group with their programmes of [date] (the selected day when null). */
    fun loadChannelsForGroup(groupId: Long, date: LocalDate?) {
        setCurrentGroupId(groupId)
        loadProgramGuide(date ?: selectedDate)
    }

    /** Selects the group by id under its name and scrolls the group list to it (ChannelGroupSelector). */
    fun selectChannelGroup(groupId: Long, groupName: String?) {
        this.groupName = groupName
        app.epg.ChannelGroupSelector(this, groupId, groupName ?: "").select()
    }

    fun groupDisplayName(group: GroupEntity): String =
        group.customName?.takeIf { it.isNotEmpty() } ?: group.originalName ?: ""

    fun isFavoritesGroupSelected(): Boolean = currentGroupId == FAVORITES_GROUP_ID

    /** Whether the "all channels" group belongs in the list: only when there are channels. */
    fun shouldShowAllGroup(totalCount: Int): Boolean = totalCount > 0

    /** The favourites entry of the group list, unless the user turned it off in preferences. */
    fun shouldShowFavorites(groupId: Long?): Boolean =
        groupId == FAVORITES_GROUP_ID ||
            requireContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE)
                .getBoolean("epg_favorites_menu_enabled", true)

    fun createAllGroupEntity(playlistId: Long): GroupEntity = GroupEntity().apply {
        id = ALL_GROUPS_ID
        this.playlistId = playlistId
        originalName = getString(R.string.pref_search_filter_all)
        type = "LIVE"
        isVisible = true
        order = Int.MIN_VALUE + 1
    }

    fun createFavoritesGroup(playlistId: Long): GroupEntity = GroupEntity().apply {
        id = FAVORITES_GROUP_ID
        this.playlistId = playlistId
        originalName = getString(R.string.favoris)
        type = "LIVE"
        isVisible = true
        order = Int.MIN_VALUE
    }

    /** The group to select: favourites when asked, else the last one, else the first. */
    fun resolveGroupIdToSelect(groups: List<GroupEntity>, favorites: Boolean): Long = when {
        favorites && groups.any { it.id == FAVORITES_GROUP_ID } -> FAVORITES_GROUP_ID
        groups.any { it.id == currentGroupId } -> currentGroupId
        else -> groups.firstOrNull()?.id ?: -1L
    }

    fun resolveGroupId(groupId: Long): Long = if (groupId == defaultGroupId) -1L else groupId

    fun isStaleGroupRequest(timestamp: Long, groupId: Long): Boolean =
        groupId != currentGroupId || timestamp < lastRequestTime

    fun isNewerThan(timestamp: Long?, groupId: Long): Boolean =
        timestamp != null && !isStaleGroupRequest(timestamp, groupId)

    fun saveSelectedGroupId(groupId: Long) {
        selectedGroupId = groupId
        if (activePlaylist != -1L) sessionManager.saveLastLiveGroupId(activePlaylist, groupId)
    }

    fun showFavorites() {
        fromFavorites = true
        selectGroup(FAVORITES_GROUP_ID)
    }

    fun hideFavorites() {
        fromFavorites = false
        favoritesClosedByBack = true
        val previous = channelGroupAdapter?.groups?.firstOrNull { it.id != FAVORITES_GROUP_ID }
        if (previous != null) selectGroup(previous.id)
    }

    /**
     * The groups and their counts again: into the group list (EpgGroupsReloader) once it is built,
     * else the whole first load; nothing while there is no view.
     */
    fun reloadGroups() {
        if (view == null) return
        if (channelGroupAdapter == null) {
            loadData()
            return
        }
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { app.epg.EpgGroupsReloader(this@EpgFragment).reload() }
    }

    /** The groups of [type] ("LIVE", "SERIE", ...) of the playlist (blocking). */
    fun loadGroupsByType(playlistId: Long, userId: Long, type: String): List<GroupEntity> =
        database.getGroupDao().getGroupsOfType(playlistId, type)

    /** The menu's "Séries" entry shows when [group], the first visible series group, exists. */
    fun showSeriesGroup(group: GroupEntity?) {
        view?.findViewById<View>(R.id.menuSeriesClickable)?.visibility = if (group != null) View.VISIBLE else View.GONE
    }

    /** The player's channel list (ChannelCache) becomes the selected group's (ChannelCacheRefresher). */
    fun refreshChannelCache() {
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                app.epg.ChannelCacheRefresher(this@EpgFragment).run()
            } catch (e: Exception) {
                Log.e(LOG_TAG, "refreshChannelCache", e)
            }
        }
    }

    /** GroupOrderChangedReceiver calls it from a background coroutine too: the load starts on the main thread. */
    fun reloadChannels() = handler.post { if (isAdded) loadProgramGuide(selectedDate) }

    fun reloadEpg() = loadProgramGuide(selectedDate)

    fun reloadGuide() = loadProgramGuide(selectedDate)

    /** Redraws the guide around the data it holds (after a group load was started, or a restore). */
    fun refreshGuide() = refreshGuide(this, lastRequestTime)

    fun refreshEpgView() = loadProgramGuide(selectedDate)

    fun refreshFavorites() {
        if (favoritesMode) loadProgramGuide(selectedDate)
    }

    // ── Channels and programmes ──

    /**
     * Loads the channels of the current group (or the favourites) and their programmes of [date],
     * then hands them to the guide and the grid: the favourites through EpgFavoritesLoader, a group
     * through ChannelLoader (with the group's preloaded programmes when EpgPreloader holds them,
     * else loadEpgData reads them and ProgramGuideLoaded shows them).
     */
    fun loadProgramGuide(date: LocalDate) {
        val groupId = currentGroupId
        val playlistId = sessionManager.getActivePlaylistId()
        val userId = sessionManager.getActiveUserId()
        if (playlistId == -1L) {
            showSessionError()
            return
        }
        lastRequestTime = SystemClock.elapsedRealtime()
        val requestTime = lastRequestTime
        isLoading = true
        setLoadState(app.epg.FallbackHolder.INSTANCE)
        val userInitiated = isUserSelection
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            if (groupId == FAVORITES_GROUP_ID) {
                isLoadingFavorites = true
                app.epg.EpgFavoritesLoader(this@EpgFragment, userId, playlistId, date, favoriteChannelIds)
            } else {
                val cached = findCachedEpg(playlistId, groupId, date) ?: emptyMap()
                app.epg.ChannelLoader(this@EpgFragment, playlistId, requestTime, loadStartTime, cached, date, userInitiated, System.currentTimeMillis())
            }
        }
    }

    /** The favourite channels' ids of the favourites shown (EpgFavoritesLoader fills it). */
    @JvmField val favoriteChannelIds = HashMap<String, Boolean>()

    /** The group whose programmes ChannelLoader has loadEpgData read: the current one. */
    fun currentEpgProvider(): Long = currentGroupId

    /** The channel that gets the focus once the programmes are shown (-1: none). */
    fun currentEpgFilter(): Long = selectedChannelId

    /**
     * The programmes of [groupId]'s channels on [date], read from the database, then shown with
     * ProgramGuideLoaded (focus to [focusChannelId] on today's guide), unless a newer load than
     * [requestTime] started meanwhile. Called off the main thread.
     */
    suspend fun loadEpgData(requestTime: Long, loadStartTime: Long, date: LocalDate, groupId: Long, focusChannelId: Long) {
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        val entities = loadChannelsFromDb(this, playlistId, requestTime, loadStartTime)
        val channels = ArrayList(entities.map { toSimpleChannel(it) })
        val custom = groupId > 0 && database.getGroupDao().getGroupById(groupId)?.isCustom == true
        val programs = if (groupId > 0 && !custom) {
            // A playlist group's programmes in one query (ProgramQueryLambda), those airing on [date] kept.
            val dayStart = date.atStartOfDay(getZone()).toInstant().toEpochMilli()
            val dayEnd = date.plusDays(1).atStartOfDay(getZone()).toInstant().toEpochMilli()
            val byId = entities.associateBy { it.id.toLong() }
            @Suppress("UNCHECKED_CAST")
            val rows = app.epg.ProgramQueryLambda(this, playlistId, groupId, null).invokeSuspend() as List<EPGEntity>
            rows.filter { (parseEpgTime(it.stopTime) ?: dayStart) > dayStart && (parseEpgTime(it.startTime) ?: dayEnd) < dayEnd }
                .groupBy { it.channelId }
                .mapValues { (channelId, list) -> byId[channelId]?.let { channel -> list.mapNotNull { toSchedule(it, channel) } }.orEmpty() }
        } else {
            loadEpgFromDb(loadStartTime, entities.map { it.id }, date, requestTime, 0).mapKeys { it.key.toLongOrNull() }
        }
        withContext(Dispatchers.Main) {
            if (!isAdded || requestTime != lastRequestTime || userId != sessionManager.getActiveUserId()) return@withContext
            app.epg.ProgramGuideLoaded(this@EpgFragment, groupId, channels, programs, date, false, focusChannelId).load()
        }
    }

    fun toSimpleChannel(entity: ChaineTVEntity): SimpleChannel =
        SimpleChannel(
            entity.id.toString(),
            SpannedString(entity.name ?: ""),
            entity.logoUrl,
            entity.urlStream ?: "",
            entity.tvgId ?: "",
            entity.tvArchive == 1
        )

    /** One programme row as a guide cell; rows whose times cannot be read are dropped. */
    fun toSchedule(epg: EPGEntity, channel: ChaineTVEntity): ProgramGuideSchedule? {
        val start = parseEpgTime(epg.startTime) ?: return null
        val end = parseEpgTime(epg.stopTime) ?: return null
        if (end <= start) return null
        val program = SimpleProgram(channel.id.toString(), epg.description ?: "", "", channel.name ?: "", null)
        return ProgramGuideSchedule(
            epg.id,
            start,
            end,
            OriginalTimes(start, end),
            true,
            epg.title,
            program,
            channel.logoUrl,
            channel.urlStream ?: "",
            false,
            start,
            end
        )
    }

    private fun parseEpgTime(value: String?): Long? {
        if (value.isNullOrEmpty()) return null
        return try {
            EPG_TIME_FORMAT.get()!!.parse(value)?.time
        } catch (e: Exception) {
            null
        }
    }

    /** Hands channels and programmes to the guide (and the grid when it is built). */
    fun showChannels(channels: List<Any?>, programs: Map<out Any?, Any?>, date: Any?) {
        @Suppress("UNCHECKED_CAST")
        currentChannels = channels.filterIsInstance<SimpleChannel>()
        // The loaders key the programmes by channel id, as text or as a number.
        currentPrograms = programs.entries.filter { it.key != null }.associate { (key, list) ->
            key.toString() to (list as? List<*>).orEmpty().filterIsInstance<ProgramGuideSchedule>()
        }
        setChannelData(currentChannels, currentPrograms, if (date is LocalDate) date else selectedDate)
        // The grid's channels and programmes airing now (GridUpdateTask), once the grid is built.
        if (gridAdapter != null) app.epg.GridUpdateTask(this, ArrayList(currentChannels), programsAiringNow(), false, null, -1).run()
        isLoading = false
        if (currentChannels.isEmpty()) {
            showResult(getString(if (favoritesMode) R.string.text_vous_navez_aucune_chaine_en_favori else R.string.programguide_error_fetching_content))
        } else {
            setLoadState(app.epg.DefaultInstanceHolder.INSTANCE)
        }
    }

    fun showResult(result: Any?) {
        when (result) {
            is String -> setLoadState(app.epg.ErrorMessage(result))
            is app.epg.ErrorResult -> setLoadState(app.epg.ErrorMessage(result.errorMessage))
            is app.ui.UiResult -> setLoadState(result)
            else -> setLoadState(app.epg.DefaultInstanceHolder.INSTANCE)
        }
    }

    fun showError(message: String?) {
        isLoading = false
        setLoadState(app.epg.ErrorMessage(message))
    }

    /** No active user or playlist: the error state and a toast (handleNoSession). */
    fun showSessionError() {
        isLoading = false
        lifecycleScope.launch { app.epg.handleNoSession(this@EpgFragment) }
    }

    fun showToast(message: String?, duration: Int?) {
        if (!isAdded || message == null) return
        Toast.makeText(requireContext(), message, duration ?: Toast.LENGTH_SHORT).show()
    }

    /** Loading or ready (LoadingStateUpdater). */
    fun setLoadingState(loading: Boolean) {
        isLoading = loading
        updateLoadingState(loading)
    }

    fun showLoading(loading: Boolean) = setLoadingState(loading)

    fun isDataPending(): Boolean = dataCall?.isActive == true || isLoading

    fun isChannelPlaying(channelId: String?): Boolean =
        isPreviewPlaying && channelId != null && currentChannels.any { it.id == channelId && it.videoUrl == currentPlayingUrl }

    /** The id of the schedule's channel among the shown ones, null if none shows it. */
    fun resolveChannelIndex(schedule: ProgramGuideSchedule): Int? =
        currentChannels.firstOrNull { it.videoUrl == schedule.videoUrl }?.id?.toIntOrNull()

    fun formatTimeRange(startMillis: Long, endMillis: Long): String {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        return format.format(Date(startMillis)) + " - " + format.format(Date(endMillis))
    }

    /**
     * The focused programme's details: its description here, then its channel's name with the
     * group, logo and the programme's progress through ChannelInfoLoader.
     */
    fun showProgramInfo(schedule: ProgramGuideSchedule) {
        val root = view ?: return
        root.findViewById<TextView>(R.id.programguide_detail_description)?.text =
            (schedule.program as? SimpleProgram)?.description ?: schedule.displayTitle ?: ""
        selectedProgram = schedule
        val title = root.findViewById<TextView>(R.id.programguide_detail_title)
        val logo = root.findViewById<ImageView>(R.id.programguide_detail_logo)
        val progress = root.findViewById<ProgressBar>(R.id.programguide_detail_progress)
        val container = root.findViewById<View>(R.id.programguide_detail_progress_container)
        val text = root.findViewById<TextView>(R.id.programguide_detail_progress_text)
        if (title == null || logo == null || progress == null || container == null || text == null) {
            updateProgressViews(schedule, progress, container, text)
            return
        }
        val channelKey = resolveChannelId(schedule) ?: ""
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            app.epg.ChannelInfoLoader(this@EpgFragment, title, channelKey, logo, progress, container, text).load()
        }
    }

    /** The programme's description and progress in the given views (EpgChannelBinder's details). */
    fun showProgramInfo(schedule: ProgramGuideSchedule, progressBar: ProgressBar?, container: View?, description: TextView?) {
        description?.text = (schedule.program as? SimpleProgram)?.description ?: schedule.displayTitle ?: ""
        updateProgressViews(schedule, progressBar, container, null)
    }

    /** Progress of a running programme; the container hides for past and future ones. */
    fun updateProgressViews(schedule: ProgramGuideSchedule, progressBar: ProgressBar?, container: View?, text: TextView?) {
        val now = System.currentTimeMillis()
        val running = schedule.isAiringNow() && schedule.endsAtMillis > schedule.startsAtMillis
        container?.visibility = if (running) View.VISIBLE else View.GONE
        if (!running) return
        val percent = ((now - schedule.startsAtMillis) * 100 / (schedule.endsAtMillis - schedule.startsAtMillis)).toInt()
        progressBar?.progress = percent
        text?.text = formatTimeRange(schedule.startsAtMillis, schedule.endsAtMillis)
    }

    fun showScheduleProgress(schedule: ProgramGuideSchedule, progressBar: ProgressBar?, container: View?, text: TextView?) =
        updateProgressViews(schedule, progressBar, container, text)

    fun collapseDetails(animate: Boolean) {
        val container = view?.findViewById<View>(R.id.programguide_detail_progress_container) ?: return
        if (animate) container.animate().alpha(0f).setDuration(150).withEndAction { container.visibility = View.GONE }.start()
        else container.visibility = View.GONE
    }

    fun resetDetail() {
        detailProgram = null
        selectedSchedule = null
        collapseDetails(false)
    }

    fun scrollToNow() = scrollToNow(false)

    fun scrollToNow(forceCurrentDay: Boolean) {
        pendingScrollToNow = false
        updateIndicatorNow(this)
        with(ProgramGuideFragment) { this@EpgFragment.scrollToSelectedTime(forceCurrentDay) }
    }

    fun refreshGridTime() {
        gridAdapter?.updateData(currentChannels, programsAiringNow())
    }

    /** For the grid: each shown channel's programme airing now. */
    fun programsAiringNow(): Map<String, ProgramGuideSchedule> {
        val now = System.currentTimeMillis()
        val result = HashMap<String, ProgramGuideSchedule>()
        for ((channelId, list) in currentPrograms) {
            list.firstOrNull { now in it.startsAtMillis until it.endsAtMillis }?.let { result[channelId] = it }
        }
        return result
    }

    fun stopTicker() {
        tickerRunning = false
        tickHandler.removeCallbacksAndMessages(null)
    }

    fun refreshTicker() {
        stopTicker()
        tickerRunning = tickerEnabled
        if (tickerRunning) tickHandler.postDelayed(EpgTickerTask(1, this), 10000L)
    }

    // ── View mode and grid ──

    fun applyViewMode() {
        isGuideMode = viewMode == ViewMode.EPG
        if (!skipViewModeSave) {
            requireContext().getSharedPreferences("IPTVPrefs", android.content.Context.MODE_PRIVATE)
                .edit().putString("epg_view_mode", viewMode.name).apply()
        }
    }

    fun guideRecyclerView(): RecyclerView = getGridViewRequired()

    fun programGuideView(): View = getGridViewRequired()

    fun requireGridView(): ProgramGuideGridView = getGridViewRequired()

    fun channelRecycler(): RecyclerView? = if (viewMode == ViewMode.GRID) gridRecyclerView else getGridView()

    fun onGridModeShown() {
        isGuideMode = false
        isViewModeTransitioning = false
    }

    fun focusGrid() {
        isViewModeTransitioning = false
        gridRecyclerView?.requestFocus()
    }

    /** The guide gets the focus on the first channel's programme airing now (FocusRestoreTask). */
    fun focusProgramGuide() {
        isViewModeTransitioning = false
        isGuideMode = true
        getGridView()?.let { it.post(app.epg.FocusRestoreTask(it, this)) }
    }

    /** A grid card's click: ClickHandler2 kind 19 hands the card's programme airing now, acted on as a guide cell's. */
    fun onGridChannelClicked(schedule: Any) {
        onProgramSelected(schedule as ProgramGuideSchedule)
    }

    /** A long press on a grid channel: its options (ChannelInfoClickListener). */
    fun onGridChannelLongClicked(view: View, channel: app.epg.MarkerInterface2, schedule: ProgramGuideSchedule?) =
        app.epg.ChannelInfoClickListener(0, this).onItemAction(view, channel, schedule)

    // ── Drawer and side menu ──

    fun requireDrawerLayout(): DrawerLayout =
        drawerLayout ?: throw IllegalStateException("EPG drawer is not available")

    fun requireGroupList(): RecyclerView =
        recyclerViewChannelGroups ?: throw IllegalStateException("EPG group list is not available")

    fun onChannelGroupsClosed() {
        isDrawerOpen = false
        drawerCloseRequested = false
        getGridView()?.requestFocus()
    }

    fun rememberMenuSelection(viewId: Int) {
        lastMenuSelectionId = viewId
    }

    fun onLeaveEpg() {
        releasePlayer()
        stopTicker()
    }

    fun exitOnDoubleBack() {
        requireActivity().finishAffinity()
    }

    // ── Preview player ──

    /** Plays [url] in the preview player of the guide. */
    fun startPreview(url: String) {
        if (url.isEmpty()) return
        val exo = player ?: ExoPlayer.Builder(requireContext()).build().also {
            player = it
            playerView?.player = it
            // Buffering and ready states, and the retries and timeshift fallback on errors.
            it.addListener(app.epg.PlayerEventListener(this, getGridView()))
        }
        currentUrl = url
        currentPlayingUrl = url
        lastUrl = url
        isFallbackTried = false
        retryCount = 0
        exo.setMediaItem(MediaItem.fromUri(url))
        exo.prepare()
        exo.playWhenReady = true
        isPreviewPlaying = true
        isPreviewActive = true
    }

    fun onBuffering() {
        bufferingView?.visibility = if (player?.playbackState == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
    }

    fun updatePlaybackUi() {
        bufferingView?.visibility = View.GONE
        isPreviewPlaying = player?.isPlaying == true || player?.playWhenReady == true
    }

    fun resetPlaybackState() {
        isRetrying = false
        retryCount = 0
        pendingRetry?.let { handler.removeCallbacks(it) }
        pendingRetry = null
    }

    fun releasePlayer() {
        player?.release()
        player = null
        playerView?.player = null
        isPreviewPlaying = false
        isPreviewActive = false
    }

    /**
     * Opens the live player for [schedule]'s channel. With [catchUp], the stream URL is a
     * timeshift URL and the player starts at the programme.
     */
    /**
     * Opens the live player on the schedule's channel: its id and real group come from
     * resolveFullscreenTarget (read off the main thread), else from the guide's rows.
     */
    fun playFullscreen(schedule: ProgramGuideSchedule, url: String, catchUp: Boolean, extras: Bundle?) {
        val channel = currentChannels.firstOrNull { it.videoUrl == schedule.videoUrl }
        player?.pause()
        viewLifecycleOwner.lifecycleScope.launch {
            val (channelId, groupId) = withContext(Dispatchers.IO) { app.epg.resolveFullscreenTarget(this@EpgFragment, schedule) }
            if (!isAdded) return@launch
            val intent = Intent(requireContext(), VideoPlayerActivity_TV::class.java)
            intent.putExtra("videoUrl", url)
            intent.putExtra("filmName", channel?.name?.toString() ?: schedule.displayTitle)
            intent.putExtra("channelId", channelId ?: channel?.id?.toIntOrNull() ?: -1)
            intent.putExtra("channelGroupId", if (favoritesMode) currentGroupId else groupId ?: currentGroupId)
            intent.putExtra("logoUrl", schedule.channelLogoUrl)
            intent.putExtra("userId", sessionManager.getActiveUserId())
            intent.putExtra("playlistId", sessionManager.getActivePlaylistId())
            intent.putExtra("isCatchUp", catchUp)
            intent.putExtra("fromFavorites", favoritesMode)
            if (extras != null) intent.putExtras(extras)
            startActivity(intent)
        }
    }

    // ── Day and time ──

    fun applyDayIndex(index: Int) {
        selectedDayIndex = index
        reloadForDate(LocalDate.now(getZone()).plusDays((index - DEFAULT_DAY_INDEX).toLong()))
    }

    fun setSelectedDate(date: LocalDate) {
        selectedDate = date
    }

    fun loadDate(date: LocalDate) = reloadForDate(date)

    fun loadEpgForDate(date: LocalDate, scrollToNow: Boolean) {
        pendingScrollToNow = scrollToNow
        reloadForDate(date)
    }

    fun loadProgramsForDate(date: LocalDate) = loadProgramGuide(date)

    fun loadFavorites(date: LocalDate, scrollToNow: Boolean) {
        favoritesMode = true
        currentGroupId = FAVORITES_GROUP_ID
        pendingScrollToNow = scrollToNow
        loadProgramGuide(date)
    }

    fun updateHeaderDate(date: LocalDate) {
        selectedDate = date
        updateDateHeader()
    }

    fun refreshClock() = updateIndicatorNow(this)

    fun refreshTimeline() {
        updateTimeRange()
        updateIndicatorNow(this)
    }

    fun updateTimeline() = refreshTimeline()

    fun refreshHeaders() {
        updateDateHeader()
        updatePartOfDayFilter()
    }

    fun currentTimelineOffset(): Int = getTimeRow()?.getCurrentScrollOffset() ?: 0

    fun scrollToIndicator(offset: Int) {
        getTimeRow()?.scrollBy(offset - currentTimelineOffset(), 0)
    }

    fun clearFilters() {
        selectedDayIndex = defaultDayIndex
        savedDayIndex = null
        savedPartOfDay = null
        savedDate = null
    }

    fun resetViewState() {
        clearFilters()
        selectedSchedule = null
        selectedProgram = null
        pendingFocus = null
        pendingFocusIndex = -1
    }

    fun restoreEpgState() {
        savedDayIndex?.let { selectedDayIndex = it }
        savedDate?.let { selectedDate = it }
        savedDayIndex = null
        savedPartOfDay = null
        loadProgramGuide(selectedDate)
    }

    fun restartEpg() {
        resetViewState()
        loadData()
    }

    fun startDataLoad() = loadData()

    fun scheduleRefresh(immediate: Boolean) {
        if (immediate && !isBusy) {
            runPendingRefresh()
        } else {
            hasPendingRefresh = true
        }
    }

    fun runPendingRefresh() {
        hasPendingRefresh = false
        loadProgramGuide(selectedDate)
    }

    fun setRefreshEnabled(enabled: Boolean) {
        tickerEnabled = enabled
        if (enabled) refreshTicker() else stopTicker()
    }

    fun setRefreshing(refreshing: Boolean) {
        isRefreshing = refreshing
        bufferingView?.visibility = if (refreshing) View.VISIBLE else View.GONE
    }

    fun isBusy(): Boolean = isBusy || isLoading || isViewModeTransitioning

    // ── Channels and programmes, other entries ──

    fun refreshChannels(selection: EpgSelection?) {
        currentSelection = selection
        loadProgramGuide(selectedDate)
    }

    fun refreshGrid(reason: String) {
        logDebug("refreshGrid", reason)
        if (gridAdapter != null) app.epg.GridUpdateTask(this, ArrayList(currentChannels), programsAiringNow(), false, null, -1).run()
    }

    fun refreshGroupViews() {
        channelGroupAdapter?.notifyDataSetChanged()
        if (currentGroupId != -1L) channelGroupAdapter?.selectGroupById(currentGroupId)
    }

    fun showGroupChannels(channels: List<*>) = showChannels(channels, currentPrograms, selectedDate)

    fun showPrograms(channels: List<*>, programs: Map<*, *>, source: Any?) {
        logDebug("showPrograms", "source=$source channels=${channels.size}")
        showChannels(channels, programs, selectedDate)
    }

    /**
     * The silent load's programmes (LoadEpgCoroutine2): [channels] are rows or the channel ids of
     * group [groupId]; EpgDataApplyCoroutine hands them to the guide.
     */
    fun applyEpgData(channels: List<*>, programs: Map<*, *>, date: Any?, groupId: Long) {
        val day = date as? LocalDate ?: selectedDate
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        val ids = channels.map { (it as? SimpleChannel)?.id ?: it.toString() }
        @Suppress("UNCHECKED_CAST")
        val byChannel = programs as Map<String, ArrayList<ProgramGuideSchedule>>
        viewLifecycleOwner.lifecycleScope.launch {
            val rows = channels.filterIsInstance<SimpleChannel>().takeIf { it.size == ids.size }
                ?: withContext(Dispatchers.IO) { loadGroupChannels(userId, playlistId, groupId) }
                    .filter { it.id.toString() in ids }.map { toSimpleChannel(it) }
            if (!isAdded) return@launch
            renderedGroupId = groupId
            renderedDate = day
            app.epg.EpgDataApplyCoroutine(this@EpgFragment, ArrayList(rows), byChannel, day, groupId).invoke(this)
        }
    }

    fun finishProgramGuideLoading(endTime: Long, error: Throwable?) {
        isLoading = false
        dataLoading = false
        if (error != null) showError(errorDetail(error)) else logDebug("finishProgramGuideLoading", "end=$endTime")
    }

    fun onEpgDataLoaded() {
        isLoading = false
        if (pendingScrollToNow) scrollToNow()
    }

    fun visibleChannelCount(): Int = currentChannels.size

    fun showState(state: Any?) = showResult(state)

    fun updateState(state: Any?) = showResult(state)

    fun postResult(state: Any?) {
        handler.post { if (isAdded) showResult(state) }
    }

    fun updateLoadState(state: Any?) = showResult(state)

    fun setState(state: Any?) = showResult(state)

    /** The group's channels could not be loaded (LoadErrorToastCoroutine's toast). */
    fun showGroupChangeError() {
        if (isAdded) app.epg.LoadErrorToastCoroutine(this)
    }

    fun showStatusMessage(message: String?, autoHide: Boolean) {
        val label = view?.findViewById<TextView>(R.id.programguide_loading_message) ?: return
        label.text = message ?: ""
        label.visibility = View.VISIBLE
        if (autoHide) handler.postDelayed({ label.visibility = View.GONE }, 3000L)
    }

    fun showMessage(message: Any?) = showResult(message?.toString())

    fun showPlaceholder(state: Any?) {
        lockPlaceholderShown = state != null && state.toString().isNotEmpty()
        if (lockPlaceholderShown) setLoadState(app.epg.LockedMessage(state.toString())) else setLoadState(app.epg.DefaultInstanceHolder.INSTANCE)
    }

    fun hideLoadProgress(tag: Any?) {
        logDebug("hideLoadProgress", tag.toString())
        hideLoadingOverlay()
    }

    fun isGroupAccessible(userId: Long, groupId: Long): Boolean =
        database.getGroupLockDao().isLocked(groupId, sessionManager.getActivePlaylistId(), userId) != true

    /** The channel [channelId] of the playlist, or null (EpgLoadCoroutine). */
    /** The channel [channelId] of the user's playlist (GetChannelCoroutine), null if none. */
    suspend fun getChannelById(userId: Long, playlistId: Long, channelId: Int?): ChaineTVEntity? =
        app.epg.GetChannelCoroutine(this, channelId, playlistId, userId)

    /** The name of the group of the channel [channelId], or null (GroupNameResolver). */
    suspend fun getGroupName(userId: Long, playlistId: Long, channelId: Int?): String? =
        app.epg.GroupNameResolver(userId, playlistId, this, channelId)()

    /** Whether the channel is one of the user's favourites of the playlist (IsFavoriteNowCheck). */
    suspend fun isFavoriteNow(userId: Long, playlistId: Long, channelId: Int?): Boolean =
        app.epg.IsFavoriteNowCheck(userId, playlistId, this, channelId).invoke(null)

    /** Whether the channel has an entry in the watch history. */
    fun isEpgEnrichissementHistory(userId: Long, playlistId: Long, channelId: String?): Boolean =
        channelId != null && app.epg.historyCheck(this, userId, playlistId, channelId)

    /**
     * The channels of a group: the favourites, all the playlist's, a custom group's entries
     * (ChannelGroupUpdateCoroutine) or a playlist group's. Call it off the main thread.
     */
    suspend fun loadChannelsForGroup(userId: Long, playlistId: Long, groupId: Long, group: GroupEntity?): List<ChaineTVEntity> {
        val customGroup = (group ?: database.getGroupDao().getGroupById(groupId))?.takeIf { it.isCustom }
        if (customGroup != null) {
            @Suppress("UNCHECKED_CAST")
            return kotlinx.coroutines.coroutineScope {
                app.epg.ChannelGroupUpdateCoroutine(this@EpgFragment, customGroup, userId, playlistId, 0L).invoke(this)
            } as List<ChaineTVEntity>
        }
        return when (groupId) {
            FAVORITES_GROUP_ID -> database.getChaineFavoriteDao().getVisibleFavoriteChaines(userId, playlistId)
            ALL_GROUPS_ID -> database.getChaineTvDao().listByPlaylist(playlistId)
            else -> database.getChaineTvDao().listByGroup(groupId, playlistId)
        }
    }

    suspend fun loadGroupChannels(userId: Long, playlistId: Long, groupId: Long, group: GroupEntity?): List<ChaineTVEntity> =
        loadChannelsForGroup(userId, playlistId, groupId, group)

    suspend fun loadGroupChannels(userId: Long, playlistId: Long, groupId: Long): List<ChaineTVEntity> =
        loadChannelsForGroup(userId, playlistId, groupId, null)

    fun loadPlaylistChannels(playlistId: Long, scrollToNow: Boolean) {
        currentGroupId = ALL_GROUPS_ID
        pendingScrollToNow = scrollToNow
        if (playlistId != -1L) loadProgramGuide(selectedDate)
    }

    fun loadPlaylistFallback(playlistId: Long) = loadPlaylistChannels(playlistId, false)

    fun applyGroup(group: Any?, alsoPlay: Boolean) {
        val groupId = (group as? GroupEntity)?.id ?: currentGroupId
        selectGroup(groupId)
        if (alsoPlay) currentChannels.firstOrNull()?.let { startPreview(it.videoUrl) }
    }

    fun applyGroupSelection(groupId: Long, group: GroupEntity?) {
        currentGroupName = group?.let { groupDisplayName(it) } ?: currentGroupName
        selectGroup(groupId)
    }

    fun applyFavoritesFilter(enabled: Boolean) {
        favoritesOnly = enabled
        if (enabled) showFavorites()
    }

    fun markSource(source: String) = logDebug("markSource", source)

    fun setTargetChannel(channelId: Any?) {
        pendingChannelId = channelId?.toString()?.toIntOrNull() ?: -1
        pendingFocus = channelId?.toString()
    }

    /** Selects the channel's group and, once loaded, the channel itself. */
    fun preloadChannel(channelId: String, source: String, groupId: Long, playlistId: Long) {
        markSource(source)
        setTargetChannel(channelId)
        if (playlistId == sessionManager.getActivePlaylistId() && groupId > 0) selectGroup(groupId)
    }

    fun maybeUpdateDetailPanelForProgram(schedule: ProgramGuideSchedule) {
        if (selectedSchedule?.id == schedule.id) onProgramFocused(schedule)
    }

    fun onScheduleSelected(schedule: ProgramGuideSchedule) = onProgramSelected(schedule)

    fun selectSchedule(schedule: ProgramGuideSchedule) = onProgramFocused(schedule)

    fun updateSelection() {
        selectedSchedule?.let { showProgramInfo(it) }
    }

    fun showDetailProgress(schedule: ProgramGuideSchedule, progressBar: ProgressBar?, container: View?, text: TextView?) =
        updateProgressViews(schedule, progressBar, container, text)

    // ── Programme options ──

    /**
     * The options of a guide cell (favourite, add to group, reminder, history, details, open
     * with): LoadGuideCoroutine looks up the channel's state and the custom groups, then shows the
     * popup.
     */
    fun showChannelOptions(anchor: View, channelId: String, program: ProgramGuideSchedule?) {
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        viewLifecycleOwner.lifecycleScope.launch {
            app.epg.LoadGuideCoroutine(this@EpgFragment, userId, playlistId, channelId.toIntOrNull(), channelId, program, anchor)
                .invoke(this)
        }
    }

    /** The user's custom LIVE groups of the playlist, in the groups' order (LiveGroupLoader). */
    suspend fun loadCustomGroups(userId: Long, playlistId: Long): List<GroupEntity> =
        app.epg.LiveGroupLoader(this, playlistId, userId).load()

    /**
     * Picker of the custom groups; the choice adds the channel to that group (GroupSelectHandler:
     * addToCustomGroupJob). [startTime] and [endTime] are the user and playlist ids.
     */
    fun showProgramsForGroup(anchor: View?, groups: List<*>, channelId: String?, startTime: Long, endTime: Long) {
        val customGroups = groups.filterIsInstance<GroupEntity>()
        val id = channelId?.toLongOrNull() ?: return
        if (customGroups.isEmpty() || !isAdded) return
        val onChosen = app.epg.GroupSelectHandler(this, id, startTime, endTime)
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setItems(customGroups.map { groupDisplayName(it) }.toTypedArray()) { dialog, which ->
                onChosen(customGroups[which])
                dialog.dismiss()
            }
            .show()
    }

    fun showProgramsForGroup(anchor: View?, groups: List<*>, channelId: Int, startTime: Long, endTime: Long) =
        showProgramsForGroup(anchor, groups, channelId.toString(), startTime, endTime)

    /**
     * Adds the live channel to the custom group, at its end (blocking: call it off the main thread).
     * True when added, false when the group already holds it; database errors are thrown.
     */
    fun addChannelToCustomGroup(group: GroupEntity, userId: Long, playlistId: Long, channelId: Long): Boolean {
        val dao = database.getCustomGroupEntryDao()
        if (dao.findEntry(group.id, channelId, playlistId, "LIVE") != null) return false
        dao.insertEntry(com.albevo.wave_iptv.entity.CustomGroupEntryEntity().apply {
            groupId = group.id
            contentType = "LIVE"
            contentId = channelId
            this.playlistId = playlistId
            this.userId = userId
            addedAt = Date()
            position = dao.countEntries(group.id)
        })
        return true
    }

    fun resolveChannelId(schedule: ProgramGuideSchedule?): String? =
        schedule?.let { s -> currentChannels.firstOrNull { it.videoUrl == s.videoUrl }?.id }

    fun showProgram(schedule: ProgramGuideSchedule) = onProgramFocused(schedule)

    fun selectProgram(schedule: ProgramGuideSchedule?) {
        selectedProgram = schedule
        schedule?.let { onProgramFocused(it) }
    }

    fun showGrid() {
        if (viewMode != ViewMode.GRID) viewModeButton?.performClick()
    }

    fun onGroupsLoadError() {
        showError(getString(R.string.error_aucun_groupe_live_visible))
    }

    fun saveFocusedViewId(viewId: Int) {
        ignoredFocusViewId = viewId
        shouldRestoreChannelFocus = true
    }

    /**
     * Back from another screen: reloads what the resume flags ask for: the groups again, or the
     * guide again (the favourites with resumeFavorites, a group with its stored name through
     * resumeGroupName).
     */
    fun refreshPrograms() {
        if (reloadGroupsOnResume) {
            loadData()
        } else if (reloadChannelsOnResume || reloadEpgOnResume) {
            if (favoritesMode) {
                viewLifecycleOwner.lifecycleScope.launch { app.epg.resumeFavorites(this@EpgFragment) }
            } else if (currentGroupId > 0) {
                val groupId = currentGroupId
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { resumeGroupName(this@EpgFragment, groupId) }
            } else {
                loadProgramGuide(selectedDate)
            }
        }
        reloadGroupsOnResume = false
        reloadChannelsOnResume = false
        reloadEpgOnResume = false
    }

    fun restoreFocusedChannel(list: RecyclerView?, channelId: String?, position: Int) {
        if (channelId != null && focusChannel(channelId)) return
        if (position >= 0) {
            list?.scrollToPosition(position)
            list?.post { list.layoutManager?.findViewByPosition(position)?.requestFocus() }
        }
    }

    fun applyScrollPosition(position: Any?) {
        if (position.toString() == "CURRENT") scrollToNow(false)
    }

    fun applyResult(result: Any?) = showResult(result)

    fun applyState(state: Any?) = showResult(state)

    fun refreshEpg(time: Any?) = loadProgramGuide(selectedDate)

    fun setCurrentTime(time: Any?) = updateIndicatorNow(this)

    fun loadTimeWindow(time: Any?) = loadProgramGuide(selectedDate)

    /** The day the guide shows; GroupOrderChangedReceiver reloads it after an update or a change. */
    val defaultTime: LocalDate? get() = selectedDate

    /** The channels shown and when they were asked for: the receiver shows the full loader only when none are. */
    val channelCache: ShownChannels get() = ShownChannels(currentChannels, lastRequestTime)

    class ShownChannels(val items: List<SimpleChannel>, val timestamp: Long) {
        fun getItemAt(position: Int): SimpleChannel? = items.getOrNull(position)
    }

    fun reloadSchedule(groupId: Long, time: Any?) {
        if (groupId > 0 && groupId != currentGroupId) selectGroup(groupId) else loadProgramGuide(selectedDate)
    }

    /** Loads a group's programmes of today in the background, for a later selection. */
    fun preloadEpg(playlistId: Long, groupId: Long, callback: Any?) {
        if (playlistId != sessionManager.getActivePlaylistId()) return
        preloadGroupEpg(playlistId, groupId, LocalDate.now(getZone()))
    }

    /** The group's preloaded programmes of [date], or null when none are fresh (EpgPreloader). */
    fun getCachedGroupEpg(playlistId: Long, groupId: Long, date: LocalDate): Map<String, List<ProgramGuideSchedule>>? =
        findCachedEpg(playlistId, groupId, date)

    /**
     * Reads the programmes of the group's channels on [date] into EpgPreloader, so that choosing
     * the group shows them at once (at most two preloads at a time; one per group).
     */
    fun preloadGroupEpg(playlistId: Long, groupId: Long, date: LocalDate) {
        if (!pendingEpgPreloads.add(groupId)) return
        val generation = epgCacheGeneration
        val userId = sessionManager.getActiveUserId()
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            epgPreloadSemaphore.acquire()
            try {
                val day = date.format(DateTimeFormatter.BASIC_ISO_DATE)
                val programs = HashMap<String, List<ProgramGuideSchedule>>()
                for (channel in loadChannelsForGroup(userId, playlistId, groupId, null)) {
                    programs[channel.id.toString()] = database.getEpgDao()
                        .getProgramsByChannelAndDay(channel.id.toLong(), day).mapNotNull { toSchedule(it, channel) }
                }
                app.epg.EpgPreloader.storePreload(playlistId, groupId, date, generation, programs)
            } catch (e: Exception) {
                Log.e(LOG_TAG, "preloadGroupEpg: group=$groupId", e)
            } finally {
                epgPreloadSemaphore.release()
                pendingEpgPreloads.remove(groupId)
            }
        }
    }

    /**
     * The programmes of [date] of the channels [channelIds] (the first [limit] when above zero),
     * read from the database, by channel id. Blocking: call it off the main thread.
     */
    fun loadEpgFromDb(startTime: Long, channelIds: List<Int>, date: LocalDate, endTime: Long, limit: Int): Map<String, List<ProgramGuideSchedule>> {
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        val day = date.format(DateTimeFormatter.BASIC_ISO_DATE)
        val result = HashMap<String, List<ProgramGuideSchedule>>()
        for (id in if (limit > 0) channelIds.take(limit) else channelIds) {
            val channel = database.getChaineTvDao().findFirstById(id, playlistId, userId) ?: continue
            result[id.toString()] = database.getEpgDao().getProgramsByChannelAndDay(id.toLong(), day).mapNotNull { toSchedule(it, channel) }
        }
        return result
    }

    fun cleanup() {
        onLeaveEpg()
        optionsPopup?.dismiss()
    }

    // ── Focus ──

    /** Moves the focus to the channel [channelId] in the guide; false when it is not shown. */
    fun focusChannel(channelId: String): Boolean {
        val index = currentChannels.indexOfFirst { it.id == channelId }
        if (index < 0) return false
        selectedChannelId = channelId.toLongOrNull() ?: -1L
        val recycler = channelRecycler() ?: return false
        recycler.scrollToPosition(index)
        recycler.post { recycler.layoutManager?.findViewByPosition(index)?.requestFocus() }
        return true
    }

    fun focusChannel(channelId: String, reason: String, list: RecyclerView?, playlistId: Long): Boolean {
        logDebug("focusChannel", "$reason playlist=$playlistId")
        return focusChannel(channelId)
    }

    fun focusDefaultChannel() {
        if (pendingFocus != null && focusChannel(pendingFocus!!)) {
            pendingFocus = null
        } else {
            focusFallback()
        }
    }

    fun focusFallback() {
        (preferredFocusView() ?: fallbackFocusView ?: recyclerViewChannelGroups)?.requestFocus()
    }

    fun preferredFocusView(): View? =
        if (viewMode == ViewMode.GRID) gridRecyclerView?.focusedChild ?: gridRecyclerView else getGridView()?.focusedChild ?: getGridView()

    fun listFocusView(): View? = getGridView()

    fun listFocusTarget(): View? = getGridView()?.focusedChild ?: getGridView()

    fun focusDrawerItem(position: Int) {
        val list = recyclerViewChannelGroups ?: return
        list.scrollToPosition(position)
        list.post { list.layoutManager?.findViewByPosition(position)?.requestFocus() }
    }

    fun currentFocusIndex(): Int {
        val focused = channelRecycler()?.focusedChild ?: return -1
        return channelRecycler()?.getChildAdapterPosition(focused) ?: -1
    }

    fun resetFocusTo(position: Int) {
        pendingFocusIndex = position
        channelRecycler()?.let { recycler ->
            recycler.scrollToPosition(position)
            recycler.post { recycler.layoutManager?.findViewByPosition(position)?.requestFocus() }
        }
    }

    fun restoreFocus() = restoreFocus(false)

    fun restoreFocus(force: Boolean) {
        isFocusRestorePending = false
        if (force || !hasGivenFocus) {
            hasGivenFocus = true
            focusDefaultChannel()
        }
    }

    fun onFocusRestored() {
        isFocusRestored = true
        isRestoringFocus = false
    }

    fun retryFocus() = focusDefaultChannel()

    fun retryFocusRequest() {
        focusRetryAt = SystemClock.uptimeMillis()
        focusDefaultChannel()
    }

    fun isFocusLocked(): Boolean = isAutoFocusing || isViewModeTransitioning

    fun completeFocusRequest(reason: String, success: Boolean) {
        logFocusEvent(reason, success)
        activeFocusRequest = null
        pendingFocusRequestId = null
        isAutoFocusing = false
    }

    fun onFirstGroupFocused() {
        firstGroupFocused = true
        focusingFirstGroup = false
    }

    fun onChannelFocusChange(view: View, hasFocus: Boolean) {
        lastFocusChangeTime = System.currentTimeMillis()
        if (!hasFocus) lastFocusLossTime = SystemClock.uptimeMillis()
    }

    fun requestPlayerFocus() {
        playerView?.requestFocus()
    }

    fun onNavigateLeft() {
        drawerLayout?.openDrawer(android.view.Gravity.START)
        isDrawerOpen = true
        recyclerViewChannelGroups?.requestFocus()
    }

    fun onMenuFocused() {
        isMenuExpanded = true
    }

    fun postFocusAction(action: () -> Any) {
        handler.post { if (isAdded) action() }
    }

    fun runWithCallback(action: () -> Any) {
        if (isAdded) action()
    }

    fun handleMenuAction() {
        menuChainesView?.requestFocus()
    }

    fun logFocusEvent(event: String, success: Boolean) = logDebug("focus", "$event ok=$success")

    fun logEvent(tag: String, message: String) = logDebug(tag, message)

    fun logState(tag: String, message: String) = logDebug(tag, message)

    fun logTrace(tag: String, message: String) = logDebug(tag, message)

    fun logDebugEvent(tag: String, message: String) = logDebug(tag, message)

    // ── Menus, drawer and overlays ──

    fun requireDrawer(): DrawerLayout = requireDrawerLayout()

    fun requireChannelList(): RecyclerView =
        channelRecycler() ?: throw IllegalStateException("EPG channel list is not available")

    fun epgGrid(): RecyclerView = getGridViewRequired()

    fun getProgramGuideView(): RecyclerView = getGridViewRequired()

    fun getChannelListView(): RecyclerView = channelRecycler() ?: getGridViewRequired()

    fun contentContainer(): View = requireView().findViewById(R.id.programguide_constraint_root) ?: requireView()

    fun getContentContainer(): View = contentContainer()

    fun contentLayer(): View = contentContainer()

    fun contentView(): View = contentContainer()

    fun menuContentView(): View = menuView ?: requireView()

    fun clearLayers() {
        contentLayer().setLayerType(View.LAYER_TYPE_NONE, null)
        menuContentView().setLayerType(View.LAYER_TYPE_NONE, null)
    }

    fun applyFocusedItemDimensions() {
        recyclerViewChannelGroups?.requestLayout()
    }

    fun prepareMenuNavigation() {
        menuReturnPending = true
        hideOverlays()
    }

    fun expandMenu(animate: Boolean) = setMenuWidth(true, animate)

    fun closeMenuOverlay(animate: Boolean) {
        isMenuOverlayOpen = false
        setMenuWidth(false, animate)
    }

    private fun setMenuWidth(expand: Boolean, animate: Boolean) {
        val menu = menuView ?: return
        menuExpanded = expand
        isMenuExpanded = expand
        val target = if (expand) expandedMenuWidth else collapsedMenuWidth
        if (target <= 0) return
        if (animate) {
            menuAnimator?.cancel()
            menuAnimator = android.animation.ValueAnimator.ofInt(menu.width, target).apply {
                duration = 200
                addUpdateListener { menu.layoutParams.width = it.animatedValue as Int; menu.requestLayout() }
                start()
            }
        } else {
            menu.layoutParams.width = target
            menu.requestLayout()
        }
    }

    fun closeOpenPanel() {
        optionsPopup?.dismiss()
        optionsPopup = null
    }

    fun closeVerticalMenu(then: () -> Any) {
        verticalMenuOpen = false
        closeMenuOverlay(true)
        then()
    }

    fun returnToMenu(focusMenu: Boolean) {
        menuReturnPending = false
        if (focusMenu) menuChainesView?.requestFocus()
    }

    fun hideOverlays() {
        closeOpenPanel()
        overlayVisible = false
        activeOverlay = null
    }

    fun dismissPopup() = closeOpenPanel()

    fun setOverlayState(state: Any?) {
        overlayVisible = state.toString() != "HIDDEN"
        if (!overlayVisible) hideOverlays()
    }

    fun isViewDestroyed(): Boolean = view == null || !isAdded

    fun setGridVisible(visible: Boolean) {
        gridRecyclerView?.visibility = if (visible) View.VISIBLE else View.GONE
        isGridReady = visible
    }

    fun setIntegratedMenuVisibility(visibility: Int) {
        integratedMenuRecyclerView?.visibility = visibility
    }

    fun areColorButtonsEnabled(): Boolean = isAdded && !isMenuOverlayOpen

    fun handleKeyDown(keyCode: Int): Boolean {
        lastInteractionTime = System.currentTimeMillis()
        return when (keyCode) {
            android.view.KeyEvent.KEYCODE_CHANNEL_UP, android.view.KeyEvent.KEYCODE_PAGE_UP -> moveChannelFocus(-1)
            android.view.KeyEvent.KEYCODE_CHANNEL_DOWN, android.view.KeyEvent.KEYCODE_PAGE_DOWN -> moveChannelFocus(1)
            else -> false
        }
    }

    /**
     * Keys the group list hands on in its forward mode (ViewKeyRouter 2): UP and DOWN move the
     * guide's channel selection, RIGHT goes into the guide at the selected channel.
     */
    fun handleChannelNavigation(keyCode: Int): Boolean {
        if (currentChannels.isEmpty()) return false
        val index = currentFocusIndex().takeIf { it >= 0 } ?: pendingFocusIndex.coerceIn(0, currentChannels.size - 1)
        val target = when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_UP -> index - 1
            android.view.KeyEvent.KEYCODE_DPAD_DOWN -> index + 1
            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> index
            else -> return false
        }
        resetFocusTo(target.coerceIn(0, currentChannels.size - 1))
        return true
    }

    private fun moveChannelFocus(delta: Int): Boolean {
        val index = currentFocusIndex()
        if (index < 0) return false
        resetFocusTo((index + delta).coerceIn(0, maxOf(0, currentChannels.size - 1)))
        return true
    }

    /** A colour key's action (app.remote.EpgAction, as the remote mapping stores it, by its key). */
    fun handleColorAction(action: Any?): Boolean {
        when ((action as? app.remote.EpgAction)?.key ?: action.toString()) {
            "epg_add_channel_to_favorites", "add_current_to_favorites" -> return toggleFocusedFavorite()
            "epg_add_to_custom_group" -> return addFocusedToCustomGroup()
            "epg_show_program_details" -> showProgramDetails(selectedSchedule ?: return false)
            "epg_exit_application" -> exitOnDoubleBack()
            "epg_show_favorites" -> showFavorites()
            "epg_toggle_view_mode" -> viewModeButton?.performClick()
            "epg_jump_to_now" -> scrollToNow()
            else -> return false
        }
        return true
    }

    /** The focused programme's channel becomes a favourite, or stops being one (FavoriteToggleCoroutine). */
    fun toggleFocusedFavorite(): Boolean {
        val schedule = selectedSchedule ?: return false
        val channel = currentChannels.firstOrNull { it.videoUrl == schedule.videoUrl } ?: return false
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        if (userId == -1L || playlistId == -1L) {
            app.epg.SessionErrorToast(this).show()
            return true
        }
        viewLifecycleOwner.lifecycleScope.launch {
            app.epg.FavoriteToggleCoroutine(userId, playlistId, this@EpgFragment, app.epg.GuideRow(channel, schedule)).invoke(this)
        }
        return true
    }

    /** The custom-group picker for the focused programme's channel (ShowChannelEpgCoroutine). */
    fun addFocusedToCustomGroup(): Boolean {
        val schedule = selectedSchedule ?: return false
        val channelId = resolveChannelId(schedule)?.toIntOrNull() ?: return false
        val anchor = activity?.currentFocus as? ProgramGuideItemView ?: return false
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()
        if (userId == -1L || playlistId == -1L) {
            app.epg.SessionErrorToast(this).show()
            return true
        }
        viewLifecycleOwner.lifecycleScope.launch {
            app.epg.ShowChannelEpgCoroutine(this@EpgFragment, EpgSelection(schedule, channelId, anchor), userId, playlistId)
        }
        return true
    }

    fun handleBackLongPress(event: android.view.KeyEvent?): Boolean {
        if (event?.isLongPress != true) return false
        onLeaveEpg()
        requireActivity().finish()
        return true
    }

    fun prepareSeek() {
        player?.pause()
    }

    fun onPlaybackRestarted() {
        isPreviewPlaying = true
        resetPlaybackState()
        updatePlaybackUi()
    }

    /**
     * Tries the stream again after an error, forced to HLS or back to MPEG-TS when asked; false
     * when there is no player or URL to retry.
     */
    fun retryPlayback(exo: ExoPlayer?, url: String?, forceHls: Boolean): Boolean {
        val target = exo ?: player ?: return false
        val base = url ?: currentUrl ?: return false
        val retryUrl = when {
            forceHls && base.endsWith(".ts") -> base.removeSuffix(".ts") + ".m3u8"
            !forceHls && base.endsWith(".m3u8") -> base.removeSuffix(".m3u8") + ".ts"
            else -> base
        }
        isRetrying = true
        retryCount++
        currentUrl = retryUrl
        currentPlayingUrl = retryUrl
        target.setMediaItem(MediaItem.fromUri(retryUrl))
        target.prepare()
        target.playWhenReady = true
        return true
    }

    fun logDebug(tag: String, message: String) {
        Log.d(LOG_TAG, "$tag: $message")
    }

    // ── Group selection from the group lists (EpgGroupSelectAction) ──
    @JvmField var forceFullReload = false
    @JvmField var forceSilentReload = false
    @JvmField var skipNextLoad = false
    @JvmField var isUserSelection = false
    /** Skip mode keeps the guide out of the normal group load until a group is chosen again. */
    @JvmField var skipMode = false
    @JvmField var pendingChannelFocus: String? = null
    /** Group and day whose channels the guide shows now (set when a load is shown). */
    @JvmField var renderedGroupId: Long? = null
    @JvmField var renderedDate: LocalDate? = null
    /** Generation of the preloaded EPG entries this screen reads (EpgPreloader keys). */
    @JvmField var epgCacheGeneration = 0

    var isCustomGroup: Boolean
        get() = isCurrentGroupCustom
        set(value) {
            isCurrentGroupCustom = value
            selectedGroupIsCustom = value
        }

    var showLoader: Boolean
        get() = isLoading
        set(value) = setLoadingState(value)

    @get:JvmName("isGuideMenuVisible")
    val isMenuVisible: Boolean get() = isDrawerOpen || isMenuExpanded || isMenuOverlayOpen

    /** The guide's time window. */
    val timeline get() = programManager

    fun setCurrentGroupId(groupId: Long) {
        currentGroupId = groupId
        selectedGroupId = groupId
        selectedId = groupId
    }

    /** Special mode is the favourites view, where the guide lists the favourite channels. */
    fun setSpecialMode(enabled: Boolean) {
        favoritesMode = enabled
    }

    fun closeGroupMenu() {
        drawerLayout?.closeDrawers()
        onChannelGroupsClosed()
    }

    fun getCurrentGroup(): GroupEntity? =
        (groupAdapter ?: channelGroupAdapter)?.groups?.firstOrNull { it.id == currentGroupId }

    fun applyGroup(groupId: Long, group: GroupEntity) {
        currentGroupName = groupDisplayName(group)
        isCustomGroup = group.isCustom
        ChannelCache.setLastSelectedGroupId(groupId)
    }

    fun isGroupRendered(groupId: Long, date: LocalDate): Boolean =
        !isLoading && renderedGroupId == groupId && renderedDate == date &&
            currentChannels.isNotEmpty() && loadState is app.epg.DefaultInstanceHolder

    fun logFocusChange(reason: String, viewId: Int, success: Boolean) =
        logDebug("focus", "$reason view=$viewId ok=$success")

    fun logEpgEvent(event: String, message: String) = logDebug(event, message)

    /** The group's channels for the day shown, loaded again from the database (LoadGroupCoroutine). */
    suspend fun loadGroupChannels(group: GroupEntity) = loadGroupChannelsStep(group, group.id, selectedDate)

    /** Loads the group chosen from the integrated menu for [date], then focuses the guide (GroupFocusLoader). */
    suspend fun loadChannelsForIntegratedMenu(group: GroupEntity, groupId: Long, date: LocalDate) =
        app.epg.GroupFocusLoader(this, group, groupId, date).load()

    /** Preloaded programmes of the group and day, or null when none are cached or they expired. */
    fun findCachedEpg(playlistId: Long, groupId: Long, date: LocalDate): Map<String, List<ProgramGuideSchedule>>? =
        app.epg.EpgPreloader.getPreloadedPrograms(playlistId, groupId, date, epgCacheGeneration)

    /** Shows the group's channels with the cached programmes, without querying the programmes again. */
    suspend fun applyCachedEpg(userId: Long, playlistId: Long, groupId: Long, programs: Map<String, List<ProgramGuideSchedule>>, date: LocalDate) {
        forceSilentReload = false
        val state = epgcache.EpgCacheState(activePlaylist, groupId, date, epgCacheGeneration)
        kotlinx.coroutines.coroutineScope {
            app.epg.EpgCacheLoader(this@EpgFragment, userId, playlistId, groupId, programs, state).invoke(this)
        }
    }

    /** Loads the group's channels and programmes for [date] in the background (silent load). */
    suspend fun loadEpgData(userId: Long, playlistId: Long, groupId: Long, date: LocalDate) {
        forceSilentReload = false
        app.epg.loadSilentGroup(this, userId, playlistId, groupId, date)
    }

    /** Centres the guide on now and puts the focus on the grid at the now cursor. */
    fun focusNowCursor() {
        scrollToNow(false)
        getGridView()?.requestFocus()
    }

    fun refreshIntegratedMenu(keepSelection: Boolean) {
        val adapter = integratedMenuAdapter ?: return
        if (keepSelection) adapter.selectGroupById(currentGroupId) else adapter.notifyDataSetChanged()
    }

    /** Horizontal scroll offset of the guide's timeline (saved when the view mode changes). */
    fun currentScrollOffset(): Int = currentTimelineOffset()

    /** Loads the group's guide again for [date] (the day shown when null). */
    fun loadGroup(groupId: Long, date: LocalDate?) {
        if (groupId != currentGroupId) selectGroup(groupId) else loadProgramGuide(date ?: selectedDate)
    }

    /** Loads the guide again; [reason] is logged (EpgActionTask's retry). */
    fun loadData(reason: String) {
        logDebug("loadData", reason)
        loadData()
    }

    // ── Key handling of the guide (EpgKeyListener2) ──
    @JvmField var lastHorizontalKeyCode = 0
    @JvmField var lastHorizontalKeyTime = 0L
    /** Repeats of a left/right key closer than this are dropped. */
    @JvmField var minHorizontalRepeatMs = 100L
    @JvmField val verticalKeyTracker = app.epg.AnimationStageTimeline()

    /** The grid of the grid view mode. */
    val programGuideGrid: View? get() = gridRecyclerView

    /** The guide's programme rows. */
    fun findProgramRows(): RecyclerView? = getGridView()

    /**
     * Moves [list] one row up or down with the stage's scroll duration, then focuses that row after
     * the stage's delay. False when there is no row in that direction.
     */
    fun scrollRows(list: RecyclerView, keyCode: Int, timing: app.epg.ScrollTiming): Boolean {
        val layoutManager = list.layoutManager as? androidx.recyclerview.widget.LinearLayoutManager ?: return false
        val focused = list.focusedChild ?: return false
        val position = list.getChildAdapterPosition(focused)
        val target = position + if (keyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) 1 else -1
        if (position == RecyclerView.NO_POSITION || target < 0 || target >= (list.adapter?.itemCount ?: 0)) return false
        val targetView = layoutManager.findViewByPosition(target)
        if (targetView != null) {
            list.smoothScrollBy(0, targetView.top - focused.top, null, timing.scrollDurationMs.toInt())
        } else {
            layoutManager.scrollToPosition(target)
        }
        focusHandler.postDelayed({ layoutManager.findViewByPosition(target)?.requestFocus() }, timing.focusDelayMs)
        return true
    }

    // ── Programme details (the options tooltip's details entry, ActionClickListener 10) ──
    /** Opens the programme's details dialog; its Watch button comes back through [onWatchProgram]. */
    /**
     * The programme's details dialog (ProgramDetailsAction: the channel's archive flag and logo are
     * read from the database first, the guide row's values are the fallback).
     */
    fun showProgramDetails(schedule: ProgramGuideSchedule?) {
        val s = schedule ?: return
        if (!isAdded) return
        val channel = currentChannels.firstOrNull { it.videoUrl == s.videoUrl }
        val timeshift = Ref.BooleanRef().apply { element = channel?.hasTimeshift == true }
        val logo = Ref.ObjectRef<String?>().apply { element = s.channelLogoUrl ?: channel?.logoUrl }
        viewLifecycleOwner.lifecycleScope.launch {
            app.epg.ProgramDetailsAction(this@EpgFragment, channel?.id ?: "", timeshift, logo, s,
                s.startsAtMillis, s.endsAtMillis, s.isAiringNow()).handleDetailsAction()
        }
    }

    /** Watch from the details dialog: the channel live, or a past programme from its start (catch-up). */
    override fun onWatchProgram(title: String?, description: String?, startTime: Long, endTime: Long, logoUrl: String?,
                                videoUrl: String?, streamId: String?, channelName: String?, forceLive: Boolean,
                                isLive: Boolean, hasTimeshift: Boolean, isPausable: Boolean) {
        val url = videoUrl ?: return
        val schedule = currentPrograms.values.asSequence().flatten()
            .firstOrNull { it.videoUrl == url && it.startsAtMillis == startTime } ?: return
        val catchUp = !forceLive && !isLive && hasTimeshift && endTime <= System.currentTimeMillis()
        val extras = Bundle()
        extras.putString("programTitle", title ?: "")
        extras.putString("description", description ?: "")
        extras.putLong("startTime", startTime)
        extras.putLong("endTime", endTime)
        // A past programme plays from the server's archive (the player reads a timeshift URL as catch-up).
        val playUrl = if (catchUp) VideoPlayerActivity_TV.buildTimeshiftUrl(url, startTime, endTime) ?: url else url
        playFullscreen(schedule, playUrl, catchUp, extras)
    }

    // ── State and sources the app.epg helpers read ──
    /** The custom groups and their entries over this screen's database. */
    val customGroupRepository: androidx.leanback.widget.GroupRepositoryOrReport by lazy { androidx.leanback.widget.GroupRepositoryOrReport(database) }

    /** The guide's channels by row (ScheduleChannelResolver reads them up to the first null). */
    val channelProvider: app.epg.ProgramGuide get() = programManager

    /** What the guide shows from the EPG cache now; a refresh started under another state is stale. */
    val epgCacheState: epgcache.EpgCacheState
        get() = epgcache.EpgCacheState(activePlaylist, currentGroupId, selectedDate, epgCacheGeneration)

    /** The zone the guide's days and hours are counted in. */
    val dayTimeSource: org.threeten.bp.ZoneId get() = getZone()

    /** The guide's load state (loading, ready or an error) as the base class shows it. */
    val currentState: app.ui.UiResult get() = loadState

    fun setUiState(state: Any?) = showResult(state)

    /** Closes the programme's options tooltip (after a reminder was set from it). */
    fun hideProgramDetails() = closeOpenPanel()

    /** The view mode, under the names ViewActionRunnable, FocusChangeListener2 and the premium callback read. */
    val displayMode: ViewMode get() = viewMode
    val channelListMode: ViewMode get() = viewMode

    /** The shown channel rows (ViewActionRunnable looks a channel's row up in them). */
    val channelAdapter: ShownChannels get() = channelCache

    /**
     * What the guide shows besides the programmes: the group list is shown while its drawer is
     * open; it follows the selected group unless the user is scrolling it.
     */
    inner class DisplayPreferences {
        fun isGroupListVisible(): Boolean = drawerLayout?.isDrawerOpen(androidx.core.view.GravityCompat.START) == true

        fun isGroupAutoScrollEnabled(): Boolean = !userScrolling
    }

    fun getDisplayPreferences() = DisplayPreferences()

    /** The guide's settings as GroupSelectCoroutine reads them (the same display preferences). */
    fun getEpgSettings() = DisplayPreferences()

    /** The programme's options tooltip is open (the side menu's toggle closes it first). */
    fun hasOpenPanel(): Boolean = optionsPopup?.isShowing == true

    /** What the guide shows and where its window is (EpgDataApplyCoroutine). */
    inner class GuideManager {
        fun setGuideData(channels: List<SimpleChannel>, programs: Map<String, List<ProgramGuideSchedule>>, date: LocalDate, zone: org.threeten.bp.ZoneId) =
            showChannels(channels, programs, date)

        /** Moves the guide's window to [timeMillis] (and the now indicator with it). */
        fun scrollToTime(timeMillis: Long) {
            updateIndicatorNow(this@EpgFragment)
            programManager.shiftWindowBy(timeMillis)
        }
    }

    @JvmField val guideManager = GuideManager()

    /** Channel focus requests of the guide's loaders. */
    inner class GuideFocusManager {
        fun requestChannelFocus(channelId: Long): Boolean = focusChannel(channelId.toString())
    }

    @JvmField val focusManager = GuideFocusManager()

    /** Focuses the default channel, or (false) drops a channel focus still waiting to be given. */
    fun updateChannelFocus(focus: Boolean) {
        if (focus) {
            focusDefaultChannel()
        } else {
            pendingFocusChannelId = null
            shouldRestoreChannelFocus = false
        }
    }

    /** After a favourite was added or removed: the favourites view shows the new list. */
    fun onFavoriteToggled(wasFavorite: Boolean, userId: Long, playlistId: Long) {
        if (isAdded) refreshFavorites()
    }

    // ── The group list's loading steps (app.epg.loadEpg, loadGroup) ──
    /** GroupCountCache keeps the count of all channels under the "all channels" group's id. */
    val groupCountKey: Long get() = allGroupsId

    fun shouldIncludeAllGroup(channelCount: Int): Boolean = shouldShowAllGroup(channelCount)

    fun createGroupEntity(playlistId: Long): GroupEntity = createAllGroupEntity(playlistId)

    fun onGroupSelected(groupId: Long) = selectGroup(groupId)

    fun setFocusOnSelectedGroupItem() {
        val position = channelGroupAdapter?.indexOfId(currentGroupId) ?: -1
        if (position >= 0) focusDrawerItem(position)
    }

    fun hideChannelInformation() = resetDetail()

    val groupListView: RecyclerView? get() = recyclerViewChannelGroups

    val shouldScrollToFirst: Boolean get() = scrollToTopPending

    fun scrollToGroup(position: Int) {
        recyclerViewChannelGroups?.scrollToPosition(position)
    }

    /** A group choice is waiting, or the preview plays (its group stays selected). */
    val hasPendingSelection: Boolean get() = pendingGroupSelection != null || hasPendingGroupRunnable

    fun isPlaybackActive(): Boolean = isPreviewPlaying && player?.isPlaying == true

    /** With a pending selection the current group stays selected when listed; else as resolveGroupIdToSelect. */
    fun findSelectedGroupId(groups: List<GroupEntity>, pending: Boolean): Long =
        if (pending && groups.any { it.id == currentGroupId }) currentGroupId else resolveGroupIdToSelect(groups, fromFavorites)

    /** The group whose channels loadGroup reads. */
    val channelFilterId: Long get() = currentGroupId

    // ── The favourites view opened after a premium check (app.tagged.TaggedHolder 11) ──
    var isFavoritesSelected: Boolean
        get() = favoritesMode
        set(value) {
            favoritesMode = value
            fromFavorites = value
        }

    /** The favourites entry of the side menu shows as selected while the favourites are shown. */
    fun updateFavoritesButton(selected: Boolean) {
        view?.findViewById<View>(R.id.menuFavorisClickableEpg)?.isSelected = selected
    }

    /** Selects a group; -1 is the favourites. */
    fun selectCategory(groupId: Long) = selectGroup(if (groupId == -1L) FAVORITES_GROUP_ID else groupId)

    var categoryTitle: String?
        get() = currentGroupTitle
        set(value) {
            currentGroupTitle = value
            currentGroupName = value
        }

    @JvmField var isSearchMode = false

    /** Reloads the favourites when they change. */
    val favoritesListener: Runnable get() = Runnable { refreshFavorites() }

    /** Whether an overlay (the options tooltip) is shown. */
    class OverlayStatus(private val showing: Boolean) {
        fun isShowing(): Boolean = showing
    }

    fun getOverlayState(): OverlayStatus = OverlayStatus(overlayVisible || optionsPopup?.isShowing == true)

    /** The favourites are shown (BackPressHandler closes them first). */
    fun getFavoritesPanel(): OverlayStatus = OverlayStatus(favoritesMode)

    /** The row of a shown channel by its id (FocusRunnable), null when it is not shown. */
    inner class ChannelPositions {
        fun positionOf(channelId: String): Int? = currentChannels.indexOfFirst { it.id == channelId }.takeIf { it >= 0 }
    }

    @JvmField val channelPositions = ChannelPositions()

    /** Moves the selection (and the focus) to a row of the guide (FocusRunnable). */
    inner class SelectionModel {
        fun selectPosition(position: Int) = resetFocusTo(position)
    }

    fun getSelectionModel() = SelectionModel()

    fun hideOverlay() = hideOverlays()

    val channels: List<SimpleChannel> get() = currentChannels

    /** Shows [channels] with the programmes loaded for them; [keepFocus] false moves the focus to the default channel. */
    fun showChannels(channels: List<*>, keepFocus: Boolean) {
        showChannels(channels, currentPrograms, selectedDate)
        if (!keepFocus) focusDefaultChannel()
    }

    val categoryAdapter: ChannelGroupAdapter? get() = channelGroupAdapter

    companion object {
        const val DEFAULT_VALUE = 0
        /** What GroupOrderChangedReceiver handles. */
        private val RECEIVER_ACTIONS = arrayOf(
            "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS",
            "com.albevo.wave_iptv.ACTION_EPG_UPDATED",
            "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED",
            "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED",
            "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED",
            "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED",
            "com.albevo.wave_iptv.ACTION_PRELOAD_EPG"
        )
        const val DEFAULT_DAY_INDEX = 7
        /** The virtual group of the favourite channels. */
        const val FAVORITES_GROUP_ID = -999L
        /** The virtual group of all the playlist's channels. */
        const val ALL_GROUPS_ID = -1000L
        private const val LOG_TAG = "com.albevo.wave_iptv.EpgFragment"

        /** XMLTV times as stored: "yyyyMMddHHmmss Z". */
        private val EPG_TIME_FORMAT = object : ThreadLocal<SimpleDateFormat>() {
            override fun initialValue() = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        }

        /** The guide's load state; from a loader's background thread it is shown on the main thread. */
        @JvmStatic
        fun setLoadState(fragment: EpgFragment, state: Any?) {
            if (Looper.myLooper() == Looper.getMainLooper()) fragment.showResult(state) else withMain(fragment) { fragment.showResult(state) }
        }

        @JvmStatic
        fun updateLoadState(fragment: EpgFragment, state: Any?) = fragment.showResult(state)

        @JvmStatic
        fun applyLoadState(fragment: EpgFragment, state: Any?) {
            if (state === app.epg.LoadState.LOADING || state.toString() == "LOADING") fragment.isLoading = true
            fragment.showResult(state)
        }

        @JvmStatic
        fun isRefreshInFlight(state: Any?): Boolean = state is Job && state.isActive

        @JvmStatic
        fun prepareRefresh(fragment: EpgFragment) {
            fragment.hasPendingRefresh = false
            fragment.dataCall?.cancel()
            fragment.dataCall = null
        }

        @JvmStatic
        fun applyGuideData(fragment: EpgFragment, channels: List<*>, programs: Map<*, *>, date: Any?) =
            fragment.showChannels(channels, programs, date)

        @JvmStatic
        fun applyProgramGuide(fragment: EpgFragment, channels: List<*>, programs: Map<*, *>, loadMode: Any?) =
            fragment.showChannels(channels, programs, fragment.selectedDate)

        @JvmStatic
        fun onProgramGuideApplied(fragment: EpgFragment, loadStartTime: Long) {
            finishLoading(fragment, loadStartTime)
            if (fragment.pendingScrollToNow) fragment.scrollToNow()
        }

        @JvmStatic
        fun onChannelGroupsApplied(fragment: EpgFragment) {
            fragment.groupAdapter = fragment.channelGroupAdapter
            fragment.drawerGroupAdapter = fragment.channelGroupAdapter
        }

        @JvmStatic
        fun onGroupDrawerOpened(fragment: EpgFragment) {
            fragment.isDrawerOpen = true
            val position = fragment.channelGroupAdapter?.indexOfId(fragment.currentGroupId) ?: -1
            fragment.focusDrawerItem(maxOf(0, position))
        }

        /** The LIVE groups of a playlist (of [type]), in the order the database keeps. */
        @JvmStatic
        fun loadGroups(fragment: EpgFragment, userId: Long, playlistId: Long, type: String): List<GroupEntity> =
            fragment.database.getGroupDao().getGroupsOfType(playlistId, type)

        @JvmStatic
        suspend fun queryChannels(fragment: EpgFragment, groupId: Long, fromTime: Long, toTime: Long): List<ChaineTVEntity> =
            fragment.loadChannelsForGroup(fragment.sessionManager.getActiveUserId(), fragment.sessionManager.getActivePlaylistId(), groupId, null)

        @JvmStatic
        suspend fun loadChannelsFromDb(fragment: EpgFragment, playlistId: Long, fromTime: Long, toTime: Long): List<ChaineTVEntity> =
            fragment.loadChannelsForGroup(fragment.sessionManager.getActiveUserId(), playlistId, fragment.currentGroupId, null)
                .filter { !it.hidden }

        /** The shown channels of group [groupId] of the user's playlist (EpgCacheLoader). */
        @JvmStatic
        suspend fun loadEpgChannels(fragment: EpgFragment, userId: Long, playlistId: Long, groupId: Long): List<ChaineTVEntity> =
            fragment.loadGroupChannels(userId, playlistId, groupId).filter { !it.hidden }

        /** The shown channels' guide cells of the selected day, by channel id; null without data. */
        @JvmStatic
        fun fetchPrograms(fragment: EpgFragment, startTime: Long, requestTime: Long, source: Any?): Map<String, List<ProgramGuideSchedule>>? =
            fragment.currentPrograms.takeIf { requestTime == fragment.lastRequestTime && it.isNotEmpty() }

        @JvmStatic
        fun loadProgram(fragment: EpgFragment, channel: Any?) {
            val id = (channel as? SimpleChannel)?.id ?: channel?.toString() ?: return
            withMain(fragment) { fragment.focusChannel(id) }
        }

        @JvmStatic
        fun selectGroup(fragment: EpgFragment, group: GroupEntity) {
            fragment.currentGroupName = fragment.groupDisplayName(group)
            fragment.selectGroup(group.id)
        }

        /** Shows the group's name while its channels are not yet loaded. */
        @JvmStatic
        fun showGroupPreview(fragment: EpgFragment, group: GroupEntity) {
            fragment.groupTitle = fragment.groupDisplayName(group)
            app.epg.SetTitleTextAction(fragment, fragment.groupTitle).run()
            fragment.channelGroupAdapter?.selectGroupById(group.id)
        }

        @JvmStatic
        fun showSelection(fragment: EpgFragment, selection: EpgSelection, source: String?) {
            fragment.currentSelection = selection
            fragment.logDebug("showSelection", source ?: "")
            fragment.refreshChannels(selection)
        }

        /** Gives the focus back to a channel row after a refresh of the list. */
        @JvmStatic
        fun programme_channel(fragment: EpgFragment, container: View?, channelId: String?, position: Any?) {
            if (channelId != null && fragment.focusChannel(channelId)) return
            (position as? Int)?.let { fragment.resetFocusTo(it) } ?: container?.requestFocus()
        }

        /** The first focusable of the header candidates, in order. */
        @JvmStatic
        fun pickHeaderFocusTarget(vararg candidates: View?): View? =
            candidates.firstOrNull { focusableOrNull(it) != null }

        @JvmStatic
        fun findHeaderFocusTarget(vararg candidates: View?): View? = pickHeaderFocusTarget(*candidates)

        @JvmStatic
        fun requestHeaderFocus(fragment: EpgFragment, target: View?, tag: String): Boolean =
            requestFocusWithTag(fragment, target, tag)

        @JvmStatic
        fun requestFocusWithTag(fragment: EpgFragment, target: View?, tag: String): Boolean {
            val ok = target?.requestFocus() == true
            // A refused request is tried again shortly (FocusRetryRunnable).
            if (!ok && target != null) target.postDelayed(app.epg.FocusRetryRunnable(target, tag, Ref.IntRef(), fragment), 60L)
            fragment.logFocusEvent(tag + " -> " + describeView(target), ok)
            return ok
        }

        private fun withMain(fragment: EpgFragment, block: () -> Unit) {
            fragment.handler.post { if (fragment.isAdded) block() }
        }

        @JvmStatic
        fun isViewInside(view: View?, container: View?): Boolean {
            var current: View? = view
            while (current != null) {
                if (current === container) return true
                current = current.parent as? View
            }
            return false
        }

        @JvmStatic
        fun hasFocusInside(view: View?): Boolean = view?.hasFocus() == true

        @JvmStatic
        fun focusableOrNull(view: View?): View? =
            view?.takeIf { it.isShown && it.isFocusable }

        @JvmStatic
        fun describeView(view: View?): String {
            if (view == null) return "null"
            val name = try {
                if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else "no-id"
            } catch (e: Exception) {
                "no-id"
            }
            return view.javaClass.simpleName + "#" + name
        }

        @JvmStatic
        fun describeFocus(view: View?): String = describeView(view)

        @JvmStatic
        fun errorDetail(error: Throwable?): String =
            error?.let { it.javaClass.simpleName + ": " + (it.message ?: "") } ?: "unknown"

        @JvmStatic
        fun isTimeshiftUrl(url: String?): Boolean =
            url != null && (url.contains("timeshift.php") || url.contains("/timeshift/"))

        @JvmStatic
        fun handleInitialGroupFocus(fragment: EpgFragment, group: GroupEntity?): Boolean {
            if (group == null) return false
            fragment.skipNextGroupFocus = false
            val position = fragment.channelGroupAdapter?.indexOfId(group.id) ?: -1
            if (position < 0) return false
            fragment.recyclerViewChannelGroups?.scrollToPosition(position)
            return true
        }

        @JvmStatic
        fun getSelectedChannelId(fragment: EpgFragment): Long = fragment.selectedChannelId

        /** Shows [group]'s channels with their programmes of the selected day (ChannelGroupsApplier). */
        @JvmStatic
        fun loadGroup(fragment: EpgFragment, group: GroupEntity) {
            fragment.setCurrentGroupId(group.id)
            fragment.isCurrentGroupCustom = group.isCustom
            fragment.loadProgramGuide(fragment.selectedDate)
        }

        /**
         * Redraws the guide around what was just shown (time range, indicator, headers, the grid's
         * programmes airing now), unless a newer load than [requestTime] has started.
         */
        @JvmStatic
        fun refreshGuide(fragment: EpgFragment, requestTime: Long) {
            if (!fragment.isAdded || fragment.view == null || requestTime != fragment.lastRequestTime) return
            fragment.refreshTimeline()
            fragment.refreshHeaders()
            fragment.refreshGridTime()
        }

        @JvmStatic
        fun onGroupLoaded(fragment: EpgFragment, groupId: Long) {
            fragment.currentGroupId = groupId
            fragment.renderedGroupId = groupId
            fragment.renderedDate = fragment.selectedDate
            fragment.isLoading = false
        }

        @JvmStatic
        fun finishLoading(fragment: EpgFragment, loadStartTime: Long) {
            fragment.isLoading = false
            fragment.dataLoading = false
            Log.d(LOG_TAG, "finishLoading: " + (SystemClock.elapsedRealtime() - loadStartTime) + " ms")
        }
    }
}
