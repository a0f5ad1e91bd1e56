package com.albevo.wave_iptv

import android.app.Service
import android.util.Log
import api.IdApiClient
import app.epg.BatchSaveTask
import app.epg.UpdateTask
import app.update2.UpdateCallback
import app.util.IptvUtils
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.entity.ContentHashEntity
import com.albevo.wave_iptv.entity.GroupEntity
import org.json.JSONObject
import p3.o_2
import y3.b_2
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

// This excerpt of UpdateService covers the batch processing of films and series,
// the cancelling of auto-update work, and the start and cancel of a manual update.
// Members used here and declared in other parts of the class:
//   fun commitPreferences(editor: SharedPreferences.Editor)
//   fun isDummyValue(value: String?): Boolean
//   fun broadcastUpdateStatus(progress: Int, message: String)
//   fun broadcastStageProgress(stage: String, percent: Int, processed: Int, message: String, total: Int)
//   fun finishWithError(message: String)
//   fun finishUpdate(success: Boolean)
//   fun ensureDatabase()
//   fun awaitReadyExecutor()
//   fun parseFilm(json: JSONObject, userId: Long, playlistId: Long, groupId: Long?): FilmEntity
//   fun parseSerie(json: JSONObject, userId: Long, playlistId: Long, groupId: Long?): SerieEntity
class UpdateService : Service() {
    val workerPool: ExecutorService = Executors.newFixedThreadPool(3)
    val auxExecutor: ExecutorService = Executors.newFixedThreadPool(2)
    var singleExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    @Volatile var stopRequested: Boolean = false

    @Volatile
    var database: AppDatabase? = null
    val running = AtomicBoolean(false)
    var updating: Boolean = false
    var updateListener: IdApiClient? = null
    var busy = false

    var lastStatus: String? = null
    var lastProgress = 0

    val channelCache = HashSet<Any>()
    val activeRequests = HashSet<Any>()
    val activeKeys = HashSet<Any>()
    val sharedMap = ConcurrentHashMap<Any, Any>()
    val channelCache2 = ConcurrentHashMap<Long, Set<String>>()
    val localMap = HashMap<Any, Any>()
    val callbacks = ArrayList<UpdateCallback?>()
    val syncMap = ConcurrentHashMap<Any, Any>()
    var infoText: String? = null
    var infoCount = 0
    var infoFlag = false

    fun shouldContinueUpdate(): Boolean {
        // Worker loops poll this between items. A stop request, a thread interrupt or a null
        // database each ends the current phase at the next check.
        val shouldContinue = !stopRequested && !Thread.currentThread().isInterrupted && database != null
        if (!shouldContinue) {
            Log.w("UpdateService", "🛑 shouldContinueUpdate() = false - stopRequested:$stopRequested, threadInterrupted:${Thread.currentThread().isInterrupted}, dbNull:${database == null}")
        }
        return shouldContinue
    }

    fun shouldKeepEpgEntity(entity: EPGEntity): Boolean {
        val channelName = entity.channelName?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()
        val channelIdCandidate = entity.channelId

        if (channelName.isNullOrEmpty() || isDummyValue(channelName)) return false
        if (isDummyValue(entity.title)) return false

        if (channelIdCandidate != null && channelIdCandidate > 0) {
            val playlistId = channelIdCandidate
            var validEpgIds: Set<String>? = channelCache2[playlistId]
            if (validEpgIds == null) {
                // Charger les tvgId de la playlist depuis la base et les mettre en cache
                var dbReady = true
                if (database == null) {
                    try {
                        ensureDatabase()
                    } catch (_: Exception) {
                        dbReady = false
                    }
                }
                val db = database
                if (dbReady && db != null) {
                    val ids = db.channelDao().getTvgIds(playlistId)
                        .mapNotNull { id ->
                            val normalized = id?.trim()?.takeIf { it.isNotEmpty() }?.lowercase()
                            if (normalized.isNullOrEmpty() || isDummyValue(normalized)) null else normalized
                        }
                        .toHashSet()
                    // An empty result is still cached as an empty set, so a playlist without
                    // tvgIds is not queried again. If the database could not be opened, nothing is
                    // cached and the next call retries.
                    validEpgIds = if (ids.isEmpty()) Collections.emptySet<String>() else Collections.unmodifiableSet(ids)
                    channelCache2[playlistId] = validEpgIds
                }
            }

            if (!validEpgIds.isNullOrEmpty()) {
                if (validEpgIds.contains(channelName)) {
                    return true
                } else {
                    // running doubles as a log-once guard here: only the first mismatch flips it
                    // to true and logs, and later mismatches stay silent until something resets it
                    // to false.
                    if (running.compareAndSet(false, true)) {
                        Log.w(
                            "UpdateService",
                            "[EPG] Aucun tvgId correspondant pour '$channelName' sur playlist=$playlistId. Conservation des programmes mais vérifier l'association des chaînes."
                        )
                    }
                }
            }
            // Any entity with a positive channelId is kept whether or not its channel name matched
            // a tvgId; the match only decides whether the warning may fire. Entities with a null
            // or non-positive channelId are always dropped below.
            return true
        }
        return false
    }

