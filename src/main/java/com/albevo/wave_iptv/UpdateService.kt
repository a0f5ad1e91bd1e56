package com.albevo.wave_iptv

import a5.c_2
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
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import o3.b0_2
import o3.c0_2
import o3.e_2
import o3.f0_2
import o3.s_2
import org.xmlpull.v1.XmlPullParser
import p3.o_2
import playlist.GroupKeyListener
import app.playlist.update.M3uPlaylistUpdater
import session.SessionManager
import support.UpdateHelper
import z3.j

class UpdateService : Service() {

    val binder = UpdateBinder(this)
    var isUpdating = false
    @Volatile
    var database: AppDatabase? = null
    var updateHelper: UpdateHelper? = null
    var isBusy = false

    // Infrastructure de threading
    val backgroundExecutor = Executors.newFixedThreadPool(3)
    /**
     * Only two threads exist, while performUpdate can queue up to four tasks. The extra tasks wait
     * for a free thread, and that waiting time counts against the 30-minute latch timeout.
     */
    val updateOperationsExecutor = Executors.newFixedThreadPool(2)
    var singleThreadExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    // Cache mémoire partagé
    val groupNameCache = ConcurrentHashMap<String, String>()
    private val stalkerGroupNameCache = ConcurrentHashMap<String, String>()
    val contentHashCache = ConcurrentHashMap<String, String>()

    val streamIdsFromAPI = HashSet<String>()
    val processedStreamIds = HashSet<String>()
    val channelInfoCache = HashMap<String, ChannelInfo>()
    val channelIndex = HashMap<String, MutableList<ChannelInfo>>()
    val categoriesMap = HashMap<String, String>()
    val epgAlreadyUpdated = AtomicBoolean(false)

    val streamIdToTvgId = ConcurrentHashMap<String, String>()

    // État et contrôle
    @Volatile var isRequestCancelled = false
    var currentProgress = 0
    var currentStatus = ""
    var currentUserId = -1L
    var currentPlaylistId = -1L
    var lastProgressUpdateTime = 0L

    val callbacks = ArrayList<Any>()

    val contentMap = ConcurrentHashMap<String, String>()
    val insertedStreamIds = HashSet<String>()

    var currentStage = ""
    var lastReportedProgress = -1
    var hasWarnings = false
    @Volatile var isServiceRunning = true

    fun updatePlaylistFromServer(): Boolean {
        currentUserId = SessionManager.getInstance(applicationContext).getActiveUserId()
        currentPlaylistId = SessionManager.getInstance(applicationContext).getActivePlaylistId()

        // -1 is the session's "none active" value for either id.
        if (currentUserId == -1L || currentPlaylistId == -1L) {
            finishWithError(getString(R.string.update_error_user_playlist))
            return false
        }

        ensureDatabase()
        if (database == null) {
            finishWithError(getString(R.string.update_database_init_failed))
            return false
        }

        val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)

        // Vérifier si c'est une mise à jour automatique
        val isAutoUpdate = prefs.getBoolean("is_auto_update_in_progress", false)

        // Pour les mises à jour automatiques, forcer TOUTES les mises à jour
        // Pour les mises à jour manuelles, respecter les préférences utilisateur
        val updateFilms = if (isAutoUpdate) true else prefs.getBoolean("update_films", true)
        val updateSeries = if (isAutoUpdate) true else prefs.getBoolean("update_series", true)
        val updateChannels = if (isAutoUpdate) true else prefs.getBoolean("update_channels", true)
        val updateEpgEnabled = if (isAutoUpdate) true else prefs.getBoolean("update_epg", true)
        // Unlike the content flags, this preference is not forced for automatic updates.
        val updateFavorites = prefs.getBoolean("keep_favorites", true)

        val playlist = database!!.playlistDao().getPlaylistById(currentPlaylistId)
        if (playlist == null) {
            finishWithError(getString(R.string.update_error_invalid_playlist))
            return false
        }

        val m3uUrl = playlist.getServerUrl()
        if (TextUtils.isEmpty(m3uUrl)) {
            finishWithError(getString(R.string.update_error_invalid_playlist))
            return false
        }

