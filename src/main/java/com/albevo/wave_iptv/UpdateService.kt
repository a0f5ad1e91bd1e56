/*
 * Runs playlist content and programme-guide (EPG) refreshes inside an Android Service.
 * onStartCommand stores the chosen options in the IPTVPrefs preferences and queues UpdateTask jobs
 * on a single-thread executor, while performUpdate spreads per-type UpdateStepTask jobs over a
 * two-thread pool and waits on a latch. syncFilms, syncSeries and updateChannels stream provider
 * data, compare it with stored content hashes, save in batches and delete rows no longer listed.
 * updateEpgOptimized parses a downloaded XMLTV file into a staging table and promotes it. Progress
 * goes through reportContentProgress and broadcastUpdateStatus to preferences, broadcasts,
 * callbacks and the notification, and stopRequested, read by shouldContinueUpdate, ends the long
 * loops.
 */
package com.albevo.wave_iptv

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.albevo.wave_iptv.workers.UpdateWorker

import android.app.Service
import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import android.util.Log
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.dao.ContentHashDao
import app.epg.EpisodeProgressInserter
import app.epg.MediaGroupCountCache
import app.epg.UpdateBinder
import app.epg.UpdateStepTask
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.xmlpull.v1.XmlPullParser
import app.playlist.update.SyncSelection
import app.playlist.update.M3uPlaylistUpdater
import app.session.SessionManager2
import support.UpdateHelper
import api.IdApiClient
import app.epg.BatchSaveTask
import app.epg.UpdateTask
import app.update2.UpdateCallback
import app.util.IptvUtils
import com.albevo.wave_iptv.entity.ContentHashEntity
import com.albevo.wave_iptv.entity.GroupEntity
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.Date
import app.epg.ChannelSyncCallback
import app.epg.ContentHashCache
import android.content.Intent
import android.os.SystemClock
import app.util.ByteCounter
import app.util.EpgTimeUtils
import app.util.ManualUpdateUtils
import app.util.ModeStore
import app.util.SyncMode
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.epg.EpgProgressCallback
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.max
import kotlin.math.min
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import app.util.LanguageResolver
import java.util.concurrent.CompletableFuture
import android.app.Notification
import android.app.PendingIntent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.util.DateUtils
import app.util.HttpFetcher
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.EOFException
import java.io.FileOutputStream
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.os.PowerManager
import androidx.sqlite.db.SimpleSQLiteQuery
import app.epg.TaskRunnable2
import java.io.InputStream
import java.net.URL

// Background service that runs IPTV content and EPG updates: it handles the service
// lifecycle, intent actions, foreground notifications, the fallback import paths for
// films and series, EPG stream opening and the wake-lock receiver that starts
// automatic updates.
class UpdateService : Service(), EpisodeProgressInserter.UpdateHost {

    /**
     * One binder is built with the service, and onBind returns this same instance to every client
     * that binds.
     */
    val binder = UpdateBinder(this)
    /**
     * Alias over the updating field, so reads and writes through either name touch the same value.
     */
    var isUpdating: Boolean get() = updating; set(value) { updating = value }
    @Volatile
    @JvmField var database: AppDatabase? = null
    var updateHelper: UpdateHelper? = null
    /**
     * Alias over busy. startUpdate does nothing when this is false and updateListener is null.
     */
    var isBusy: Boolean get() = busy; set(value) { busy = value }

    // Infrastructure de threading
    val backgroundExecutor = Executors.newFixedThreadPool(3)
    /**
     * Two-thread pool, also reachable as auxExecutor. performUpdate queues up to four
     * UpdateStepTask jobs here, so at most two run at once and the rest wait. The EPG background
     * batch writers and startUpdate's helper UpdateTask jobs share the same two threads.
     */
    val updateOperationsExecutor = Executors.newFixedThreadPool(2)
    /**
     * Replaceable single thread, also reachable as singleExecutor. Jobs queued here run one at a
     * time in submission order, so an awaitReadyExecutor probe waits behind any UpdateTask already
     * running. startUpdate and onCreate swap in a new executor when needed.
     */
    var singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    // Cache mémoire partagé
    val groupNameCache = ConcurrentHashMap<String, String>()
    private val stalkerGroupNameCache = ConcurrentHashMap<String, String>()
    val contentHashCache = ConcurrentHashMap<String, String>()

    val streamIdsFromAPI = HashSet<String>()
    val processedStreamIds = HashSet<String>()
    val channelInfoCache = HashMap<String, Any>()
    /** VOD group orders by custom name, as categoryNames holds the series' and channelMap the channels'. */
    @JvmField val channelIndex = HashMap<String, Any>()
    val categoriesMap = HashMap<String, String>()
    val epgAlreadyUpdated = AtomicBoolean(false)

    val streamIdToTvgId = ConcurrentHashMap<String, String>()

    // État et contrôle
    var isRequestCancelled: Boolean get() = stopRequested; set(value) { stopRequested = value }
    /**
     * Backing value for lastProgress. broadcastUpdateStatus, reportContentProgress and
     * setUpdatingState write it, and onCreate restores it from last_update_progress.
     */
    @JvmField var currentProgress = 0
    /**
     * Backing value for lastStatus, whose setter turns null into an empty string.
     */
    @JvmField var currentStatus = ""
    /**
     * Alias over userId. performUpdate and updatePlaylistFromServer refresh it from
     * SessionManager2 when they start, and a value of -1 means no active user and stops both
     * methods.
     */
    var currentUserId: Long get() = userId; set(value) { userId = value }
    /**
     * Alias over playlistId, refreshed together with currentUserId. A value of -1 means no active
     * playlist.
     */
    var currentPlaylistId: Long get() = playlistId; set(value) { playlistId = value }
    var lastProgressUpdateTime = 0L

    /**
     * Registered update callbacks; this is the same list object as updateCallbacks. Null entries
     * are skipped. Each notifier copies the list and appends the separately held callback if it is
     * missing before looping, so a callback that edits the list during reportCompletion does not
     * disturb the loop.
     */
    val callbacks = ArrayList<UpdateCallback?>()
    /** The settings screen's callback, handed over when it binds; notified with [callbacks]. */
    @JvmField var callback: UpdateCallback? = null

    val contentMap = ConcurrentHashMap<String, String>()
    val insertedStreamIds = HashSet<String>()

    /**
     * Progress of the last status that passed the repeat guard in broadcastUpdateStatus. It starts
     * at -1, so the first call never looks like a repeat.
     */
    var currentStage = -1 // Suivi des étapes principales
    var lastReportedProgress = -1
    var hasWarnings = false
    @Volatile var isServiceRunning = true

    /**
     * Same pool object as backgroundExecutor; onDestroy shuts it down through this name.
     */
    val workerPool: ExecutorService = backgroundExecutor
    /**
     * Same pool object as updateOperationsExecutor, under the name used by startUpdate, the EPG
     * batch writers and onDestroy.
     */
    val auxExecutor: ExecutorService = updateOperationsExecutor
    /**
     * Property over singleThreadExecutor, so assigning a fresh executor through either name
     * replaces the one that both names return.
     */
    var singleExecutor: ExecutorService get() = singleThreadExecutor; set(value) { singleThreadExecutor = value }

    // Flag volatile pour permettre une annulation rapide par d'autres threads
    @Volatile @JvmField var stopRequested = false

    /**
     * Used here as a one-shot flag. shouldKeepEpgEntity flips it from false to true with
     * compareAndSet, so its missing-tvgId warning is logged only on the first miss, and nothing in
     * this class sets it back.
     */
    val running = AtomicBoolean(false)
    /**
     * True while an update is in progress. startUpdate and setUpdatingState set it, cancelUpdate
     * and the finishing methods clear it, and onDestroy and onTaskRemoved read it to decide what
     * to keep.
     */
    @JvmField var updating = false
    /**
     * Provider API client. syncFilms, syncSeries, updateChannels, the fallbacks and the parse
     * methods dereference it with !!, so it must be set before they run. openEpgStream instead
     * throws IOException when it is null.
     */
    var updateListener: IdApiClient? = null
    @JvmField var busy = false

    /**
     * View over currentStatus, the status text shown last.
     */
    var lastStatus: String? get() = currentStatus; set(value) { currentStatus = value ?: "" }
    /**
     * The progress last reported: the same value as currentProgress, which the screens read.
     */
    var lastProgress: Int get() = currentProgress; set(value) { currentProgress = value }

    /**
     * startUpdate queues UpdateTask(this, 5) when this set or either of the next two is empty;
     * clearCaches empties all three.
     */
    val channelCache = HashSet<Any>()
    val activeRequests = HashSet<Any>()
    val activeKeys = HashSet<Any>()
    val sharedMap = ConcurrentHashMap<Any, Any>()
    /**
     * Per-playlist cache of normalized tvgIds used by shouldKeepEpgEntity, keyed by the EPG
     * entity's channelId, which the parser fills with playlistId. An empty set is cached too, so
     * the database is asked once per key. updateChannels removes the entry after syncing that
     * playlist.
     */
    val channelCache2 = ConcurrentHashMap<Long, Set<String>>()
    val localMap = HashMap<Any, Any>()
    val syncMap = ConcurrentHashMap<Any, Any>()
    var infoText: String? = null
    var infoCount = 0
    var infoFlag = false

    /**
     * -1 until a session id is loaded; the guards in this class treat -1 or less as no user or
     * playlist.
     */
    @JvmField var userId: Long = -1L
    @JvmField var playlistId: Long = -1L

    /**
     * Emptied by clearCaches, which performUpdate calls after each run and onDestroy calls during
     * teardown.
     */
    @JvmField val channelMap = HashMap<String, Any>()
    @JvmField val categoryNames = HashMap<String, Any>()
    /**
     * Wall-clock time of the last broadcast that got through the 500 ms throttle in
     * broadcastUpdateStatus.
     */
    var lastBroadcastTime: Long = 0L

    /**
     * True once startForeground has been called. foregroundRunning and foregroundStarted are
     * aliases, and updateForegroundNotification reads this value to choose between startForeground
     * and a plain notify.
     */
    @JvmField var foreground = false

    // Flag global pour savoir si la mise à jour est autorisée (playlist valide)
    @Volatile
    var allowUpdate = false

    var isScheduled = false
    val pendingStartRequests = HashSet<Int>()
    val activeLogoDownloads = ConcurrentHashMap<String, CompletableFuture<File?>>()
    val channelCategoryMap = ConcurrentHashMap<String, Long>()
    /**
     * Status text from the last reportContentProgress call that got through its throttle; the next
     * call's status is compared with it.
     */
    var lastUpdateStatus: String? = null
    /**
     * Elapsed-realtime stamp of that same call, used for the CONTENT_UI_THROTTLE_MS window.
     */
    var lastUiBroadcastTimestamp: Long = 0
    /**
     * Same list object as callbacks, so a callback registered through one name is visible through
     * the other.
     */
    val updateCallbacks: ArrayList<UpdateCallback?> = callbacks
    /**
     * Last progress recorded for each content type. reportContentProgress averages every value
     * stored here, so a type reported earlier keeps pulling the average until it reports again.
     */
    val contentProgress = ConcurrentHashMap<String?, Int?>()
    /**
     * Alias over foreground, used by finishWithError.
     */
    var foregroundRunning: Boolean get() = foreground; set(value) { foreground = value }

    var isRunning: Boolean = false
    val pendingTasks: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()
    /**
     * Emptied by clearCaches together with the other per-run collections.
     */
    val activeDownloads: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()
    val activeTasks = ConcurrentHashMap<Any, Any>()
    val lookupCache: MutableMap<Any?, Any?> = HashMap()

    var currentAction: String? = null // Cache pour éviter notifications redondantes
    var currentStageLabel: String? = null

    // true si le service est déjà en foreground
    var foregroundStarted: Boolean get() = foreground; set(value) { foreground = value }

    val updateGuard = AtomicBoolean(false)

    /**
     * Refreshes a playlist from its M3U source. It checks the session ids and the database, reads
     * the content switches, and runs M3uPlaylistUpdater against the playlist's serverUrl. If that
     * succeeds and EPG is enabled, it returns the result of the EPG run. Each early exit except an
     * updater failure reports through finishWithError; an updater failure returns false without
     * it.
     */
    fun updatePlaylistFromServer(): Boolean {
        currentUserId = SessionManager2.getInstance(applicationContext).getActiveUserId()
        currentPlaylistId = SessionManager2.getInstance(applicationContext).getActivePlaylistId()

        // Either id still at -1 means there is no active session. The error path resets the
        // preferences, notifies callbacks and clears the manual-update flag before returning
        // false.
        if (currentUserId == -1L || currentPlaylistId == -1L) {
            finishWithError(getString(R.string.update_error_user_playlist))
            return false
        }

        // ensureDatabase can leave database null when opening fails, so it is checked right after.
        ensureDatabase()
        if (database == null) {
            finishWithError(getString(R.string.update_database_init_failed))
            return false
        }

        // IPTVPrefs holds both the content switches and the is_auto_update_in_progress flag that
        // onStartCommand writes.
        val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)

        // Vérifier si c'est une mise à jour automatique
        val isAutoUpdate = prefs.getBoolean("is_auto_update_in_progress", false)

        // Pour les mises à jour automatiques, forcer TOUTES les mises à jour
        // Pour les mises à jour manuelles, respecter les préférences utilisateur
        val updateFilms = if (isAutoUpdate) true else prefs.getBoolean("update_films", true)
        val updateSeries = if (isAutoUpdate) true else prefs.getBoolean("update_series", true)
        val updateChannels = if (isAutoUpdate) true else prefs.getBoolean("update_channels", true)
        val updateEpgEnabled = if (isAutoUpdate) true else prefs.getBoolean("update_epg", true)
        val updateFavorites = prefs.getBoolean("keep_favorites", true)

        // The null check just above is what lets database!! pass here.
        val playlist = database!!.getPlaylistDao().getPlaylist(currentPlaylistId)
        if (playlist == null) {
            finishWithError(getString(R.string.update_error_invalid_playlist))
            return false
        }

        // serverUrl is the M3U source; an empty or null value is treated like a missing playlist.
        val m3uUrl = playlist.serverUrl
        if (TextUtils.isEmpty(m3uUrl)) {
            finishWithError(getString(R.string.update_error_invalid_playlist))
            return false
        }

        // The updater works on the same user and playlist ids resolved above.
        val m3uUpdater = M3uPlaylistUpdater(applicationContext, database!!, currentUserId, currentPlaylistId)
        // Only films, series and channels go into the selection; the EPG switch is handled after
        // the playlist run.
        val keyListener = SyncSelection(updateFilms, updateSeries, updateChannels)
        // Suivi du succes de la progression
        val progressSuccess = booleanArrayOf(true)
        // The service is passed as the update host and progressSuccess as a one-element array,
        // which lets the listener set it to false from its callbacks before the check after
        // runUpdate.
        val m3uListener = EpisodeProgressInserter(
            this,
            progressSuccess,
            11
        )

        // runUpdate returns its result directly, so this thread waits for the whole playlist
        // import.
        val playlistSuccess = m3uUpdater.runUpdate(m3uUrl, keyListener, m3uListener)

        // Si l'update playlist a echoue, on l'arrete ici
        if (!playlistSuccess || !progressSuccess[0]) {
            // Returning here skips the EPG step, and this method sends no completion broadcast on
            // this path.
            return false
        }

        // Mise a jour EPG (optionnelle) : son resultat devient celui de la mise a jour
        if (updateEpgEnabled && shouldContinueUpdate()) {
            // shouldContinueUpdate is checked first, so a stop request or a lost database skips
            // the EPG download.
            return updateEpgOptimized()
        }

