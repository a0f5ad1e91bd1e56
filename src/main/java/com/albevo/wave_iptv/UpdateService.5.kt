package com.albevo.wave_iptv

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import app.epg.BatchSaveTask
import app.epg.ChannelSyncCallback
import app.epg.ContentHashCache
import app.epg.UpdateBinder
import app.epg.UpdateTask
import app.util.LanguageResolver
import app.util.ManualUpdateUtils
import app.util.ModeStore
import app.util.SyncMode
import api.IdApiClient
import listener.UpdateListener
import com.haxapps.waveiptv.R
import broadcast.BroadcastRegistrar
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max
import kotlin.math.min

/**
 * Service that syncs films and series for the current user and playlist. It stores them in the
 * database and reports progress through broadcasts, preferences and registered callbacks.
 */
open class UpdateService : Service() {
    companion object {
        const val ACTION_UPDATE_COMPLETE: String = "com.albevo.wave_iptv.UPDATE_COMPLETE"
        const val ACTION_EPG_UPDATE_IN_PROGRESS: String =
               "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS"
        const val EXTRA_EPG_PLAYLIST_ID: String = "extra_epg_playlist_id"
        const val EXTRA_EPG_UPDATE_ACTIVE: String = "extra_epg_update_active"
        private const val CONTENT_TYPE_FILMS = "films"
        private const val CONTENT_TYPE_SERIES = "series"

        /**
         * Progress points per content type: PLAN is reported when a fallback starts, END when the
         * sync finishes.
         */
        private const val CONTENT_FILMS_PLAN = 10
        private const val CONTENT_FILMS_END = 90
        private const val CONTENT_SERIES_PLAN = 30
        private const val CONTENT_SERIES_END = 90

        /**
         * Minimum gap for repeating an identical progress report.
         */
        private const val CONTENT_UI_THROTTLE_MS = 500L
    }

    val binder = UpdateBinder(this)
    var updateListener: IdApiClient? = null
    @Volatile
    var database: AppDatabase? = null
    var isUpdating = false
    var isScheduled = false
    val pendingStartRequests = HashSet<Int>()
    val activeLogoDownloads = ConcurrentHashMap<String, CompletableFuture<File?>>()
    val channelCategoryMap = ConcurrentHashMap<String, Long>()
    var lastUpdateStatus: String? = null
    /**
     * -1 never matches a real clamped progress, so the first report is never throttled.
     */
    var lastProgress = -1
    var currentUserId = -1L
    var currentPlaylistId = -1L
    var lastUiBroadcastTimestamp: Long = 0
    val updateCallbacks = ArrayList<UpdateListener?>()
    /**
     * Last progress per content type, used for the averaged global progress.
     */
    val contentProgress = ConcurrentHashMap<String?, Int?>()
    var foregroundRunning = false