    fun isPlaylistValid(playlistId: Long): Boolean {
        val db = database
        // Validation is skipped, reporting valid, when there is no database or the id is -1 or
        // lower.
        return if (db == null || playlistId <= -1L) {
            true // Pas de validation sans base de données ou si playlistId <= -1
        } else {
            IptvUtils.isPlaylistValid(db, playlistId)
        }
    }

    fun startUpdate() {
        // Si aucun listener et pas occupé -> ne rien faire
        if (updateListener == null && !busy) return

        // Si une mise à jour est déjà en cours, l'arrêter avant de redémarrer
        if (updating) {
            // Setting the flag and waiting 200 ms gives a running task the chance to see it in
            // shouldContinueUpdate. The wait is fixed, and the flag is cleared right after whether
            // or not the old task has stopped.
            stopRequested = true
            try {
                Thread.sleep(200)
            } catch (ie: InterruptedException) {
            }
        }

        // Réinitialiser les flags pour la nouvelle mise à jour
        stopRequested = false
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

        awaitReadyExecutor()

        // Task 5 runs only when one of the three sets is still empty. Task 6 is queued on every
        // start.
        if (channelCache.isEmpty() || activeRequests.isEmpty() || activeKeys.isEmpty()) {
            auxExecutor.execute(UpdateTask(this, 5))
        }

        auxExecutor.execute(UpdateTask(this, 6))

        try {
            // S'assurer que la base locale est initialisée
            if (database == null) {
                // Nouvelle tentative d'initialisation
                awaitReadyExecutor()
                // awaitReadyExecutor is tried a second time. If the database is still null, the
                // update is ended through finishUpdate(false) before any state is written.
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
                singleExecutor = Executors.newSingleThreadExecutor()
            }

            // Envoyer le premier statut avant de lancer la mise à jour
            setUpdatingState(true)
            lastProgress = 0
            lastStatus = getString(R.string.update_starting)
            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", true)
            editor.putString("last_update_status", getString(R.string.update_starting))
            editor.putInt("last_update_progress", 0)
            commitPreferences(editor)
            broadcastUpdateStatus(0, getString(R.string.update_starting))

            singleExecutor.execute(UpdateTask(this, 7))
        } catch (e: Exception) {
            broadcastUpdateStatus(0, getString(R.string.update_error_critical, e.message))
            finishUpdate(false)

            // Remettre l'état d'updating à false en cas d'exception
            updating = false
            setUpdatingState(false)
        }
    }


