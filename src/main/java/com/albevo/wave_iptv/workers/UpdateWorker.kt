/*
 * Runs one automatic update pass in WorkManager, in one of two scopes. The content scope processes
 * content types one after another through UpdateEngine.processContentType until the next type
 * would be EPG, then enqueues a delayed follow-up worker in EPG scope. The EPG scope runs only EPG
 * and reschedules itself on retryable failures. doWork must first acquire the AUTO mode in
 * ModeStore, which its finally block clears; it also holds wake and Wi-Fi locks during the run.
 * Progress and status go to several SharedPreferences files that onStopped reads again to release
 * the EPG lock and schedule a resume under the single unique work name also used by
 * clearFollowUpSchedule.
 */
package com.albevo.wave_iptv.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.PowerManager
import androidx.recyclerview.widget.j
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.session.SessionManager2
import va.UpdateEngine
import app.util.HttpFetcher
import app.util.IptvUtils
import app.util.ModeStore
import app.util.SyncMode
import app.util.UrlValidationUtils
import app.util.StringFormatter
import app.util.DebugLog
import app.media.ContentType
import com.albevo.wave_iptv.update.model.SyncOptions
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.UpdateService
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@Suppress("DEPRECATION")
class UpdateWorker(
    context: Context,
    private val workerParams: WorkerParameters
) : Worker(context, workerParams) {

    /**
     * Replaced in doWork by a fresh instance built on the application context, after the executor
     * of the one from init is shut down. onStopped uses whichever instance is current.
     */
    private var engine: UpdateEngine
    /**
     * Passed to processContentType only for EPG. onStopped sets it to true, so an EPG run in
     * progress can see the stop request while it is running.
     */
    private val cancelled = AtomicBoolean(false)
    /**
     * Set in onStopped, which can run on another thread. runEpgPipeline copies it into cancelled,
     * so a stop that came before the EPG call starts is not lost.
     */
    @Volatile
    private var stopping = false
    /**
     * The type being processed. onStopped reads it from another thread to decide whether the
     * resume follow-up targets EPG or content. It is null outside a run.
     */
    @Volatile
    private var currentType: ContentType? = null

    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null

    companion object {
        /**
         * 30 minutes, which is 1,800,000 ms. The wake lock releases itself after this long even if
         * releaseLocks never runs.
         */
        private val WAKE_LOCK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30)

        // Portées de travail : pipeline contenu ou EPG seul
        private const val SCOPE_CONTENT = 1
        private const val SCOPE_EPG = 2

        /**
         * Position of an UpdateEngine.processContentType code (1 next type, 2 done, 3 retry,
         * 4 error) in that order: 0 next type, 1 done, 2 retry, 3 error.
         */
        private fun resultOrdinal(result: Int): Int = result - 1

        /**
         * Checks an HTTPS source by probing it, and then probing its HTTP form, before the update
         * uses it. A null result means normalizePlaylistUrls leaves that URL as it is.
         */
        private fun resolveFallbackUrl(url: String?, epg: Boolean): String? {
            if (url.isNullOrEmpty()) return null
            // The predicate removes every leading and trailing character up to and including a
            // space, which covers control characters, the same set as Java's String.trim.
            val trimmed = url.trim { it <= ' ' }

            // On ne tente une bascule que si la source est HTTPS maintenant
            if (!trimmed.lowercase(java.util.Locale.ROOT).startsWith("https://")) {
                return null
            }

            // Si HTTPS répond correctement, on ne change rien
            if (probeUrl(trimmed, epg)) {
                return null
            }

            // Sinon, on teste le même host en HTTP, sans l'enregistrer: l'adresse HTTPS est gardée
            val downgraded = UrlValidationUtils.downgradeToHttp(trimmed)
            // A null, empty or unchanged downgrade leaves no distinct HTTP address to probe.
            if (downgraded.isNullOrEmpty() || downgraded == trimmed) {
                return null
            }

            if (probeUrl(downgraded, epg)) {
                android.util.Log.i(
                    "UpdateWorker",
                    (if (epg) "[EPG]" else "[M3U]") + " HTTP répond mais HTTPS échoue, adresse HTTPS gardée: " + trimmed
                )
                return null
            }

            return null
        }

        /**
         * Reports whether a connection can be opened, following redirects, and its possibly
         * gzipped body stream obtained. The stream is not read. The EPG probe passes 15000 as the
         * last argument where the M3U probe passes 8000.
         */
        private fun probeUrl(url: String, epg: Boolean): Boolean {
            var input: InputStream? = null
            return try {
                if (epg) {
                    val conn = HttpFetcher.openWithRedirects(URL(url), 8000, 15000)
                    input = HttpFetcher.unwrapGzip(conn, conn.inputStream)
                } else {
                    val conn = HttpFetcher.openWithRedirects(URL(url), 8000, 8000)
                    input = HttpFetcher.unwrapGzip(conn, conn.inputStream)
                }
                // Any IOException, including MalformedURLException thrown by the URL constructor,
                // yields false. Other exception types propagate to the caller, where
                // normalizePlaylistUrls catches them.
                true
            } catch (e: IOException) {
                android.util.Log.w(
                    "UpdateWorker",
                    (if (epg) "[EPG]" else "[M3U]") + " probe échouée pour " + url + ": " + e.message
                )
                false
            } finally {
                if (input != null) {
                    try {
                        input.close()
                    } catch (_: IOException) {
                    }
                }
            }
        }
    }

    init {
        engine = UpdateEngine(context)
    }

    /**
     * Called by WorkManager when the work is cancelled or its constraints are lost. It flags the
     * stop, frees the EPG lock, records the cancellation and, unless a manual run asked for no
     * follow-ups, schedules a resume 10 s later.
     */
    override fun onStopped() {
        android.util.Log.w("UpdateWorker", "🛑 Worker onStopped() appelé - nettoyage en cours...")
        stopping = true
        cancelled.set(true)

        // The id stored by the engine takes precedence. The id captured after the last EPG call is
        // used only when the preference no longer holds one.
        val epgWorkerId = engine.context
            .getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE)
            .getString("epg_worker_id", null)

        if (epgWorkerId != null) {
            android.util.Log.w("UpdateWorker", "🔓 Release EPG lock sur annulation: ${epgWorkerId.substring(0, 8)}")
            engine.releaseEpgLock(epgWorkerId)
        } else if (capturedEpgWorkerId != null) {
            android.util.Log.w("UpdateWorker", "🔓 Tentative release EPG lock avec workerId capturé: ${capturedEpgWorkerId!!.substring(0, 8)}")
            engine.releaseEpgLock(capturedEpgWorkerId)
        }
        // Cleared in both cases so a later call does not release the same id twice.
        capturedEpgWorkerId = null

        applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putString("last_update_status", "Mise à jour annulée")
            .putLong("last_cancel_time", System.currentTimeMillis())
            .apply()

        IptvUtils.setAutoWorkerActive(applicationContext, false)
        releaseLocks()
        // suppress_followup set to true in AutoUpdateCoordinator marks a manual update. In that
        // case no follow-up is scheduled.
        if (applicationContext
            ?.getSharedPreferences("AutoUpdateCoordinator", Context.MODE_PRIVATE)
            ?.getBoolean("suppress_followup", false) == true
        ) {
            android.util.Log.i("UpdateWorker", "⏸️ Pas de follow-up: annulation manuelle detectée.")
        } else if (engine.isUpdateRunning()) {
            // When no type is recorded for this run, the engine's persisted type decides. The
            // resolved type is sent as forced_content_type, so the resumed worker starts on it.
            val fallbackType = currentType ?: engine.resolveContentType()
            // Si on était en phase EPG, reprendre directement l'EPG au lieu de revenir aux contenus
            if (fallbackType == ContentType.EPG) {
                scheduleFollowUp(
                    type = ContentType.EPG,
                    scope = SCOPE_EPG,
                    delaySeconds = 10,
                    reason = "reprise EPG après interruption",
                    policy = ExistingWorkPolicy.REPLACE
                )
            } else {
                scheduleFollowUp(
                    type = fallbackType,
                    scope = SCOPE_CONTENT,
                    delaySeconds = 10,
                    reason = "reprise contenu après interruption",
                    policy = ExistingWorkPolicy.REPLACE
                )
            }
        }
        // Runs after scheduling, because scheduleFollowUp still asks the engine whether an update
        // is running and which type is current.
        engine.shutdownExecutor()

        ModeStore.clearMode(SyncMode.AUTO)
        android.util.Log.w("UpdateWorker", "🛑 Worker cleanup terminé")
    }

    /**
     * Steps run in this order: mode acquisition, manual-run check, reset of a fresh launch,
     * attempt limit, locks, preconditions, network, URL normalization, engine rebuild, type
     * choice, a second network check, then one pipeline.
     */
    override fun doWork(): Result {
        // Resets the stop flags and the current type before anything reads them, so values left
        // from a stop do not leak into this run.
        cancelled.set(false)
        currentType = null
        stopping = false

        val requestedMode = SyncMode.AUTO
        // Returns before the try block, so the finally that clears the mode does not run. This is
        // correct because this worker never acquired the mode.
        if (!ModeStore.tryAcquire(requestedMode)) {
            android.util.Log.w(
                "UpdateWorker",
                "Another update is already running (${ModeStore.current.get()}), retrying later."
            )
            return Result.retry()
        }

        // A manual run is in progress. The mode taken above is released by hand, and success is
        // returned so WorkManager does not retry this request.
        if (applicationContext
            ?.getSharedPreferences("AutoUpdateCoordinator", Context.MODE_PRIVATE)
            ?.getBoolean("suppress_followup", false) == true
        ) {
            android.util.Log.i(
                "UpdateWorker",
                "🙅 Auto-update supprimée: exécution manuelle en cours, Worker ignoré."
            )
            ModeStore.clearMode(requestedMode)
            UpdateService.scheduleAutoUpdate(applicationContext, true)
            return Result.success()
        }

        IptvUtils.setAutoWorkerActive(applicationContext, true)

        // Détecter si c'est une reprise planifiée ou un nouveau lancement
        val isFollowUp = workerParams.inputData.keyValueMap["is_follow_up"] as? Boolean ?: false
        // An unknown enum name is logged and becomes null. The engine then resolves the type
        // itself.
        val forcedType = (workerParams.inputData.keyValueMap["forced_content_type"] as? String)
            ?.let {
                try {
                    ContentType.valueOf(it)
                } catch (e: IllegalArgumentException) {
                    android.util.Log.w("UpdateWorker", "⚠️ Type forcé invalide reçu: $it", e)
                    null
                }
            }
        // The stored scope string is compared with j.a of each scope constant, which is the same
        // call scheduleFollowUp uses to write it. A missing or unmatched value falls back to
        // content. Example: forced type EPG with no scope key gives SCOPE_EPG.
        val workScope = run {
            val workName = workerParams.inputData.keyValueMap["work_scope"] as? String
            if (workName.isNullOrEmpty()) SCOPE_CONTENT
            else intArrayOf(SCOPE_CONTENT, SCOPE_EPG).firstOrNull { j.a(it) == workName } ?: SCOPE_CONTENT
        }.let { scope ->
            // Garde-fou: EPG ne doit jamais passer par CONTENT.
            if (forcedType == ContentType.EPG) SCOPE_EPG else scope
        }

        DebugLog.appendAndLog(
            StringBuilder("📛 Tags Worker: ").append(workerParams.tags).append(", followUp=")
                .append(isFollowUp).append(", scope=").append(j.a(workScope)),
            if (forcedType != null) ", forcedType=" + forcedType.name else "",
            "UpdateWorker"
        )

        // Un nouveau lancement réinitialise une mise à jour précédente restée marquée active
        if (isFollowUp) {
            android.util.Log.d("UpdateWorker", "🔁 Worker identifié comme reprise planifiée (follow-up)")
            // En cas de reprise, ne pas reset les progrès
        } else {
            android.util.Log.d("UpdateWorker", "🆕 Worker identifié comme lancement (auto/manuelle)")
            // Only a fresh content launch resets state. A fresh EPG launch, or any follow-up,
            // keeps the progress that is already stored.
            if (workScope == SCOPE_CONTENT && engine.isUpdateRunning()) {
                android.util.Log.w("UpdateWorker", "⚠️ Mise à jour précédente toujours marquée active - réinitialisation forcée")
                clearFollowUpSchedule()
                android.util.Log.w(
                    "UpdateEngine",
                    "🔄 Réinitialisation complète demandée - démarrage d'un nouveau cycle de mise à jour"
                )
                // Releases the EPG lock held under the stored id before the EPG progress, which
                // may hold that id, is cleared.
                val epgWorkerId = engine.context
                    .getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE)
                    .getString("epg_worker_id", null)
                if (epgWorkerId != null) {
                    engine.releaseEpgLock(epgWorkerId)
                }
                engine.clearEpgProgress()
                val context = engine.context
                context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("is_updating", false)
                    .remove("current_content_type")
                    .remove("update_start_time")
                    .apply {
                        // This block is Kotlin's apply scope function on the editor. It removes
                        // the per-type completed keys for every ContentType, and the editor's own
                        // apply() that follows then writes all the edits asynchronously.
                        ContentType.values().forEach { ct ->
                            remove("completed_${ct.name.lowercase(Locale.getDefault())}")
                            remove("completed_time_${ct.name.lowercase(Locale.getDefault())}")
                        }
                    }
                    .apply()
                context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("is_updating", false)
                    .putBoolean("is_auto_update_in_progress", false)
                    .putString("last_update_status", context.getString(R.string.update_preparation))
                    .putInt("last_update_progress", 0)
                    .apply()
            }
            // Each fresh launch restarts the EPG retry budget of five rescheduled attempts.
            clearEpgRetryCount()
        }

        System.currentTimeMillis()
        // runAttemptCount counts WorkManager retries of this same request. Example: the sixth
        // retry has an attempt value of 6 and fails here, with the error recorded and any pending
        // follow-up cancelled.
        val attempt = workerParams.runAttemptCount
        if (attempt > 0) {
            DebugLog.logWithCount(attempt.toLong(), "🔁 Tentative ", " / 5", "UpdateWorker")
        }

        if (attempt > 5) {
            android.util.Log.e("UpdateWorker", "❌ Limite de retries dépassée ($attempt > 5)")
            saveError("Limite de retries atteinte")
            clearFollowUpSchedule()
            IptvUtils.setAutoWorkerActive(applicationContext, false)
            ModeStore.clearMode(requestedMode)
            return Result.failure()
        }

        android.util.Log.i("UpdateWorker", "🚀 Worker optimisé démarré - CHUNKING PAR TYPE")
        android.util.Log.i("UpdateWorker", "⏰ Heure: ${SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(Date())}")
        android.util.Log.i("UpdateWorker", "🆔 Worker ID: ${workerParams.id}")
        android.util.Log.i("UpdateWorker", "⏱️ Timeout par type: 1200s")

        // The finally block runs for every return inside the try, including the early failure and
        // retry returns. It releases the locks, the executor, the current type, the auto-worker
        // flag and the mode.
        return try {
            // Either lock may come back null when it cannot be created. releaseLocks handles a
            // null field.
            wifiLock = acquireWifiLock()
            wakeLock = acquireWakeLock()

            if (!checkPreconditions()) {
                android.util.Log.w("UpdateWorker", "⚠️ Préconditions non remplies")
                return Result.failure()
            }

            if (!isNetworkAvailable()) {
                android.util.Log.w(
                    "UpdateWorker",
                    "📡 Réseau indisponible ou non validé - tentative différée"
                )
                saveNetworkRetry(null)
                return Result.retry()
            }

            normalizePlaylistUrls()

            engine.shutdownExecutor()
            engine = UpdateEngine(applicationContext)
            // Called on the new engine before the type is resolved, so the type choice reads state
            // this call has already dealt with.
            engine.clearStaleUpdate()

            // A forced type is also written to the engine, so the engine and the worker agree on
            // where to start.
            val canonicalType = forcedType?.also { engine.overrideContentType(it) } ?: engine.resolveContentType()
            // An EPG-scope worker must process EPG even when the engine's persisted type is a
            // content type. The engine is overridden to match.
            val typeToUse = if (workScope == SCOPE_EPG && canonicalType != ContentType.EPG) {
                android.util.Log.w(
                    "UpdateWorker",
                    "📌 Worker EPG reçu mais type courant=$canonicalType - forçage EPG"
                )
                engine.overrideContentType(ContentType.EPG)
                ContentType.EPG
            } else {
                canonicalType
            }
            currentType = typeToUse
            android.util.Log.i(
                "UpdateWorker",
                "📋 Type actuel à traiter: ${typeToUse.key.uppercase(Locale.getDefault())}"
            )

            val prefs = engine.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            // The first four flags are fixed to true. Only the last one comes from the
            // keep_favorites preference, which defaults to true.
            val options = SyncOptions(
                true,
                true,
                true,
                true,
                prefs.getBoolean("keep_favorites", true)
            )

            android.util.Log.d(
                "UpdateWorker",
                "⚙️ Options: films=true, series=true, channels=true, epg=true"
            )

            // The network is checked again right before the long pipeline. This time the target
            // type is recorded, so the status message names it.
            if (!isNetworkAvailable()) {
                android.util.Log.w(
                    "UpdateWorker",
                    "📡 Réseau perdu pendant la préparation - nouvelle tentative ultérieure"
                )
                saveNetworkRetry(typeToUse)
                return Result.retry()
            }

            if (workScope == SCOPE_EPG) {
                runEpgPipeline(options)
            } else {
                runContentPipeline(typeToUse, options)
            }

        } catch (e: Exception) {
            android.util.Log.e("UpdateWorker", "💥 Erreur critique Worker", e)
            saveError(e.message)
            Result.failure()
        } finally {
            releaseLocks()
            engine.shutdownExecutor()
            currentType = null
            IptvUtils.setAutoWorkerActive(applicationContext, false)
            ModeStore.clearMode(requestedMode)
        }
    }

    /**
     * Processes content types one after another within this single run, until the EPG step is
     * handed to a separate worker, the engine reports completion, or a retry or error ends the
     * run.
     */
    private fun runContentPipeline(startType: ContentType, options: SyncOptions): Result {
        // This local variable shadows the field of the same name. The field is updated explicitly
        // through this.currentType so that onStopped sees progress.
        var currentType = startType
        if (currentType == ContentType.EPG) {
            android.util.Log.i("UpdateWorker", "ℹ️ Pipeline contenu déjà terminé - bascule vers EPG")
            // The content types are already done. Only the EPG follow-up, or the final completion
            // when EPG is off, is left.
            if (options.epgEnabled) {
                clearEpgRetryCount()
                scheduleFollowUp(
                    type = ContentType.EPG,
                    scope = SCOPE_EPG,
                    delaySeconds = 30,
                    reason = "transition vers EPG",
                    policy = ExistingWorkPolicy.APPEND_OR_REPLACE
                )
            } else {
                android.util.Log.i("UpdateWorker", "ℹ️ Option EPG désactivée - finalisation immédiate")
                markAllTypesCompleted()
                clearFollowUpSchedule()
            }
            return Result.success()
        }

        while (currentType != ContentType.EPG) {
            val typeStartTime = System.currentTimeMillis()
            this.currentType = currentType
            android.util.Log.i("UpdateWorker", "🔄 Traitement ${currentType.key.uppercase(Locale.getDefault())} (bundle contenu)")
            saveTypeStarted(currentType)

            // No cancel flag is passed for content types, so a stop cannot interrupt a content
            // type while the engine is processing it.
            val result = engine.processContentType(currentType, options, null)
            val duration = System.currentTimeMillis() - typeStartTime

            // Ordinal du résultat : 0 = type terminé, 1 = mise à jour complète, 2 = retry, sinon erreur critique
            when (resultOrdinal(result)) {
                0 -> {
                    val previousType = currentType
                    // The next type is chosen by enum position. Example: ordinal 1 gives CHANNELS.
                    // Ordinal 3 or higher gives null, which finishes the whole update.
                    val nextType = when (currentType.ordinal) {
                        0 -> ContentType.SERIES
                        1 -> ContentType.CHANNELS
                        2 -> ContentType.EPG
                        else -> null
                    }

                    android.util.Log.i(
                        "UpdateWorker",
                        "✅ ${previousType.key.uppercase(Locale.getDefault())} terminé → ${nextType?.key?.uppercase(Locale.getDefault()) ?: "(fin)"}"
                    )
                    saveTypeCompleted(previousType)
                    // Called after saveTypeCompleted. Both edits apply in call order, so the
                    // status text written here replaces the one written just before.
                    saveTypeProgress(previousType)

                    if (nextType == null) {
                        android.util.Log.i("UpdateWorker", "🎉 Tous les contenus terminés par pipeline contenu")
                        markAllTypesCompleted()
                        clearFollowUpSchedule()
                        return Result.success()
                    }

                    if (nextType == ContentType.EPG) {
                        if (options.epgEnabled) {
                            clearEpgRetryCount()
                            // A 30 s delay, using APPEND_OR_REPLACE so the EPG worker queues
                            // behind unfinished work of the same unique name instead of cancelling
                            // it.
                            scheduleFollowUp(
                                type = ContentType.EPG,
                                scope = SCOPE_EPG,
                                delaySeconds = 30,
                                reason = "bundle terminé",
                                policy = ExistingWorkPolicy.APPEND_OR_REPLACE
                            )
                        } else {
                            android.util.Log.i("UpdateWorker", "ℹ️ EPG désactivé - mise à jour complète")
                            markAllTypesCompleted()
                            clearFollowUpSchedule()
                        }
                        return Result.success()
                    }
                    currentType = nextType
                }

                1 -> {
                    android.util.Log.i(
                        "UpdateWorker",
                        "🎉 Mise à jour complète signalée depuis UpdateEngine (bundle contenu)"
                    )
                    markAllTypesCompleted()
                    clearFollowUpSchedule()
                    return Result.success()
                }

                2 -> {
                    android.util.Log.w(
                        "UpdateWorker",
                        "⚠️ ${currentType.key.uppercase(Locale.getDefault())} en échec - retry (${duration / 1000}s)"
                    )
                    saveRetryStatus(currentType)
                    // Example: on attempt 4 the worker returns retry. On the next run, with
                    // attempt 5, the same branch fails and cancels follow-ups.
                    return if (workerParams.runAttemptCount < 5) {
                        Result.retry()
                    } else {
                        android.util.Log.e("UpdateWorker", "❌ Limite de retries atteinte pour ${currentType.key}")
                        saveError("Retry max atteint sur ${currentType.key}")
                        clearFollowUpSchedule()
                        Result.failure()
                    }
                }

                else -> {
                    android.util.Log.e("UpdateWorker", "❌ Erreur critique sur ${currentType.key.uppercase(Locale.getDefault())}")
                    saveError("Erreur critique sur ${currentType.key}")
                    clearFollowUpSchedule()
                    return Result.failure()
                }
            }
        }

        android.util.Log.i("UpdateWorker", "ℹ️ Aucun contenu à traiter - succès silencieux")
        return Result.success()
    }

    /**
     * Runs only EPG in its own worker. Retryable failures are handled by enqueueing a new delayed
     * follow-up rather than by WorkManager's retry, and are counted in epg_retry_count.
     */
    private fun runEpgPipeline(options: SyncOptions): Result {
        if (!options.epgEnabled) {
            android.util.Log.i("UpdateWorker", "ℹ️ EPG désactivé via options - finalisation directe")
            clearEpgRetryCount()
            markAllTypesCompleted()
            clearFollowUpSchedule()
            return Result.success()
        }

        val epgType = ContentType.EPG
        currentType = epgType
        android.util.Log.i("UpdateWorker", "🔄 Traitement EPG (worker dédié)")
        saveTypeStarted(epgType)

        // Copies a stop request that arrived before this point into the flag the engine watches.
        cancelled.set(stopping)
        val result = engine.processContentType(epgType, options, cancelled)

        // Capturer le workerId EPG pour pouvoir le libérer dans onStopped()
        val epgWorkerId = engine.context
            .getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE)
            .getString("epg_worker_id", null)
        // Kept in a field so that onStopped can still release the lock after the engine has
        // removed the id from preferences.
        capturedEpgWorkerId = epgWorkerId
        if (epgWorkerId != null) {
            // Ids shorter than 8 characters make substring throw. In that case only the length is
            // logged.
            try {
                android.util.Log.d("UpdateWorker", "📋 EPG workerId capturé: ${epgWorkerId.substring(0, 8)}")
            } catch (e: Exception) {
                android.util.Log.d("UpdateWorker", "📋 EPG workerId capturé (long=${epgWorkerId.length})")
            }
        }

        // Ordinal du résultat : 0 ou 1 = succès, 2 = retry, sinon erreur critique
        return when (resultOrdinal(result)) {
            0, 1 -> {
                android.util.Log.i("UpdateWorker", "🎉 EPG terminé avec succès")
                clearEpgRetryCount()
                saveTypeCompleted(epgType)
                saveTypeProgress(epgType)
                markAllTypesCompleted()
                clearFollowUpSchedule()
                capturedEpgWorkerId = null // Réinitialiser après completion
                Result.success()
            }

            2 -> {
                android.util.Log.w("UpdateWorker", "⚠️ EPG en échec - retry")
                saveRetryStatus(epgType)
                val prefs = applicationContext.getSharedPreferences("UpdateWorkerState", Context.MODE_PRIVATE)
                // The counter lives in preferences because each retry is a new worker instance. It
                // is cleared on success, on the final failure and on each fresh launch.
                val attempts = prefs.getInt("epg_retry_count", 0) + 1
                prefs.edit().putInt("epg_retry_count", attempts).apply()
                if (attempts <= 5) {
                    // Attempts 1 to 5 give delays of 10, 20, 30, 40 and 50 seconds.
                    val delay = if (attempts == 1) 10L else (10L * attempts).coerceAtMost(180L)
                    val reason = StringFormatter.prefixedBuilder(attempts.toLong(), "retry EPG (tentative ", ")").toString()
                    scheduleFollowUp(
                        type = epgType,
                        scope = SCOPE_EPG,
                        delaySeconds = delay,
                        reason = reason,
                        policy = ExistingWorkPolicy.APPEND_OR_REPLACE
                    )
                    android.util.Log.i("UpdateWorker", "⏭️ Reprise EPG auto planifiée (tentative $attempts)")
                    // Success is returned because the retry already exists as a new enqueued
                    // request. This keeps WorkManager from also retrying this one.
                    Result.success()
                } else {
                    android.util.Log.e("UpdateWorker", "❌ Limite de reprises EPG atteinte ($attempts)")
                    saveError("Retry max atteint sur EPG")
                    clearFollowUpSchedule()
                    clearEpgRetryCount()
                    Result.failure()
                }
            }

            else -> {
                android.util.Log.e("UpdateWorker", "❌ Erreur critique pendant l'EPG")
                saveError("Erreur critique sur EPG")
                clearFollowUpSchedule()
                clearEpgRetryCount()
                Result.failure()
            }
        }
    }

    /**
     * Marks the whole update as finished in IPTVPrefs and stamps the active playlist's last update
     * date. It logs the preferences before and after the edit.
     */
    private fun markAllTypesCompleted() {
        android.util.Log.i("UpdateWorker", "🎉 markAllTypesCompleted() APPELÉ - Début nettoyage état global")
        val context = applicationContext
        val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val wasUpdating = prefs.getBoolean("is_updating", false)
        val oldStatus = prefs.getString("last_update_status", "")
        val oldProgress = prefs.getInt("last_update_progress", 0)
        android.util.Log.d("UpdateWorker", "🔍 AVANT: is_updating=$wasUpdating, status='$oldStatus', progress=$oldProgress")

        val editor = prefs.edit()

        editor.putBoolean("is_updating", false)
        editor.putBoolean("is_auto_update_in_progress", false)
        editor.remove("current_update_type")
        editor.remove("update_start_time")
        editor.putLong("last_update_check", System.currentTimeMillis())
        editor.putString("last_update_status", "Mise à jour automatique terminée (4 types)")
        editor.putInt("last_update_progress", 100)

        android.util.Log.d("UpdateWorker", "🔍 CHANGEMENTS: is_updating=false, status='Mise à jour automatique terminée (4 types)', progress=100")

        // commit() writes synchronously, unlike the apply() calls elsewhere. This lets the
        // read-back below see the new values.
        val committed = editor.commit()
        android.util.Log.d("UpdateWorker", "🔍 SharedPreferences commit() réussi: $committed")

        val nowUpdating = prefs.getBoolean("is_updating", false)
        val newStatus = prefs.getString("last_update_status", "")
        val newProgress = prefs.getInt("last_update_progress", 0)
        android.util.Log.d("UpdateWorker", "🔍 APRÈS: is_updating=$nowUpdating, status='$newStatus', progress=$newProgress")

        android.util.Log.i("UpdateWorker", "🧹 État global marqué comme terminé - 4 types traités")

        // A database failure here is only logged. The update is still reported as finished.
        try {
            val activePlaylistId = SessionManager2.getInstance(context).getActivePlaylistId()
            if (activePlaylistId != -1L) {
                AppDatabase.getInstance(context).getPlaylistDao().updateLastUpdate(activePlaylistId, Date())
                android.util.Log.d("UpdateWorker", "📅 Dernière mise à jour playlist (auto) mise à jour")
            }
        } catch (e: Exception) {
            android.util.Log.w("UpdateWorker", "⚠️ Impossible de mettre à jour la date de dernière mise à jour (auto)", e)
        }
    }

    /**
     * Marks the update as running with this type. These are the values that saveNetworkRetry,
     * saveError and markAllTypesCompleted later reset.
     */
    private fun saveTypeStarted(type: ContentType) {
        applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_updating", true)
            .putBoolean("is_auto_update_in_progress", true)
            .putString("current_update_type", type.key)
            .putString("last_update_status", "Mise à jour ${type.key} en cours...")
            .putLong("update_start_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Per-type keys are built from the lowercased enum name, for example completed_series. The
     * status text uses the type's key.
     */
    private fun saveTypeCompleted(type: ContentType) {
        applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("completed_${type.name.lowercase(Locale.getDefault())}", true)
            .putLong("completed_time_${type.name.lowercase(Locale.getDefault())}", System.currentTimeMillis())
            .putString("last_update_status", "${type.key} terminé avec succès")
            .apply()

        android.util.Log.d("UpdateWorker", "✅ ${type.key.uppercase(Locale.getDefault())} marqué comme terminé")
    }

    private fun saveTypeProgress(type: ContentType) {
        applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putInt("last_update_progress", 100)
            .putString("last_update_status", "${type.key}: 100%")
            .putLong("last_update_time", System.currentTimeMillis())
            .apply()
    }

    private fun saveRetryStatus(type: ContentType) {
        applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putString("last_update_status", "Retry ${type.key}...")
            .putLong("retry_time_${type.name.lowercase(Locale.getDefault())}", System.currentTimeMillis())
            .apply()
    }

    /**
     * Clears is_updating but keeps the auto-update flag set to true with progress 0. With a null
     * type the label shown is "contenus".
     */
    private fun saveNetworkRetry(type: ContentType?) {
        val prefs = applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val targetLabel = type?.key ?: "contenus"
        prefs.edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", true)
            .putString("current_update_type", targetLabel)
            .putString("last_update_status", j.m("Connexion réseau indisponible - nouvelle tentative pour ", targetLabel))
            .putInt("last_update_progress", 0)
            .putLong("last_update_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Works only on the active playlist. The playlist is written back only when resolveFallbackUrl
     * returns a replacement for the server or EPG URL. Any failure is logged, and the update
     * carries on with the stored URLs.
     */
    private fun normalizePlaylistUrls() {
        val context = applicationContext
        try {
            val activePlaylistId = SessionManager2.getInstance(context).getActivePlaylistId()
            if (activePlaylistId == -1L) return

            // The database or playlist lookup returning null ends normalization without a change.
            val db = AppDatabase.getInstance(context) ?: return
            val playlist = db.getPlaylistDao().getPlaylist(activePlaylistId) ?: return

            var modified = false

            val fallbackServer = resolveFallbackUrl(playlist.serverUrl, false)
            if (fallbackServer != null) {
                playlist.serverUrl = fallbackServer
                modified = true
            }

            val fallbackEpg = resolveFallbackUrl(playlist.epgUrl, true)
            if (fallbackEpg != null) {
                playlist.epgUrl = fallbackEpg
                modified = true
            }

            if (modified) {
                db.getPlaylistDao().updatePlaylist(playlist)
                android.util.Log.i(
                    "UpdateWorker",
                    "🔁 URL playlist normalisées pour l'auto-update (playlistId=$activePlaylistId)"
                )
            }
        } catch (e: Exception) {
            android.util.Log.w("UpdateWorker", "⚠️ Impossible de normaliser les URL avant la mise à jour auto", e)
        }
    }

    /**
     * A null message is written as the text "null" after the prefix.
     */
    private fun saveError(errorMessage: String?) {
        applicationContext
            .getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("is_updating", false)
            .putBoolean("is_auto_update_in_progress", false)
            .remove("update_start_time")
            .putString("last_update_status", "Erreur: $errorMessage")
            .putInt("last_update_progress", 0)
            .putLong("last_error_time", System.currentTimeMillis())
            .apply()
    }

    /**
     * Creates a partial wake lock that keeps the CPU running with the screen off. It is not
     * reference counted, so a single release in releaseLocks frees it. Any failure leads to
     * running without it.
     */
    private fun acquireWakeLock(): PowerManager.WakeLock? {
        return try {
            val powerManager = applicationContext.getSystemService(Context.POWER_SERVICE) as? PowerManager
            powerManager?.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "WaveIPTV:UpdateWakeLock"
            )?.apply {
                setReferenceCounted(false)
                acquire(WAKE_LOCK_TIMEOUT_MS)
                android.util.Log.d("UpdateWorker", "🔒 WakeLock acquis (${WAKE_LOCK_TIMEOUT_MS / 60000} min)")
            }
        } catch (e: Exception) {
            android.util.Log.w("UpdateWorker", "⚠️ Impossible d'acquérir le WakeLock", e)
            null
        }
    }

    /**
     * A high-performance Wi-Fi lock with no timeout. It stays held until releaseLocks.
     */
    private fun acquireWifiLock(): WifiManager.WifiLock? {
        return try {
            val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifiManager?.createWifiLock(
                WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                "WaveIPTV:UpdateWifiLock"
            )?.apply {
                setReferenceCounted(false)
                acquire()
                android.util.Log.d("UpdateWorker", "🔒 WifiLock acquis")
            }
        } catch (e: Exception) {
            android.util.Log.w("UpdateWorker", "⚠️ Impossible d'acquérir le WifiLock", e)
            null
        }
    }

    /**
     * Both onStopped and the finally block of doWork call this. Checking isHeld and clearing the
     * fields makes the second call a no-op.
     */
    private fun releaseLocks() {
        wifiLock?.let { lock ->
            if (lock.isHeld) {
                try {
                    lock.release()
                    android.util.Log.d("UpdateWorker", "🔓 WifiLock relâché")
                } catch (e: Exception) {
                    android.util.Log.w("UpdateWorker", "⚠️ Erreur lors du release WifiLock", e)
                }
            }
        }
        wifiLock = null

        wakeLock?.let { lock ->
            if (lock.isHeld) {
                try {
                    lock.release()
                    android.util.Log.d("UpdateWorker", "🔓 WakeLock relâché")
                } catch (e: Exception) {
                    android.util.Log.w("UpdateWorker", "⚠️ Erreur lors du release WakeLock", e)
                }
            }
        }
        wakeLock = null
    }

    /**
     * Requires the internet capability, plus either validation or no captive portal. Example: an
     * unvalidated network without a portal passes, while an unvalidated captive portal fails.
     */
    private fun isNetworkAvailable(): Boolean {
        val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false

        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false

        val hasInternet = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        val isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ||
            !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL)

        return hasInternet && isValidated
    }

    /**
     * -1 from the session means there is no active user or playlist. An update already marked as
     * running is only logged and does not block the run.
     */
    private fun checkPreconditions(): Boolean {
        val session = SessionManager2.getInstance(engine.context)
        val userId = session.getActiveUserId()
        val playlistId = session.getActivePlaylistId()

        return if (userId != -1L && playlistId != -1L) {
            j.u(
                StringFormatter.prefixedBuilder(userId, "✅ Préconditions OK - userId=", ", playlistId="),
                playlistId,
                "UpdateEngine"
            )

            if (engine.isUpdateRunning()) {
                android.util.Log.d("UpdateWorker", "ℹ️ Mise à jour déjà en cours - reprise normale")
            }
            true
        } else {
            android.util.Log.w(
                "UpdateEngine",
                StringFormatter.prefixedBuilder(userId, "❌ Aucun utilisateur/playlist actif - userId=", ", playlistId=")
                    .append(playlistId).toString()
            )
            android.util.Log.w("UpdateWorker", "❌ Échec préconditions UpdateEngine")
            false
        }
    }

    /**
     * Enqueues another UpdateWorker under the unique name auto_update_followup, with input marking
     * it as a follow-up in the given scope. Nothing is enqueued when the engine no longer reports
     * an update as running.
     */
    private fun scheduleFollowUp(
        type: ContentType?,
        scope: Int,
        delaySeconds: Long,
        reason: String,
        policy: ExistingWorkPolicy = ExistingWorkPolicy.REPLACE
    ) {
        if (!engine.isUpdateRunning()) {
            android.util.Log.w("UpdateWorker", "⏭️ Skip planification: mise à jour déjà terminée ou annulée")
            return
        }
        // Used only for the log line. The forced type is written to the input only when the caller
        // passed one.
        val resolvedType = type ?: engine.resolveContentType()

        // The follow-up waits until some network is connected before it starts, on top of the
        // initial delay.
        val constraints = Constraints(requiredNetworkType = NetworkType.CONNECTED)

        val inputPairs = mutableListOf<Pair<String, Any?>>(
            "is_follow_up" to true,
            "work_scope" to j.a(scope)
        )
        if (type != null) {
            inputPairs.add("forced_content_type" to type.name)
        }

        // Retries of this follow-up request use WorkManager's linear backoff from 24 s, so the
        // wait grows with the attempt number.
        val followUpRequest = OneTimeWorkRequest.Builder(UpdateWorker::class.java)
            .setConstraints(constraints)
            .setInputData(Data.Builder().putAll(inputPairs.toMap()).build())
            .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
            .setBackoffCriteria(
                BackoffPolicy.LINEAR,
                24,
                TimeUnit.SECONDS
            )
            .addTag("auto_update_followup")
            .build()

        // Follow-ups share one unique name. REPLACE cancels any unfinished work with that name,
        // while APPEND_OR_REPLACE chains behind it, or replaces it if it failed or was cancelled.
        WorkManager.getInstance(applicationContext)
            .enqueueUniqueWork("auto_update_followup", policy, followUpRequest)

        android.util.Log.i(
            "UpdateWorker",
            "⏭️ Planification follow-up ${j.a(scope)} → ${resolvedType.key.uppercase(Locale.getDefault())} dans ${delaySeconds}s ($reason)"
        )
        android.util.Log.d("UpdateWorker", "📈 Backoff linéaire plafonné à 120s (5 retries max)")
    }

    private fun clearEpgRetryCount() {
        val prefs = applicationContext.getSharedPreferences("UpdateWorkerState", Context.MODE_PRIVATE)
        // Writes only when the key is present, so a clean state needs no edit.
        if (prefs.contains("epg_retry_count")) {
            prefs.edit().remove("epg_retry_count").apply()
        }
    }

    private fun clearFollowUpSchedule() {
        // Cancels pending or running work under the shared follow-up name. This is the name that
        // scheduleFollowUp enqueues under.
        WorkManager.getInstance(applicationContext).cancelUniqueWork("auto_update_followup")
    }

    // Variable pour capturer le workerId EPG avant sa suppression
    @Volatile
    private var capturedEpgWorkerId: String? = null
}