    /**
     * Returns true only when films were streamed, or fetched by fallback, and cleanup ran. Any
     * uncaught error reports status 10 and returns false.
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
            val vodCategoriesFuture = updateListener!!.fetchVodCategories()
            // Blocks until categories arrive. A null result aborts the films sync with a status
            // message.
            val vodCategories = vodCategoriesFuture.get()
            if (vodCategories == null) {
                broadcastUpdateStatus(10, getString(R.string.update_error_vod_categories))
                return false
            }
            val categoryMap = HashMap<String?, String?>()
            var catIndex = 0
            while (catIndex < vodCategories.length()) {
                val category = vodCategories.getJSONObject(catIndex)
                // A missing category_id maps to an empty key, and a missing name becomes "Autres".
                // With duplicate ids, the later category wins.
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

            val hashDao = database!!.contentHashDao()
            val totalHashCount = hashDao.countHashes(currentUserId, currentPlaylistId, "film")
            Log.d("UpdateService", "[Films] Hash count total: $totalHashCount")

            // Above 20000 stored hashes, ContentHashCache is used instead of loading every hash
            // into one map.
            val useLruCache = totalHashCount > 20000
            var existingHashes: MutableMap<String?, String?>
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
                )
            } else {
                Log.d("UpdateService", "[Films] Chargement normal des $totalHashCount hashes")
                existingHashes = hashDao.getHashMap(
                    currentUserId,
                    currentPlaylistId, "film"
                )
            }

            // Counters are single-element arrays so ChannelSyncCallback and the fallback can
            // update values this method reads afterwards.
            val added = intArrayOf(0)
            val updated = intArrayOf(0)
            val unchanged = intArrayOf(0)
            val deleted = intArrayOf(0)
            val totalItems = intArrayOf(0)

            val groupedItems = HashMap<String?, MutableList<VodStream?>?>()
            val seenStreamIds = HashSet<String?>()

            val newMoviesToSave: MutableList<Film?> = ArrayList<Film?>()
            val updatedMovies: MutableList<Film?> = ArrayList<Film?>()
            val newContentHashes: MutableList<ContentHash?> = ArrayList<ContentHash?>()
            val currentGroupsKeys: HashSet<String?> = HashSet<String?>()

            val batchSize = IdApiClient.adaptiveBatchSize()
            Log.d("UpdateService", "[Films] Utilisation batch adaptatif: $batchSize")

            // Streaming VOD avec callback
            var usedFallback = false
            try {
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
                var reloadedHashes: MutableMap<String?, String?>
                // Hashes are read again for the fallback, using the same map or cache choice as
                // the first pass. If reading fails, the fallback runs with an empty map, that is,
                // with no known hashes.
                try {
                    if (useLruCache) {
                        reloadedHashes = ContentHashCache(
                            hashDao,
                            "film",
                            currentUserId,
                            currentPlaylistId
                        )
                    } else {
                        reloadedHashes = hashDao.getHashMap(
                            currentUserId,
                            currentPlaylistId, "film"
                        )
                    }
                } catch (e: Exception) {
                    Log.w(
                        "UpdateService",
                        "[Films] Impossible de recharger les hashes pour le fallback",
                        e
                    )
                    reloadedHashes = HashMap<String?, String?>()
                }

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
                    database,
                    hashDao,
                    this,
                    currentPlaylistId,
                    currentUserId
                )
                // If the fallback also fails, the sync stops before any save or cleanup, so stored
                // films stay untouched.
                if (!usedFallback) {
                    broadcastUpdateStatus(20, getString(R.string.update_error_films))
                    return false
                }
                // Switches to the map the fallback used, so the cache statistics logged below
                // describe that run.
                existingHashes = reloadedHashes
            }

            if (usedFallback) {
                Log.d("UpdateService", "[Films] Fallback get_vod_streams exécuté avec succès (service)")
            }

            // Sauvegarder le dernier lot si nécessaire
            if (!newMoviesToSave.isEmpty() || !updatedMovies.isEmpty()) {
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
            val existingFilms = database!!.filmDao()
                .findAllIds(currentUserId, currentPlaylistId)
            val existingFilmSet = HashSet<String?>(existingFilms)
            // Obsolete films are the stored ids minus the keys seen in this run. This must run
            // after the final batch save. A successful but empty stream leaves currentGroupsKeys
            // empty, so every stored film for this user and playlist is deleted.
            existingFilmSet.removeAll(currentGroupsKeys)

            if (!existingFilmSet.isEmpty()) {
                deleted[0] = existingFilmSet.size
                database!!.filmDao().deleteByIds(
                    currentUserId,
                    currentPlaylistId, ArrayList<String?>(existingFilmSet)
                )
                // Hashes are pruned to the keys seen in this run, but only when at least one film
                // was removed.
                deleteObsoleteHashes(
                    hashDao, "film", currentUserId, currentPlaylistId,
                    ArrayList<String?>(currentGroupsKeys)
                )
                Log.d("UpdateService", "[Films] " + deleted[0] + " films obsolètes supprimés")
            }

            Log.d(
                "UpdateService",
                "[Films] STREAMING TERMINÉ - Total traités: " + totalItems[0] + " | Ajouts: " + added[0] + " | Mises à jour: " + updated[0] + " | Inchangés: " + unchanged[0] + " | Supprimés: " + deleted[0]
            )

            // Nettoyage des entrées d'historique orphelines
            try {
                // Orphan history cleanup runs after obsolete films are deleted. Its failure is
                // only logged and does not fail the sync.
                val orphansRemoved = database!!.historyDao()
                    .deleteOrphanEntries(currentUserId, currentPlaylistId)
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
            // The total is the larger of items streamed and distinct keys kept. For example, 1200
            // streamed with 1150 keys gives 1200. If both are 0, the total is sent as -1 rather
            // than 0.
            val filmsTotal = max(totalItems[0].toDouble(), currentGroupsKeys.size.toDouble())
                .toInt()
            val filmsProcessed = totalItems[0]
            // Films are reported at END (90), then the global status is set to 100.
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
     * Same flow as syncFilms, with the hash type "serie" and the series DAO. Uncaught errors
     * report status 30 and return false.
     */
    fun syncSeries(): Boolean {
        try {
            broadcastUpdateStatus(30, getString(R.string.update_series_analysis))

            val categoriesFuture = updateListener!!.fetchSeriesCategories()
            // Blocks until series categories arrive. A null result aborts with a status message.
            val seriesCategories = categoriesFuture.get()
            if (seriesCategories == null) {
                broadcastUpdateStatus(30, getString(R.string.update_error_series_categories))
                return false
            }
            val categoryMap = HashMap<String?, String?>()
            var catIndex = 0
            while (catIndex < seriesCategories.length()) {
                val category = seriesCategories.getJSONObject(catIndex)
                categoryMap.put(
                    category.optString("category_id", ""),
                    category.optString("category_name", "Autres")
                )
                catIndex++
            }

            val hashDao = database!!.contentHashDao()
            val totalHashCount = hashDao.countHashes(currentUserId, currentPlaylistId, "serie")
            Log.d("UpdateService", "[Séries] Hash count total: $totalHashCount")

            val useLruCache = totalHashCount > 20000
            var existingHashes: MutableMap<String?, String?>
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
                )
            } else {
                Log.d("UpdateService", "[Séries] Chargement normal des $totalHashCount hashes")
                existingHashes = hashDao.getHashMap(
                    currentUserId,
                    currentPlaylistId, "serie"
                )
            }