        // Reached when EPG is disabled, or when a stop was requested after the playlist step.
        return true
    }

    /**
     * Runs the selected content types in parallel on updateOperationsExecutor, waits for all of
     * them, then records the outcome. The film, series and channel steps receive the last
     * successful update time, and every step shares the success flag and the latch. The run counts
     * as a success when there are no tasks, or when every task ended within 30 minutes even if one
     * reported failure. Only a timeout, an interruption or an exception returns false.
     */
    fun performUpdate(): Boolean {
        currentUserId = SessionManager2.getInstance(applicationContext).getActiveUserId()
        currentPlaylistId = SessionManager2.getInstance(applicationContext).getActivePlaylistId()

        // Same session check as updatePlaylistFromServer. finishWithError also clears the
        // manual-update flag and releases ModeStore's MANUAL mode.
        if (currentUserId == -1L || currentPlaylistId == -1L) {
            finishWithError(getString(R.string.update_error_user_playlist))
            return false
        }

        Log.d(TAG, "performUpdate: Démarrage avec userId=$currentUserId, playlistId=$currentPlaylistId")

        // Refreshes or reopens the database before any step task starts.
        ensureDatabase()
        val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)

        // Vérifier si c'est une mise à jour automatique
        val isAutoUpdate = prefs.getBoolean("is_auto_update_in_progress", false)

        // Pour les mises à jour automatiques, forcer TOUTES les mises à jour
        // Pour les mises à jour manuelles, respecter les préférences utilisateur
        val updateFilms: Boolean
        val updateSeries: Boolean
        val updateChannels: Boolean
        val updateEpgEnabled: Boolean
        if (isAutoUpdate) {
            Log.d(TAG, "🤖 PERFORMUPDATE - Mise à jour AUTOMATIQUE : tous les contenus seront mis à jour")
            updateFilms = true
            updateSeries = true
            updateChannels = true
            updateEpgEnabled = true
        } else {
            updateFilms = prefs.getBoolean("update_films", true)
            updateSeries = prefs.getBoolean("update_series", true)
            updateChannels = prefs.getBoolean("update_channels", true)
            updateEpgEnabled = prefs.getBoolean("update_epg", true)
            Log.d(TAG, "👤 PERFORMUPDATE - Mise à jour MANUELLE : films=$updateFilms, series=$updateSeries, channels=$updateChannels, epg=$updateEpgEnabled")
        }

        // 0 when no update has ever completed. Only the success path below advances it, and the
        // film, series and channel steps receive it.
        val lastUpdateTime = prefs.getLong("last_update_time", 0L)

        return try {
            val success = AtomicBoolean(true)
            // Example: films and EPG enabled, series and channels off gives taskCount 2 and a
            // latch of 2.
            val taskCount = (if (updateFilms) 1 else 0) +
                    (if (updateSeries) 1 else 0) +
                    (if (updateChannels) 1 else 0) +
                    (if (updateEpgEnabled) 1 else 0)
            // With no tasks the latch starts at 1 and the branch below counts it down, so await
            // still returns immediately.
            val latch = CountDownLatch(if (taskCount > 0) taskCount else 1)  // Minimum 1

            // Lancer les mises à jour en parallèle
            if (updateFilms) {
                // await returns early only after the latch has been counted down taskCount times
                // by the queued steps.
                updateOperationsExecutor.execute(UpdateStepTask(this, lastUpdateTime, success, latch, 0))  // films
            }

            if (updateSeries) {
                updateOperationsExecutor.execute(UpdateStepTask(this, lastUpdateTime, success, latch, 1))  // séries
            }

            if (updateChannels) {
                updateOperationsExecutor.execute(UpdateStepTask(this, lastUpdateTime, success, latch, 2))  // chaînes
            }

            if (updateEpgEnabled) {
                updateOperationsExecutor.execute(UpdateStepTask(this@UpdateService, success, latch))
            }

            // Releases the single count when nothing is selected.
            if (!updateFilms && !updateSeries && !updateChannels && !updateEpgEnabled) {
                latch.countDown()
            }

            // Attendre la fin (timeout 30 min)
            val completed = try {
                // Returns false after 30 minutes if counts are left. Step tasks still running at
                // that point are not cancelled and keep working on the pool.
                latch.await(30, TimeUnit.MINUTES)
            } catch (e: InterruptedException) {
                Log.w(TAG, "CountDownLatch interrompu, mais on continue (normal lors de l'arrêt du service)")
                // Ne pas propager l'InterruptedException, juste loguer
                false
            }

            // Invalider les caches si succès
            if (success.get() && completed) {
                // Group counts are dropped only when every task reported success within the time
                // limit.
                MediaGroupCountCache.invalidateCaches()
            }

            // clearCaches also sleeps 500 ms on this thread.
            clearCaches()

            var finalSuccess = success.get() && completed

            // Sans tâche ou terminé avec avertissements, la mise à jour compte comme réussie
            val finalMsg = when {
                // Branch order matters. Example: films and EPG enabled, all tasks ended but one
                // set success to false, so completed is true and finalSuccess false. That reaches
                // the third branch, which gives the warnings message, forces finalSuccess to true
                // and advances last_update_time. A timeout instead reaches the failed message.
                !(updateFilms || updateSeries || updateChannels || updateEpgEnabled) -> {
                    finalSuccess = true
                    getString(R.string.update_completed_no_tasks)
                }
                finalSuccess -> getString(R.string.update_completed_success)
                completed -> {
                    finalSuccess = true
                    getString(R.string.update_completed_warnings)
                }
                else -> getString(R.string.update_completed_failed)
            }

            // Mettre à jour last_update_time seulement si la mise à jour est réussie
            if (finalSuccess) {
                // Written with commit, so the next run's lastUpdateTime is on disk before the
                // broadcast below.
                val editor = prefs.edit()
                editor.putLong("last_update_time", System.currentTimeMillis())
                commitPreferences(editor)
                Log.d(TAG, "✅ Mise à jour réussie - last_update_time mis à jour")
            } else {
                Log.d(TAG, "❌ Mise à jour échouée - last_update_time pas mis à jour")
            }

            // Progress 100 is never throttled. broadcastUpdateStatus still stores is_updating as
            // true along with it.
            broadcastUpdateStatus(100, finalMsg)
            finalSuccess

        } catch (e: Exception) {
            // Any exception from scheduling or the preference writes lands here. completeUpdate
            // reports the error message, and if it throws as well, the flags are reset by hand
            // below.
            Log.e(TAG, "❌ Erreur critique dans performUpdate", e)
            broadcastUpdateStatus(0, getString(R.string.update_error_critical, e.message))

            try {
                completeUpdate(getString(R.string.update_error_critical, e.message))
            } catch (cleanupException: Exception) {
                Log.e(TAG, "❌ Erreur lors du nettoyage après erreur critique", cleanupException)
                // Minimum cleanup done by hand: the running flag, a failure status and the
                // persisted is_updating value.
                isUpdating = false
                broadcastUpdateStatus(0, getString(R.string.update_error_critical_generic))
                val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putBoolean("is_updating", false)
                commitPreferences(editor)
            }

            false
        }
    }

    companion object {
        private const val TAG = "UpdateService"
        /**
         * Content-type key for channel rows in the content-hash table, used by updateChannels for
         * counting, loading and pruning.
         */
        private const val HASH_CHANNEL = "channel"

        /**
         * How long a manual EPG run polls for the auto run's lock. 15,000 ms at 100 ms per try
         * allows about 150 tryAcquire calls.
         */
        private const val AUTO_STOP_LOCK_TIMEOUT_MS = 15_000L

        /**
         * Same string as BROADCAST_UPDATE_COMPLETE, so finishWithError, completeUpdate and
         * finishUpdate reach the same receivers.
         */
        const val ACTION_UPDATE_COMPLETE: String = "com.albevo.wave_iptv.UPDATE_COMPLETE"
        /**
         * Local broadcast sent when an EPG run starts and again when it ends, carrying the
         * playlist id and an active flag.
         */
        const val ACTION_EPG_UPDATE_IN_PROGRESS: String =
               "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS"
        const val EXTRA_EPG_PLAYLIST_ID: String = "extra_epg_playlist_id"
        const val EXTRA_EPG_UPDATE_ACTIVE: String = "extra_epg_update_active"
        /**
         * Content-type keys for reportContentProgress and for the last_update_content_type
         * preference.
         */
        private const val CONTENT_TYPE_FILMS = "films"
        private const val CONTENT_TYPE_SERIES = "series"

        /**
         * Percent marks for reportContentProgress. The PLAN values are reported when streaming
         * fails and the fallback begins, and the END values once saving starts.
         */
        private const val CONTENT_FILMS_PLAN = 10
        private const val CONTENT_FILMS_END = 90
        private const val CONTENT_SERIES_PLAN = 30
        private const val CONTENT_SERIES_END = 90

        /**
         * reportContentProgress drops a call that repeats the last status and progress within this
         * many milliseconds.
         */
        private const val CONTENT_UI_THROTTLE_MS = 500L

        /**
         * Carries status and progress extras to progress listeners.
         */
        const val BROADCAST_UPDATE_STATUS: String = "com.albevo.wave_iptv.UPDATE_STATUS"
        const val BROADCAST_UPDATE_COMPLETE: String = "com.albevo.wave_iptv.UPDATE_COMPLETE"

        @JvmField
        val SCHEDULE_REQUEST_CODE = 0

        // Intervalle de 12 heures
        private val EPG_UPDATE_INTERVAL_HOURS = 12L
        private val EPG_UPDATE_INTERVAL_MS = TimeUnit.HOURS.toMillis(EPG_UPDATE_INTERVAL_HOURS)

        // Lit le texte d'une balise ; en cas d'erreur, compte l'erreur et passe au contenu suivant
        @JvmStatic
        fun readTextSafely(parser: XmlPullParser, tagName: String, errorCount: AtomicInteger): String {
            // nextText reads the element's text and moves to its END_TAG. On failure the counter
            // is raised and one next() moves the parser on, so a broken <desc> yields an empty
            // string instead of ending the parse. An error from that next() is swallowed as well.
            return try {
                parser.nextText()
            } catch (e: Exception) {
                errorCount.incrementAndGet()
                Log.w(TAG, "⚠️ EPG Parsing - Texte invalide dans <$tagName>, contenu ignoré (${e.message})")
                try {
                    parser.next()
                } catch (ignored: Exception) {
                }
                ""
            }
        }

        /**
         * Schedules the daily auto update as unique periodic work. With auto_update off it cancels
         * the work and returns. Otherwise it computes the delay to the next configured HH:mm,
         * optionally pushes it one more day, enqueues a 24-hour request that replaces any earlier
         * one, and logs the resulting state.
         */
        @JvmStatic
        fun scheduleAutoUpdate(context: Context, forceReschedule: Boolean) {
            Log.d(TAG, "🚀 scheduleAutoUpdateWithWorkManager appelé")
            val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            // Defaults to off when the preference was never set.
            val isAutoUpdateEnabled = prefs.getBoolean("auto_update", false)
            Log.d(TAG, "📋 Auto-update activé: $isAutoUpdateEnabled")

            if (!isAutoUpdateEnabled) {
                // Cancelling by unique name removes both a pending run and the periodic schedule.
                WorkManager.getInstance(context).cancelUniqueWork("auto_update_work")
                Log.d(TAG, "❌ Mise à jour automatique annulée")
                return
            }

            // Defaults to 04:00 when no time was ever chosen.
            val updateHour = prefs.getInt("auto_update_hour", 4)
            val updateMinute = prefs.getInt("auto_update_minute", 0)

            val now = Calendar.getInstance()
            // Today's date with the chosen hour and minute; the milliseconds keep their current
            // value.
            val scheduled = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, updateHour)
                set(Calendar.MINUTE, updateMinute)
                set(Calendar.SECOND, 0)
            }

            // A time already passed moves to tomorrow. At 05:10 with 04:00 configured, the run
            // lands tomorrow at 04:00, about 22 h 50 min away.
            if (scheduled.timeInMillis <= now.timeInMillis) {
                scheduled.add(Calendar.DAY_OF_YEAR, 1)
                Log.d(TAG, "⚠️ Heure passée, programmation pour demain")
            }

            // Adds one more day on top. At 03:00 with 04:00 configured, a forced reschedule gives
            // a delay of about 25 hours instead of 1.
            if (forceReschedule) {
                scheduled.add(Calendar.DAY_OF_YEAR, 1)
                Log.d(TAG, "⏭️ Programmation forcée au lendemain")
            }

            // Always positive after the adjustments above, because scheduled now lies strictly
            // after now.
            val delay = scheduled.timeInMillis - now.timeInMillis

            // Contrainte : réseau connecté, sans autre condition
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // The request repeats every 24 hours after the initial delay. A retry from the worker
            // backs off exponentially, starting at 24 seconds.
            val updateWork = PeriodicWorkRequest.Builder(UpdateWorker::class.java, 24, TimeUnit.HOURS)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 24L, TimeUnit.SECONDS)
                .setConstraints(constraints)
                .addTag("auto_update")
                .build()

            val workManager = WorkManager.getInstance(context)
            // CANCEL_AND_REENQUEUE drops any existing work under this name and starts the new
            // timing, so calling this again does not stack duplicate schedules.
            workManager.enqueueUniquePeriodicWork("auto_update_work", ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, updateWork)

            // Uses the default locale and only feeds the log lines.
            val formatter = SimpleDateFormat("HH:mm dd/MM")
            val formattedDateTime = formatter.format(scheduled.time)

            val delayMinutes = delay / 1000 / 60
            Log.d(TAG, "✅ Mise à jour automatique programmée avec WorkManager pour $formattedDateTime (délai: $delayMinutes min)")
            Log.d(TAG, "📋 WorkRequest ID: ${updateWork.id}")
            Log.d(TAG, "📋 Heure actuelle: ${SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(now.time)}")
            Log.d(TAG, "📋 Heure prévue: ${SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(scheduled.time)}")
            Log.d(TAG, "📋 Délai initial: ${delay}ms (${delayMinutes} minutes)")

            // Vérifier que le work est bien enregistré
            try {
                // Attendre le résultat de la requête d'état
                val workInfos = workManager.getWorkInfosForUniqueWork("auto_update_work").get()
                // The get() above blocks the calling thread until WorkManager answers; a failure
                // there is only logged.
                for (workInfo in workInfos) {
                    Log.d(TAG, "📋 Work State: ${workInfo.state}")
                    Log.d(TAG, "📋 Work Tags: ${workInfo.tags}")
                    Log.d(TAG, "📋 Work RunAttemptCount: ${workInfo.runAttemptCount}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Impossible de vérifier l'état du work", e)
            }
        }

        // Persiste les préférences de façon synchrone
        @JvmStatic
        fun commitPreferences(editor: SharedPreferences.Editor) {
            // commit writes synchronously and returns false on failure. Both a false result and an
            // exception are only logged, so callers carry on either way.
            try {
                if (!editor.commit()) {
                    Log.w(TAG, "Échec de la persistance des préférences")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erreur lors de la persistance des préférences", e)
            }
        }

        @JvmStatic
        fun deleteObsoleteHashes(dao: ContentHashDao, contentType: String, userId: Long, playlistId: Long, ids: ArrayList<String>) {
            // An empty list takes the single updateHash call; otherwise ids go in chunks of at
            // most 900. Example: 2,000 ids make chunks 0–899, 900–1,799 and 1,800–1,999, logged as
            // 1/3, 2/3 and 3/3, because (2,000 + 899) / 900 = 3. A failing chunk is logged and the
            // next chunk still runs.
            if (ids.isEmpty()) {
                dao.updateHash(playlistId, userId, contentType) // DELETE of this type's hashes
                return
            }
            // Traitement par lots de 900 IDs
            var start = 0
            while (start < ids.size) {
                val end = start + 900
                // subList is a view over ids, so ids must not change while each chunk is sent.
                val chunk = ids.subList(start, Math.min(end, ids.size))
                try {
                    dao.deleteObsolete(contentType, userId, playlistId, chunk)
                    Log.v(TAG, String.format("Hash obsolètes supprimés pour %s - chunk %d/%d (%d IDs)",
                        contentType, start / 900 + 1, (ids.size + 899) / 900, chunk.size))
                } catch (e: Exception) {
                    Log.e(TAG, String.format("Erreur lors de la suppression des hash obsolètes pour %s (chunk %d)",
                        contentType, start / 900 + 1), e)
                }
                start = end
            }
        }

        @JvmStatic
        fun formatDuration(durationMs: Long): String {
            // Examples: 0 or a negative value gives "0 ms", 850 gives "850 ms", 1,540 gives "1.5
            // s". Locale.US keeps the dot as the decimal separator.
            if (durationMs <= 0L) {
                return "0 ms"
            }
            if (durationMs < 1000L) {
                return "$durationMs ms"
            }
            return String.format(Locale.US, "%.1f s", durationMs / 1000.0)
        }

        @JvmStatic
        fun isDummyValue(value: String?): Boolean {
            // null is not treated as dummy. Otherwise this is a case-insensitive substring test
            // after trimming, so " Dummy Feed " and "nodummy" both match.
            if (value == null) {
                return false
            }
            return value.trim().lowercase(Locale.ROOT).contains("dummy")
        }

        /**
         * Formats the four EPG phase timings and logs them on one line.
         */
        @JvmStatic
        fun logEpgDurations(downloadMs: Long, parseMs: Long, stagingInsertMs: Long, promotionMs: Long) {
            val download = formatDuration(downloadMs)
            val parse = formatDuration(parseMs)
            val stagingInsert = formatDuration(stagingInsertMs)
            val promotion = formatDuration(promotionMs)
            Log.i(TAG, "[EPG] durations download=$download | parse=$parse | stagingInsert=$stagingInsert | promotion=$promotion")
        }

        // Convertit une date EPG "yyyyMMddHHmmss +HHmm" en millisecondes ; 0 si invalide
        @JvmStatic
        fun parseEpgTime(value: String?): Long {
            // Stays 0 for null, for values shorter than 14 characters, or on any parse error,
            // which the empty catch swallows.
            var result = 0L
            if (value != null && value.length >= 14) {
                try {
                    val year = value.substring(0, 4).toInt()
                    // Calendar months count from 0, hence the minus 1.
                    val month = value.substring(4, 6).toInt() - 1
                    val day = value.substring(6, 8).toInt()
                    val hour = value.substring(8, 10).toInt()
                    val minute = value.substring(10, 12).toInt()
                    val second = value.substring(12, 14).toInt()
                    // Character 14 is skipped as the separator, and the rest must start with + or
                    // - to count as an offset.
                    val hasOffset = value.length > 15 && value.substring(15).trim().let { it.startsWith("+") || it.startsWith("-") }
                    // With an offset, the fields are set in UTC and the offset is removed below.
                    // Without one, they are read in the device's default zone.
                    val calendar = if (hasOffset) Calendar.getInstance(TimeZone.getTimeZone("UTC")) else Calendar.getInstance()
                    calendar.set(year, month, day, hour, minute, second)
                    // set() leaves the milliseconds of the current time in place, so they are
                    // zeroed to get a stable result.
                    calendar.set(Calendar.MILLISECOND, 0)
                    if (value.length > 15) {
                        val offset = value.substring(15).trim()
                        if (offset.startsWith("+") || offset.startsWith("-")) {
                            // The offset is hours times 60 plus optional minutes, converted to
                            // milliseconds. "+02" alone gives 120 × 60,000 = 7,200,000.
                            val offsetMs = (offset.substring(1, 3).toInt() * 60 +
                                    (if (offset.length > 3) offset.substring(3, 5).toInt() else 0)) * 60000
                            // The offset is subtracted from the wall-clock fields, which were set
                            // in UTC. For example, "+0130" gives (1 ×
                            // 60 + 30) × 60000 = 5,400,000 ms taken off, and a "-" offset adds
                            // that amount instead.
                            calendar.add(Calendar.MILLISECOND, -(if (offset.startsWith("-")) -offsetMs else offsetMs))
                        }
                    }
                    result = calendar.timeInMillis
                } catch (e: Exception) {
                }
            }
            return result
        }
    }

    /**
     * Polled by the parse, download and item loops and through the update-host interface. A stop
     * request, an interrupted current thread or a null database each make it return false, and
     * every false result is logged.
     */
    override fun shouldContinueUpdate(): Boolean {
        val shouldContinue = !stopRequested && !Thread.currentThread().isInterrupted && database != null
        if (!shouldContinue) {
            Log.w("UpdateService", "🛑 shouldContinueUpdate() = false - stopRequested:$stopRequested, threadInterrupted:${Thread.currentThread().isInterrupted}, dbNull:${database == null}")
        }
        return shouldContinue
    }

    /**
     * Decides whether an EPG programme is kept. An entity is dropped when it has no channel name,
     * a dummy name or title, or a channelId of 0 or less. Otherwise the channel name is looked up
     * among the playlist's normalized tvgIds, but a miss still returns true and only logs a
     * one-time warning.
     */
    fun shouldKeepEpgEntity(entity: EPGEntity): Boolean {
        // Trimmed and lowercased, the same way the tvgIds below are normalized.
        val channelName = entity.channelName?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()
        val channelIdCandidate = entity.channelId

        if (channelName.isNullOrEmpty() || isDummyValue(channelName)) return false
        if (isDummyValue(entity.title)) return false

        // channelId holds the playlist id here; updateEpgOptimized sets it while parsing.
        if (channelIdCandidate != null && channelIdCandidate > 0) {
            val playlistId = channelIdCandidate
            // Loaded once per playlist and kept in channelCache2 until updateChannels removes it.
            var validEpgIds: Set<String>? = channelCache2[playlistId]
            if (validEpgIds == null) {
                // Charger les tvgId de la playlist depuis la base et les mettre en cache
                var dbReady = true
                // Opens the database on demand. A failure just leaves the cache unfilled for this
                // call, so the next call tries again.
                if (database == null) {
                    try {
                        ensureDatabase()
                    } catch (_: Exception) {
                        dbReady = false
                    }
                }
                val db = database
                if (dbReady && db != null) {
                    // Each tvgId is trimmed and lowercased, and blanks and dummy values are
                    // dropped; for example " Abc.Def " becomes "abc.def".
                    val ids = db.getChaineTvDao().getTvgIds(playlistId)
                        .mapNotNull { id ->
                            val normalized = id?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()
                            if (normalized.isNullOrEmpty() || isDummyValue(normalized)) null else normalized
                        }
                        .toHashSet()
                    // An empty result is cached as the shared empty set, so a playlist without
                    // tvgIds is not queried again.
                    validEpgIds = if (ids.isEmpty()) Collections.emptySet<String>() else Collections.unmodifiableSet(ids)
                    channelCache2[playlistId] = validEpgIds
                }
            }

            // With no known tvgIds there is nothing to compare against, and the entity is kept.
            if (!validEpgIds.isNullOrEmpty()) {
                if (validEpgIds.contains(channelName)) {
                    return true
                } else {
                    // compareAndSet lets only the first miss log; later misses stay silent.
                    if (running.compareAndSet(false, true)) {
                        Log.w(
                            "UpdateService",
                            "[EPG] Aucun tvgId correspondant pour '$channelName' sur playlist=$playlistId. Conservation des programmes mais vérifier l'association des chaînes."
                        )
                    }
                }
            }
            return true
        }
        // Reached when channelId is null, 0 or negative.
        return false
    }

    /**
     * Only a real database together with an id above -1 reaches the IptvUtils check, and its
     * answer becomes allowUpdate in updateEpgOptimized.
     */
    fun isPlaylistValid(playlistId: Long): Boolean {
        val db = database
        return if (db == null || playlistId <= -1L) {
            true // Pas de validation sans base de données ou si playlistId <= -1
        } else {
            IptvUtils.isPlaylistValid(db, playlistId)
        }
    }

    /**
     * Starts an update from a bound client. It stops a running update by flag and a short sleep,
     * resets the flags, and queues helper UpdateTask jobs on auxExecutor. It then makes sure the
     * database and the single executor are usable, persists the starting state and queues
     * UpdateTask(this, 7) on the single executor. Any exception reports a critical error and
     * finishes as failed.
     */
    fun startUpdate() {
        // Si aucun listener et pas occupé -> ne rien faire
        if (updateListener == null && !busy) return

        // Si une mise à jour est déjà en cours, l'arrêter avant de redémarrer
        if (updating) {
            // The running job sees the flag at its next shouldContinueUpdate check. The 200 ms
            // sleep is the only wait and there is no join, so the old job may still be running
            // when the new one starts.
            stopRequested = true
            try {
                Thread.sleep(200)
            } catch (ie: InterruptedException) {
            }
        }

        // Réinitialiser les flags pour la nouvelle mise à jour
        stopRequested = false
        // Set before the slow steps below, so cancelUpdate already treats the run as active.
        updating = true

        // Indiquer immédiatement le début de la préparation
        broadcastUpdateStatus(1, getString(R.string.update_preparation))

        // Lire les préférences
        val preferences = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
        val keepFavorites = preferences.getBoolean("keep_favorites", true)
        val updateFilms = preferences.getBoolean("update_films", true)
        val updateSeries = preferences.getBoolean("update_series", true)
        val updateChannels = preferences.getBoolean("update_channels", true)
        val updateEpg = preferences.getBoolean("update_epg", true)

        // Gives the single executor up to 5 s to run its readiness probe before the database
        // check.
        awaitReadyExecutor()

        // Helper job 5 runs only while any of these three sets is empty, while job 6 is queued
        // every time. Both share the two threads of auxExecutor.
        if (channelCache.isEmpty() || activeRequests.isEmpty() || activeKeys.isEmpty()) {
            auxExecutor.execute(UpdateTask(this, 5))
        }

        auxExecutor.execute(UpdateTask(this, 6))

        try {
            // S'assurer que la base locale est initialisée
            if (database == null) {
                // Nouvelle tentative d'initialisation
                awaitReadyExecutor()
                // A second chance after another probe. If database is still null, the update is
                // abandoned with a failure broadcast and finishUpdate(false).
                if (database == null) {
                    Log.e("UpdateService", "❌ Échec d'initialisation de la base de données - mise à jour annulée")
                    broadcastUpdateStatus(0, getString(R.string.update_database_init_failed))
                    finishUpdate(false)
                    return
                }
            }

            updating = true

            val keep = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getBoolean("keep_favorites", true)

            // Réinitialiser l'executor si nécessaire
            if (singleExecutor.isShutdown) {
                // onDestroy or onCreate may have shut the old executor down, and execute on a
                // shut-down executor is rejected.
                singleExecutor = Executors.newSingleThreadExecutor()
            }

            // Envoyer le premier statut avant de lancer la mise à jour
            setUpdatingState(true)
            // lastProgress and lastStatus are set together with the persisted keys, so a client
            // binding now reads the same starting state.
            lastProgress = 0
            lastStatus = getString(R.string.update_starting)
            // Committed before the first broadcast, so readers of IPTVPrefs see is_updating as
            // true first.
            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", true)
            editor.putString("last_update_status", getString(R.string.update_starting))
            editor.putInt("last_update_progress", 0)
            commitPreferences(editor)
            // Progress 0 bypasses the 500 ms throttle.
            broadcastUpdateStatus(0, getString(R.string.update_starting))

            // Runs after the state above is stored. Jobs on this executor run one at a time, so it
            // also waits for anything queued earlier.
            singleExecutor.execute(UpdateTask(this, 7))
        } catch (e: Exception) {
            // setUpdatingState(false) afterwards also clears the stored status and progress that
            // finishUpdate has just written.
            broadcastUpdateStatus(0, getString(R.string.update_error_critical, e.message))
            finishUpdate(false)

            // Remettre l'état d'updating à false en cas d'exception
            updating = false
            setUpdatingState(false)
        }
    }


    /**
     * Stops a running update cooperatively and reports it as cancelled. Nothing happens when
     * updating is false.
     */
    fun cancelUpdate() {
        if (!updating) {
            return
        }

        try {
            // D'abord, signaler l'arrêt
            stopRequested = true
            // With stopRequested true, broadcastUpdateStatus drops every status except the
            // cancelled text, so only cancellation messages go out from here on.
            updating = false

            // Notifier l'annulation
            broadcastUpdateStatus(0, getString(R.string.update_cancelled))

            // Laisser au thread de mise à jour le temps de s'arrêter
            try {
                // Gives the worker 200 ms to notice the flag; an interrupt during the sleep is
                // restored rather than swallowed.
                Thread.sleep(200)
            } catch (ie: InterruptedException) {
                Thread.currentThread().interrupt()
            }

            // Mettre à jour l'état après l'attente
            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", false)
            editor.putString("last_update_status", getString(R.string.update_cancelled))
            editor.putInt("last_update_progress", 0)
            commitPreferences(editor)

            val dbEditor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            dbEditor.putBoolean("db_in_use_by_service", true)
            commitPreferences(dbEditor)

            // Notifier le statut d'annulation
            broadcastUpdateStatus(0, getString(R.string.update_cancelled))

            // finishWithError already sends the completion broadcast and calls
            // reportCompletion(false) on the callbacks. Each callback therefore hears completion
            // again in the loop below, followed by reportProgress(0).
            finishWithError(getString(R.string.update_cancelled_by_user))
            // Notifier tous les callbacks
            val callbacksCopy = ArrayList(callbacks)
            this.callback?.let { if (it !in callbacksCopy) callbacksCopy.add(it) }
            for (callback in callbacksCopy) {
                callback?.let {
                    try {
                        it.reportCompletion(getString(R.string.update_cancelled_by_user), false)
                        it.reportProgress(0, getString(R.string.update_cancelled))
                    } catch (e: Exception) {
                        Log.w("UpdateService", "Erreur lors de la notification du callback", e)
                    }
                }
            }

        } catch (e: Exception) {
            // En cas d'exception, s'assurer que les états sont réinitialisés
            updating = false
            // stopRequested stays true on this path, so later status broadcasts stay suppressed
            // until a new start resets the flag.
            stopRequested = true
            broadcastUpdateStatus(0, getString(R.string.update_cancelled))
        }
    }

    /**
     * Stores the running flag. When clearing it, it also blanks the saved status and progress,
     * both in memory and in IPTVPrefs. The parameter is the new value for updating.
     */
    fun setUpdatingState(uptading: Boolean) {
        updating = uptading
        val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("is_updating", uptading)
        if (!uptading) {
            editor.putString("last_update_status", "")
            editor.putInt("last_update_progress", 0)
            lastStatus = ""
            lastProgress = 0
        }
        commitPreferences(editor)
    }

    /**
     * Processes one chunk of VOD JSON items in two passes. Pass one finds or creates a VOD group
     * for each distinct category and caches it under a composite key. Pass two hashes each item,
     * compares it with the stored hash, queues new or changed films with their hash entities, and
     * saves a transaction whenever the queues reach batchSize. Counters are one-element arrays so
     * totals carry across calls, and the result is false as soon as shouldContinueUpdate fails.
     */
    fun processFilms(
        items: ArrayList<JSONObject>,
        categoryNameMap: HashMap<String, String>,
        existingFilmHashes: Map<Int, String>,
        groupCache: HashMap<String, GroupEntity?>,
        existingGroupIds: HashSet<String>,
        processedIds: HashSet<Int>,
        toInsert: ArrayList<FilmEntity>,
        toUpdate: ArrayList<FilmEntity>,
        toDeleteHashes: ArrayList<ContentHashEntity>,
        added: IntArray,
        updated: IntArray,
        unchanged: IntArray,
        processed: IntArray,
        totalItems: Int,
        batchSize: Int,
        db: AppDatabase,
        contentHashDao: ContentHashDao,
        service: UpdateService,
        effectivePlaylistId: Long,
        userId: Long
    ): Boolean {
        // An empty chunk does nothing, but still reports whether the run may continue.
        if (items.isEmpty()) return shouldContinueUpdate()

        // Phase 1: Collect unique categories
        for (item in items) {
            if (!shouldContinueUpdate()) return false

            val catId = item.optString("category_id", "")
            // Categories missing from the map fall under "Autres".
            val catName = categoryNameMap.getOrDefault(catId, "Autres")
            // Example: playlist 7 and category "12" named "Action" give "7_12_Action_VOD". Pass
            // two rebuilds the same key to find the group.
            val key = "${effectivePlaylistId}_${catId}_${catName}_VOD"

            if (!existingGroupIds.contains(key)) {
                // The key is marked before the database work, so a category whose lookup fails is
                // not tried again for the rest of the run.
                existingGroupIds.add(key)
                try {
                    // Vérifier si le groupe existe déjà pour éviter les doublons
                    var existingGroup = db.getGroupDao().findGroup(effectivePlaylistId, catId, catName, "VOD")

                    // Si le groupe n'existe pas, le créer
                    if (existingGroup == null) {
                        // New groups start visible, with the provider's name as both the original
                        // and the custom name.
                        existingGroup = GroupEntity().apply {
                            this.playlistId = effectivePlaylistId
                            categoryId = catId
                            originalName = catName
                            customName = catName
                            type = "VOD"
                            addedOn = Date()
                            isVisible = true
                            this.userId = userId
                        }
                        // Only a positive insert id is copied back. Otherwise the group keeps its
                        // default id and is not cached below.
                        val newId = db.getGroupDao().insertGroup(existingGroup)
                        if (newId > 0) {
                            existingGroup.id = newId
                        }
                    }
                    // Mettre en cache le groupe existant ou créé
                    // S'assurer que l'ID est positif avant de cacher
                    if (existingGroup.id > 0) {
                        // An uncached group leaves groupId null in pass two. Films in that
                        // category are then counted as processed but neither saved nor counted as
                        // added, updated or unchanged.
                        groupCache[key] = existingGroup
                    }
                } catch (e: Exception) {
                    Log.e("UpdateService", "[Films] Exception lors de la gestion du groupe: $key", e)
                }
            }
        }

        // Phase 2: Process films
        for (item in items) {
            if (!shouldContinueUpdate()) return false

            try {
                val streamId = item.optInt("stream_id", -1)
                // Items without stream_id are skipped before any counter changes.
                if (streamId == -1) continue

                // The caller compares this id set with the stored films to find the ones to
                // delete.
                processedIds.add(streamId)
                processed[0]++

                // Générer le hash localement pour la détection de changements
                val newHash = IptvUtils.hashVodStream(item)
                // A missing entry means the film was never stored, which decides between insert
                // and update below.
                val existingHash = existingFilmHashes[streamId]

                if (IptvUtils.differs(existingHash, newHash)) {
                    val catId = item.optString("category_id", "")
                    val categoryName = categoryNameMap.getOrDefault(catId, "Autres")
                    val group = groupCache[effectivePlaylistId.toString() + "_" + catId + "_" + categoryName + "_VOD"]
                    val groupId = group?.id

                    if (groupId != null) {
                        val film = parseFilm(item, userId, effectivePlaylistId, groupId)

                        if (existingHash == null) {
                            toInsert.add(film)
                            added[0]++
                        } else {
                            toUpdate.add(film)
                            updated[0]++
                        }

                        // Préparer l'entrée dans ContentHashEntity pour le tracking
                        val hashEntity = ContentHashEntity().apply {
                            // Type "film" matches the key that syncFilms uses to count and load
                            // hashes.
                            contentType = "film"
                            contentId = streamId
                            this.userId = userId
                            this.playlistId = effectivePlaylistId
                            hash = newHash
                            lastChecked = Date()
                        }
                        // Whatever the list's name suggests, it collects the new hash rows that
                        // are passed to BatchSaveTask together with the films.
                        toDeleteHashes.add(hashEntity)
                    }
                } else {
                    unchanged[0]++
                }

                // Sauvegarder par lots
                if (toInsert.size + toUpdate.size >= batchSize) {
                    try {
                        db.runInTransaction(BatchSaveTask(toInsert, db, toUpdate, toDeleteHashes, contentHashDao, 1))
                    } catch (e: Exception) {
                        Log.e("UpdateService", "[Films] Erreur lors de la sauvegarde du lot", e)
                        // On continue même en cas d'erreur
                    }
                    toInsert.clear()
                    toUpdate.clear()
                    toDeleteHashes.clear()
                    Log.d("UpdateService", "[Films] Lot intermédiaire sauvegardé (total=${processed[0]}) - ajouts=${added[0]}, mises à jour=${updated[0]}, inchangés=${unchanged[0]}")
                }
                // Rapport de progression pour la phase Films (15-65%) - réduit à chaque 500
                if (processed[0] % 500 == 0) {
                    // Example: with totalItems 12,000 and 3,000 processed, 3,000 × 50 / 12,000 =
                    // 12, reported as 27%. With an unknown total, the processed count itself is
                    // the total, so the report jumps to 65%. Reports happen only at multiples of
                    // 500.
                    val total = if (totalItems > 0) totalItems else maxOf(1, processed[0])
                    val pct = minOf(50, (processed[0] * 50 / total)) // 50% de la plage 15-65
                    val stagePct = 15 + pct
                    val totalForMessage = if (totalItems > 0) totalItems else -1
                    // Reported under "films"; -1 tells reportContentProgress that the total is
                    // unknown.
                    reportContentProgress("films", stagePct, processed[0], service.getString(R.string.update_processing_films, processed[0]), totalForMessage)
                }

            } catch (e: Exception) {
                Log.e("UpdateService", "[Films] Erreur lors du traitement d'un film", e)
            }
        }

        // Final check, so a stop during the last item still returns false.
        return shouldContinueUpdate()
    }

    /**
     * Series counterpart of processFilms, with the same two passes, counters and batching. The
     * differences: group keys end in _SERIE, items are keyed by series_id and hashed with
     * hashSeries, a playlist or user id of 0 or less skips group creation, and progress maps onto
     * 35–65%.
     */
    fun processSeries(
        items: ArrayList<JSONObject>,
        categoryNameMap: HashMap<String, String>,
        existingSerieHashes: Map<Int, String>,
        groupCache: HashMap<String, GroupEntity?>,
        existingGroupIds: HashSet<String>,
        processedIds: HashSet<Int>,
        toInsert: ArrayList<SerieEntity>,
        toUpdate: ArrayList<SerieEntity>,
        toDeleteHashes: ArrayList<ContentHashEntity>,
        added: IntArray,
        updated: IntArray,
        unchanged: IntArray,
        processed: IntArray,
        totalItems: Int,
        batchSize: Int,
        db: AppDatabase,
        contentHashDao: ContentHashDao,
        service: UpdateService,
        effectivePlaylistId: Long,
        userId: Long
    ): Boolean {
        if (items.isEmpty()) return shouldContinueUpdate()

        // Phase 1: Collect unique categories
        for (item in items) {
            if (!shouldContinueUpdate()) return false

            val catId = item.optString("category_id", "")
            val catName = categoryNameMap.getOrDefault(catId, "Autres")
            // Example: playlist 7 and category "3" named "Drama" give "7_3_Drama_SERIE".
            val key = "$effectivePlaylistId" + "_" + catId + "_" + catName + "_SERIE"

            if (!existingGroupIds.contains(key)) {
                existingGroupIds.add(key)
                try {
                    // S'assurer que playlistId et userId sont valides
                    if (effectivePlaylistId <= 0 || userId <= 0) {
                        Log.e("UpdateService", "[Séries] IDs invalides: playlistId=$effectivePlaylistId, userId=$userId")
                        // The key was already marked, so this category is not tried again. Since
                        // the ids do not change within the call, each remaining category also ends
                        // here and pass two saves no series.
                        continue
                    }

                    // Vérifier si le groupe existe déjà pour éviter les doublons
                    var existingGroup = db.getGroupDao().findGroup(effectivePlaylistId, catId, catName, "SERIE")

                    // Si le groupe n'existe pas, le créer
                    if (existingGroup == null) {
                        existingGroup = GroupEntity().apply {
                            this.playlistId = effectivePlaylistId
                            categoryId = catId
                            originalName = catName
                            customName = catName
                            type = "SERIE"
                            addedOn = Date()
                            isVisible = true
                            this.userId = userId
                        }
                        val newId = db.getGroupDao().insertGroup(existingGroup)
                        if (newId > 0) {
                            existingGroup.id = newId
                        }
                    }
                    // Mettre en cache le groupe existant ou créé
                    // S'assurer que l'ID est positif avant de cacher
                    if (existingGroup.id > 0) {
                        groupCache[key] = existingGroup
                    }
                } catch (e: Exception) {
                    Log.e("UpdateService", "[Séries] Exception lors de la gestion du groupe: $key", e)
                }
            }
        }

        // Phase 2: Process series
        for (item in items) {
            if (!shouldContinueUpdate()) return false

            try {
                val serieId = item.optInt("series_id", -1)
                // Items without series_id are skipped without being counted.
                if (serieId == -1) continue

                // Feeds the set that the caller uses to delete series no longer listed.
                processedIds.add(serieId)
                processed[0]++

                // Générer le hash localement pour la détection de changements
                val newHash = IptvUtils.hashSeries(item)
                val existingHash = existingSerieHashes[serieId]

                if (IptvUtils.differs(existingHash, newHash)) {
                    val catId = item.optString("category_id", "")
                    val categoryName = categoryNameMap.getOrDefault(catId, "Autres")
                    val group = groupCache[effectivePlaylistId.toString() + "_" + catId + "_" + categoryName + "_SERIE"]
                    val groupId = group?.id

                    // Without a cached group the series is counted but not saved.
                    if (groupId != null) {
                        val serie = parseSerie(item, userId, effectivePlaylistId, groupId)

                        if (existingHash == null) {
                            toInsert.add(serie)
                            added[0]++
                        } else {
                            toUpdate.add(serie)
                            updated[0]++
                        }

                        // Préparer l'entrée dans ContentHashEntity pour le tracking
                        val hashEntity = ContentHashEntity().apply {
                            // Type "serie" matches the hash queries in syncSeries.
                            contentType = "serie"
                            contentId = serieId
                            this.userId = userId
                            this.playlistId = effectivePlaylistId
                            hash = newHash
                            lastChecked = Date()
                        }
                        toDeleteHashes.add(hashEntity)
                    }
                } else {
                    unchanged[0]++
                }

                 // Sauvegarder par lots
                 if (toInsert.size + toUpdate.size >= batchSize) {
                     try {
                         // Same save-then-clear pattern as for films: a failed batch is logged and
                         // dropped.
                         db.runInTransaction(BatchSaveTask(toInsert, db, toUpdate, toDeleteHashes, contentHashDao, 2))
                     } catch (e: Exception) {
                         Log.e("UpdateService", "[Séries] Erreur lors de la sauvegarde du lot", e)
                         // On continue même en cas d'erreur
                     }
                     toInsert.clear()
                     toUpdate.clear()
                     toDeleteHashes.clear()
                     Log.d("UpdateService", "[Séries] Lot intermédiaire sauvegardé (total=${processed[0]}) - ajouts=${added[0]}, mises à jour=${updated[0]}, inchangées=${unchanged[0]}")
                 }
                // Rapport de progression pour la phase Séries (35-65%) - réduit à chaque 500
                if (processed[0] % 500 == 0) {
                    // Example: 1,500 of 5,000 processed gives 1,500 × 30 / 5,000 = 9, reported as
                    // 44%.
                    val total = if (totalItems > 0) totalItems else maxOf(1, processed[0])
                    val pct = minOf(30, (processed[0] * 30 / total)) // 30% de la plage 35-65
                    val stagePct = 35 + pct
                    val totalForMessage = if (totalItems > 0) totalItems else -1
                    reportContentProgress("series", stagePct, processed[0], service.getString(R.string.update_processing_series, processed[0]), totalForMessage)
                }

            } catch (e: Exception) {
                Log.e("UpdateService", "[Séries] Erreur lors du traitement d'une série", e)
            }
        }

        return shouldContinueUpdate()
    }

    /**
     * Cancels the auto-update work by unique name and by tag, then sets suppress_followup in the
     * AutoUpdateCoordinator preferences; finishWithError and finishUpdate remove that key again.
     * Any WorkManager failure is only logged.
     */
    fun cancelAutoUpdateWork() {
        // Annuler les travaux de mise à jour automatique puis signaler l'annulation via SharedPreferences
        try {
            val workManager = WorkManager.getInstance(applicationContext)

            workManager.cancelUniqueWork("auto_update_followup")
            workManager.cancelAllWorkByTag("auto_update_followup")

            workManager.cancelUniqueWork("auto_update_work")
            workManager.cancelUniqueWork("auto_update_chunked_by_type")

            workManager.cancelAllWorkByTag("auto_update")
            workManager.cancelAllWorkByTag("auto_update_daily_scheduled")

            // Indiquer à AutoUpdateCoordinator de ne pas relancer de suivi
            applicationContext?.getSharedPreferences("AutoUpdateCoordinator", MODE_PRIVATE)
                ?.edit()
                ?.putBoolean("suppress_followup", true)
                ?.apply()

        } catch (e: Exception) {
            Log.e("UpdateService", "requestAutoUpdateCancellation: échec de l'annulation WorkManager", e)
        }
    }

    /**
     * Syncs live channels. It loads the live categories and streams the channel list through
     * ChannelSyncCallback, which fills the new, updated and kept-hash collections. It then saves
     * what remains, deletes channels that were not kept, normalizes every stored tvgId and drops
     * the playlist's cached tvgId set. Returns false when the categories are missing or when
     * streaming or cleanup throws.
     */
    fun updateChannels(): Boolean {
        try {
            broadcastUpdateStatus(50, getString(R.string.update_channels_analysis))
            // get() blocks this thread until the categories arrive; a null result ends the step
            // with an error status.
            val categoriesAheadJson = updateListener!!.fetchLiveCategories().get() as JSONArray?
                ?: run {
                    broadcastUpdateStatus(50, getString(R.string.update_error_live_categories))
                    return false
                }

            val catMap = HashMap<String, String>()
            // Maps category_id to its name, with "Autres" when the name is missing. A repeated id
            // keeps the last name.
            for (j in 0 until categoriesAheadJson.length()) {
                val cat = categoriesAheadJson.getJSONObject(j)
                catMap[cat.optString("category_id", "")] = cat.optString("category_name", "Autres")
            }

            val dao = database!!.getContentHashDao()

            // Counts the stored channel hashes first to choose how they are loaded.
            val totalHashes = dao.countHashes(userId, playlistId, HASH_CHANNEL)
            Log.d(TAG, "[Chaînes] Hash count total: $totalHashes")

            // Above 20,000 rows the hashes are read through ContentHashCache from the DAO instead
            // of being loaded into one map.
            val existing = if (totalHashes > 20000) { // >20k → cache LRU
                Log.d(TAG, "[Chaînes] Utilisation cache LRU pour $totalHashes hashes (éviter OOM)")
                ContentHashCache(dao, HASH_CHANNEL, userId, playlistId)
            } else { // sinon méthode normale
                Log.d(TAG, "[Chaînes] Chargement normal des $totalHashes hashes")
                dao.getHashMap(userId, playlistId, HASH_CHANNEL)
            }

            // Compteurs pour tous les résultats possibles
            val addedCount = intArrayOf(0)
            val updatedCount = intArrayOf(0)
            val unchangedCount = intArrayOf(0)
            val deletedCount = intArrayOf(0)
            val totalProcessed = intArrayOf(0)
            val parsedChannelsHash = HashMap<String, ChaineTVEntity>()
            val keptHashes = HashSet<String>()
            val newItems = ArrayList<ChaineTVEntity>()
            val updatedItems = ArrayList<ChaineTVEntity>()
            val hashToSave = ArrayList<Any>()
            val processedChannels = HashSet<String>()

            val batchSize = IdApiClient.adaptiveBatchSize()
            Log.d(TAG, "[Chaînes] Utilisation batch adaptatif: $batchSize")

            Log.d(TAG, "[Chaînes] STREAMING des chaînes avec préservation des groupes personnalisés...")

            try {
                // The service is passed twice, once as context and once as host. The callback
                // receives the counters and collections by reference, so after this call their
                // contents reflect the whole stream.
                updateListener!!.streamLiveStreams(
                    ChannelSyncCallback(
                        this,
                        catMap,
                        processedChannels,
                        parsedChannelsHash,
                        keptHashes,
                        totalProcessed,
                        existing,
                        newItems,
                        addedCount,
                        updatedItems,
                        updatedCount,
                        hashToSave,
                        unchangedCount,
                        batchSize,
                        dao,
                        this
                    )
                )
            } catch (e: Exception) {
                Log.e(TAG, "[Chaînes] Erreur lors du streaming Live", e)
                broadcastUpdateStatus(50, getString(R.string.update_error_channels))
                return false
            }

            // Sauvegarder les derniers chunks restants
            if (newItems.isNotEmpty() || updatedItems.isNotEmpty()) {
                try {
                    database!!.runInTransaction(BatchSaveTask(newItems, database, updatedItems, hashToSave, dao, 0))
                } catch (e: Exception) {
                    Log.e(TAG, "[Chaînes] Erreur lors de la sauvegarde du lot", e)
                }
            }

            // Nettoyage des chaînes obsolètes
            try {
                Log.d(TAG, "[Chaînes] Nettoyage des chaînes obsolètes...")
                // Every stored channel id missing from keptHashes is removed; for example, stored
                // {"1","2","3"} with kept {"1","3"} deletes "2". An empty keptHashes removes all
                // channels of the playlist.
                val allExistingChannels = database!!.getChaineTvDao()
                    .getChannelIds(userId, playlistId)
                val channelsToDelete = HashSet(allExistingChannels)
                channelsToDelete.removeAll(keptHashes)

                if (channelsToDelete.isNotEmpty()) {
                    deletedCount[0] = channelsToDelete.size
                    val deleteList = ArrayList<String>(channelsToDelete)
                    database!!.getChaineTvDao()
                        .deleteByChannelIds(userId, playlistId, deleteList)
                    // Hash pruning runs only when channels were deleted, and it receives the kept
                    // ids.
                    deleteObsoleteHashes(dao, HASH_CHANNEL, userId, playlistId, ArrayList<String>(keptHashes))
                    Log.d(TAG, "[Chaînes] ${deletedCount[0]} chaînes obsolètes supprimées")
                }

                Log.d(
                    TAG,
                    "[Chaînes] STREAMING TERMINÉ - Total traités: ${totalProcessed[0]} | Ajouts: ${addedCount[0]} | Mises à jour: ${updatedCount[0]} | Inchangées: ${unchangedCount[0]} | Supprimées: ${deletedCount[0]}"
                )

                // Normalisation post-sync des tvgId
                try {
                    // Reloads every channel and rewrites each tvgId that IptvUtils.normalizeTvgId
                    // changes, with one update call per changed row. A failure is logged and does
                    // not fail the step.
                    val entities = database!!.getChaineTvDao().getChannels(userId, playlistId)
                    var modified = 0
                    for (e in entities) {
                        val original = e.tvgId
                        val normalized = IptvUtils.normalizeTvgId(original)
                        // Writes when the value changes or when a null value gains one. A value
                        // normalized to null is caught by the first clause.
                        if ((original != null && original != normalized) || (original == null && normalized != null)) {
                            e.setTvgId(normalized)
                            database!!.getChaineTvDao().update(e)
                            modified++
                        }
                    }
                    if (modified > 0) Log.d(TAG, "[Chaînes] Normalisation post-update appliquée: $modified tvgId ajustés")
                } catch (e: Exception) {
                    Log.w(TAG, "[Chaînes] Échec normalisation post-update (non critique)", e)
                }

                Log.i(
                    TAG,
                    String.format(
                        Locale.getDefault(),
                        "[Chaînes] Mise à jour STREAMING terminée: %d ajoutées, %d modifiées, %d inchangées, %d supprimées",
                        addedCount[0], updatedCount[0], unchangedCount[0], deletedCount[0]
                    )
                )

                // Log des statistiques du cache LRU si utilisé
                if (existing is ContentHashCache) {
                    Log.d(TAG, existing.cacheStats())
                }

                // The larger of the processed and kept counts is the total; 0 becomes -1, meaning
                // unknown.
                val totalConsidered = Math.max(totalProcessed[0], keptHashes.size)
                val savingLabel = getString(R.string.update_saving_changes)
                reportContentProgress(
                    "channels",
                    90,
                    totalProcessed[0],
                    savingLabel,
                    if (totalConsidered > 0) totalConsidered else -1
                )
                broadcastUpdateStatus(100, getString(R.string.update_channels_completed))
                // Drops this playlist's tvgId set, so the next shouldKeepEpgEntity call reloads it
                // from the refreshed channels.
                val fetchedPlaylistId = this.playlistId
                if (fetchedPlaylistId > 0) {
                    channelCache2.remove(fetchedPlaylistId)
                }
                return true

            } catch (e: Exception) {
                Log.e(TAG, "[Chaînes] Erreur majeure lors de la mise à jour streaming optimisée", e)
                broadcastUpdateStatus(50, getString(R.string.update_error_channels_failed, e.message))
                return false
            }

        } catch (e: Exception) {
            Log.e(
                TAG,
                "[Chaînes] Erreur majeure lors de la mise à jour streaming optimisée",
                e
            )
            broadcastUpdateStatus(50, getString(R.string.update_error_channels_failed, e.message))
            return false
        }
    }

    /**
     * Rebuilds the programme guide. It first takes the sync run lock for AUTO or MANUAL; a manual
     * run may cancel auto work and wait for that lock. It then recreates the staging table,
     * removes old programmes, downloads the feed to a temp file, and streams the XML, keeping
     * programmes within 7 days either side of now. It writes them in batches, waits for the
     * background writers and promotes staging. The finally block undoes partial state on every
     * exit.
     */
    fun updateEpgOptimized(): Boolean {
        // Registered as the shared ByteCounter instance for this run and cleared in finally.
        val byteCounter = ByteCounter()
        ByteCounter.setInstance(byteCounter)
        val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
        val isAutoUpdate = prefs.getBoolean("is_auto_update_in_progress", false)
        val requestedMode =
            if (isAutoUpdate) SyncMode.AUTO else SyncMode.MANUAL
        // The mode that currently holds the run lock, compared with the requested mode below.
        val currentMode = ModeStore.current.get()
        var lockedByCaller = false

        // The lock is already held by the same mode, for example by the caller. The run goes
        // ahead, and lockedByCaller stays false, so finally leaves the lock alone.
        if (currentMode == requestedMode) {
            Log.d(TAG, "updateEPGOptimized: run lock already held by $requestedMode")
        } else if (currentMode != SyncMode.NONE) {
            // Only a manual run can displace an auto run; any other clash aborts.
            val canForceStop =
                requestedMode == SyncMode.MANUAL &&
                    currentMode == SyncMode.AUTO

            if (canForceStop) {
                Log.w(TAG, "updateEPGOptimized: auto worker active, requesting cancellation before manual EPG.")
                cancelAutoUpdateWork()
                val deadline =
                    android.os.SystemClock.elapsedRealtime() + AUTO_STOP_LOCK_TIMEOUT_MS
                var acquired = false
                // Polls every 100 ms for up to AUTO_STOP_LOCK_TIMEOUT_MS. tryAcquire succeeds only
                // once the auto run gives up the lock.
                while (android.os.SystemClock.elapsedRealtime() < deadline) {
                    if (ModeStore.tryAcquire(SyncMode.MANUAL)) {
                        acquired = true
                        break
                    }
                    android.os.SystemClock.sleep(100)
                }
                if (!acquired) {
                    Log.e(TAG, "updateEPGOptimized: timeout waiting for auto run to release the lock.")
                    broadcastUpdateStatus(80, getString(R.string.update_already_running))
                    return false
                }
                lockedByCaller = true
                Log.d(TAG, "updateEPGOptimized: manual lock acquired after forcing auto stop.")
            } else {
                Log.w(TAG, "updateEPGOptimized: another update owns the run lock ($currentMode), aborting.")
                broadcastUpdateStatus(80, getString(R.string.update_already_running))
                return false
            }
        } else {
            // Even with a free lock, tryAcquire can lose a race with another caller, which aborts
            // this run.
            if (!ModeStore.tryAcquire(requestedMode)) {
                Log.w(TAG, "updateEPGOptimized: unable to acquire run lock despite NONE owner.")
                broadcastUpdateStatus(80, getString(R.string.update_already_running))
                return false
            }
            lockedByCaller = true
            Log.d(TAG, "updateEPGOptimized: acquired $requestedMode run lock for legacy pipeline.")
        }
        // Captured so that finally clears exactly the mode this call acquired.
        val modeToClear = requestedMode

        // State read by finally: epgLocked marks a recreated staging table, committed a promotion,
        // progressStarted an open in-progress broadcast, and fileToDelete the temp download.
        var epgLocked = false
        var committed = false
        var activePlaylistId = -1L
        var progressStarted = false
        var fileToDelete: File? = null

        // --- Bloc try principal ---
        return try {
            // Vérifier d'abord si la playlist existe et si la base de données est prête
            allowUpdate = if (this.database != null && playlistId > -1L) isPlaylistValid(playlistId) else true

            // allowUpdate was just set from isPlaylistValid, or set to true when the database or
            // the id is missing. Staging is only used when both are present.
            if (allowUpdate) {
                val database = this.database
                if (database != null && playlistId > -1L) {
                    IptvUtils.recreateStagingTable(database) // a fresh epg_staging receives the rebuild
                    epgLocked = true
                }
            }

            broadcastUpdateStatus(80, getString(R.string.update_epg_preparation))
            Log.d(TAG, "⏳ Début de la mise à jour ULTRA-OPTIMISÉE du guide TV")

            val baseBatch = IptvUtils.getEpgBatchSize(this)
            val manualUpdate = ManualUpdateUtils.manualUpdateActive
            // During a manual update the batch shrinks to three quarters, but not below 1,800: a
            // base of 2,000 gives 1,500, raised to 1,800, and a base of 4,000 gives 3,000. A base
            // of 0 or less is used unchanged.
            val optimalBatchSize =
                if (manualUpdate.get() && baseBatch > 0) {
                    (baseBatch * 0.75f).toInt().coerceAtLeast(1800)
                } else {
                    baseBatch
                }

            manualUpdate.get()

            val currentTime = System.currentTimeMillis()
            // Programmes that ended more than 7 days ago, or that start more than 7 days ahead,
            // are skipped during parsing.
            val pastCutoff = currentTime - TimeUnit.DAYS.toMillis(7L)
            val futureCutoff = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7L)

            broadcastUpdateStatus(80, getString(R.string.update_epg_cleanup))
            // Deletes stored programmes that ended more than 7 days ago, before the new feed
            // arrives.
            cleanupEpg()

            // Prefers the service's playlistId and falls back to the session's active playlist.
            // Any exception gives -1, which suppresses the progress broadcasts.
            activePlaylistId = try {
                if (playlistId > 0) {
                    playlistId
                } else {
                    SessionManager2.getInstance(this).getActivePlaylistId()
                }
            } catch (e: Exception) {
                -1L
            }

            // Tells listeners that an EPG run is active; finally sends the matching false.
            if (activePlaylistId > -1L) {
                broadcastEpgProgress(activePlaylistId, true)
                progressStarted = true
            }

            broadcastUpdateStatus(81, getString(R.string.update_epg_downloading))
            Log.d(TAG, "📥 Début du téléchargement EPG (API ou URL custom)...")

            val playlistDao = this.database!!.getPlaylistDao()
            // The playlist row is looked up by the service's playlistId, not by activePlaylistId.
            // A missing row means there is no custom URL.
            val playlist = playlistDao.getPlaylist(playlistId)
            val customEpgUrl = playlist?.epgUrl?.trim()?.takeIf { it.isNotEmpty() }

            // A custom epgUrl takes precedence over the API. With neither, the run returns false,
            // and finally still cleans up.
            if (customEpgUrl != null) {
                Log.d(TAG, "📥 EPG custom détectée: $customEpgUrl")
            } else if (updateListener != null) {
                Log.d(TAG, "📥 Pas d'EPG custom - utilisation API optimisée")
            } else {
                Log.e(TAG, "❌ Aucune source EPG disponible (pas d'URL custom et API null)")
                return false
            }

            val tempFile = try {
                // Created in the cache directory; finally deletes it, even after a failure.
                File.createTempFile("epg_", ".xml", cacheDir)
            } catch (ex: IOException) {
                Log.e(TAG, "❌ Impossible de créer le fichier temporaire EPG", ex)
                return false
            }
            fileToDelete = tempFile

            val downloadStart = android.os.SystemClock.elapsedRealtime()
            // The third argument selects the custom-URL path and the fourth is that URL, which
            // downloadEpg passes on to openEpgStream. Each download overwrites the temp file.
            downloadEpg(tempFile, this, (customEpgUrl != null), customEpgUrl)
            val downloadMs = android.os.SystemClock.elapsedRealtime() - downloadStart

            broadcastUpdateStatus(85, getString(R.string.update_epg_processing))
            val importStart = android.os.SystemClock.elapsedRealtime()
            // Shared with the background batch writers
            val insertedCount = intArrayOf(0)
            // Counts batches handed to background writers that have not finished yet. Parsing
            // waits while it is 1 or more, and the end of the run waits for it to reach 0.
            val pendingBatches = AtomicInteger(0)

            // Reused across batches: it is copied before each hand-off and then cleared.
            val reusableBatch = ArrayList<EPGEntity>(optimalBatchSize)

            // past and future count programmes skipped by the time window, while totalParsed
            // counts only the programmes that were kept.
            var past = 0
            var future = 0
            var totalParsed = 0
            var channelCount = 0
            var tvSeen = false
            var programmeSeen = false

            // Shared with readTextSafely to count unreadable title or desc texts.
            val invalidTextCounter = AtomicInteger(0)
            var lastMemoryCheck = System.currentTimeMillis()
            var lastProgressReport = System.currentTimeMillis()
            var lastChannelReport = System.currentTimeMillis()

            tempFile.inputStream().buffered(32 * 1024).use { inputStream ->
                val bom = ByteArray(3)
                // Skips a UTF-8 byte-order mark (EF BB BF) when present; otherwise the stream is
                // reset to the start. mark(3) is enough because at most three bytes are read
                // before the reset.
                inputStream.mark(3)
                val bomRead = inputStream.read(bom, 0, 3)
                if (!(bomRead == 3 && bom[0] == 0xEF.toByte() && bom[1] == 0xBB.toByte() && bom[2] == 0xBF.toByte())) {
                    inputStream.reset()
                }

                // Namespace-aware parsing; getAttributeValue(null, ...) below reads attributes
                // that have no namespace.
                val factory = XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = true
                val parser = factory.newPullParser()

                try {
                    // Relaxed mode, when the parser supports it, tolerates some malformed XML; an
                    // unsupported feature is ignored.
                    parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true)
                } catch (relaxedError: XmlPullParserException) {
                    // Relaxed parsing is optional
                }

                // Read as UTF-8, whatever encoding the file declares.
                parser.setInput(InputStreamReader(inputStream, "UTF-8"))

                var currentProgramme: EPGEntity? = null
                var event = parser.eventType

                // shouldContinueUpdate() is checked on every event, so a stop request ends the parse at
                // the next element.
                while (event != XmlPullParser.END_DOCUMENT && shouldContinueUpdate()) {
                    try {
                        when (event) {
                            XmlPullParser.START_TAG -> {
                                val tagName = parser.name
                                // A programme is only handled after a <tv> element has been seen.
                                if ("tv" == tagName) {
                                    tvSeen = true
                                } else if ("channel" == tagName && !programmeSeen) {
                                    // Channels are only counted until the first programme
                                    channelCount++
                                    val now = System.currentTimeMillis()
                                    // Reports the first channel, every 250th channel, and
                                    // otherwise at most once per 1.5 s. So channel 1 reports,
                                    // channels 2–249 report only when the time has passed, and
                                    // channel 250 reports.
                                    if (channelCount == 1 || channelCount % 250 == 0 || now - lastChannelReport > 1500L) {
                                        lastChannelReport = now
                                        reportContentProgress(
                                            "epg",
                                            84,
                                            channelCount,
                                            getString(R.string.update_epg_channel_scan_progress, channelCount),
                                            -1
                                        )
                                    }
                                } else if (tvSeen && "programme" == tagName) {
                                    programmeSeen = true

                                    val startRaw = parser.getAttributeValue(null, "start")
                                    val stopRaw = parser.getAttributeValue(null, "stop")
                                    // Both times come back as 0 when they cannot be parsed, which
                                    // puts stop before pastCutoff, so the programme is skipped.
                                    val startTs = parseEpgTime(startRaw)
                                    val stopTs = parseEpgTime(stopRaw)

                                    // Example: a programme that ended 8 days ago has stop before
                                    // pastCutoff and counts in past, while one starting in 9 days
                                    // counts in future.
                                    val outOfWindow = (stopTs < pastCutoff) || (startTs > futureCutoff)
                                    if (outOfWindow) {
                                        if (stopTs < pastCutoff) past++ else future++
                                        var depth = 1
                                        // Skips the programme's whole subtree by counting depth;
                                        // the START_TAG already read counts as depth 1.
                                        while (depth > 0) {
                                            when (parser.next()) {
                                                XmlPullParser.START_TAG -> depth++
                                                XmlPullParser.END_TAG -> depth--
                                            }
                                        }
                                        // The parser now sits on the programme's END_TAG. continue
                                        // handles it without calling next(), and currentProgramme
                                        // is normally null at that point, so nothing is added.
                                        event = parser.eventType
                                        continue
                                    }

                                    // Fields come from the tag's attributes. title and desc are
                                    // filled by later START_TAG events while currentProgramme
                                    // points at this entity.
                                    val programme = EPGEntity()
                                    currentProgramme = programme
                                    programme.apply {
                                        setChannelName(parser.getAttributeValue(null, "channel"))
                                        // The stored start and stop are the raw strings as
                                        // normalized by EpgTimeUtils, kept apart from the
                                        // millisecond values used for the window.
                                        startTime = EpgTimeUtils.normalizeTimestamp(startRaw)
                                        stopTime = EpgTimeUtils.normalizeTimestamp(stopRaw)
                                        // channelId holds the playlist id, which is the key
                                        // shouldKeepEpgEntity uses for its tvgId cache.
                                        channelId = this@UpdateService.playlistId
                                        hasReminder = false
                                        // startHour receives the programme's length in minutes:
                                        // start and stop 5,400,000 ms apart give 90.
                                        startHour = ((stopTs - startTs) / (60 * 1000)).toInt()
                                    }
                                } else {
                                    when (tagName) {
                                        "title" -> currentProgramme?.title = readTextSafely(parser, "title", invalidTextCounter)
                                        "desc" -> currentProgramme?.description = readTextSafely(parser, "desc", invalidTextCounter) ?: ""
                                    }
                                }
                            }
                            // Only the end of a programme triggers validation, batching and
                            // reports.
                            XmlPullParser.END_TAG -> {
                                val candidate = currentProgramme
                                if (parser.name == "programme" && candidate != null) {
                                    // Invalid or filtered programmes are dropped and not counted
                                    // in totalParsed.
                                    if (candidate.isValid && shouldKeepEpgEntity(candidate)) {
                                        reusableBatch += candidate
                                        totalParsed++
                                    }
                                    currentProgramme = null

                                    val now = System.currentTimeMillis()
                                    // Memory is logged after every 5,000 kept programmes or after
                                    // 30 s. The check itself runs at every programme end.
                                    if ((totalParsed > 0 && totalParsed % 5000 == 0) || now - lastMemoryCheck > 30000L) {
                                        lastMemoryCheck = now
                                        val runtime = Runtime.getRuntime()
                                        val used = (runtime.totalMemory() - runtime.freeMemory()).toDouble()
                                        val maxMemory = runtime.maxMemory().toDouble()
                                        Log.d(
                                            TAG,
                                            String.format(
                                                "Mémoire utilisée: %.2f MB / %.2f MB (%.1f%%)",
                                                used / 1048576.0,
                                                maxMemory / 1048576.0,
                                                100.0 * used / maxMemory
                                            )
                                        )
                                        // Above 80% of the heap limit it only pauses for 50 ms; no
                                        // collection is requested.
                                        if (used > maxMemory * 0.8) {
                                            Log.d(TAG, "🧹 Nettoyage mémoire préventif EPG...")
                                            try {
                                                Thread.sleep(50)
                                            } catch (e: InterruptedException) {
                                                Thread.currentThread().interrupt()
                                            }
                                        }
                                    }

                                    if (now - lastProgressReport > 1000L) {
                                        lastProgressReport = now
                                        // Maps kept programmes onto 85–100%: 0 gives 85, 80,000
                                        // gives 90, and 240,000 or more gives 100.
                                        val percent = min(totalParsed, 240000) / 16000 + 85
                                        val message: String
                                        val count: Int
                                        // Before any programme has been kept, the plain processing
                                        // message is shown with a count of -1.
                                        if (totalParsed <= 0) {
                                            message = getString(R.string.update_epg_processing)
                                            count = -1
                                        } else {
                                            message = getString(R.string.update_epg_processing_progress, totalParsed)
                                            count = totalParsed
                                        }
                                        reportContentProgress("epg", percent, count, message, -1)
                                    }

                                    // The copy lets the reusable list be cleared at once. After
                                    // the wait below, the copy goes to a background writer on
                                    // auxExecutor.
                                    if (reusableBatch.size >= optimalBatchSize) {
                                        val batch = ArrayList(reusableBatch)
                                        reusableBatch.clear()
                                        // Only one batch is written in the background at a time
                                        while (pendingBatches.get() >= 1 && shouldContinueUpdate()) {
                                            // Polls every 20 ms, and also pauses while a manual
                                            // update is active.
                                            Thread.sleep(20)
                                            ManualUpdateUtils.waitIfManualUpdateActive()
                                        }
                                        // This break leaves the parse loop, and the copied batch
                                        // is not written.
                                        if (!shouldContinueUpdate()) {
                                            break
                                        }
                                        // Raised before submission, so the wait loops never see a
                                        // zero count for a batch that is queued but has not
                                        // started.
                                        pendingBatches.incrementAndGet()
                                        val task = androidx.media3.exoplayer.audio.FourSlotRunnable(
                                            16,
                                            this,
                                            batch,
                                            insertedCount,
                                            pendingBatches
                                        )
                                        // The Future from submit is not kept. The task receives
                                        // insertedCount and pendingBatches, its only link back to
                                        // this thread.
                                        auxExecutor.submit(task)
                                    }
                                }
                            }
                        }
                        // Advances one event per pass; the out-of-window branch continues without
                        // this call.
                        event = parser.next()
                    } catch (e: Exception) {
                        // Skip the element that failed to parse and resume
                        if (parser.eventType == XmlPullParser.START_TAG) {
                            parser.nextTag()
                        } else {
                            parser.next()
                        }
                        event = parser.eventType
                    }
                }
            }

            val stagingStart = android.os.SystemClock.elapsedRealtime()
            // The last partial batch is filtered and inserted on this thread by saveEpgBatch,
            // which returns how many entries it kept.
            if (reusableBatch.isNotEmpty()) {
                try {
                    val insertedInLastBatch = saveEpgBatch(ArrayList(reusableBatch))
                    if (insertedInLastBatch > 0) {
                        insertedCount[0] += insertedInLastBatch
                    }
                    Log.d(TAG, "[EPG] Lot final inséré avec succès: ${reusableBatch.size} programmes")
                } catch (e: Exception) {
                    Log.e(TAG, "[EPG] ❌ ERREUR CRITIQUE lors de l'insertion du lot final (${reusableBatch.size} programmes)", e)
                }
            }

            reportContentProgress(
                "epg",
                95,
                insertedCount[0],
                getString(R.string.update_epg_finalizing),
                if (totalParsed > 0) totalParsed else -1
            )

            var lastCommitReport = 0L
            // Waits for the background writers, checking every 100 ms and stopping early on a stop
            // request. Progress is re-reported at most every 750 ms, with the pending count.
            while (pendingBatches.get() > 0) {
                if (!shouldContinueUpdate()) {
                    break
                }
                Thread.sleep(100)
                ManualUpdateUtils.waitIfManualUpdateActive()
                val now = SystemClock.elapsedRealtime()
                // lastCommitReport starts at 0, so the first pass reports at once.
                if (now - lastCommitReport <= 750L) {
                    continue
                }
                val pending = max(0, pendingBatches.get())
                val inserted = insertedCount[0]
                val total = if (totalParsed > 0) totalParsed else inserted
                reportContentProgress(
                    "epg",
                    96,
                    inserted,
                    getString(R.string.update_epg_committing_batches, inserted, pending),
                    total
                )
                lastCommitReport = now
            }

            val stagingMs = android.os.SystemClock.elapsedRealtime() - stagingStart
            // A stopped run leaves the staging table to the cleanup in finally.
            if (!shouldContinueUpdate()) {
                return false
            }

            Log.i(TAG, String.format(
                "📊 EPG mis à jour : %d programmes insérés, %d ignorés (trop anciens), %d ignorés (trop futurs)",
                insertedCount[0], past, future
            ))

            val invalidTextCount = invalidTextCounter.get()
            if (invalidTextCount > 0) {
                Log.w(TAG, "⚠️ EPG: $invalidTextCount éléments possédaient un texte invalide et ont été nettoyés.")
            }

            // When nothing was kept, the inserted count stands in as the total for the reports.
            val totalInserted = insertedCount[0]
            if (totalParsed <= 0) {
                totalParsed = totalInserted
            }
            val database = this.database
            val promotionStart = android.os.SystemClock.elapsedRealtime()
            // Normal path: staging was recreated, so its rows are promoted into the live guide
            // with progress reports, and committed stops finally from resetting it.
            if (allowUpdate && epgLocked && database != null && playlistId > -1L) {
                val expectedTotal = if (totalParsed > 0) totalParsed else totalInserted
                IptvUtils.promoteStagingWithProgress(
                    database,
                    playlistId,
                    EpgProgressCallback(expectedTotal, totalInserted, 1, this, this)
                )
                committed = true
            } else {
                // Without staging there is nothing to promote, so the step reports 99% and then
                // 100% directly.
                reportContentProgress(
                    "epg",
                    99,
                    totalInserted,
                    getString(R.string.update_epg_finalizing),
                    totalParsed
                )
                reportContentProgress(
                    "epg",
                    100,
                    totalInserted,
                    getString(R.string.update_epg_completed, totalInserted),
                    totalParsed
                )
            }

            val promotionMs = android.os.SystemClock.elapsedRealtime() - promotionStart
            val importMs = android.os.SystemClock.elapsedRealtime() - importStart
            // importMs spans parsing, the writer wait and promotion, so the parse figure includes
            // the other two.
            logEpgDurations(downloadMs, importMs, stagingMs, promotionMs)
            Log.d(TAG, "✅ updateEPGOptimized() terminé avec succès - retour TRUE")

            try {
                // A playlistId of 0 or less is replaced by the session's active playlist for the
                // broadcast.
                val effectivePlaylistId = if (playlistId <= 0) {
                    // Récupérer la playlist active via SessionManager si playlistId est invalide
                    SessionManager2.getInstance(this).getActivePlaylistId()
                } else {
                    playlistId
                }
                // Local broadcast carrying the playlist id and today's date as yyyy-MM-dd; a
                // failure is only logged.
                val localIntent = Intent("com.albevo.wave_iptv.ACTION_EPG_UPDATED").apply {
                    putExtra("extra_epg_playlist_id", effectivePlaylistId)
                    try {
                        putExtra(
                            "extra_epg_date",
                            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
                        )
                    } catch (e: Exception) {
                        // The date extra is optional
                    }
                }
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent)
                Log.d(TAG, "📢 ACTION_EPG_UPDATED émis depuis updateEPGOptimized()")
            } catch (e: Exception) {
                Log.w(TAG, "Impossible d'émettre ACTION_EPG_UPDATED (updateEPGOptimized)", e)
            }

            if (allowUpdate && epgLocked && !committed) {
                val lockedDatabase = this.database
                if (lockedDatabase != null && playlistId > -1L) {
                    IptvUtils.promoteStaging(lockedDatabase, playlistId)
                    committed = true
                }
            }

            true

        } catch (e: Exception) {
            // Any exception, including a failed or interrupted download, reports the error at 80%
            // and returns false; finally still runs.
            Log.e(TAG, "❌ updateEPGOptimized() ÉCHEC - Exception capturée", e)
            broadcastUpdateStatus(80, getString(R.string.update_error_epg_failed, e.message))
            false
        } finally {
            val database = this.database
            // Staging that was recreated but never promoted is reset here.
            if (allowUpdate && epgLocked && !committed && database != null && playlistId > -1L) {
                IptvUtils.resetStagingTable(database)
            }
            // The temp file is removed on every exit; a failed delete is logged.
            val tempFile = fileToDelete
            if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
                Log.w(TAG, "⚠️ Impossible de supprimer le fichier temporaire EPG: " + tempFile.absolutePath)
            }
            if (progressStarted && activePlaylistId > -1L) {
                broadcastEpgProgress(activePlaylistId, false)
            }
            // Clears the per-run ByteCounter registered at the start.
            ByteCounter.instance.set(null)
            // The run lock is released only when this call took it.
            if (lockedByCaller) {
                ModeStore.clearMode(modeToClear)
            }
        }
    }

    /**
     * Syncs VOD films. It loads the categories, chooses a hash source and streams the film list
     * through ChannelSyncCallback. If streaming throws, it starts over by fetching the whole list
     * and feeding it to processFilms in chunks. It then saves the remaining batch, deletes films
     * no longer listed together with their hashes, trims orphaned watch history and reports
     * completion. Returns false on missing categories, a failed fallback or any exception.
     */
    fun syncFilms(): Boolean {
        try {
            reportContentProgress(
                CONTENT_TYPE_FILMS, 0, -1,
                getString(R.string.update_films_preparation), -1
            )
            reportContentProgress(
                CONTENT_TYPE_FILMS, 5, -1,
                getString(R.string.update_downloading_categories), -1
            )
            // fetchVodCategories returns a future; get() blocks until it completes, and a failure
            // there falls to the outer catch.
            val vodCategoriesFuture = updateListener!!.fetchVodCategories()
            val vodCategories = vodCategoriesFuture.get() as JSONArray?
            if (vodCategories == null) {
                broadcastUpdateStatus(10, getString(R.string.update_error_vod_categories))
                return false
            }
            val categoryMap = HashMap<String, String>()
            var catIndex = 0
            // Builds a map from category_id to name, with "Autres" as the default name. A repeated
            // id keeps the last name.
            while (catIndex < vodCategories.length()) {
                val category = vodCategories.getJSONObject(catIndex)
                categoryMap.put(
                    category.optString("category_id", ""),
                    category.optString("category_name", "Autres")
                )
                catIndex++
            }

            reportContentProgress(
                CONTENT_TYPE_FILMS, 10, -1,
                getString(R.string.update_downloading_films), -1
            )

            val hashDao = database!!.getContentHashDao()
            val totalHashCount = hashDao.countHashes(currentUserId, currentPlaylistId, "film")
            Log.d("UpdateService", "[Films] Hash count total: $totalHashCount")

            // Above 20,000 stored hashes the lookups go through ContentHashCache instead of one
            // loaded map.
            val useLruCache = totalHashCount > 20000
            var existingHashes: Map<Int, String>
            if (useLruCache) {
                Log.d(
                    "UpdateService",
                    "[Films] Utilisation cache LRU pour $totalHashCount hashes (éviter OOM)"
                )
                existingHashes = ContentHashCache(
                    hashDao,
                    "film",
                    currentUserId,
                    currentPlaylistId
                ) as Map<Int, String>
            } else {
                Log.d("UpdateService", "[Films] Chargement normal des $totalHashCount hashes")
                existingHashes = hashDao.getHashMap(
                    currentUserId,
                    currentPlaylistId, "film"
                ) as Map<Int, String>
            }

            val added = intArrayOf(0)
            val updated = intArrayOf(0)
            val unchanged = intArrayOf(0)
            val deleted = intArrayOf(0)
            val totalItems = intArrayOf(0)

            val groupedItems = HashMap<String, GroupEntity?>()
            val seenStreamIds = HashSet<String>()

            val newMoviesToSave = ArrayList<FilmEntity>()
            val updatedMovies = ArrayList<FilmEntity>()
            val newContentHashes = ArrayList<ContentHashEntity>()
            // Ids seen in this run; whatever its name suggests, this set decides which stored
            // films survive the cleanup below.
            val currentGroupsKeys = HashSet<Int>()

            val batchSize = IdApiClient.adaptiveBatchSize()
            Log.d("UpdateService", "[Films] Utilisation batch adaptatif: $batchSize")

            // Streaming VOD avec callback
            var usedFallback = false
            try {
                // The collections and counters are passed by reference. Whatever the callback puts
                // into them stays there for the save and cleanup below.
                updateListener!!.streamVodStreams(
                    ChannelSyncCallback(
                        this,
                        categoryMap,
                        existingHashes,
                        groupedItems,
                        seenStreamIds,
                        currentGroupsKeys,
                        newMoviesToSave,
                        updatedMovies,
                        newContentHashes,
                        added,
                        updated,
                        unchanged,
                        totalItems,
                        batchSize,
                        hashDao,
                        this,
                        1
                    )
                )
            } catch (streamException: Exception) {
                // A stream failure restarts the sync with a full-list request. Batches the partial
                // stream already saved stay in the database, and the hashes are reloaded so the
                // retry compares against them.
                Log.e("UpdateService", "[Films] Erreur lors du streaming VOD", streamException)
                // Fallback si le streaming échoue
                reportContentProgress(
                    CONTENT_TYPE_FILMS,
                    CONTENT_FILMS_PLAN,
                    -1,
                    getString(R.string.update_films_preparation),
                    -1
                )
                broadcastUpdateStatus(15, getString(R.string.update_retry_films))
                // Réinitialiser les buffers et compteurs
                newMoviesToSave.clear()
                updatedMovies.clear()
                newContentHashes.clear()
                currentGroupsKeys.clear()
                deleted[0] = 0
                unchanged[0] = 0
                updated[0] = 0
                added[0] = 0
                totalItems[0] = 0
                seenStreamIds.clear()
                groupedItems.clear()

                // Recharger les hashes
                var reloadedHashes: Map<Int, String>
                // If the reload fails, an empty map is used, so every film in the fallback counts
                // as new and is queued for insertion.
                try {
                    if (useLruCache) {
                        reloadedHashes = ContentHashCache(
                            hashDao,
                            "film",
                            currentUserId,
                            currentPlaylistId
                        ) as Map<Int, String>
                    } else {
                        reloadedHashes = hashDao.getHashMap(
                            currentUserId,
                            currentPlaylistId, "film"
                        ) as Map<Int, String>
                    }
                } catch (e: Exception) {
                    Log.w(
                        "UpdateService",
                        "[Films] Impossible de recharger les hashes pour le fallback",
                        e
                    )
                    reloadedHashes = HashMap<Int, String>()
                }

                // Positional arguments map in order onto processFilmsFallback's parameters:
                // category map, hashes, group cache, seen keys, processed ids, insert and update
                // lists, hash rows, four counters, batch size, database, DAO, service, playlist id
                // and user id.
                usedFallback = processFilmsFallback(
                    categoryMap,
                    reloadedHashes,
                    groupedItems,
                    seenStreamIds,
                    currentGroupsKeys,
                    newMoviesToSave,
                    updatedMovies,
                    newContentHashes,
                    added,
                    updated,
                    unchanged,
                    totalItems,
                    batchSize,
                    database!!,
                    hashDao,
                    this,
                    currentPlaylistId,
                    currentUserId
                )
                if (!usedFallback) {
                    broadcastUpdateStatus(20, getString(R.string.update_error_films))
                    return false
                }
                // The reloaded map replaces the original, so the cache statistics below describe
                // the map actually used.
                existingHashes = reloadedHashes
            }

            if (usedFallback) {
                Log.d("UpdateService", "[Films] Fallback get_vod_streams exécuté avec succès (service)")
            }

            // Sauvegarder le dernier lot si nécessaire
            if (!newMoviesToSave.isEmpty() || !updatedMovies.isEmpty()) {
                // The last partial batch is saved in its own transaction; a failure is logged and
                // cleanup still runs.
                try {
                    val db = database
                    db!!.runInTransaction(
                        BatchSaveTask(
                            newMoviesToSave,
                            db!!,
                            updatedMovies,
                            newContentHashes,
                            hashDao,
                            1
                        )
                    )
                } catch (e: Exception) {
                    Log.e("UpdateService", "[Films] Erreur lors de la sauvegarde du lot", e)
                }
            }

            // Nettoyage des films obsolètes
            Log.d("UpdateService", "[Films] Nettoyage des films obsolètes...")
            // Every stored film id missing from currentGroupsKeys is deleted. If the run produced
            // no ids, all films of the playlist are removed.
            val existingFilms = database!!.getFilmDao()
                .findAllIds(currentUserId, currentPlaylistId)
            val existingFilmSet = HashSet<Int>(existingFilms)
            existingFilmSet.removeAll(currentGroupsKeys)

            if (!existingFilmSet.isEmpty()) {
                deleted[0] = existingFilmSet.size
                database!!.getFilmDao().deleteFilmsInBatches(
                    currentUserId,
                    currentPlaylistId, ArrayList<Int>(existingFilmSet)
                )
                // Hashes are pruned against the kept ids, converted to strings for the DAO.
                deleteObsoleteHashes(
                    hashDao, "film", currentUserId, currentPlaylistId,
                    ArrayList<String>(currentGroupsKeys.map { it.toString() })
                )
                Log.d("UpdateService", "[Films] " + deleted[0] + " films obsolètes supprimés")
            }

            Log.d(
                "UpdateService",
                "[Films] STREAMING TERMINÉ - Total traités: " + totalItems[0] + " | Ajouts: " + added[0] + " | Mises à jour: " + updated[0] + " | Inchangés: " + unchanged[0] + " | Supprimés: " + deleted[0]
            )

            // Nettoyage des entrées d'historique orphelines
            try {
                // A positive result is logged as removed orphan entries; a failure here does not
                // fail the sync.
                val orphansRemoved = database!!.getWatchHistoryDao()
                    .trimHistory(currentUserId, currentPlaylistId)
                if (orphansRemoved > 0) {
                    Log.d(
                        "UpdateService",
                        "[Films] " + orphansRemoved + " entrées d'historique orphelines supprimées"
                    )
                }
            } catch (e: Exception) {
                Log.e("UpdateService", "[Films] Erreur lors du nettoyage de l'historique orphelin", e)
            }

            Log.i(
                "UpdateService",
                String.format(
                    java.util.Locale.getDefault(),
                    "[Films] Mise à jour STREAMING terminée: %d ajoutés, %d modifiés, %d inchangés, %d supprimés",
                    added[0], updated[0], unchanged[0], deleted[0]
                )
            )

            if (existingHashes is ContentHashCache) {
                Log.d("UpdateService", existingHashes.cacheStats())
            }
            // The larger of processed items and kept ids is the total; 0 turns into -1 below.
            val filmsTotal = max(totalItems[0].toDouble(), currentGroupsKeys.size.toDouble())
                .toInt()
            val filmsProcessed = totalItems[0]
            reportContentProgress(
                CONTENT_TYPE_FILMS, CONTENT_FILMS_END, filmsProcessed,
                getString(R.string.update_saving_changes), if (filmsTotal <= 0) -1 else filmsTotal
            )
            broadcastUpdateStatus(100, getString(R.string.update_films_completed))
            return true
        } catch (e: Exception) {
            Log.e("UpdateService", "[Films] Erreur majeure lors de la mise à jour streaming optimisée", e)
            broadcastUpdateStatus(10, getString(R.string.update_error_films_failed, e.message))
            return false
        }
    }

    /**
     * Series version of syncFilms, with the same stream-then-fallback structure, choice of hash
     * source and cleanup. It uses the "serie" hash type, progress marks from 30 to 35 and
     * processSeriesFallback, and unlike films it does not trim watch history.
     */
    fun syncSeries(): Boolean {
        try {
            broadcastUpdateStatus(30, getString(R.string.update_series_analysis))

            // Blocks on the category future; a null result ends the step with an error at 30%.
            val categoriesFuture = updateListener!!.fetchSeriesCategories()
            val seriesCategories = categoriesFuture.get() as JSONArray?
            if (seriesCategories == null) {
                broadcastUpdateStatus(30, getString(R.string.update_error_series_categories))
                return false
            }
            val categoryMap = HashMap<String, String>()
            var catIndex = 0
            while (catIndex < seriesCategories.length()) {
                val category = seriesCategories.getJSONObject(catIndex)
                categoryMap.put(
                    category.optString("category_id", ""),
                    category.optString("category_name", "Autres")
                )
                catIndex++
            }

            val hashDao = database!!.getContentHashDao()
            val totalHashCount = hashDao.countHashes(currentUserId, currentPlaylistId, "serie")
            Log.d("UpdateService", "[Séries] Hash count total: $totalHashCount")

            // Same 20,000-row threshold as films for switching to ContentHashCache.
            val useLruCache = totalHashCount > 20000
            var existingHashes: Map<Int, String>
            if (useLruCache) {
                Log.d(
                    "UpdateService",
                    "[Séries] Utilisation cache LRU pour $totalHashCount hashes (éviter OOM)"
                )
                existingHashes = ContentHashCache(
                    hashDao,
                    "serie",
                    currentUserId,
                    currentPlaylistId
                ) as Map<Int, String>
            } else {
                Log.d("UpdateService", "[Séries] Chargement normal des $totalHashCount hashes")
                existingHashes = hashDao.getHashMap(
                    currentUserId,
                    currentPlaylistId, "serie"
                ) as Map<Int, String>
            }

            val added = intArrayOf(0)
            val updated = intArrayOf(0)
            val unchanged = intArrayOf(0)
            val deleted = intArrayOf(0)
            val totalItems = intArrayOf(0)

            val groupedItems = HashMap<String, GroupEntity?>()
            val seenStreamIds = HashSet<String>()

            val newSeriesToSave = ArrayList<SerieEntity>()
            val updatedSeries = ArrayList<SerieEntity>()
            val newContentHashes = ArrayList<ContentHashEntity>()
            val currentGroupsKeys = HashSet<Int>()

            val batchSize = IdApiClient.adaptiveBatchSize()
            Log.d("UpdateService", "[Séries] Utilisation batch adaptatif: $batchSize")

            // Streaming Series avec callback
            var usedFallback = false
            try {
                updateListener!!.streamSeries(
                    ChannelSyncCallback(
                        this,
                        categoryMap,
                        existingHashes,
                        groupedItems,
                        seenStreamIds,
                        currentGroupsKeys,
                        newSeriesToSave,
                        updatedSeries,
                        newContentHashes,
                        added,
                        updated,
                        unchanged,
                        totalItems,
                        batchSize,
                        hashDao,
                        this,
                        0
                    )
                )
            } catch (streamException: Exception) {
                // Same recovery as for films: progress goes back to CONTENT_SERIES_PLAN, and the
                // buffers and counters are reset and the hashes reloaded before the full-list
                // request.
                Log.e("UpdateService", "[Séries] Erreur lors du streaming Series", streamException)
                // Fallback si le streaming échoue
                reportContentProgress(
                    CONTENT_TYPE_SERIES, CONTENT_SERIES_PLAN,
                    -1,
                    getString(R.string.update_series_analysis), -1
                )
                broadcastUpdateStatus(
                    35,
                    getString(R.string.update_retry_series)
                )

                newSeriesToSave.clear()
                updatedSeries.clear()
                newContentHashes.clear()
                currentGroupsKeys.clear()
                deleted[0] = 0
                unchanged[0] = 0
                updated[0] = 0
                added[0] = 0
                totalItems[0] = 0
                seenStreamIds.clear()
                groupedItems.clear()

                var reloadedHashes: Map<Int, String>
                try {
                    if (useLruCache) {
                        reloadedHashes = ContentHashCache(
                            hashDao, "serie",
                            currentUserId, currentPlaylistId
                        ) as Map<Int, String>
                    } else {
                        reloadedHashes = hashDao.getHashMap(
                            currentUserId,
                            currentPlaylistId, "serie"
                        ) as Map<Int, String>
                    }
                } catch (e: Exception) {
                    Log.w(
                        "UpdateService",
                        "[Séries] Impossible de recharger les hashes pour le fallback",
                        e
                    )
                    // An empty map makes every series in the fallback count as new.
                    reloadedHashes = HashMap<Int, String>()
                }

                usedFallback = processSeriesFallback(
                    categoryMap,
                    reloadedHashes,
                    groupedItems,
                    seenStreamIds,
                    currentGroupsKeys,
                    newSeriesToSave,
                    updatedSeries,
                    newContentHashes,
                    added,
                    updated,
                    unchanged,
                    totalItems,
                    batchSize,
                    database!!,
                    hashDao,
                    this,
                    currentPlaylistId,
                    currentUserId
                )
                if (!usedFallback) {
                    broadcastUpdateStatus(
                        35,
                        getString(R.string.update_error_series)
                    )
                    return false
                }
                existingHashes = reloadedHashes
            }

            if (usedFallback) {
                Log.d(
                    "UpdateService",
                    "[Séries] Fallback get_series exécuté avec succès (service)"
                )
            }

            // Sauvegarder le dernier lot si nécessaire
            if (!newSeriesToSave.isEmpty() || !updatedSeries.isEmpty()) {
                try {
                    val db = database
                    db!!.runInTransaction(
                        BatchSaveTask(
                            newSeriesToSave,
                            db!!,
                            updatedSeries,
                            newContentHashes,
                            hashDao,
                            2
                        )
                    )
                } catch (e: Exception) {
                    Log.e("UpdateService", "[Séries] Erreur lors de la sauvegarde du lot", e)
                }
            }

            // Nettoyage des séries obsolètes
            Log.d("UpdateService", "[Séries] Nettoyage des séries obsolètes...")
            val existingSeries = database!!.getSerieDao()
                .findAllIds(currentUserId, currentPlaylistId)
            val existingSeriesSet = HashSet<Int>(existingSeries)
            // Stored series ids not seen in this run are deleted; an empty seen set removes all of
            // them.
            existingSeriesSet.removeAll(currentGroupsKeys)

            if (!existingSeriesSet.isEmpty()) {
                deleted[0] = existingSeriesSet.size
                database!!.getSerieDao().deleteSeriesInBatches(
                    currentUserId,
                    currentPlaylistId, ArrayList<Int>(existingSeriesSet)
                )
                deleteObsoleteHashes(
                    hashDao, "serie", currentUserId, currentPlaylistId,
                    ArrayList<String>(currentGroupsKeys.map { it.toString() })
                )
                Log.d("UpdateService", "[Séries] " + deleted[0] + " séries obsolètes supprimées")
            }

            Log.d(
                "UpdateService",
                "[Séries] STREAMING TERMINÉ - Total traités: " + totalItems[0] + " | Ajouts: " + added[0] + " | Mises à jour: " + updated[0] + " | Inchangées: " + unchanged[0] + " | Supprimées: " + deleted[0]
            )
            Log.i(
                "UpdateService",
                String.format(
                    java.util.Locale.getDefault(),
                    "[Séries] Mise à jour STREAMING terminée: %d ajoutées, %d modifiées, %d inchangées, %d supprimées",
                    added[0], updated[0], unchanged[0], deleted[0]
                )
            )

            if (existingHashes is ContentHashCache) {
                Log.d("UpdateService", existingHashes.cacheStats())
            }
            // The total is the larger of the processed and kept counts, and -1 when that is zero.
            val seriesTotal = max(totalItems[0].toDouble(), currentGroupsKeys.size.toDouble())
                .toInt()
            val seriesProcessed = totalItems[0]
            reportContentProgress(
                CONTENT_TYPE_SERIES, CONTENT_SERIES_END, seriesProcessed,
                getString(R.string.update_saving_changes), if (seriesTotal <= 0) -1 else seriesTotal
            )
            broadcastUpdateStatus(100, getString(R.string.update_series_completed))
            return true
        } catch (e: Exception) {
            Log.e("UpdateService", "[Séries] Erreur majeure lors de la mise à jour streaming optimisée", e)
            broadcastUpdateStatus(30, getString(R.string.update_error_series_failed, e.message))
            return false
        }
    }

    /**
     * Records one content type's progress and broadcasts the average over all types seen. A call
     * with the same status and progress as the previous one within 500 ms is dropped. The per-type
     * values (type, clamped progress, current, total, completed flag and status) are also saved to
     * IPTVPrefs with apply, so they reach disk asynchronously.
     */
    fun reportContentProgress(
        contentType: String, progress: Int, current: Int,
        status: String?, total: Int
    ) {
        val now = SystemClock.elapsedRealtime()
        // lastProgress is also written by broadcastUpdateStatus, so the repeat test compares
        // against whichever method wrote last.
        if (TextUtils.equals(status, lastUpdateStatus) && lastProgress == progress &&
            (now - lastUiBroadcastTimestamp < CONTENT_UI_THROTTLE_MS)
        ) {
            return
        }

        lastUpdateStatus = status
        lastProgress = progress
        lastUiBroadcastTimestamp = now

        contentProgress.put(contentType, progress)
        // Example: films at 40 and series at 90 give (40 + 90) / 2 = 65, broadcast as the overall
        // progress.
        var totalProgress = 0
        val it = contentProgress.values.iterator()
        while (it.hasNext()) {
            // The !! relies on put never storing null, which holds for the calls in this method.
            totalProgress += it.next()!!
        }
        val averageProgress = totalProgress / max(1, contentProgress.size)
        if (!TextUtils.isEmpty(contentType)) {
            try {
                // Example: progress 120 becomes 100, current -5 becomes -1, and total 0 becomes
                // -1. completed is true at 100%, or when current reaches a positive total, for
                // example 500 of 500.
                val sanitizedProgress = max(0, min(100, progress))
                val sanitizedCurrent = if (current < 0) -1 else current
                val sanitizedTotal = if (total <= 0) -1 else total
                val completed = sanitizedProgress >= 100 ||
                        (sanitizedTotal > 0 && sanitizedCurrent >= sanitizedTotal)

                val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putString("last_update_content_type", contentType.lowercase())
                editor.putInt("last_update_content_progress", sanitizedProgress)
                editor.putInt("last_update_content_current", sanitizedCurrent)
                editor.putInt("last_update_content_total", sanitizedTotal)
                editor.putBoolean("last_update_content_completed", completed)
                editor.putString("last_update_content_status", status ?: "")
                editor.apply()
            } catch (e: Exception) {
                Log.w(
                    "UpdateService",
                    "Impossible de persister la progression par contenu pour $contentType", e
                )
            }
        }

        // broadcastUpdateStatus receives the average, not this type's own value, and its own
        // throttle still applies.
        broadcastUpdateStatus(averageProgress, status ?: "")
    }

    /**
     * Sends ACTION_EPG_UPDATE_IN_PROGRESS locally. Ids of -1 or less send nothing, and send
     * failures are only logged.
     */
    fun broadcastEpgProgress(playlistId: Long, active: Boolean) {
        if (playlistId <= -1L) {
            return
        }
        try {
            val broadcast = Intent(ACTION_EPG_UPDATE_IN_PROGRESS)
            broadcast.putExtra(EXTRA_EPG_PLAYLIST_ID, playlistId)
            broadcast.putExtra(EXTRA_EPG_UPDATE_ACTIVE, active)
            LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast)
        } catch (e: java.lang.Exception) {
            Log.w("UpdateService", "Impossible d'émettre ACTION_EPG_UPDATE_IN_PROGRESS", e)
        }
    }

    /**
     * Applies the app's chosen language to the service's base context before resources load.
     * "sys_def" or a null context keeps the system configuration. The chosen locale also becomes
     * the process default, and layout direction is taken from Locale.ENGLISH, so it is always
     * left-to-right.
     */
    public final override fun attachBaseContext(newBase: Context?) {
        var newBase = newBase
        if (newBase == null) {
            super.attachBaseContext(null)
            return
        }
        val langCode = LanguageResolver.getAppLanguage(newBase)
        if ("sys_def" == langCode) {
            super.attachBaseContext(newBase)
            return
        }

        val locale = Locale(langCode)
        Locale.setDefault(locale)
        val config = Configuration(newBase.getResources().getConfiguration())
        config.setLocale(locale)
        config.setLayoutDirection(Locale.ENGLISH)

        newBase = newBase.createConfigurationContext(config)
        super.attachBaseContext(newBase)
    }


    /**
     * Ends an update as failed with the given message. It clears the manual-update flag
     * (broadcasting once if it was set), removes suppress_followup and releases MANUAL mode. It
     * persists is_updating as false together with the message and the current time, sends
     * ACTION_UPDATE_COMPLETE with success false, notifies callbacks and leaves the foreground
     * state. For auto runs it posts UpdateTask 2 after 2 s. Exceptions are swallowed.
     */
    fun finishWithError(global: String) {
        val appContext = this.applicationContext
        // compareAndSet makes the state broadcast happen only when this call actually turned the
        // flag off.
        if (ManualUpdateUtils.manualUpdateActive.compareAndSet(true, false)) {
            ManualUpdateUtils.broadcastManualUpdateState(appContext, false)
        }
        val context = applicationContext
        if (context != null) {
            val coordinatorEditor = context.getSharedPreferences("AutoUpdateCoordinator", Context.MODE_PRIVATE).edit()
            coordinatorEditor?.remove("suppress_followup")?.apply()
        }
        ModeStore.clearMode(SyncMode.MANUAL)
        try {
            val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
            // Read before the editor clears the flag, so the auto-run branch at the end still
            // knows the run was automatic.
            val wasAutoUpdate = prefs.getBoolean("is_auto_update_in_progress", false)
            val editor = prefs.edit()
            editor.putBoolean("is_updating", false)
            editor.putBoolean("is_auto_update_in_progress", false)
            // last_update_time is stamped here even though the run failed.
            editor.putLong("last_update_time", System.currentTimeMillis())
            editor.putString("last_update_status", global)
            editor.putInt("last_update_progress", 0)
            commitPreferences(editor)

            val intent = Intent(ACTION_UPDATE_COMPLETE)
            intent.putExtra("success", false)
            intent.putExtra("message", global)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

            // Notifier les callbacks
            val callbacksCopy = ArrayList<UpdateCallback?>(updateCallbacks)
            this.callback?.let { if (it !in callbacksCopy) callbacksCopy.add(it) }
            for (callback in callbacksCopy) {
                if (callback != null) {
                    try {
                        callback.reportCompletion(global, false)
                    } catch (e: Exception) {
                        Log.w("UpdateService", "Erreur lors de la notification du callback", e)
                    }
                }
            }

            isUpdating = false

            if (foregroundRunning) {
                stopForeground(STOP_FOREGROUND_REMOVE)
                foregroundRunning = false
            }


            if (wasAutoUpdate) {
                Log.d("UpdateService", "Fin de mise à jour automatique - Arrêt programmé du service")
                // Posted to the main looper with a 2,000 ms delay, after the foreground state was
                // dropped above.
                Handler(Looper.getMainLooper()).postDelayed(
                    UpdateTask(this, 2),
                    2000
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Publishes a status line. It drops the status while a stop is pending (except the cancelled
     * text) and drops an exact repeat of the last status and progress. Otherwise it throttles to
     * one broadcast every 500 ms, unless progress is 0 or 100 or the text contains an error or
     * finished word. A status that gets through is saved to IPTVPrefs, sent as
     * BROADCAST_UPDATE_STATUS and shown in the notification with its percentage.
     */
    override fun broadcastUpdateStatus(progress: Int, status: String) {
        // Si une demande d'arrêt a été effectuée, ne pas diffuser de mises à jour
        if (stopRequested && !TextUtils.equals(status, getString(R.string.update_cancelled))) {
            Log.d(TAG, "broadcastUpdateStatus ignoré car stopRequested=true (status=" + status + ")")
            return
        }
        // Éviter les mises à jour répétitives
        if (status == currentAction && progress == currentStage) {
            return  // Déjà diffusé, ignorer
        }

        // These values are stored before the throttle check, so a message that is throttled here
        // and then sent again unchanged is dropped as a repeat.
        currentAction = status
        currentStage = progress

        try {
            // Réduire la fréquence des broadcasts
            val currentTime = System.currentTimeMillis()
            // Example: 47% with an ordinary text 300 ms after the previous broadcast is dropped,
            // while 100% or an error text goes out at once.
            if (progress == 0 || progress == 100 ||
                status.contains(getString(R.string.text_erreur_lowercase)) || status.contains(getString(R.string.text_erreur_uppercase)) || status.contains(
                    getString(
                        R.string.text_terminé
                    )
                )
            ) {
                // Toujours diffuser les messages importants
            } else if (currentTime - lastBroadcastTime < 500) { // Limiter à 1 broadcast par 500ms
                return
            }
            lastBroadcastTime = currentTime

            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            // Every broadcast that gets through stores is_updating as true, including those at
            // 100%; the finishing methods write false afterwards.
            editor.putBoolean("is_updating", true)
            editor.putString("last_update_status", status)
            editor.putInt("last_update_progress", progress)
            commitPreferences(editor)

            val statusIntent = Intent(BROADCAST_UPDATE_STATUS)
            statusIntent.putExtra("status", status)
            statusIntent.putExtra("progress", progress)
            LocalBroadcastManager.getInstance(this).sendBroadcast(statusIntent)

            // Example: "Downloading" at 82 shows as "Downloading (82%)".
            val fullStatus = status + " (" + progress + "%)" // Afficher le pourcentage
            updateForegroundNotification(fullStatus, false)
            lastStatus = status
            lastProgress = progress
        } catch (e: Exception) {
            // Fallback minimal en cas d'exception
            try {
                // If saving, broadcasting or the notification throws, the in-memory status and
                // progress are still updated.
                lastStatus = status
                lastProgress = progress
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Empties the per-run lookup collections, then sleeps 500 ms on the calling thread. An
     * interrupt during the sleep is restored, and other exceptions are ignored.
     */
    fun clearCaches() {
        try {
            activeDownloads.clear()
            channelCache.clear()
            activeRequests.clear()
            activeKeys.clear()
            channelIndex.clear()
            channelMap.clear()
            lookupCache.clear()

            try {
                Thread.sleep(500)
            } catch (_: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Nettoie les programmes EPG qui sont terminés depuis plus de 7 jours
     */
    fun cleanupEpg() {
        // Deletes programmes that ended more than 7 days ago, in one transaction. userId here
        // holds the session's active playlist id, and -1 skips the cleanup. The DAO call receives
        // only the cutoff time, and errors are logged as non-critical.
        try {
            Log.d(TAG, "🧹 Début du nettoyage EPG - suppression des programmes > 7 jours passés")
            ensureDatabase()
            val userId = SessionManager2.getInstance(this).activePlaylistId
            if (userId == -1L) {
                Log.w(TAG, "Pas de playlist active pour le nettoyage EPG")
                return
            }
            if (database != null) {
                val db = database!!
                val keepDays = 7
                db.runInTransaction {
                    val cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(keepDays.toLong())
                    val removed = db.getEpgDao().deleteProgramsBefore(cutoff)
                    Log.d(TAG, "🧹 EPG: $removed programmes terminés depuis plus de $keepDays jours supprimés (playlist $userId)")
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors du nettoyage EPG (non critique)", e)
        }
    }

    /**
     * S'assure que la base de données est ouverte et valide.
     * Re-crée l'instance si elle n'est plus utilisable.
     */
    fun ensureDatabase() {
        // Opens or revalidates the database. A null reference gets one readiness probe. A
        // reference that fails the SELECT 1 check gets another probe, and if it still fails, the
        // reference is dropped and a third probe runs. Any exception drops the reference and
        // probes once more, so callers must still check database for null afterwards.
        try {
            if (database == null) {
                awaitReadyExecutor()
                return
            }
            if (!isDatabaseAlive()) {
                awaitReadyExecutor()
                // Si après ouverture on n'est toujours pas vivant, forcer recréation complète
                if (!isDatabaseAlive()) {
                    database = null
                    awaitReadyExecutor()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur lors de la vérification/réouverture de la base de données", e)
            try {
                database = null
                awaitReadyExecutor()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Finishes an update as unsuccessful. The string parameter is only the message; the broadcast
     * and every callback receive success false. It clears updating and stopRequested and persists
     * is_updating as false along with the status. If that throws, it falls back to a failure
     * status and resetting the flag.
     */
    fun completeUpdate(success: String?) {
        try {
            isUpdating = false
            stopRequested = false

            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", false)
            editor.putString("last_update_status", success)
            editor.putInt("last_update_progress", 0)
            commitPreferences(editor)

            val completeIntent = Intent(BROADCAST_UPDATE_COMPLETE)
            completeIntent.putExtra("success", false)
            completeIntent.putExtra("message", success)
            LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent)

            // Notifier tous callbacks enregistrés (notification interne)
            val listeners: MutableList<UpdateCallback?> = ArrayList<UpdateCallback?>(updateCallbacks)
            this.callback?.let { if (it !in listeners) listeners.add(it) }
            for (cb in listeners) {
                if (cb != null) {
                    try {
                        cb.reportCompletion(success ?: "", false)
                    } catch (e: Exception) {
                        Log.w(TAG, "Erreur lors de la notification du callback", e)
                    }
                }
            }

            Log.d(TAG, "Mise à jour terminée - Succès: false, Message: $success")
        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur dans completeUpdate", e)
            // Finaliser au minimum
            try {
                isUpdating = false
                broadcastUpdateStatus(0, getString(R.string.update_error_finalization))
                val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
                editor.putBoolean("is_updating", false)
                commitPreferences(editor)
            } catch (ex: Exception) {
                Log.e(TAG, "❌ Erreur critique dans completeUpdate", ex)
            }
        }
    }

    /**
     * Builds a channel entity from one live-stream item. getInt and getString throw JSONException
     * when stream_id or name is missing, leaving that to the caller. The URL from liveStreamUrl
     * goes into logo, or an empty string on failure. The date comes from added, or from
     * last_modified when added converts to 0, and originalOrder becomes groupIndex.
     */
    fun parseChannel(item: JSONObject, userId: Long, playlistId: Long, groupId: Long?, originalOrder: Int): ChaineTVEntity {
        val entity: ChaineTVEntity = ChaineTVEntity()
        entity.id = item.getInt("stream_id")
        entity.epochStart = userId
        entity.epochEnd = playlistId
        entity.setName(item.getString("name"))
        try {
            val url = updateListener!!.liveStreamUrl(item.getInt("stream_id"))
            entity.logo = url
        } catch (e: Exception) {
            // En cas d'erreur, utiliser une chaîne vide
            entity.logo = ""
        }
        entity.setTvgName(item.optString("stream_icon", ""))
        entity.setTvgId(item.optString("epg_channel_id", ""))
        entity.setTitle(item.optString("category_id", ""))
        entity.sourceId = groupId
        entity.type = item.optInt("tv_archive", 0)
        entity.order = item.optInt("tv_archive_duration", 0)
        var epoch = DateUtils.toUnixSeconds(item.optString("added", ""))
        if (epoch == 0) {
            epoch = DateUtils.toUnixSeconds(item.optString("last_modified", ""))
        }
        entity.position = epoch
        entity.setTvgId(item.optString("epg_channel_id", ""))
        entity.sourceId = groupId
        entity.groupIndex = originalOrder
        entity.customName = null
        Log.v(
            TAG,
            "Chaine créée (UpdateService): id=" + entity.id + ", nom=" + entity.name + ", userId=" + entity.epochStart + ", playlistId=" + entity.epochEnd + ", groupId=" + entity.sourceId + ", originalOrder=" + entity.groupIndex
        )
        return entity
    }

    /**
     * Builds a film entity from one VOD item. The URL from vodStreamUrl is stored in posterUrl, or
     * an empty string on failure. The group's order, read with one query per call, goes into
     * rating, or 9999 when groupId is null or unknown.
     */
    fun parseFilm(item: JSONObject, userId: Long, playlistId: Long, groupId: Long?): FilmEntity {
        val film: FilmEntity = FilmEntity()
        film.streamId = item.getInt("stream_id")
        film.positionMs = userId
        film.lengthMs = playlistId
        film.name = item.getString("name")
        film.description = item.optString("description", "")
        try {
            val url = updateListener!!.vodStreamUrl(item.getInt("stream_id"))
            film.posterUrl = url
        } catch (e: Exception) {
            // En cas d'erreur, utiliser une chaîne vide
            film.posterUrl = ""
        }
        film.coverUrl = item.optString("stream_icon", "")
        film.director = item.optString("rating", "0")
        film.language = item.optString("category_id", "")
        // Ordre de la catégorie locale
        val g: GroupEntity? = groupId?.let { database!!.getGroupDao().getGroupById(it) }
        if (g != null) {
            film.rating = g.getOrder()
        } else {
            // default to unknown category order when not found
            film.rating = 9999
        }
        // Determine year from added, then last_modified
        var epoch = DateUtils.toUnixSeconds(item.optString("added", ""))
        // A result of 0 from the converter means added was missing or unreadable, so last_modified
        // is tried instead.
        if (epoch == 0) {
            epoch = DateUtils.toUnixSeconds(item.optString("last_modified", ""))
        }
        film.year = epoch
        film.duration = item.optString("container_extension", "")
        film.sizeBytes = groupId
        return film
    }

    /**
     * Télécharge le flux EPG dans un fichier, avec jusqu'à 3 tentatives
     * en cas d'erreur réseau.
     */
    fun downloadEpg(
        epgFile: File,
        context: UpdateService,
        active: Boolean,
        playlistId: String?
    ) {
        // Downloads the EPG body into epgFile with up to three attempts. Each attempt reopens the
        // source, passes it through HttpFetcher.unwrapGzipLayers and copies it in 16 KB reads,
        // checking for a stop after every read. A stop throws InterruptedIOException at once, and
        // other failures are retried only when they look like dropped connections.
        var attempt = 1
        var lastException: IOException? = null
        while (attempt <= 3) {
            if (!shouldContinueUpdate()) {
                throw InterruptedIOException("EPG download cancelled")
            }

            // totalBytesRead restarts with each attempt, as does the file, which FileOutputStream
            // with append set to false truncates.
            var totalBytesRead = 0L
            try {
                // The playlistId parameter is passed as openEpgStream's URL, and active chooses
                // between the URL and the API. A null stream becomes IOException("Flux EPG null"),
                // which matches no retry keyword and so ends the download.
                openEpgStream(playlistId, active)?.use { inputStream ->
                    HttpFetcher.unwrapGzipLayers(inputStream, TAG).use { gzipIn ->
                        BufferedInputStream(gzipIn, 65536).use { input ->
                            FileOutputStream(epgFile, false).use { fileOutputStream ->
                                BufferedOutputStream(
                                    fileOutputStream,
                                    65536
                                ).use { output ->
                                    val buffer = ByteArray(16384)
                                    var bytesRead: Int
                                    var lastReport = SystemClock.elapsedRealtime()
                                    while (input.read(buffer).also { bytesRead = it } != -1) {
                                        if (!shouldContinueUpdate()) {
                                            throw InterruptedIOException("EPG download cancelled")
                                        }
                                        output.write(buffer, 0, bytesRead)
                                        totalBytesRead += bytesRead

                                        val now = SystemClock.elapsedRealtime()
                                        // Every 500 ms, reports the whole megabytes read so far
                                        // (52,428,800 bytes gives 50) and pauses while a manual
                                        // update is active.
                                        if (now - lastReport > 500) {
                                            val mbRead = (totalBytesRead / (1024 * 1024)).toInt()
                                            broadcastUpdateStatus(
                                                82,
                                                context.getString(R.string.update_epg_download_progress, mbRead)
                                            )
                                            ManualUpdateUtils.waitIfManualUpdateActive()
                                            lastReport = now
                                        }
                                    }
                                    output.flush()
                                }
                            }
                        }
                    }
                } ?: throw IOException("Flux EPG null")

                // The logged size is rounded down, with a minimum of 1 MB.
                val sizeMB = maxOf(1L, totalBytesRead / (1024 * 1024))
                Log.d(TAG, String.format(Locale.US, "📥 Téléchargement EPG complet en %d MB", sizeMB))
                return
            } catch (e: Exception) {
                // Non-IO exceptions are wrapped, so a single IOException variable carries every
                // failure.
                val ioEx = if (e is IOException) e else IOException(e)
                lastException = ioEx
                val isInterrupted = ioEx is InterruptedIOException
                // Every InterruptedIOException is rethrown at once and never retried, so a
                // cancellation from shouldContinueUpdate() ends the download on the first check.
                if (isInterrupted) {
                    throw ioEx
                }

                if (attempt >= 3 || !shouldContinueUpdate() || isInterrupted) {
                    throw ioEx
                }

                // Counted as retryable: socket errors, timeouts, EOF, or a message containing
                // reset, closed, timeout or connection. Example: a SocketTimeoutException on
                // attempt 1 sleeps 400 ms, on attempt 2 sleeps 800 ms, and on attempt 3 is
                // rethrown by the check above.
                val isConnectionReset = ioEx is SocketException ||
                    ioEx is SocketTimeoutException ||
                    ioEx is EOFException ||
                    ioEx.message?.lowercase()?.let { msg ->
                        msg.contains("reset") || msg.contains("closed") || msg.contains("timeout") || msg.contains("connection")
                    } == true

                if (!isConnectionReset) {
                    throw ioEx
                }

                Log.w(TAG, "⚠️ EPG download attempt $attempt/3 failed (${ioEx.javaClass.simpleName}): ${ioEx.message}")
                try {
                    // Linear backoff of 400 ms × attempt. An interrupt during the wait restores
                    // the flag and aborts.
                    val delayMs = 400L * attempt
                    Thread.sleep(delayMs)
                } catch (ie: InterruptedException) {
                    Thread.currentThread().interrupt()
                    throw IOException("Download retry interrupted", ie)
                }
                attempt++
            }
        }

        lastException?.let { throw it }
        throw IOException("EPG download failed unexpectedly")
    }

    /**
     * Builds the single update notification on update_service_channel, the channel created in
     * onCreate. Tapping it opens MainActivity through an immutable PendingIntent with request code
     * 0.
     */
    fun buildNotification(message: String?): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)

        val builder =
            NotificationCompat.Builder(this, "update_service_channel")
                .setContentTitle(getString(R.string.update_service_title))
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_sync)
                .setContentIntent(pendingIntent)

        return builder.build()
    }

    /**
     * Builds a series entity from one series item. getInt and getString throw JSONException when
     * series_id or name is missing. posterUrl is formatted from the API client's serverBase,
     * username and password with the series id and mp4, or left empty on any failure. The group
     * order goes into episodeCount (9999 when unknown), the date prefers last_modified over added,
     * the first backdrop_path entry is used, and null string fields are then set to empty strings.
     */
    fun parseSerie(
        item: JSONObject,
        userId: Long,
        playlistId: Long,
        groupId: Long?
    ): SerieEntity {
        val serie: SerieEntity = SerieEntity()
        serie.seriesId = item.getInt("series_id")
        serie.dateAdded = userId
        serie.updatedTime = playlistId
        serie.title = item.getString("name")
        serie.extraInfo = item.getString("name")
        serie.language = item.optString("plot", "")
        serie.groupTitle = item.optString("cover", "")
        // Construire l'URL de la série depuis series_id si disponible
        if (item.has("series_id")) {
            try {
                val api = updateListener!!
                serie.posterUrl = String.format(
                    "%s/series/%s/%s/%d.%s",
                    api.serverBase,
                    api.username,
                    api.password,
                    item.getInt("series_id"),
                    "mp4"
                )
            } catch (e: Exception) {
                serie.posterUrl = ""
            }
        } else {
            serie.posterUrl = ""
        }
        serie.imdbId = item.optString("category_id", "")
        // Ordre de la catégorie locale
        val g: GroupEntity? = groupId?.let { database!!.getGroupDao().getGroupById(it) }
        if (g != null) {
            serie.episodeCount = g.getOrder()
        } else {
            // default to unknown category order when not found
            serie.episodeCount = 9999
        }
        serie.releaseYear = item.optString("rating", "0")
        serie.trailerUrl = item.optString("releaseDate", "")
        serie.playlistName = item.optString("cast", "")
        serie.extraMeta = item.optString("director", "")
        serie.backdropUrl = item.optString("genre", "")
        var epoch = DateUtils.toUnixSeconds(item.optString("last_modified", ""))
        if (epoch == 0) {
            epoch = DateUtils.toUnixSeconds(item.optString("added", ""))
        }
        serie.rating = epoch
        serie.genre = item.optString("youtube_trailer", "")
        // backdrop_path is an array in JSON; if present take first element
        val backdropArr = item.optJSONArray("backdrop_path")
        if (backdropArr != null && backdropArr.length() > 0) {
            serie.director = backdropArr.getString(0)
        }
        serie.playlistId = groupId

        // Assurer qu'aucun champ obligatoire n'est null avant l'insertion
        if (serie.title == null) serie.title = ""
        if (serie.extraInfo == null) serie.extraInfo = serie.title
        if (serie.language == null) serie.language = ""
        if (serie.groupTitle == null) serie.groupTitle = ""
        if (serie.posterUrl == null) serie.posterUrl = ""
        if (serie.releaseYear == null) serie.releaseYear = ""
        if (serie.plot == null) serie.plot = ""
        if (serie.castList == null) serie.castList = ""
        if (serie.director == null) serie.director = ""
        if (serie.genre == null) serie.genre = ""
        if (serie.airDate == null) serie.airDate = ""
        if (serie.imdbId == null) serie.imdbId = ""
        if (serie.backdropUrl == null) serie.backdropUrl = ""
        if (serie.trailerUrl == null) serie.trailerUrl = ""
        if (serie.playlistName == null) serie.playlistName = ""
        if (serie.extraMeta == null) serie.extraMeta = ""
        if (serie.sourceUrl == null) serie.sourceUrl = ""

        // Catégorie par défaut si aucune n'est résolue
        val category: String? = serie.getCategoryName()
        // Falls back to "Autres" when no category name was resolved.
        serie.categoryName = category ?: "Autres"

        return serie
    }

    /**
     * Ends an update with the given outcome. It clears the manual-update flag and the follow-up
     * suppression, releases MANUAL mode and picks the final message. On success it stamps the
     * playlist's last update. It then persists the end state with progress 100 or 0, broadcasts
     * BROADCAST_UPDATE_COMPLETE, notifies callbacks and leaves the foreground state. Exceptions
     * after the message is chosen are swallowed.
     */
    fun finishUpdate(success: Boolean) {
        val ctxCoord = applicationContext
        if (ManualUpdateUtils.manualUpdateActive.compareAndSet(true, false)) {
            ManualUpdateUtils.broadcastManualUpdateState(ctxCoord, false)
        }
        applicationContext
            ?.getSharedPreferences("AutoUpdateCoordinator", MODE_PRIVATE)
            ?.edit()
            ?.remove("suppress_followup")
            ?.apply()
        ModeStore.clearMode(SyncMode.MANUAL)
        var statusMsg: String?
        if (success) {
            statusMsg = getString(R.string.update_completed_success)
        } else {
            // On failure the stored status decides the text. If it contains "avertissement", the
            // warnings message is used; if it contains the no-task text, it is kept as is;
            // anything else, or null, gives the failed message.
            statusMsg = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).getString("last_update_status", "")
            if (statusMsg != null && statusMsg.contains("avertissement")) {
                statusMsg = getString(R.string.update_completed_warnings)
            } else if (statusMsg == null || !statusMsg.contains(getString(R.string.text_aucune_tâche))) {
                statusMsg = getString(R.string.update_completed_failed)
            }
        }

        try {
            // Mettre à jour la dernière synchronisation dans la base de données
            if (success && database != null && playlistId > 0) {
                // Only successful runs with a real playlist id stamp the playlist row, and a
                // database error there is ignored.
                try {
                    database?.getPlaylistDao()?.updateLastUpdate(playlistId, Date())
                } catch (dbEx: Exception) {
                }
            }

            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", false)
            editor.putBoolean("is_auto_update_in_progress", false)
            editor.putLong("last_update_time", System.currentTimeMillis())
            editor.putString("last_update_status", statusMsg)
            editor.putInt("last_update_progress", if (success) 100 else 0)
            commitPreferences(editor)

            val completeIntent = Intent(BROADCAST_UPDATE_COMPLETE)
            completeIntent.putExtra("success", success)
            completeIntent.putExtra("message", statusMsg)
            LocalBroadcastManager.getInstance(this).sendBroadcast(completeIntent)

            // Notifier tous les callbacks
            val listeners: MutableList<UpdateCallback?> = ArrayList<UpdateCallback?>(updateCallbacks)
            this.callback?.let { if (it !in listeners) listeners.add(it) }
            for (cb in listeners) {
                if (cb != null) {
                    try {
                        cb.reportCompletion(statusMsg, success)
                    } catch (e: Exception) {
                        Log.w(TAG, "Erreur lors de la notification du callback", e)
                    }
                }
            }
            isUpdating = false
            // Arrêter le foreground state
            if (foregroundStarted) {
                stopForeground(STOP_FOREGROUND_REMOVE)
                foregroundStarted = false
            }
        } catch (e: Exception) {
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Sets up the service. It applies the app language to resources, creates the low-importance
     * update channel and enters the foreground with a ready message. It then probes readiness,
     * replaces the single executor, writes default content switches on first run and restores the
     * saved running state. When auto_update is on, it schedules the daily work.
     */
    override fun onCreate() {
        super.onCreate()
        val language = LanguageResolver.getAppLanguage(this)
        if ("sys_def" != language) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val res = resources
            val configuration = Configuration(res.configuration)
            configuration.setLocale(locale)
            configuration.setLayoutDirection(Locale.ENGLISH)
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        val channel = NotificationChannel(
            "update_service_channel",
            getString(R.string.update_service_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        channel.description = getString(R.string.update_service_channel_desc)
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
        // foreground is still false at this point, so this call goes through startForeground.
        updateForegroundNotification(getString(R.string.update_service_ready), false)
        try {
            awaitReadyExecutor()
            // The probe above ran on the old executor. shutdown lets queued work finish, and a
            // fresh executor takes new jobs.
            singleExecutor.shutdown()
            singleExecutor = Executors.newSingleThreadExecutor()
            val prefs = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            // First launch: enable every content type by default
            if (!prefs.contains("update_films")) {
                val editor = prefs.edit()
                editor.putBoolean("update_films", true)
                editor.putBoolean("update_series", true)
                editor.putBoolean("update_channels", true)
                editor.putBoolean("update_epg", true)
                commitPreferences(editor)
            }
            // Restores the last persisted state, so a restarted service reports a run that was in
            // progress.
            updating = prefs.getBoolean("is_updating", false)
            lastStatus = prefs.getString("last_update_status", "")
            lastProgress = prefs.getInt("last_update_progress", 0)
            if (prefs.getBoolean("auto_update", false)) {
                scheduleAutoUpdate(this, false)
                Log.d("UpdateService", "Mise à jour automatique programmée avec WorkManager")
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Tears the service down unless an auto update is running. While an auto update is running,
     * everything is kept and the method returns at once. Otherwise the stop state is set, each
     * executor gets up to 1 s before shutdownNow, caches are cleared and the database reference is
     * dropped. With the auto flag set but nothing running, only the foreground state is stopped
     * and the rest stays.
     */
    override fun onDestroy() {
        Log.d("UpdateService", "onDestroy() appelé")
        if (foreground) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            foreground = false
        }
        val autoUpdateInProgress = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .getBoolean("is_auto_update_in_progress", false)
        if (autoUpdateInProgress && updating) {
            Log.w(
                "UpdateService",
                "\u26a0\ufe0f onDestroy() appelé pendant une mise à jour automatique - Ne pas interrompre"
            )
            super.onDestroy()
            return
        }
        if (!autoUpdateInProgress) {
            setUpdatingState(false)
        }
        if (!autoUpdateInProgress) {
            stopRequested = true
        }
        if (!autoUpdateInProgress) {
            try {
                // Up to about 3 s in total on the calling thread: three waits of 1,000 ms each.
                workerPool.shutdown()
                if (!workerPool.awaitTermination(1000L, TimeUnit.MILLISECONDS)) {
                    workerPool.shutdownNow()
                }
                auxExecutor.shutdown()
                if (!auxExecutor.awaitTermination(1000L, TimeUnit.MILLISECONDS)) {
                    auxExecutor.shutdownNow()
                }
                singleExecutor.shutdown()
                if (!singleExecutor.awaitTermination(1000L, TimeUnit.MILLISECONDS)) {
                    singleExecutor.shutdownNow()
                }
            } catch (e: InterruptedException) {
                Thread.currentThread().interrupt()
            }
        } else {
            Log.d("UpdateService", "Mise à jour automatique en cours - Les executors restent actifs")
        }
        if (!autoUpdateInProgress) {
            clearCaches()
            if (database != null) {
                // Synchronizes on AppDatabase's class only to log; the database itself is not
                // closed.
                synchronized(AppDatabase::class.java) {
                    Log.d("AppDatabase", "Libération de l'instance de service (sans fermeture)")
                }
                val editor = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                editor.putBoolean("db_in_use_by_service", false)
                commitPreferences(editor)
            }
            database = null
        } else {
            Log.d(
                "UpdateService",
                "Mise à jour automatique en cours - Base de données et ressources conservées"
            )
        }
        super.onDestroy()
    }

    /**
     * Dispatches start actions. START_AUTO_UPDATE marks an auto run and queues UpdateTask 0.
     * UPDATE_ACTION stores the intent's content switches (each defaulting to true), reschedules
     * the auto work and queues UpdateTask 1. STOP_UPDATE cancels, and ACTION_PREPARE_BIND forces
     * startForeground. Any other action, or a null intent, refreshes the ready notification.
     * START_STICKY lets the system restart the service, which then arrives here with a null
     * intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            if ("START_AUTO_UPDATE" == action) {
                updateForegroundNotification(getString(R.string.update_notification_auto_progress), false)
                val editor = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                editor.putBoolean("is_auto_update_in_progress", true)
                commitPreferences(editor)
                Log.d(
                    "UpdateService",
                    "🤖 Démarrage d'une mise à jour AUTOMATIQUE - tous les contenus seront mis à jour"
                )
                singleExecutor.execute(UpdateTask(this, 0))
            } else if ("com.albevo.wave_iptv.UPDATE_ACTION" == action) {
                Log.d(
                    "UpdateService",
                    "onStartCommand: Reçu une demande de mise à jour manuelle via le nouveau système."
                )
                val editor = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                updateForegroundNotification(getString(R.string.update_starting), false)
                editor.putBoolean("is_auto_update_in_progress", false)
                Log.d(
                    "UpdateService",
                    "👤 Démarrage d'une mise à jour MANUELLE - respecter les choix utilisateur"
                )
                editor.putBoolean("update_films", intent.getBooleanExtra("update_films", true))
                editor.putBoolean("update_series", intent.getBooleanExtra("update_series", true))
                editor.putBoolean("update_channels", intent.getBooleanExtra("update_channels", true))
                editor.putBoolean("update_epg", intent.getBooleanExtra("update_epg", true))
                editor.putBoolean("keep_favorites", intent.getBooleanExtra("keep_favorites", true))
                commitPreferences(editor)
                Log.d("UpdateService", "onStartCommand: Options de mise à jour sauvegardées depuis l'intent.")
                // forceReschedule pushes the next auto run a further day. For example, with 04:00
                // configured and a manual update at 10:00, the next auto run waits about 42 hours.
                // With auto_update off, the work is cancelled instead.
                scheduleAutoUpdate(applicationContext, true)
                singleExecutor.execute(UpdateTask(this, 1))
            } else if ("com.albevo.wave_iptv.STOP_UPDATE" == action) {
                Log.d("UpdateService", "onStartCommand: Reçu une demande d'arrêt de mise à jour.")
                cancelUpdate()
            } else if ("com.albevo.wave_iptv.ACTION_PREPARE_BIND" == action) {
                Log.d("UpdateService", "onStartCommand: Préparation au rattachement - forcer startForeground")
                updateForegroundNotification(getString(R.string.update_service_ready), true)
            } else {
                updateForegroundNotification(getString(R.string.update_service_ready), false)
                Log.d(
                    "UpdateService",
                    "onStartCommand: Action inconnue ou absente, maintien du service en foreground."
                )
            }
        } else {
            updateForegroundNotification(getString(R.string.update_service_ready), false)
            Log.w(
                "UpdateService",
                "onStartCommand: Intent null reçu, notification foreground réactivée."
            )
        }
        return START_STICKY
    }

    /**
     * When the task is swiped away during an update, the current status and progress are saved
     * with is_updating true. Otherwise an empty status at 0% is broadcast and is_updating is saved
     * as false.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        if (updating) {
            // Persist the running update so it can be resumed
            val editor = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", true)
            editor.putString("last_update_status", lastStatus)
            editor.putInt("last_update_progress", lastProgress)
            commitPreferences(editor)
        } else {
            broadcastUpdateStatus(0, "")
            val editor = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", false)
            commitPreferences(editor)
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Shows the message in notification 1001. The first call, or a forced one, goes through
     * startForeground and sets foreground; later calls only post again through
     * NotificationManager, replacing the text. Errors are logged.
     */
    fun updateForegroundNotification(message: String, forceForeground: Boolean) {
        try {
            val notification: Notification = buildNotification(message)
            if (!forceForeground && foreground) {
                val notificationManager = getSystemService(NotificationManager::class.java)
                notificationManager?.notify(1001, notification)
            } else {
                startForeground(1001, notification)
                foreground = true
            }
        } catch (e: Exception) {
            Log.w("UpdateService", "Erreur lors de la mise à jour de la notification foreground", e)
        }
    }

    /**
     * Used when VOD streaming fails: fetches the full list with fetchVodStreams, feeds it to
     * processFilms in chunks of seasons items, then reports 20%. The parameters map in order onto
     * processFilms: duplicateHashes is the category map, groupIds the stored hashes, categoryNames
     * the group cache, channelMap the seen keys, playlistIds the processed ids, count and years
     * the insert and update lists, title the hash rows, and language2, favorites, catchup and
     * removed the four counters. rating is the database, totalProcessed the DAO, language the
     * service, and playlist and durationSec the two ids.
     */
    fun processFilmsFallback(
        duplicateHashes: HashMap<String, String>,
        groupIds: Map<Int, String>,
        categoryNames: HashMap<String, GroupEntity?>,
        channelMap: HashSet<String>,
        playlistIds: HashSet<Int>,
        count: ArrayList<FilmEntity>,
        years: ArrayList<FilmEntity>,
        title: ArrayList<ContentHashEntity>,
        language2: IntArray,
        favorites: IntArray,
        catchup: IntArray,
        removed: IntArray,
        seasons: Int,
        rating: AppDatabase,
        totalProcessed: ContentHashDao,
        language: UpdateService,
        playlist: Long,
        durationSec: Long
    ): Boolean {
        return try {
            // get() blocks until the whole list arrives. A null result returns false, and
            // syncFilms then reports a films error.
            val array = updateListener!!.fetchVodStreams().get() as JSONArray? ?: run {
                Log.e("UpdateService", "[Films] Fallback get_vod_streams a retourné null")
                return false
            }
            // The full length is passed as totalItems, so each chunk's progress refers to the
            // whole list.
            val updatedCount = array.length()
            // The initial capacity is seasons, capped at 1,000 and at least 1.
            val arrayList = ArrayList<JSONObject>(maxOf(1, minOf(seasons, 1000)))
            var i = 0
            while (i < updatedCount) {
                if (!shouldContinueUpdate()) {
                    return false
                }
                val entry = array.getJSONObject(i)
                arrayList.add(entry)
                // Example: 2,500 items with seasons 1,000 give chunks of 1,000 and 1,000 in the
                // loop, then 500 after it. Group keys and counters are shared across chunks, so
                // each category is looked up once per run.
                if (arrayList.size >= seasons) {
                    val success = processFilms(
                        arrayList,
                        duplicateHashes,
                        groupIds,
                        categoryNames,
                        channelMap,
                        playlistIds,
                        count,
                        years,
                        title,
                        language2,
                        favorites,
                        catchup,
                        removed,
                        updatedCount,
                        seasons,
                        rating,
                        totalProcessed,
                        language,
                        playlist,
                        durationSec
                    )
                    if (!success) {
                        return false
                    }
                    arrayList.clear()
                }
                i++
            }
            if (arrayList.isNotEmpty()) {
                val success = processFilms(
                    arrayList,
                    duplicateHashes,
                    groupIds,
                    categoryNames,
                    channelMap,
                    playlistIds,
                    count,
                    years,
                    title,
                    language2,
                    favorites,
                    catchup,
                    removed,
                    updatedCount,
                    seasons,
                    rating,
                    totalProcessed,
                    language,
                    playlist,
                    durationSec
                )
                if (!success) {
                    return false
                }
            }
            val totalForProgress = if (updatedCount > 0) updatedCount else -1
            // By now removed holds the processed count.
            reportContentProgress("films", 20, removed[0], language.getString(R.string.update_downloading_films), totalForProgress)
            true
        } catch (e: Exception) {
            Log.e("UpdateService", "[Films] Fallback get_vod_streams a échoué", e)
            false
        }
    }

    /**
     * Series counterpart of processFilmsFallback, using fetchSeries and processSeries and ending
     * with a 40% report. The parameters map in the same way.
     */
    fun processSeriesFallback(
        duplicateHashes: HashMap<String, String>,
        groupIds: Map<Int, String>,
        categoryNames: HashMap<String, GroupEntity?>,
        channelMap: HashSet<String>,
        playlistIds: HashSet<Int>,
        count: ArrayList<SerieEntity>,
        years: ArrayList<SerieEntity>,
        title: ArrayList<ContentHashEntity>,
        language2: IntArray,
        favorites: IntArray,
        catchup: IntArray,
        removed: IntArray,
        seasons: Int,
        rating: AppDatabase,
        totalProcessed: ContentHashDao,
        language: UpdateService,
        playlist: Long,
        durationSec: Long
    ): Boolean {
    return try {
        val array = updateListener!!.fetchSeries().get() as JSONArray? ?: run {
            Log.e("UpdateService", "[Séries] Fallback get_series a retourné null")
            return false
        }
        val updatedCount = array.length()
        val arrayList = ArrayList<JSONObject>(
            maxOf(1, minOf(seasons, 1000))
        )
        var i = 0
        while (i < updatedCount) {
            if (!shouldContinueUpdate()) {
                return false
            }
            val entry = array.getJSONObject(i)
            arrayList.add(entry)
            if (arrayList.size >= seasons) {
                val success = processSeries(
                    arrayList,
                    duplicateHashes,
                    groupIds,
                    categoryNames,
                    channelMap,
                    playlistIds,
                    count,
                    years,
                    title,
                    language2,
                    favorites,
                    catchup,
                    removed,
                    updatedCount,
                    seasons,
                    rating,
                    totalProcessed,
                    language,
                    playlist,
                    durationSec
                )
                if (!success) {
                    return false
                }
                arrayList.clear()
            }
            i++
        }
        if (arrayList.isNotEmpty()) {
            val success = processSeries(
                arrayList,
                duplicateHashes,
                groupIds,
                categoryNames,
                channelMap,
                playlistIds,
                count,
                years,
                title,
                language2,
                favorites,
                catchup,
                removed,
                updatedCount,
                seasons,
                rating,
                totalProcessed,
                language,
                playlist,
                durationSec
            )
            if (!success) {
                return false
            }
        }
        reportContentProgress(
            "series",
            40,
            removed[0],
            language.getString(R.string.update_series_analysis),
            if (updatedCount > 0) updatedCount else -1
        )
        true
    } catch (e: Exception) {
        Log.e("UpdateService", "[Séries] Fallback get_series a échoué", e)
        false
    }
    }

    /**
     * Queues TaskRunnable2 with a one-count latch on the single executor and waits up to 5 s for
     * the latch. A timeout, a rejected submit on a shut-down executor or an interrupt is
     * swallowed, so callers check state again themselves.
     */
    fun awaitReadyExecutor() {
        try {
            val latch = CountDownLatch(1)
            singleExecutor.submit(TaskRunnable2(this, latch, 21))
            latch.await(5, TimeUnit.SECONDS)
        } catch (_: Exception) {
        }
    }

    /**
     * Filters the batch in place with shouldKeepEpgEntity, removing nulls and rejected entries,
     * then inserts the rest through IptvUtils.insertEpgBatch with allowUpdate and whether a manual
     * update is running. Returns the number kept, not a count reported by the insert, and 0 when
     * stopping, when the batch is empty or when every entry is rejected. The passed list is
     * modified, so callers hand in a copy.
     */
    fun saveEpgBatch(sensorId: ArrayList<EPGEntity>): Int {
        return if (shouldContinueUpdate() && sensorId.isNotEmpty()) {
            if (sensorId.isEmpty()) {
                0
            } else {
                var categoryId = 0
                val iterator = sensorId.iterator()
                while (iterator.hasNext()) {
                    val epgEntity = iterator.next()
                    if (epgEntity != null && shouldKeepEpgEntity(epgEntity)) {
                        categoryId++
                    } else {
                        iterator.remove()
                    }
                }
                if (categoryId == 0) 0 else {
                    val bypassFiltersDuringManualUpdate = ManualUpdateUtils.manualUpdateActive.get()
                    @Suppress("UNCHECKED_CAST")
                    IptvUtils.insertEpgBatch(database, sensorId as ArrayList<EPGEntity?>, allowUpdate, bypassFiltersDuringManualUpdate)
                    // After the insert, pauses while a manual update is active.
                    ManualUpdateUtils.waitIfManualUpdateActive()
                    categoryId
                }
            }
        } else {
            0
        }
    }

    /**
     * Runs SELECT 1 on the writable database. Any exception, or a null reference, counts as not
     * alive.
     */
    fun isDatabaseAlive(): Boolean {
        val db = database ?: return false
        return try {
            db.openHelper.writableDatabase.query(SimpleSQLiteQuery("SELECT 1", null)).close()
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Opens the EPG source. For a custom URL it tries HttpFetcher.fetchBody, and on IOException a
     * redirect-following connection with limits of 15,000 and 30,000 ms whose stream is unwrapped
     * from gzip. If both fail, the last error is rethrown. Without a URL it blocks on
     * updateListener.fetchEpg(), whose result can be null.
     */
    fun openEpgStream(epgUrl: String?, useEpgUrl: Boolean): InputStream? {
        if (useEpgUrl) {
            var url = epgUrl
            if (url.isNullOrEmpty()) {
                throw IOException("EPG URL vide")
            }
            if (url.isEmpty()) {
                throw IOException("Empty EPG URL")
            }
            var lastError: IOException? = null
            var input: InputStream? = null
            var attempt = 0
            // The loop body runs once: each path returns on success, and the break ends the loop
            // otherwise.
            while (attempt <= 1) {
                try {
                    return HttpFetcher.fetchBody(url)
                } catch (e: IOException) {
                    Log.w("UpdateService", "HTTP/2 EPG stream failed, trying legacy stack for $url", e)
                    lastError = e
                }
                try {
                    @Suppress("UNUSED_VARIABLE")
                    val protocols = HttpFetcher.PROTOCOLS
                    val opened = HttpFetcher.openWithRedirects(URL(url), 15_000, 30_000)
                    input = HttpFetcher.unwrapGzip(opened, opened.getInputStream())
                    return input
                } catch (fallback: IOException) {
                    lastError = fallback
                }
                break
            }
            lastError?.let { throw it }
            return input
        } else {
            // A missing API client is reported as an IOException that matches no retry keyword, so
            // downloadEpg ends without retrying.
            val listener = updateListener ?: throw IOException("Aucune source EPG disponible")
            return listener.fetchEpg().get() as InputStream?
        }
    }

    /**
     * Receives the START_AUTO_UPDATE broadcast. When auto_update is on, it holds a partial wake
     * lock for up to 30 minutes, starts the service with the same action and runs
     * scheduleAutoUpdate again for the next day.
     */
    class UpdateReceiver : BroadcastReceiver() {

        companion object {
            private const val TAG = "UpdateReceiver"
            /**
             * 30 × 60 × 1,000 = 1,800,000 ms; the lock releases itself after this time even if
             * release is never called.
             */
            private const val WAKE_LOCK_TIMEOUT_MS = 30 * 60 * 1000L
            /**
             * A companion field, so one lock is shared by every receiver instance in the process.
             */
            private var wakeLock: PowerManager.WakeLock? = null

            /**
             * Releases the lock only if it is held, swallows release errors and always forgets the
             * reference, so the next broadcast builds a new lock.
             */
            private fun releaseWakeLock() {
                wakeLock?.let { wl ->
                    try {
                        if (wl.isHeld) {
                            wl.release()
                        }
                    } catch (_: Exception) {
                    } finally {
                        wakeLock = null
                    }
                }
            }
        }

        override fun onReceive(context: Context, intent: Intent) {
            // Any other action is ignored.
            if ("START_AUTO_UPDATE" != intent.action) {
                return
            }
            val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            if (!prefs.getBoolean("auto_update", false)) {
                return
            }
            prefs.getBoolean("is_updating", false)
            try {
                if (wakeLock == null) {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
                    powerManager?.let { pm ->
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IPTV:UpdateWakeLock")
                        // Not reference-counted, so a single release undoes any number of acquire
                        // calls.
                        wakeLock!!.setReferenceCounted(false)
                    }
                }
                // Acquires only when the lock is not already held, so a second broadcast within 30
                // minutes does not extend the timeout.
                wakeLock?.let { wl ->
                    if (!wl.isHeld) {
                        wl.acquire(WAKE_LOCK_TIMEOUT_MS)
                        Log.d(TAG, "WakeLock acquis pour 30 minutes")
                    }
                }
                val updateIntent = Intent(context, UpdateService::class.java)
                updateIntent.action = "START_AUTO_UPDATE"
                // Any exception here, including one from startService, releases the wake lock.
                context.startService(updateIntent)
                scheduleTomorrowUpdate(context)
            } catch (_: Exception) {
                releaseWakeLock()
            }
        }

        private fun scheduleTomorrowUpdate(context: Context) {
            try {
                // With forceReschedule false, a configured time at or before now moves to
                // tomorrow, so a broadcast firing at or after the set time schedules the next
                // day's run.
                scheduleAutoUpdate(context, false)
                Log.d(TAG, "✅ Prochaine mise à jour RE-programmée avec WorkManager")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erreur lors de la reprogrammation avec WorkManager", e)
            }
        }
    }

}