    fun cancelUpdate() {
        if (!updating) {
            return
        }

        try {
            // D'abord, signaler l'arrêt
            stopRequested = true
            updating = false

            // Notifier l'annulation
            broadcastUpdateStatus(0, getString(R.string.update_cancelled))

            // Laisser au thread de mise à jour le temps de s'arrêter
            try {
                Thread.sleep(200)
            } catch (ie: InterruptedException) {
                // The interrupt flag is restored so callers on this thread can still see the
                // interruption.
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

            finishWithError(getString(R.string.update_cancelled_by_user))
            // Notifier tous les callbacks
            val callbacksCopy = ArrayList(callbacks)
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
            // On any failure the stop flag is forced on, so a running task still halts even if the
            // rest of the cancel did not complete.
            stopRequested = true
            broadcastUpdateStatus(0, getString(R.string.update_cancelled))
        }
    }

    fun setUpdatingState(uptading: Boolean) {
        updating = uptading
        val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean("is_updating", uptading)
        // Clearing the state also wipes the stored status and progress, so a later read does not
        // show a stale message.
        if (!uptading) {
            editor.putString("last_update_status", "")
            editor.putInt("last_update_progress", 0)
            lastStatus = ""
            lastProgress = 0
        }
        commitPreferences(editor)
    }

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
        if (items.isEmpty()) return shouldContinueUpdate()

        // Phase 1: Collect unique categories
        for (item in items) {
            if (!shouldContinueUpdate()) return false

            val catId = item.optString("category_id", "")
            val catName = categoryNameMap.getOrDefault(catId, "Autres")
            // Example: playlist 7, category "12" named "Action" gives "7_12_Action_VOD". Phase 2
            // rebuilds the same string to find the group, so both formats must stay identical.
            val key = "${effectivePlaylistId}_${catId}_${catName}_VOD"

            // The key is marked as seen before the database work, so a failed lookup or insert is
            // not retried in this run. That group is then never cached, and films of that category
            // skip the insert and update in phase 2.
            if (!existingGroupIds.contains(key)) {
                existingGroupIds.add(key)
                try {
                    // Vérifier si le groupe existe déjà pour éviter les doublons
                    var existingGroup = db.groupDao().findGroup(effectivePlaylistId, catId, catName, "VOD")

                    // Si le groupe n'existe pas, le créer
                    if (existingGroup == null) {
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
                        val newId = db.groupDao().insertGroup(existingGroup)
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
                    Log.e("UpdateService", "[Films] Exception lors de la gestion du groupe: $key", e)
                }
            }
        }

        // Phase 2: Process films
        for (item in items) {
            if (!shouldContinueUpdate()) return false

            try {
                val streamId = item.optInt("stream_id", -1)
                // Items without stream_id are skipped before any counter moves, and before the
                // batch check and progress report.
                if (streamId == -1) continue

                // The id is recorded as processed even if the film is not saved later because its
                // group is missing.
                processedIds.add(streamId)
                processed[0]++

                // Générer le hash localement pour la détection de changements
                val newHash = IptvUtils.filmHash(item)
                val existingHash = existingFilmHashes[streamId]

                // A null existing hash means the film is new, so it is inserted. Any other changed
                // hash means it is updated.
                if (IptvUtils.hashChanged(existingHash, newHash)) {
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
                            contentType = "film"
                            contentId = streamId
                            this.userId = userId
                            this.playlistId = effectivePlaylistId
                            hash = newHash
                            lastChecked = Date()
                        }
                        // The hash row is queued only together with a film, so the three lists
                        // stay in step for BatchSaveTask.
                        toDeleteHashes.add(hashEntity)
                    }
                } else {
                    unchanged[0]++
                }

                // Sauvegarder par lots
                if (toInsert.size + toUpdate.size >= batchSize) {
                    try {
                        db.r(BatchSaveTask(toInsert, db, toUpdate, toDeleteHashes, contentHashDao, 1))
                    } catch (e: Exception) {
                        Log.e("UpdateService", "[Films] Erreur lors de la sauvegarde du lot", e)
                        // On continue même en cas d'erreur
                    }
                    // The lists are cleared even when the save threw, so a failed batch is dropped
                    // rather than retried. A final partial batch below batchSize is still in the
                    // lists on return.
                    toInsert.clear()
                    toUpdate.clear()
                    toDeleteHashes.clear()
                    Log.d("UpdateService", "[Films] Lot intermédiaire sauvegardé (total=${processed[0]}) - ajouts=${added[0]}, mises à jour=${updated[0]}, inchangés=${unchanged[0]}")
                }
                // Rapport de progression pour la phase Films (15-65%) - réduit à chaque 500
                if (processed[0] % 500 == 0) {
                    val total = if (totalItems > 0) totalItems else maxOf(1, processed[0])
                    // Example: totalItems 2000, processed 1000 gives 1000*50/2000 = 25, then 40%.
                    // With totalItems 0, total equals processed, so the bar jumps straight to 65%.
                    val pct = minOf(50, (processed[0] * 50 / total)) // 50% de la plage 15-65
                    val stagePct = 15 + pct
                    val totalForMessage = if (totalItems > 0) totalItems else -1
                    broadcastStageProgress("films", stagePct, processed[0], service.getString(R.string.update_processing_films, processed[0]), totalForMessage)
                }

            } catch (e: Exception) {
                Log.e("UpdateService", "[Films] Erreur lors du traitement d'un film", e)
            }
        }

