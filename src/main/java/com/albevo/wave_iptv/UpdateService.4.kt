package com.albevo.wave_iptv

import android.app.Service
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import app.util.ByteCounter
import app.util.EpgTimeUtils
import app.util.IptvUtils
import app.util.ManualUpdateUtils
import app.util.ModeStore
import app.util.SyncMode
import com.haxapps.waveiptv.R
import e2.BroadcastRegistrar
import app.epg.EpgProgressCallback
import app.epg.UpdateBinder
import api.IdApiClient
import app.session.SessionManager2
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class UpdateService() : Service() {
    val binder: UpdateBinder = UpdateBinder(this)
    var busy = false
    val workerPool: ExecutorService = Executors.newFixedThreadPool(3)
    val auxExecutor: ExecutorService = Executors.newFixedThreadPool(2)

    @Volatile
    var database: AppDatabase? = null
    val channelCache: MutableSet<LiveStream> = HashSet<LiveStream>()
    val activeKeys: MutableSet<String?> = HashSet<String?>()
    lateinit var channelMap: HashMap<Int?, String?>
    var updateListener: IdApiClient? = null

    var userId: Long = 0
    var playlistId: Long = 0
    var lastBroadcastTime: Long = 0L

    var foreground = false

    // Flag global pour savoir si la mise à jour est autorisée (playlist valide)
    @Volatile
    var allowUpdate = false

    fun updateEpgOptimized(): Boolean {
        val byteCounter = ByteCounter()
        ByteCounter.setInstance(byteCounter)
        val prefs = getSharedPreferences("IPTVPrefs", MODE_PRIVATE)
        val isAutoUpdate = prefs.getBoolean("is_auto_update_in_progress", false)
        val requestedMode =
            if (isAutoUpdate) SyncMode.AUTO else SyncMode.MANUAL
        val currentMode = ModeStore.owner.get()
        var lockedByCaller = false

        // When the requested mode already owns the run lock, the run goes ahead without acquiring
        // it. lockedByCaller stays false, so the finally block leaves releasing the lock to
        // whoever took it.
        if (currentMode == requestedMode) {
            Log.d(TAG, "updateEPGOptimized: run lock already held by $requestedMode")
        } else if (currentMode != SyncMode.NONE) {
            // Only a manual run may pre-empt an automatic one. Every other pairing aborts and
            // leaves the current owner alone.
            val canForceStop =
                requestedMode == SyncMode.MANUAL &&
                    currentMode == SyncMode.AUTO

            if (canForceStop) {
                Log.w(TAG, "updateEPGOptimized: auto worker active, requesting cancellation before manual EPG.")
                cancelAutoUpdateWork()
                // After asking the auto work to stop, this retries the lock every 100 ms for up to
                // AUTO_STOP_LOCK_TIMEOUT_MS (15 s) before giving up.
                val deadline =
                    android.os.SystemClock.elapsedRealtime() + AUTO_STOP_LOCK_TIMEOUT_MS
                var acquired = false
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
            if (!ModeStore.tryAcquire(requestedMode)) {
                Log.w(TAG, "updateEPGOptimized: unable to acquire run lock despite NONE owner.")
                broadcastUpdateStatus(80, getString(R.string.update_already_running))
                return false
            }
            lockedByCaller = true
            Log.d(TAG, "updateEPGOptimized: acquired $requestedMode run lock for legacy pipeline.")
        }
        val modeToClear = requestedMode

        var epgLocked = false
        var committed = false
        var activePlaylistId = -1L
        var progressStarted = false
        var fileToDelete: File? = null

        // --- Bloc try principal ---
        return try {
            // Vérifier d'abord si la playlist existe et si la base de données est prête
            allowUpdate = if (this.database != null && playlistId > -1L) isPlaylistValid(playlistId) else true

            // A rebuild is begun only with a database and a playlistId above -1. epgLocked records
            // this so the finally block can abort a rebuild that never committed.
            if (allowUpdate) {
                val database = this.database
                if (database != null && playlistId > -1L) {
                    IptvUtils.beginEpgRebuild(database)
                    epgLocked = true
                }
            }

            broadcastUpdateStatus(80, getString(R.string.update_epg_preparation))
            Log.d(TAG, "⏳ Début de la mise à jour ULTRA-OPTIMISÉE du guide TV")

            val baseBatch = IptvUtils.getEpgBatchSize(this)
            val manualUpdate = ManualUpdateUtils.manualUpdateActive
            // Manual runs use 75% of the configured batch size but never less than 1800. A base of
            // 4000 gives 3000, and a base of 2000 gives 1500, which is raised to 1800. A base of
            // zero or below is used unchanged.
            val optimalBatchSize =
                if (manualUpdate.get() && baseBatch > 0) {
                    (baseBatch * 0.75f).toInt().coerceAtLeast(1800)
                } else {
                    baseBatch
                }

            manualUpdate.get()

            val currentTime = System.currentTimeMillis()
            val pastCutoff = currentTime - TimeUnit.DAYS.toMillis(7L)
            val futureCutoff = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7L)

            broadcastUpdateStatus(80, getString(R.string.update_epg_cleanup))
            cleanupEpg()

            // When the playlist lookup fails, the id falls back to -1, which suppresses both the
            // start and end progress broadcasts.
            activePlaylistId = try {
                if (playlistId > 0) {
                    playlistId
                } else {
                    SessionManager2.getInstance(this).getActivePlaylistId()
                }
            } catch (e: Exception) {
                -1L
            }

            if (activePlaylistId > -1L) {
                broadcastEpgProgress(activePlaylistId, true)
                progressStarted = true
            }

            broadcastUpdateStatus(81, getString(R.string.update_epg_downloading))
            Log.d(TAG, "📥 Début du téléchargement EPG (API ou URL custom)...")

            val playlistDao = this.database!!.playlistDao()
            val playlist = playlistDao.getPlaylist(playlistId)
            val customEpgUrl = playlist?.epgUrl?.trim()?.takeIf { it.isNotEmpty() }

            if (customEpgUrl != null) {
                Log.d(TAG, "📥 EPG custom détectée: $customEpgUrl")
            } else if (updateListener != null) {
                Log.d(TAG, "📥 Pas d'EPG custom - utilisation API optimisée")
            } else {
                Log.e(TAG, "❌ Aucune source EPG disponible (pas d'URL custom et API null)")
                // Returning here still runs the finally block, which releases the run lock and
                // aborts the begun rebuild.
                return false
            }

            val tempFile = try {
                File.createTempFile("epg_", ".xml", cacheDir)
            } catch (ex: IOException) {
                Log.e(TAG, "❌ Impossible de créer le fichier temporaire EPG", ex)
                return false
            }
            // The temp file is recorded as soon as it exists so the finally block deletes it on
            // every path.
            fileToDelete = tempFile

            val downloadStart = android.os.SystemClock.elapsedRealtime()
            downloadEpg(tempFile, this, (customEpgUrl != null), customEpgUrl)
            val downloadMs = android.os.SystemClock.elapsedRealtime() - downloadStart

            broadcastUpdateStatus(85, getString(R.string.update_epg_processing))
            val importStart = android.os.SystemClock.elapsedRealtime()
            // Shared with the background batch writers
            val insertedCount = intArrayOf(0)
            val pendingBatches = AtomicInteger(0)

            val reusableBatch = ArrayList<EPGEntity>(optimalBatchSize)

            var past = 0
            var future = 0
            var totalParsed = 0
            var channelCount = 0
            var tvSeen = false
            var programmeSeen = false

            val invalidTextCounter = AtomicInteger(0)
            var lastMemoryCheck = System.currentTimeMillis()
            var lastProgressReport = System.currentTimeMillis()
            var lastChannelReport = System.currentTimeMillis()

            tempFile.inputStream().buffered(32 * 1024).use { inputStream ->
                val bom = ByteArray(3)
                // A leading UTF-8 BOM is consumed so the parser does not see it before the XML
                // declaration. Any other first three bytes are pushed back with reset().
                inputStream.mark(3)
                val bomRead = inputStream.read(bom, 0, 3)
                if (!(bomRead == 3 && bom[0] == 0xEF.toByte() && bom[1] == 0xBB.toByte() && bom[2] == 0xBF.toByte())) {
                    inputStream.reset()
                }

                val factory = XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = true
                val parser = factory.newPullParser()

                try {
                    parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true)
                } catch (relaxedError: XmlPullParserException) {
                    // Relaxed parsing is optional
                }

                // The input is always decoded as UTF-8, whatever encoding the XML declaration
                // names.
                parser.setInput(InputStreamReader(inputStream, "UTF-8"))

                var currentProgramme: EPGEntity? = null
                var event = parser.eventType

                // shouldContinue() is checked on every event, so a stop request ends the parse at
                // the next element.
                while (event != XmlPullParser.END_DOCUMENT && shouldContinue()) {
                    try {
                        when (event) {
                            XmlPullParser.START_TAG -> {
                                val tagName = parser.name
                                if ("tv" == tagName) {
                                    tvSeen = true
                                } else if ("channel" == tagName && !programmeSeen) {
                                    // Channels are only counted until the first programme
                                    channelCount++
                                    val now = System.currentTimeMillis()
                                    // Channel progress is reported on the first channel, on every
                                    // 250th, or when more than 1.5 s have passed since the last
                                    // report.
                                    if (channelCount == 1 || channelCount % 250 == 0 || now - lastChannelReport > 1500L) {
                                        lastChannelReport = now
                                        reportStage(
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
                                    val startTs = parseTimestamp(startRaw)
                                    val stopTs = parseTimestamp(stopRaw)

                                    // Programmes that end more than 7 days ago or start more than
                                    // 7 days ahead are skipped. The depth loop counts nested tags
                                    // until the matching programme END_TAG, and the continue then
                                    // reprocesses that END_TAG. By then currentProgramme is null,
                                    // because the previous programme's END_TAG cleared it, so
                                    // nothing is queued.
                                    val outOfWindow = (stopTs < pastCutoff) || (startTs > futureCutoff)
                                    if (outOfWindow) {
                                        if (stopTs < pastCutoff) past++ else future++
                                        var depth = 1
                                        while (depth > 0) {
                                            when (parser.next()) {
                                                XmlPullParser.START_TAG -> depth++
                                                XmlPullParser.END_TAG -> depth--
                                            }
                                        }
                                        event = parser.eventType
                                        continue
                                    }

                                    val programme = EPGEntity()
                                    currentProgramme = programme
                                    programme.apply {
                                        channelName = parser.getAttributeValue(null, "channel")
                                        startTime = EpgTimeUtils.normalizeTimestamp(startRaw)
                                        stopTime = EpgTimeUtils.normalizeTimestamp(stopRaw)
                                        channelId = this@UpdateService.playlistId
                                        hasReminder = false
                                        // startHour is set to the programme length in minutes. For
                                        // example, a programme from 20:00 to 21:30 gives 90.
                                        startHour = ((stopTs - startTs) / (60 * 1000)).toInt()
                                    }
                                } else {
                                    when (tagName) {
                                        "title" -> currentProgramme?.title = parseEpgText(parser, "title", invalidTextCounter)
                                        "desc" -> currentProgramme?.description = parseEpgText(parser, "desc", invalidTextCounter) ?: ""
                                    }
                                }
                            }
                            XmlPullParser.END_TAG -> {
                                val candidate = currentProgramme
                                if (parser.name == "programme" && candidate != null) {
                                    // Only valid entities that pass shouldKeepEpgEntity are queued
                                    // and counted in totalParsed.
                                    if (candidate.isValid && shouldKeepEpgEntity(candidate)) {
                                        reusableBatch += candidate
                                        totalParsed++
                                    }
                                    // Clearing the entry stops a later title or desc outside a
                                    // programme from overwriting it.
                                    currentProgramme = null

                                    val now = System.currentTimeMillis()
                                    // Memory is logged every 5000 kept programmes or every 30 s.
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
                                        // Above 80% of the heap limit this only pauses for 50 ms.
                                        // It frees nothing itself.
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
                                        // Progress runs from 85 to 100 and climbs one point per
                                        // 16,000 programmes. For example, 80,000 parsed gives
                                        // 80000/16000 + 85 = 90, and anything from 240,000 up
                                        // gives 100.
                                        val percent = min(totalParsed, 240000) / 16000 + 85
                                        val message: String
                                        val count: Int
                                        if (totalParsed <= 0) {
                                            message = getString(R.string.update_epg_processing)
                                            count = -1
                                        } else {
                                            message = getString(R.string.update_epg_processing_progress, totalParsed)
                                            count = totalParsed
                                        }
                                        reportStage("epg", percent, count, message, -1)
                                    }

                                    if (reusableBatch.size >= optimalBatchSize) {
                                        // The batch is copied before clearing because the
                                        // background writer keeps the list while reusableBatch is
                                        // refilled.
                                        val batch = ArrayList(reusableBatch)
                                        reusableBatch.clear()
                                        // Only one batch is written in the background at a time
                                        while (pendingBatches.get() >= 1 && shouldContinue()) {
                                            Thread.sleep(20)
                                            ManualUpdateUtils.waitIfManualUpdateActive()
                                        }
                                        if (!shouldContinue()) {
                                            // This break leaves the event loop, and the copied
                                            // batch is dropped without being written.
                                            break
                                        }
                                        // The count is raised before submitting, so the next full
                                        // batch and the final wait both see this write as in
                                        // flight.
                                        pendingBatches.incrementAndGet()
                                        val task = androidx.media3.exoplayer.audio.i_2(
                                            16,
                                            this,
                                            batch,
                                            insertedCount,
                                            pendingBatches
                                        )
                                        auxExecutor.submit(task)
                                    }
                                }
                            }
                        }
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

            // The last partial batch is written on this thread. A failure is only logged, and the
            // method still returns true.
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

            reportStage(
                "epg",
                95,
                insertedCount[0],
                getString(R.string.update_epg_finalizing),
                if (totalParsed > 0) totalParsed else -1
            )

            var lastCommitReport = 0L
            // This waits for background writes to drain, reporting at most every 750 ms.
            // Cancellation stops the wait even if writes are still pending.
            while (pendingBatches.get() > 0) {
                if (!shouldContinue()) {
                    break
                }
                Thread.sleep(100)
                ManualUpdateUtils.waitIfManualUpdateActive()
                val now = SystemClock.elapsedRealtime()
                if (now - lastCommitReport <= 750L) {
                    continue
                }
                val pending = max(0, pendingBatches.get())
                val inserted = insertedCount[0]
                val total = if (totalParsed > 0) totalParsed else inserted
                reportStage(
                    "epg",
                    96,
                    inserted,
                    getString(R.string.update_epg_committing_batches, inserted, pending),
                    total
                )
                lastCommitReport = now
            }

            Log.i(TAG, String.format(
                "📊 EPG mis à jour : %d programmes insérés, %d ignorés (trop anciens), %d ignorés (trop futurs)",
                insertedCount[0], past, future
            ))

            val invalidTextCount = invalidTextCounter.get()
            if (invalidTextCount > 0) {
                Log.w(TAG, "⚠️ EPG: $invalidTextCount éléments possédaient un texte invalide et ont été nettoyés.")
            }

            val totalInserted = insertedCount[0]
            // When nothing was counted during parsing, the inserted count serves as the expected
            // total.
            if (totalParsed <= 0) {
                totalParsed = totalInserted
            }
            val database = this.database
            // The asynchronous commit sets committed, so neither the synchronous commit below nor
            // the abort in finally runs. Without a rebuild, 99 and 100 are reported directly.
            if (allowUpdate && epgLocked && database != null && playlistId > -1L) {
                val expectedTotal = if (totalParsed > 0) totalParsed else totalInserted
                IptvUtils.commitEpgRebuildAsync(
                    database,
                    playlistId,
                    EpgProgressCallback(expectedTotal, totalInserted, 1, this, this)
                )
                committed = true
            } else {
                reportStage(
                    "epg",
                    99,
                    totalInserted,
                    getString(R.string.update_epg_finalizing),
                    totalParsed
                )
                reportStage(
                    "epg",
                    100,
                    totalInserted,
                    getString(R.string.update_epg_completed, totalInserted),
                    totalParsed
                )
            }

            // importMs covers parsing and the wait for batch writes, but not the asynchronous
            // commit.
            val importMs = android.os.SystemClock.elapsedRealtime() - importStart
            logDurations(downloadMs, importMs, byteCounter.getSentBytes(), byteCounter.getReceivedBytes())
            Log.d(TAG, "✅ updateEPGOptimized() terminé avec succès - retour TRUE")

            try {
                val effectivePlaylistId = if (playlistId <= 0) {
                    // Récupérer la playlist active via SessionManager si playlistId est invalide
                    SessionManager2.getInstance(this).getActivePlaylistId()
                } else {
                    playlistId
                }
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
                BroadcastRegistrar.getInstance(this).sendBroadcast(localIntent)
                Log.d(TAG, "📢 ACTION_EPG_UPDATED émis depuis updateEPGOptimized()")
            } catch (e: Exception) {
                Log.w(TAG, "Impossible d'émettre ACTION_EPG_UPDATED (updateEPGOptimized)", e)
            }

            // This runs only when the asynchronous commit above was not started.
            if (allowUpdate && epgLocked && !committed) {
                val lockedDatabase = this.database
                if (lockedDatabase != null && playlistId > -1L) {
                    IptvUtils.commitEpgRebuild(lockedDatabase, playlistId)
                    committed = true
                }
            }

            true

        } catch (e: Exception) {
            Log.e(TAG, "❌ updateEPGOptimized() ÉCHEC - Exception capturée", e)
            broadcastUpdateStatus(80, getString(R.string.update_error_epg_failed, e.message))
            false
        } finally {
            val database = this.database
            // Cleanup runs on every exit, including the early returns. It aborts an uncommitted
            // rebuild, deletes the temp file, ends the progress broadcast only if one was started,
            // and releases the lock only if this call acquired it.
            if (allowUpdate && epgLocked && !committed && database != null && playlistId > -1L) {
                IptvUtils.abortEpgRebuild(database)
            }
            val tempFile = fileToDelete
            if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
                Log.w(TAG, "⚠️ Impossible de supprimer le fichier temporaire EPG: " + tempFile.absolutePath)
            }
            if (progressStarted && activePlaylistId > -1L) {
                broadcastEpgProgress(activePlaylistId, false)
            }
            // This clears the per-run ByteCounter set at the start of the method.
            ByteCounter.current.set(null)
            if (lockedByCaller) {
                ModeStore.clearMode(modeToClear)
            }
        }
    }

    companion object {
        private const val TAG = "UpdateService"

        /**
         * This is the maximum wait for an automatic run to release the lock once a manual run has
         * asked it to stop.
         */
        private const val AUTO_STOP_LOCK_TIMEOUT_MS = 15_000L

    }

}
