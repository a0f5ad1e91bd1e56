package com.albevo.wave_iptv

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.media3.exoplayer.audio.c_2

import app.broadcast.BroadcastRegistrar
import app.epg.UpdateBinder
import app.session.SessionManager2
import app.update2.UpdateCallback
import app.util.DateUtils
import app.util.HttpFetcher
import app.util.ManualUpdateUtils
import app.util.ModeStore
import app.util.SyncMode

import api.UpdateAPI

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.entity.GroupEntity

import org.json.JSONObject

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class UpdateService : Service() {

    /**
     * Volatile because ensureDatabase can replace or clear the instance while worker threads read
     * it.
     */
    @Volatile
    var database: AppDatabase? = null
    var updateListener: UpdateAPI? = null
    val binder = UpdateBinder(this)
    var isUpdating: Boolean = false
    var isRunning: Boolean = false
    /**
     * Three workers for the main import jobs, two for auxiliary work, and one single thread for
     * tasks that must run in order.
     */
    val workerPool: ExecutorService = Executors.newFixedThreadPool(3)
    val auxExecutor: ExecutorService = Executors.newFixedThreadPool(2)
    var singleExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    val channelCache: MutableSet<ChaineTVEntity> = HashSet()
    val activeRequests: MutableSet<String?> = HashSet<String?>()
    val activeKeys: MutableSet<String?> = HashSet<String?>()
    val pendingTasks: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()

    // Flag volatile pour permettre une annulation rapide par d'autres threads
    @Volatile
    var stopRequested: Boolean = false
    val activeDownloads: ConcurrentHashMap<Any, Any> = ConcurrentHashMap()
    val channelIndex: MutableMap<String?, ChaineTVEntity?> = HashMap<String?, ChaineTVEntity?>()
    val channelMap: MutableMap<String?, ChaineTVEntity?> = HashMap<String?, ChaineTVEntity?>()
    val lookupCache: MutableMap<Any?, Any?> = HashMap()

    var lastStatus: String? = null

    var lastProgress: Int = 0

    var playlistId: Long = 0

    var lastBroadcastTime: Long = 0
    val updateCallbacks: ArrayList<UpdateCallback?> = ArrayList()

    var currentAction: String? = null // Cache pour éviter notifications redondantes
    var currentStage = -1 // Suivi des étapes principales

    // true si le service est déjà en foreground
    var foregroundStarted: Boolean = false

    fun broadcastUpdateStatus(progress: Int, status: String) {
        // Si une demande d'arrêt a été effectuée, ne pas diffuser de mises à jour
        if (stopRequested && !TextUtils.equals(status, getString(R.string.update_cancelled))) {
            Log.d(TAG, "broadcastUpdateStatus ignoré car stopRequested=true (status=" + status + ")")
            return
        }
        // Éviter les mises à jour répétitives
        if (status == currentAction && progress == currentStage) {
            return  // Déjà diffusé, ignorer
        }

        // The pair is stored before the throttle check. A message dropped by the throttle still
        // counts as sent, and the same status and progress sent again later is ignored.
        currentAction = status
        currentStage = progress

        try {
            // Réduire la fréquence des broadcasts
            val currentTime = System.currentTimeMillis()
            // Progress 0 or 100, error texts and "terminé" bypass the throttle. Any other message
            // within 500 ms of the last one is dropped.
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
            editor.putBoolean("is_updating", true)
            editor.putString("last_update_status", status)
            editor.putInt("last_update_progress", progress)
            commitPreferences(editor)

            val statusIntent = Intent(BROADCAST_UPDATE_STATUS)
            statusIntent.putExtra("status", status)
            statusIntent.putExtra("progress", progress)
            BroadcastRegistrar.getInstance(this).sendBroadcast(statusIntent)

            val fullStatus = status + " (" + progress + "%)" // Afficher le pourcentage
            showNotification(fullStatus, false)
            lastStatus = status
            lastProgress = progress
        } catch (e: Exception) {
            // Fallback minimal en cas d'exception
            try {
                lastStatus = status
                lastProgress = progress
            } catch (ignored: Exception) {
            }
        }
    }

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
                // This blocks the calling thread for 500 ms. If interrupted, the interrupt flag is
                // restored for the caller.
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
        try {
            Log.d(TAG, "🧹 Début du nettoyage EPG - suppression des programmes > 7 jours passés")
            ensureDatabase()
            // -1 means no active playlist, so there is nothing to clean.
            val userId = SessionManager2.getInstance(this).activePlaylistId
            if (userId == -1L) {
                Log.w(TAG, "Pas de playlist active pour le nettoyage EPG")
                return
            }
            if (database != null) {
                // Keeps programmes that ended less than 7 days ago. Errors are logged only,
                // because cleanup must not fail the update.
                database?.r(
                    c_2(
                        this@UpdateService,
                        userId,
                        7,
                    )
                )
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
        try {
            // With no instance at all, one open attempt is enough.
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
            // Any error during the check also forces a full rebuild, and a failure there is
            // ignored.
            try {
                database = null
                awaitReadyExecutor()
            } catch (ignored: Exception) {
            }
        }
    }

    companion object {
        private const val TAG = "UpdateService"

        const val BROADCAST_UPDATE_STATUS: String = "com.albevo.wave_iptv.UPDATE_STATUS"
        const val BROADCAST_UPDATE_COMPLETE: String = "com.albevo.wave_iptv.UPDATE_COMPLETE"
    }

    fun completeUpdate(success: String?) {
        try {
            isUpdating = false
            // Resetting stopRequested here lets the next update broadcast again.
            stopRequested = false

            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", false)
            editor.putString("last_update_status", success)
            editor.putInt("last_update_progress", 0)
            commitPreferences(editor)

            val completeIntent = Intent(BROADCAST_UPDATE_COMPLETE)
            // completeUpdate always reports failure. Its parameter is the message text, not a
            // success flag.
            completeIntent.putExtra("success", false)
            completeIntent.putExtra("message", success)
            BroadcastRegistrar.getInstance(this).sendBroadcast(completeIntent)

            // Notifier tous callbacks enregistrés (notification interne)
            val listeners: MutableList<UpdateCallback?> = ArrayList<UpdateCallback?>(updateCallbacks)
            for (cb in listeners) {
                if (cb != null) {
                    try {
                        cb.onComplete(success, false)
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
                val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
                editor.putBoolean("is_updating", false)
                commitPreferences(editor)

                // Progress 0 always passes the throttle, so this error text is shown even right
                // after another broadcast.
                broadcastUpdateStatus(0, getString(R.string.update_error_finalization))
            } catch (ex: Exception) {
                Log.e(TAG, "❌ Erreur critique dans completeUpdate", ex)
            }
        }
    }

    fun parseChannel(item: JSONObject, userId: Long, playlistId: Long, groupId: Long?, originalOrder: Int): ChaineTVEntity {
        val entity: ChaineTVEntity = ChaineTVEntity()
        // stream_id and name are required and throw JSONException when missing. The other fields
        // fall back to empty strings or 0.
        entity.id = item.getInt("stream_id")
        entity.epochStart = userId
        entity.epochEnd = playlistId
        entity.setName(item.getString("name"))
        try {
            // A null updateListener or a failing URL build leaves an empty string instead of
            // failing the whole channel.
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
        // If added is missing or cannot be parsed, last_modified is used instead.
        var epoch = DateUtils.toUnixSeconds(item.optString("added", ""))
        if (epoch == 0) {
            epoch = DateUtils.toUnixSeconds(item.optString("last_modified", ""))
        }
        entity.position = epoch
        entity.setTvgId(item.optString("epg_channel_id", ""))
        entity.sourceId = groupId
        entity.groupIndex = originalOrder
        entity.lastEdit = null
        Log.v(
            TAG,
            "Chaine créée (UpdateService): id=" + entity.id + ", nom=" + entity.name + ", userId=" + entity.epochStart + ", playlistId=" + entity.epochEnd + ", groupId=" + entity.sourceId + ", originalOrder=" + entity.groupIndex
        )
        return entity
    }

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
        val g: GroupEntity? = database!!.groupDao()
            .getGroupById(groupId)
        if (g != null) {
            film.rating = g.getOrder()
        } else {
            // default to unknown category order when not found
            film.rating = 9999
        }
        // Determine year from added, then last_modified
        var epoch = DateUtils.toUnixSeconds(item.optString("added", ""))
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
        playlistId: String
    ) {
        var attempt = 1
        var lastException: IOException? = null
        while (attempt <= 3) {
            if (!shouldContinue()) {
                throw InterruptedIOException("EPG download cancelled")
            }

            var totalBytesRead = 0L
            try {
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
                                        if (!shouldContinue()) {
                                            throw InterruptedIOException("EPG download cancelled")
                                        }
                                        output.write(buffer, 0, bytesRead)
                                        totalBytesRead += bytesRead

                                        val now = SystemClock.elapsedRealtime()
                                        // Progress is sent at most every 500 ms at the fixed stage
                                        // 82, in whole megabytes: 5.9 MB read shows as 5.
                                        if (now - lastReport > 500) {
                                            val mbRead = (totalBytesRead / (1024 * 1024)).toInt()
                                            broadcastUpdateStatus(
                                                82,
                                                context.getString(R.string.update_epg_download_progress, mbRead)
                                            )
                                            // This may block the download thread while a manual
                                            // update is active, so cancellation is only seen again
                                            // once it returns.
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

                // The log shows at least 1 MB, so a 300 KB file logs as 1 MB.
                val sizeMB = maxOf(1L, totalBytesRead / (1024 * 1024))
                Log.d(TAG, String.format(Locale.US, "📥 Téléchargement EPG complet en %d MB", sizeMB))
                return
            } catch (e: Exception) {
                // Non-IO errors are wrapped so the retry rules see one type. The wrapper's message
                // is the cause's toString(), so the keyword test also matches the cause's class
                // name.
                val ioEx = if (e is IOException) e else IOException(e)
                lastException = ioEx
                val isInterrupted = ioEx is InterruptedIOException
                // Every InterruptedIOException is rethrown at once and never retried, so a
                // cancellation from shouldContinue() ends the download on the first check.
                if (isInterrupted) {
                    throw ioEx
                }

                if (attempt >= 3 || !shouldContinue() || isInterrupted) {
                    throw ioEx
                }

                // Only socket, timeout and EOF errors, or messages with "reset", "closed",
                // "timeout" or "connection", get another attempt. A null stream gives "Flux EPG
                // null", which matches none of these, so it fails on the first try.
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

    fun buildNotification(message: String?): Notification {
        val notificationIntent = Intent(this, MainActivity::class.java)
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later. Request code 0
        // means every notification reuses the same intent.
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

    fun parseSerie(
        item: JSONObject,
        userId: Long,
        playlistId: Long,
        groupId: Long?
    ): SerieEntity {
        val serie: SerieEntity = SerieEntity()
        // series_id and name are required; getInt and getString throw JSONException if they are
        // missing, and that error reaches the caller.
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
        val g: GroupEntity? = database!!.groupDao()
            .getGroupById(groupId)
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
        // Series prefer last_modified and fall back to added, the reverse of films and channels.
        var epoch = DateUtils.toUnixSeconds(item.optString("last_modified", ""))
        if (epoch == 0) {
            epoch = DateUtils.toUnixSeconds(item.optString("added", ""))
        }
        serie.rating = epoch
        serie.genre = item.optString("youtube_trailer", "")
        // backdrop_path is an array in JSON; if present take first element
        val backdropArr = item.optJSONArray("backdrop_path")
        // backdrop_path is taken only when it is a non-empty array. A string value or an empty
        // array leaves the field unchanged.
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
        val category = serie.resolveCategoryName()
        // "Autres" is used when no category name can be resolved.
        serie.categoryName = category ?: "Autres"

        return serie
    }

    fun finishUpdate(success: Boolean) {
        val ctxCoord = applicationContext
        // compareAndSet clears the manual flag once, so the state broadcast goes out only once
        // even if finishUpdate runs twice.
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
            // On failure the last stored status decides the message. Text with "avertissement"
            // becomes the warnings message. Text with the "aucune tâche" string is kept as it is.
            // Anything else, including an empty status, becomes the generic failure.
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
                try {
                    database?.playlistDao()?.updateLastUpdate(playlistId, Date())
                } catch (dbEx: Exception) {
                }
            }

            val editor = getSharedPreferences("IPTVPrefs", MODE_PRIVATE).edit()
            editor.putBoolean("is_updating", false)
            editor.putBoolean("is_auto_update_in_progress", false)
            editor.putLong("last_update_time", System.currentTimeMillis())
            editor.putString("last_update_status", statusMsg)
            // A finished run stores 100 on success and 0 on failure, so a reader of prefs can tell
            // the two apart.
            editor.putInt("last_update_progress", if (success) 100 else 0)
            commitPreferences(editor)

            val completeIntent = Intent(BROADCAST_UPDATE_COMPLETE)
            completeIntent.putExtra("success", success)
            completeIntent.putExtra("message", statusMsg)
            BroadcastRegistrar.getInstance(this).sendBroadcast(completeIntent)

            // Notifier tous les callbacks
            val listeners: MutableList<UpdateCallback?> = ArrayList<UpdateCallback?>(updateCallbacks)
            for (cb in listeners) {
                if (cb != null) {
                    try {
                        cb.onComplete(statusMsg, success)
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

    /**
     * Every client gets the same binder instance.
     */
    override fun onBind(intent: Intent): IBinder {
        return binder
    }

}
