package app.playlist.update

import android.content.Context
import android.util.Log
import androidx.recyclerview.widget.EpgImportOutcome
import androidx.recyclerview.widget.UpdatePassProgress
import api.IdApiClient
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.SerieEntity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.dao.ContentHashDao
import com.albevo.wave_iptv.entity.ContentHashEntity
import com.albevo.wave_iptv.entity.GroupEntity
import org.json.JSONObject
import v7.AbortSignal
import va.FocusChangeListener
import java.util.concurrent.ExecutorService

/**
 * UpdateServiceLogic — synchronisation Xtream (films, séries, chaînes, EPG) hors du service, pour
 * UpdateEngine (worker) et l'import M3U de l'EPG. Les étapes sont celles d'UpdateService : une
 * instance du service, attachée au contexte, sur la même base, le même utilisateur, la même
 * playlist et le même client API, les exécute.
 */
class UpdateServiceLogic(
    @JvmField val context: Context,
    @JvmField val database: AppDatabase,
    @JvmField val apiClient: IdApiClient?,
    @JvmField val userId: Long,
    @JvmField val playlistId: Long,
    @JvmField val executor: ExecutorService
) {

    /** The service whose steps run the sync, never started as a service. */
    val service: UpdateService = UpdateService().also {
        it.attachBaseContext(context)
        it.database = database
        it.userId = userId
        it.playlistId = playlistId
        it.updateListener = apiClient
    }

    fun syncFilms(request: UpdatePassProgress): Boolean = runStep(request, "films") { service.syncFilms() }

    fun syncSeries(request: UpdatePassProgress): Boolean = runStep(request, "series") { service.syncSeries() }

    fun syncChannels(request: UpdatePassProgress): Boolean = runStep(request, "channels") { service.updateChannels() }

    /**
     * Runs one service step while the request may go on; a stop of the request stops the step at
     * its next check.
     */
    private fun runStep(request: UpdatePassProgress, label: String, step: () -> Boolean): Boolean {
        if (!request.mayContinue()) return false
        service.stopRequested = false
        request.reportProgress(0, label)
        val watcher = watch { request.mayContinue() }
        return try {
            val ok = step() && request.mayContinue()
            request.reportProgress(100, service.currentStatus)
            ok
        } catch (e: Exception) {
            Log.e(TAG, "[$label] Échec de la synchronisation", e)
            false
        } finally {
            watcher.interrupt()
        }
    }

    /** A daemon thread that sets the service's stop flag once [mayGoOn] turns false. */
    private fun watch(mayGoOn: () -> Boolean): Thread {
        val thread = Thread {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    if (!mayGoOn()) {
                        service.stopRequested = true
                        return@Thread
                    }
                    Thread.sleep(500)
                }
            } catch (_: InterruptedException) {
            }
        }
        thread.isDaemon = true
        thread.start()
        return thread
    }

    /**
     * Imports the guide. [signal] is va.FocusChangeListener (worker, which also saves progress) or
     * v7.AbortSignal (M3U); [progress] is UpdatePassProgress or a [ProgressCallback]. The result tells whether
     * the import finished, was interrupted, and how many programmes the playlist holds.
     */
    fun updateEpgChunked(startFrom: Int, signal: Any, progress: Any): EpgImportOutcome {
        val mayGoOn: () -> Boolean = {
            when (signal) {
                is FocusChangeListener -> signal.c()
                is AbortSignal -> signal.c()
                else -> !Thread.currentThread().isInterrupted
            }
        }
        if (!mayGoOn()) return EpgImportOutcome(false, true, startFrom, 0, "interrupted")
        report(progress, 0, context.getString(com.haxapps.waveiptv.R.string.update_epg_preparation))
        service.stopRequested = false
        val watcher = watch(mayGoOn)
        try {
            val ok = service.updateEpgOptimized()
            val interrupted = !mayGoOn()
            val count = database.getEpgDao().countPrograms(playlistId)
            if (signal is FocusChangeListener && !ok) signal.a(count, count)
            if (ok && !interrupted) {
                report(progress, 100, context.getString(com.haxapps.waveiptv.R.string.update_epg_completed, count))
            }
            return EpgImportOutcome(ok && !interrupted, interrupted, count, count, if (ok) "done" else service.currentStatus)
        } catch (e: Exception) {
            Log.e(TAG, "[EPG] Erreur critique", e)
            return EpgImportOutcome(false, false, startFrom, 0, "critical: " + e.message)
        } finally {
            watcher.interrupt()
        }
    }

    private fun report(progress: Any, percent: Int, message: String) {
        when (progress) {
            is UpdatePassProgress -> progress.reportProgress(percent, message)
            is ProgressCallback -> progress.reportProgress(percent, message)
        }
    }

    /** A channel of the stream, as the service parses it; the caller sets its order. */
    fun createChannel(item: JSONObject, categoryNames: Map<*, *>?, userId: Long, playlistId: Long, groupId: Long?): ChaineTVEntity =
        service.parseChannel(item, userId, playlistId, groupId, 0)

    fun processFilmBatch(
        items: ArrayList<JSONObject>, categoryNames: HashMap<String, String>, existingHashes: Map<Int, String>,
        groupCache: HashMap<String, GroupEntity?>, groupKeys: HashSet<String>, streamIds: HashSet<Int>,
        toInsert: ArrayList<FilmEntity>, toUpdate: ArrayList<FilmEntity>, hashesToSave: ArrayList<ContentHashEntity>,
        processedCount: IntArray, addedCount: IntArray, updatedCount: IntArray, unchangedCount: IntArray,
        total: Int, batchSize: Int, db: AppDatabase, hashDao: ContentHashDao, progress: UpdatePassProgress, playlistId: Long, userId: Long
    ): Boolean = progress.mayContinue() && service.processFilms(
        items, categoryNames, existingHashes, groupCache, groupKeys, streamIds, toInsert, toUpdate, hashesToSave,
        addedCount, updatedCount, unchangedCount, processedCount, total, batchSize, db, hashDao, service, playlistId, userId
    )

    fun processSeriesBatch(
        items: ArrayList<JSONObject>, categoryNames: HashMap<String, String>, existingHashes: Map<Int, String>,
        groupCache: HashMap<String, GroupEntity?>, groupKeys: HashSet<String>, streamIds: HashSet<Int>,
        toInsert: ArrayList<SerieEntity>, toUpdate: ArrayList<SerieEntity>, hashesToSave: ArrayList<ContentHashEntity>,
        processedCount: IntArray, addedCount: IntArray, updatedCount: IntArray, unchangedCount: IntArray,
        total: Int, batchSize: Int, db: AppDatabase, hashDao: ContentHashDao, progress: UpdatePassProgress, playlistId: Long, userId: Long
    ): Boolean = progress.mayContinue() && service.processSeries(
        items, categoryNames, existingHashes, groupCache, groupKeys, streamIds, toInsert, toUpdate, hashesToSave,
        addedCount, updatedCount, unchangedCount, processedCount, total, batchSize, db, hashDao, service, playlistId, userId
    )

    companion object {
        const val TAG = "UpdateServiceLogic"

        /** The item's category id, or null when the stream names none. */
        @JvmStatic
        fun getCategoryId(item: JSONObject): String? =
            if (!item.has("category_id") || item.isNull("category_id")) null else item.optString("category_id")
    }
}