            val added = intArrayOf(0)
            val updated = intArrayOf(0)
            val unchanged = intArrayOf(0)
            val deleted = intArrayOf(0)
            val totalItems = intArrayOf(0)

            val groupedItems = HashMap<String?, MutableList<VodStream?>?>()
            val seenStreamIds = HashSet<String?>()

            val newSeriesToSave: MutableList<Serie?> = ArrayList<Serie?>()
            val updatedSeries: MutableList<Serie?> = ArrayList<Serie?>()
            val newContentHashes: MutableList<ContentHash?> = ArrayList<ContentHash?>()
            val currentGroupsKeys: HashSet<String?> = HashSet<String?>()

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

                var reloadedHashes: MutableMap<String?, String?>
                try {
                    if (useLruCache) {
                        reloadedHashes = ContentHashCache(
                            hashDao, "serie",
                            currentUserId, currentPlaylistId
                        )
                    } else {
                        reloadedHashes = hashDao.getHashMap(
                            currentUserId,
                            currentPlaylistId, "serie"
                        )
                    }
                } catch (e: Exception) {
                    Log.w(
                        "UpdateService",
                        "[Séries] Impossible de recharger les hashes pour le fallback",
                        e
                    )
                    reloadedHashes = HashMap<String?, String?>()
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
                    database,
                    hashDao,
                    this,
                    currentPlaylistId,
                    currentUserId
                )
                // If the fallback also fails, the sync stops before any save or cleanup, so stored
                // series stay untouched.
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
            val existingSeries = database!!.seriesDao()
                .findAllIds(currentUserId, currentPlaylistId)
            val existingSeriesSet = HashSet<String?>(existingSeries)
            // Same rule as films: a successful but empty series stream deletes every stored series
            // for this user and playlist.
            existingSeriesSet.removeAll(currentGroupsKeys)

