package com.albevo.wave_iptv

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.PowerManager
import android.util.Log
import androidx.sqlite.db.SimpleSQLiteQuery
import app.epg.TaskRunnable2
import app.epg.UpdateTask
import app.util.HttpFetcher
import app.util.IptvUtils
import app.util.LanguageResolver
import app.util.ManualUpdateUtils
import api.IdApiClient
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.dao.ContentHashDao
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

// Background service that runs IPTV content and EPG updates: it handles the service
// lifecycle, intent actions, foreground notifications, the fallback import paths for
// films and series, EPG stream opening and the wake-lock receiver that starts
// automatic updates.
class UpdateService : Service() {

    @Volatile
    var database: AppDatabase? = null
    var updating = false
    var busy = false
    var singleExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val channelCache = HashSet<Any>()
    var lastStatus: String? = null
    var lastProgress = 0
    var foreground = false
    @Volatile
    var allowUpdate = false

    override fun onCreate() {
        super.onCreate()
        val language = LanguageResolver.getLanguage(this)
        // "sys_def" keeps the system locale. Any other value becomes the process default and is
        // applied to this service's resources.
        if ("sys_def" != language) {
            val locale = Locale(language)
            Locale.setDefault(locale)
            val res = resources
            val configuration = Configuration(res.configuration)
            configuration.setLocale(locale)
            // Layout direction comes from Locale.ENGLISH, so it stays left-to-right whatever
            // language is chosen.
            configuration.setLayoutDirection(Locale.ENGLISH)
            res.updateConfiguration(configuration, res.displayMetrics)
        }
        // The channel has to exist before the notification posted below. IMPORTANCE_LOW keeps the
        // repeated progress updates silent.
        val channel = NotificationChannel(
            "update_service_channel",
            getString(R.string.update_service_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        channel.description = getString(R.string.update_service_channel_desc)
        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
        updateForegroundNotification(getString(R.string.update_service_ready), false)
        // Any failure in this block is swallowed, so the service still starts, with default state.
        try {
            // Waits at most five seconds for the readiness task and continues either way. The
            // executor is then replaced by a new one.
            awaitReadyExecutor()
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
            // Restores what onTaskRemoved persisted while an update was running.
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
     * Teardown depends on "is_auto_update_in_progress". While an automatic update runs, the
     * executors, caches and database reference are kept so the work can continue after this object
     * is destroyed. Otherwise everything is stopped and released.
     */
    override fun onDestroy() {
        Log.d("UpdateService", "onDestroy() appelé")
        if (foreground) {
            stopForeground(STOP_FOREGROUND_REMOVE)
            foreground = false
        }
        val autoUpdateInProgress = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .getBoolean("is_auto_update_in_progress", false)
        // A running automatic update returns before any cleanup, leaving the updating flag,
        // stopRequested and the executors untouched.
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
            // Each executor gets up to 1000 ms to drain before its tasks are interrupted, so this
            // block can wait about three seconds in the worst case.
            try {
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
                // Restoring the interrupt flag lets callers see that the wait was cut short.
                Thread.currentThread().interrupt()
            }
        } else {
            Log.d("UpdateService", "Mise à jour automatique en cours - Les executors restent actifs")
        }
        if (!autoUpdateInProgress) {
            clearCaches()
            // The database itself is not closed here. Only the service's reference is dropped and
            // "db_in_use_by_service" is cleared.
            if (database != null) {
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
     * START_STICKY lets the system recreate the service with a null intent. That case and unknown
     * actions only re-post the ready notification to stay in the foreground.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            val action = intent.action
            if ("START_AUTO_UPDATE" == action) {
                updateForegroundNotification(getString(R.string.update_notification_auto_progress), false)
                val editor = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                // The flag is committed before the task is queued, so onDestroy already treats the
                // update as automatic.
                editor.putBoolean("is_auto_update_in_progress", true)
                commitPreferences(editor)
                Log.d(
                    "UpdateService",
                    "🤖 Démarrage d'une mise à jour AUTOMATIQUE - tous les contenus seront mis à jour"
                )
                // Every update goes through the single-thread executor, so a new request waits
                // behind one that is still running.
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
                // Absent extras default to true. A bare UPDATE_ACTION therefore updates every
                // content type and keeps favorites.
                editor.putBoolean("update_films", intent.getBooleanExtra("update_films", true))
                editor.putBoolean("update_series", intent.getBooleanExtra("update_series", true))
                editor.putBoolean("update_channels", intent.getBooleanExtra("update_channels", true))
                editor.putBoolean("update_epg", intent.getBooleanExtra("update_epg", true))
                editor.putBoolean("keep_favorites", intent.getBooleanExtra("keep_favorites", true))
                commitPreferences(editor)
                Log.d("UpdateService", "onStartCommand: Options de mise à jour sauvegardées depuis l'intent.")
                scheduleAutoUpdate(applicationContext, true)
                singleExecutor.execute(UpdateTask(this, 1))
            } else if ("com.albevo.wave_iptv.STOP_UPDATE" == action) {
                Log.d("UpdateService", "onStartCommand: Reçu une demande d'arrêt de mise à jour.")
                cancelUpdate()
            } else if ("com.albevo.wave_iptv.ACTION_PREPARE_BIND" == action) {
                Log.d("UpdateService", "onStartCommand: Préparation au rattachement - forcer startForeground")
                // forceForeground makes startForeground run again even when already in the
                // foreground.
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
     * A running update has its status and progress persisted for the next onCreate. Otherwise the
     * idle state is saved and broadcast.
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
            val editor = getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", false)
            commitPreferences(editor)
            broadcastUpdateStatus(0, "")
        }
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Notification id 1001 is shared. startForeground runs only when the service is not yet
     * foreground or forceForeground is set. Otherwise notify replaces the existing notification.
     * Errors are logged and never thrown, because lifecycle callbacks call this.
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

    fun processFilmsFallback(
        duplicateHashes: HashMap<String, Any>,
        groupIds: Map<String, Any>,
        categoryNames: HashMap<String, Any>,
        channelMap: HashSet<String>,
        playlistIds: HashSet<String>,
        count: ArrayList<Any>,
        years: ArrayList<Any>,
        title: ArrayList<Any>,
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
            // A null result counts as failure. Exceptions thrown while waiting on the result are
            // caught below and also return false.
            val array = updateListener!!.fetchVodStreams().get() ?: run {
                Log.e("UpdateService", "[Films] Fallback get_vod_streams a retourné null")
                return false
            }
            val updatedCount = array.length()
            // Capacity is clamped to 1..1000, so a non-positive batch size cannot make the
            // constructor throw and a huge one does not over-allocate.
            val arrayList = ArrayList<JSONObject>(maxOf(1, minOf(seasons, 1000)))
            var i = 0
            while (i < updatedCount) {
                // A stop request is checked before every entry. The partly filled batch is dropped
                // and the stage reports failure.
                if (!shouldContinue()) {
                    return false
                }
                val entry = array.getJSONObject(i)
                arrayList.add(entry)
                // Entries are handed over in batches of `seasons`. With 2500 entries and seasons =
                // 1000 this flushes 1000, then 1000, then the remaining 500 after the loop. If
                // seasons is 0 or less, every entry is flushed on its own.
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
                    // One failed batch aborts the whole fallback, and no progress is reported.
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
            // An empty response reports -1 as the total instead of 0.
            val totalForProgress = if (updatedCount > 0) updatedCount else -1
            reportStageProgress("films", 20, removed[0], language.getString(R.string.update_downloading_films), totalForProgress)
            true
        } catch (e: Exception) {
            Log.e("UpdateService", "[Films] Fallback get_vod_streams a échoué", e)
            false
        }
    }

    fun processSeriesFallback(
        duplicateHashes: HashMap<String, Any>,
        groupIds: Map<String, Any>,
        categoryNames: HashMap<String, Any>,
        channelMap: HashSet<String>,
        playlistIds: HashSet<String>,
        count: ArrayList<Any>,
        years: ArrayList<Any>,
        title: ArrayList<Any>,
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
        val array = updateListener!!.fetchSeries().get() ?: run {
            Log.e("UpdateService", "[Séries] Fallback get_series a retourné null")
            return false
        }
        val updatedCount = array.length()
        val arrayList = ArrayList<JSONObject>(
            maxOf(1, minOf(seasons, 1000))
        )
        var i = 0
        while (i < updatedCount) {
            if (!shouldContinue()) {
                return false
            }
            val entry = array.getJSONObject(i)
            arrayList.add(entry)
            if (arrayList.size >= seasons) {
                // Same batching rules as processFilmsFallback: flush every `seasons` entries, then
                // flush the remainder after the loop.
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
        reportStageProgress(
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

    fun awaitReadyExecutor() {
        try {
            val latch = CountDownLatch(1)
            singleExecutor.submit(TaskRunnable2(this, latch, 21))
            latch.await(5, TimeUnit.SECONDS)
        } catch (_: Exception) {
        }
    }

    /**
     * Filters the list in place. Null entries and entries rejected by shouldKeepEpgEntity are
     * removed, so afterwards the caller's list holds only what was passed to the save. Returns the
     * number kept, or 0 when stopped, given an empty list, or left with nothing.
     */
    fun saveEpgBatch(sensorId: ArrayList<EPGEntity>): Int {
        return if (shouldContinue() && sensorId.isNotEmpty()) {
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
                    // The manual-update flag is read once, so the whole batch is saved with a
                    // single filter setting. waitIfManualUpdateActive runs only after the save, so
                    // the next batch is not built until it returns.
                    val bypassFiltersDuringManualUpdate = ManualUpdateUtils.isManualUpdateActive.get()
                    IptvUtils.saveEpgEntities(database, sensorId, allowUpdate, bypassFiltersDuringManualUpdate)
                    ManualUpdateUtils.waitIfManualUpdateActive()
                    categoryId
                }
            }
        } else {
            0
        }
    }

    val channelCache2 = ConcurrentHashMap<Any, Any>()

    val workerPool: ExecutorService = Executors.newFixedThreadPool(3)

    val auxExecutor: ExecutorService = Executors.newFixedThreadPool(2)

    val categoryNames = HashMap<String, Any>()

    val channelMap = HashMap<String, Any>()

    /**
     * Probes the connection with SELECT 1. A null database or any error counts as not alive.
     * Reading writableDatabase may open the database as a side effect.
     */
    fun isDatabaseAlive(): Boolean {
        val db = database ?: return false
        return try {
            db.openHelper.writableDatabase.query(SimpleSQLiteQuery("SELECT 1", null))
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * With useEpgUrl the stream comes from epgUrl. Otherwise it comes from updateListener, and a
     * missing listener throws IOException. A null or empty URL throws before any network access.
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
            // The body runs at most once. fetchBody is tried first. Then openWithRedirects is
            // tried with 15000 and 30000 ms timeouts, and its stream is gzip-unwrapped. If both
            // fail, the last IOException is rethrown.
            while (attempt <= 1) {
                try {
                    return HttpFetcher.fetchBody(url)
                } catch (e: IOException) {
                    Log.w("UpdateService", "HTTP/2 EPG stream failed, trying legacy stack for $url", e)
                    lastError = e
                }
                try {
                    @Suppress("UNUSED_VARIABLE")
                    val protocols = HttpFetcher.protocols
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
            val listener = updateListener ?: throw IOException("Aucune source EPG disponible")
            return listener.fetchEpg().get()
        }
    }

    var updateListener: IdApiClient? = null

    val activeTasks = ConcurrentHashMap<Any, Any>()

    val activeDownloads = ConcurrentHashMap<Any, Any>()

    @Volatile
    var stopRequested = false

    var playlistId: Long = 0

    var currentStageLabel: String? = null

    var currentStage = 0

    val updateGuard = AtomicBoolean(false)

    class UpdateReceiver : BroadcastReceiver() {

        companion object {
            private const val TAG = "UpdateReceiver"
            /**
             * 30 * 60 * 1000 = 1,800,000 ms.
             */
            private const val WAKE_LOCK_TIMEOUT_MS = 30 * 60 * 1000L
            /**
             * Kept in the companion so repeated broadcasts share one wake lock.
             */
            private var wakeLock: PowerManager.WakeLock? = null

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
            // Only START_AUTO_UPDATE is handled, and only while "auto_update" is enabled.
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
                        // Not reference counted, so one release frees it however many times it was
                        // acquired.
                        wakeLock!!.setReferenceCounted(false)
                    }
                }
                wakeLock?.let { wl ->
                    if (!wl.isHeld) {
                        // Here the lock is released only on failure. On success the timeout ends
                        // it.
                        wl.acquire(WAKE_LOCK_TIMEOUT_MS)
                        Log.d(TAG, "WakeLock acquis pour 30 minutes")
                    }
                }
                val updateIntent = Intent(context, UpdateService::class.java)
                updateIntent.action = "START_AUTO_UPDATE"
                context.startService(updateIntent)
                // Re-arming after each run keeps the schedule going. A scheduling error is logged
                // inside scheduleTomorrowUpdate and does not release the wake lock.
                scheduleTomorrowUpdate(context)
            } catch (_: Exception) {
                // Any failure before or while starting the service releases the wake lock at once.
                releaseWakeLock()
            }
        }

        private fun scheduleTomorrowUpdate(context: Context) {
            try {
                scheduleAutoUpdate(context, false)
                Log.d(TAG, "✅ Prochaine mise à jour RE-programmée avec WorkManager")
            } catch (e: Exception) {
                Log.e(TAG, "❌ Erreur lors de la reprogrammation avec WorkManager", e)
            }
        }
    }

}