        val m3uUpdater = M3uPlaylistUpdater(applicationContext, database!!, currentUserId, currentPlaylistId)
        val keyListener = GroupKeyListener(updateFilms, updateSeries, updateChannels)
        // Suivi du succes de la progression
        val progressSuccess = booleanArrayOf(true)
        // The listener writes into progressSuccess[0] through the shared array. This is checked
        // together with the updater's own result.
        val m3uListener = EpisodeProgressInserter(
            this,
            progressSuccess,
            11
        )

        val playlistSuccess = m3uUpdater.runUpdate(m3uUrl, keyListener, m3uListener)

        // Si l'update playlist a echoue, on l'arrete ici
        if (!playlistSuccess || !progressSuccess[0]) {
            return false
        }

        // Mise a jour EPG (optionnelle) : son resultat devient celui de la mise a jour
        if (updateEpgEnabled && shouldContinue()) {
            // When EPG runs, its result replaces the playlist result, so an EPG failure makes the
            // whole update return false.
            return updateEpgOptimized()
        }

        return true
    }

    fun performUpdate(): Boolean {
        currentUserId = SessionManager.getInstance(applicationContext).getActiveUserId()
        currentPlaylistId = SessionManager.getInstance(applicationContext).getActivePlaylistId()

        if (currentUserId == -1L || currentPlaylistId == -1L) {
            finishWithError(getString(R.string.update_error_user_playlist))
            return false
        }

        Log.d(TAG, "performUpdate: Démarrage avec userId=$currentUserId, playlistId=$currentPlaylistId")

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

        val lastUpdateTime = prefs.getLong("last_update_time", 0L)

        return try {
            val success = AtomicBoolean(true)
            val taskCount = (if (updateFilms) 1 else 0) +
                    (if (updateSeries) 1 else 0) +
                    (if (updateChannels) 1 else 0) +
                    (if (updateEpgEnabled) 1 else 0)
            // The latch counts one per enabled task, so each task must count down exactly once. A
            // task that never counts down makes the await run the full 30 minutes and report not
            // completed.
            val latch = CountDownLatch(if (taskCount > 0) taskCount else 1)  // Minimum 1

            // Lancer les mises à jour en parallèle
            if (updateFilms) {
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

            // With no task enabled the latch starts at 1 and nothing else releases it, so it is
            // counted down here to let the await return at once.
            if (!updateFilms && !updateSeries && !updateChannels && !updateEpgEnabled) {
                latch.countDown()
            }

            // Attendre la fin (timeout 30 min)
            val completed = try {
                // This returns false on timeout and on interrupt. Either way the update is treated
                // as not completed, and tasks still running are not stopped here.
                latch.await(30, TimeUnit.MINUTES)
            } catch (e: InterruptedException) {
                Log.w(TAG, "CountDownLatch interrompu, mais on continue (normal lors de l'arrêt du service)")
                // Ne pas propager l'InterruptedException, juste loguer
                false
            }

            // Invalider les caches si succès
            if (success.get() && completed) {
                MediaGroupCountCache.invalidate()
            }

            // Caches are cleared whatever the outcome, including timeout.
            clearCaches()

            var finalSuccess = success.get() && completed

            // Sans tâche ou terminé avec avertissements, la mise à jour compte comme réussie
            val finalMsg = when {
                // No enabled task counts as success and still moves last_update_time forward.
                !(updateFilms || updateSeries || updateChannels || updateEpgEnabled) -> {
                    finalSuccess = true
                    getString(R.string.update_completed_no_tasks)
                }
                finalSuccess -> getString(R.string.update_completed_success)
                // The tasks finished in time but at least one reported failure. This still counts
                // as success, so last_update_time advances below.
                completed -> {
                    finalSuccess = true
                    getString(R.string.update_completed_warnings)
                }
                else -> getString(R.string.update_completed_failed)
            }

            // Mettre à jour last_update_time seulement si la mise à jour est réussie
            if (finalSuccess) {
                val editor = prefs.edit()
                editor.putLong("last_update_time", System.currentTimeMillis())
                commitPreferences(editor)
                Log.d(TAG, "✅ Mise à jour réussie - last_update_time mis à jour")
            } else {
                Log.d(TAG, "❌ Mise à jour échouée - last_update_time pas mis à jour")
            }

            broadcastUpdateStatus(100, finalMsg)
            finalSuccess

        } catch (e: Exception) {
            Log.e(TAG, "❌ Erreur critique dans performUpdate", e)
            broadcastUpdateStatus(0, getString(R.string.update_error_critical, e.message))

            // If completeUpdate itself throws, the fallback below resets the in-memory and
            // persisted updating flags, so a later update is not blocked by a stale "is_updating".
            try {
                completeUpdate(getString(R.string.update_error_critical, e.message))
            } catch (cleanupException: Exception) {
                Log.e(TAG, "❌ Erreur lors du nettoyage après erreur critique", cleanupException)
                isUpdating = false
                val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
                val editor = prefs.edit()
                editor.putBoolean("is_updating", false)
                commitPreferences(editor)
                broadcastUpdateStatus(0, getString(R.string.update_error_critical_generic))
            }

            false
        }
    }

    companion object {
        private const val TAG = "UpdateService"

        @JvmField
        val SCHEDULE_REQUEST_CODE = 0

        // Intervalle de 12 heures
        private val EPG_UPDATE_INTERVAL_HOURS = 12L
        /**
         * 12 hours = 43,200,000 ms.
         */
        private val EPG_UPDATE_INTERVAL_MS = TimeUnit.HOURS.toMillis(EPG_UPDATE_INTERVAL_HOURS)

        // Lit le texte d'une balise ; en cas d'erreur, compte l'erreur et passe au contenu suivant
        @JvmStatic
        fun readTextSafely(parser: XmlPullParser, tagName: String, errorCount: AtomicInteger): String {
            // On a bad tag this returns an empty string and advances the parser one event so
            // parsing can go on. The error is counted in errorCount.
            return try {
                parser.nextText()
            } catch (e: Exception) {
                errorCount.incrementAndGet()
                Log.w(TAG, "⚠️ EPG Parsing - Texte invalide dans <$tagName>, contenu ignoré (${e.message})")
                try {
                    // A failure to advance is ignored; the caller still gets the empty string.
                    parser.next()
                } catch (ignored: Exception) {
                }
                ""
            }
        }

        @JvmStatic
        fun scheduleAutoUpdate(context: Context, forceReschedule: Boolean) {
            Log.d(TAG, "🚀 scheduleAutoUpdateWithWorkManager appelé")
            val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val isAutoUpdateEnabled = prefs.getBoolean("auto_update", false)
            Log.d(TAG, "📋 Auto-update activé: $isAutoUpdateEnabled")

            if (!isAutoUpdateEnabled) {
                // Turning auto update off cancels the unique work and schedules nothing.
                o_2.s0(context).q0("auto_update_work")
                Log.d(TAG, "❌ Mise à jour automatique annulée")
                return
            }

            val updateHour = prefs.getInt("auto_update_hour", 4)
            val updateMinute = prefs.getInt("auto_update_minute", 0)

            val now = Calendar.getInstance()
            val scheduled = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, updateHour)
                set(Calendar.MINUTE, updateMinute)
                set(Calendar.SECOND, 0)
            }

            // If the chosen time today is already past or exactly now, the run moves to tomorrow.
            // For example, at 05:00 with hour 4, the next run is tomorrow at 04:00.
            if (scheduled.timeInMillis <= now.timeInMillis) {
                scheduled.add(Calendar.DAY_OF_YEAR, 1)
                Log.d(TAG, "⚠️ Heure passée, programmation pour demain")
            }

            // This adds a day on top of the step above, so a forced reschedule after the time has
            // passed lands two days ahead.
            if (forceReschedule) {
                scheduled.add(Calendar.DAY_OF_YEAR, 1)
                Log.d(TAG, "⏭️ Programmation forcée au lendemain")
            }

            // Delay in ms from now to the scheduled time. Milliseconds are not cleared on
            // scheduled, so the current millisecond value carries into both instants.
            val delay = scheduled.timeInMillis - now.timeInMillis

            // Contrainte : réseau connecté, sans autre condition
            val contentUriTriggers = LinkedHashSet<Nothing>()
            val constraints = e_2(s_2.CONNECTED, false, false, false, false, -1L, -1L, contentUriTriggers.toSet())

            val updateWork = b0_2(TimeUnit.HOURS)
                .g(delay, TimeUnit.MILLISECONDS)
                .e(24L, TimeUnit.SECONDS)
                .f(constraints)
                .a("auto_update")
                .b() as c0_2

            val workManager = o_2.s0(context)
            workManager.r0("auto_update_work", updateWork)

            val formatter = SimpleDateFormat("HH:mm dd/MM")
            val formattedDateTime = formatter.format(scheduled.time)

            val delayMinutes = delay / 1000 / 60
            Log.d(TAG, "✅ Mise à jour automatique programmée avec WorkManager pour $formattedDateTime (délai: $delayMinutes min)")
            Log.d(TAG, "📋 WorkRequest ID: ${updateWork.a}")
            Log.d(TAG, "📋 Heure actuelle: ${SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(now.time)}")
            Log.d(TAG, "📋 Heure prévue: ${SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(scheduled.time)}")
            Log.d(TAG, "📋 Délai initial: ${delay}ms (${delayMinutes} minutes)")

            // Vérifier que le work est bien enregistré
            try {
                val statusRunnable = c_2(workManager)
                workManager.g.a.execute(statusRunnable)

                // Attendre le résultat de la requête d'état
                val workInfos = (statusRunnable.b as j).get() as List<f0_2>
                for (workInfo in workInfos) {
                    Log.d(TAG, "📋 Work State: ${workInfo.b}")
                    Log.d(TAG, "📋 Work Tags: ${workInfo.c}")
                    Log.d(TAG, "📋 Work RunAttemptCount: ${workInfo.f}")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Impossible de vérifier l'état du work", e)
            }
        }

        // Persiste les préférences de façon synchrone
        @JvmStatic
        fun commitPreferences(editor: SharedPreferences.Editor) {
            try {
                // commit() writes synchronously and returns false on failure, which is only
                // logged. Callers continue either way.
                if (!editor.commit()) {
                    Log.w(TAG, "Échec de la persistance des préférences")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Erreur lors de la persistance des préférences", e)
            }
        }

        @JvmStatic
        fun deleteObsoleteHashes(dao: ContentHashDao, contentType: String, userId: Long, playlistId: Long, ids: ArrayList<String>) {
            // An empty id list removes every hash of this type for the user and playlist, not
            // nothing.
            if (ids.isEmpty()) {
                dao.deleteByType(userId, playlistId, contentType)
                return
            }
            // Traitement par lots de 900 IDs
            var start = 0
            // IDs are sent 900 at a time. For example, 1,950 ids give chunks of 900, 900 and 150,
            // logged as 1/3 to 3/3 since (1950 + 899) / 900 = 3.
            while (start < ids.size) {
                val end = start + 900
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
            // Zero and negative durations both print as "0 ms".
            if (durationMs <= 0L) {
                return "0 ms"
            }
            if (durationMs < 1000L) {
                return "$durationMs ms"
            }
            // For example, 1500 gives "1.5 s". Locale.US keeps a dot as the decimal separator
            // whatever the device locale.
            return String.format(Locale.US, "%.1f s", durationMs / 1000.0)
        }

        @JvmStatic
        fun isDummyValue(value: String?): Boolean {
            // Null is not treated as dummy. Otherwise the match is a case-insensitive substring,
            // so "Dummy Channel" returns true.
            if (value == null) {
                return false
            }
            return value.trim().lowercase(Locale.ROOT).contains("dummy")
        }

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
            var result = 0L
            if (value != null && value.length >= 14) {
                try {
                    val year = value.substring(0, 4).toInt()
                    // Calendar months are zero-based, so the two-digit month is shifted down by
                    // one.
                    val month = value.substring(4, 6).toInt() - 1
                    val day = value.substring(6, 8).toInt()
                    val hour = value.substring(8, 10).toInt()
                    val minute = value.substring(10, 12).toInt()
                    val second = value.substring(12, 14).toInt()
                    val calendar = Calendar.getInstance()
                    calendar.set(year, month, day, hour, minute, second)
                    calendar.set(Calendar.MILLISECOND, 0)
                    if (value.length > 15) {
                        // The offset is expected after one separator character at index 14. Too
                        // short an offset makes substring throw, the catch swallows it, and the
                        // whole value returns 0.
                        val offset = value.substring(15).trim()
                        if (offset.startsWith("+") || offset.startsWith("-")) {
                            val offsetMs = (offset.substring(1, 3).toInt() * 60 +
                                    (if (offset.length > 3) offset.substring(3, 5).toInt() else 0)) * 60000
                            // The offset is subtracted from the wall-clock fields, which were set
                            // in the device's default time zone. For example, "+0130" gives (1 ×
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

}