        // The flag is checked again after the loop, so a stop requested during the last item still
        // reaches the caller as false.
        return shouldContinueUpdate()
    }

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
            val key = "$effectivePlaylistId" + "_" + catId + "_" + catName + "_SERIE"

            if (!existingGroupIds.contains(key)) {
                existingGroupIds.add(key)
                try {
                    // S'assurer que playlistId et userId sont valides
                    if (effectivePlaylistId <= 0 || userId <= 0) {
                        Log.e("UpdateService", "[Séries] IDs invalides: playlistId=$effectivePlaylistId, userId=$userId")
                        continue
                    }

                    // Vérifier si le groupe existe déjà pour éviter les doublons
                    var existingGroup = db.groupDao().findGroup(effectivePlaylistId, catId, catName, "SERIE")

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
                        val newId = db.groupDao().insertGroup(existingGroup)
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
                if (serieId == -1) continue

                processedIds.add(serieId)
                processed[0]++

                // Générer le hash localement pour la détection de changements
                val newHash = IptvUtils.serieHash(item)
                val existingHash = existingSerieHashes[serieId]

                if (IptvUtils.hashChanged(existingHash, newHash)) {
                    val catId = item.optString("category_id", "")
                    val categoryName = categoryNameMap.getOrDefault(catId, "Autres")
                    val group = groupCache[effectivePlaylistId.toString() + "_" + catId + "_" + categoryName + "_SERIE"]
                    val groupId = group?.id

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
                         db.r(BatchSaveTask(toInsert, db, toUpdate, toDeleteHashes, contentHashDao, 2))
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
                    val total = if (totalItems > 0) totalItems else maxOf(1, processed[0])
                    // Example: totalItems 3000, processed 1500 gives 1500*30/3000 = 15, then 50%,
                    // within 35 to 65.
                    val pct = minOf(30, (processed[0] * 30 / total)) // 30% de la plage 35-65
                    val stagePct = 35 + pct
                    val totalForMessage = if (totalItems > 0) totalItems else -1
                    broadcastStageProgress("series", stagePct, processed[0], service.getString(R.string.update_processing_series, processed[0]), totalForMessage)
                }

            } catch (e: Exception) {
                Log.e("UpdateService", "[Séries] Erreur lors du traitement d'une série", e)
            }
        }

        return shouldContinueUpdate()
    }

    fun cancelAutoUpdateWork() {
        // Annuler les travaux de mise à jour automatique puis signaler l'annulation via SharedPreferences
        try {
            // These calls run in order inside one try. If any of them throws, the later ones and
            // the suppress_followup flag are skipped, and only a log entry remains.
            val workManager = o_2.s0(applicationContext)

            workManager.q0("auto_update_followup")
            workManager.g.a(b_2(workManager, "auto_update_followup", 1))

            workManager.q0("auto_update_work")
            workManager.q0("auto_update_chunked_by_type")

            workManager.g.a(b_2(workManager, "auto_update", 1))
            workManager.g.a(b_2(workManager, "auto_update_daily_scheduled", 1))

            // Indiquer à AutoUpdateCoordinator de ne pas relancer de suivi
            applicationContext?.getSharedPreferences("AutoUpdateCoordinator", MODE_PRIVATE)
                ?.edit()
                ?.putBoolean("suppress_followup", true)
                ?.apply()

        } catch (e: Exception) {
            Log.e("UpdateService", "requestAutoUpdateCancellation: échec de l'annulation WorkManager", e)
        }
    }

}