            if (!existingSeriesSet.isEmpty()) {
                deleted[0] = existingSeriesSet.size
                database!!.seriesDao().deleteByIds(
                    currentUserId,
                    currentPlaylistId, ArrayList<String?>(existingSeriesSet)
                )
                deleteObsoleteHashes(
                    hashDao, "serie", currentUserId, currentPlaylistId,
                    ArrayList<String?>(currentGroupsKeys)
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
     * Records one content type's progress, persists it when the type is non-empty, and broadcasts
     * the average over all types.
     */
    fun reportContentProgress(
        contentType: String, progress: Int, current: Int,
        status: String?, total: Int
    ) {
        val now = SystemClock.elapsedRealtime()
        // Only exact repeats are throttled. A report is dropped only when both status and progress
        // match the last one and less than 500 ms have passed. Any change in either goes out at
        // once. The throttle state is shared by films and series, so a series report can let a
        // repeated films report through.
        if (TextUtils.equals(status, lastUpdateStatus) && lastProgress == progress &&
            (now - lastUiBroadcastTimestamp < CONTENT_UI_THROTTLE_MS)
        ) {
            return
        }

        lastUpdateStatus = status
        lastProgress = progress
        lastUiBroadcastTimestamp = now

        contentProgress.put(contentType, progress)
        var totalProgress = 0
        val it = contentProgress.values.iterator()
        while (it.hasNext()) {
            totalProgress += it.next()!!
        }
        // The broadcast value is the average over every content type reported so far. For example,
        // films at 90 and series at 30 broadcast 60. max(1, …) keeps the divisor non-zero.
        val averageProgress = totalProgress / max(1, contentProgress.size)
        if (!TextUtils.isEmpty(contentType)) {
            try {
                val sanitizedProgress = max(0, min(100, progress))
                val sanitizedCurrent = if (current < 0) -1 else current
                val sanitizedTotal = if (total <= 0) -1 else total
                // Progress is clamped to 0..100, a negative current becomes -1, and a total of 0
                // or less becomes -1. The entry counts as completed at 100 or once current reaches
                // total. For example, progress 90, current 500 and total 500 is completed.
                val completed = sanitizedProgress >= 100 ||
                        (sanitizedTotal > 0 && sanitizedCurrent >= sanitizedTotal)

                // Per-content progress is persisted so it can be read back outside this broadcast.
                // A write failure is logged and does not stop the broadcast.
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

        // The global status carries the averaged value, not this content type's own progress.
        broadcastUpdateStatus(averageProgress, status)
    }

    fun broadcastEpgProgress(playlistId: Long, active: Boolean) {
        // A playlist id of -1 or less means no playlist, and nothing is sent.
        if (playlistId <= -1L) {
            return
        }
        try {
            val broadcast = Intent(ACTION_EPG_UPDATE_IN_PROGRESS)
            broadcast.putExtra(EXTRA_EPG_PLAYLIST_ID, playlistId)
            broadcast.putExtra(EXTRA_EPG_UPDATE_ACTIVE, active)
            BroadcastRegistrar.getInstance(this).sendBroadcast(broadcast)
        } catch (e: java.lang.Exception) {
            Log.w("UpdateService", "Impossible d'émettre ACTION_EPG_UPDATE_IN_PROGRESS", e)
        }
    }

    public final override fun attachBaseContext(newBase: Context?) {
        var newBase = newBase
        // With a null base, nothing is resolved and the null is passed straight to the superclass.
        if (newBase == null) {
            super.attachBaseContext(null)
            return
        }
        val langCode = LanguageResolver.getAppLanguage(newBase)
        // "sys_def" keeps the system configuration. Any other code replaces the process-wide
        // default locale and the context configuration.
        if ("sys_def" == langCode) {
            super.attachBaseContext(newBase)
            return
        }

        val locale = Locale(langCode)
        Locale.setDefault(locale)
        val config = Configuration(newBase.getResources().getConfiguration())
        config.setLocale(locale)
        // Layout direction is taken from Locale.ENGLISH, so it is left-to-right whatever language
        // is chosen.
        config.setLayoutDirection(Locale.ENGLISH)

        newBase = newBase.createConfigurationContext(config)
        super.attachBaseContext(newBase)
    }


    /**
     * Ends an update as failed. It clears manual-update markers, persists the failure, notifies
     * broadcast receivers and callbacks, and leaves the foreground. Errors inside are swallowed.
     */
    fun finishWithError(global: String) {
        val appContext = this.applicationContext
        // compareAndSet makes the manual-update state broadcast happen at most once, even if this
        // runs more than once.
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
            val editor = prefs.edit()
            editor.putBoolean("is_updating", false)
            editor.putBoolean("is_auto_update_in_progress", false)
            editor.putLong("last_update_time", System.currentTimeMillis())
            editor.putString("last_update_status", global)
            editor.putInt("last_update_progress", 0)
            // Preferences are written before the completion broadcast, so receivers that read them
            // see is_updating already false.
            commitPreferences(editor)

            val intent = Intent(ACTION_UPDATE_COMPLETE)
            intent.putExtra("success", false)
            intent.putExtra("message", global)
            BroadcastRegistrar.getInstance(this).sendBroadcast(intent)

            // Notifier les callbacks
            val callbacksCopy = ArrayList<UpdateListener?>(updateCallbacks)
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

            // Foreground state is removed only if this service started it, and the flag is cleared
            // so it is not stopped twice.
            if (foregroundRunning) {
                stopForeground(STOP_FOREGROUND_REMOVE)
                foregroundRunning = false
            }


            if (prefs.getBoolean("is_auto_update_in_progress", false)) {
                Log.d("UpdateService", "Fin de mise à jour automatique - Arrêt programmé du service")
                Handler(Looper.getMainLooper()).postDelayed(
                    UpdateTask(this, 2),
                    2000
                )
            }
        } catch (e: Exception) {
        }
    }
}
