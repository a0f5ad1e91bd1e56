/*
 * Ends an update run from a success flag and an optional message. A failure that is a cancellation
 * sets the state back to idle and returns early. Otherwise a repeated completion is dropped,
 * either by run id or by a message signature within 1500 ms. Then the caches are cleared and group
 * counts rebuilt, the state flow is set to error or completed, and matching events go to
 * eventChannel. The run's bookkeeping fields on the repository (startTimeNanos, lastReportedTime,
 * statusMessage, lastProgressTime, stopRequested) are updated at the end so that a later call sees
 * this run as finished.
 */
package app.update2

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.epg.BackgroundLoadTask
import app.epg.GroupCountCache
import app.epg.MediaGroupCountCache
import app.session.SessionManager2
import app.update2.model.AuthError
import app.update2.model.AuthRequiredEvent
import app.update2.model.UpdateCancelledEvent
import app.update2.model.UpdateCompletedEvent
import app.update.UpdateStatus
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import java.util.Locale

class UpdateCompletionLambda(
    private val repository: UpdateRepository,
    private val success: Boolean,
    private val message: String?
) {
    suspend fun run() {
        val runId = repository.startTimeNanos
        // Only a failure can count as cancelled: either its message equals the localized cancel
        // text, ignoring case and surrounding spaces, or a stop was requested.
        val cancelled = !success && (isCancelMessage(message) || repository.stopRequested.get())
        if (cancelled) {
            // A null or blank message falls back to the localized cancel text.
            val normalized = message?.takeIf { it.isNotBlank() }
                ?: repository.context.getString(R.string.update_cancelled_by_user)
            repository.stateFlow.update {
                it.copy(
                    isUpdating = false,
                    progress = 0,
                    statusMessage = normalized,
                    status = UpdateStatus.IDLE,
                    lastError = null
                )
            }
            // The cancelled event is sent only when no stop was requested.
            if (!repository.stopRequested.get()) {
                repository.eventChannel.send(UpdateCancelledEvent(normalized))
            } else {
                Log.d(TAG, "Annulation déjà notifiée via stopUpdate(), aucun popup supplémentaire")
            }
            // Records the run and clears the flags; the return skips cache work and the completed
            // or failed events.
            finishCancelled(runId, normalized)
            return
        }

        // The run id is the repository's startTimeNanos; a nonzero id that equals lastReportedTime
        // means this run was already finished by finishRun or finishCancelled.
        if (runId != 0L) {
            if (runId == repository.lastReportedTime) {
                Log.d(TAG, "Duplication de completion ignorée (runId=$runId)")
                return
            }
        } else {
            // With no run id, duplicates are caught by signature instead. Example: "true_Done"
            // arriving 800 ms after the same signature is dropped, but at 2000 ms it is processed.
            val signature = "${success}_${message}"
            val now = SystemClock.elapsedRealtime()
            if (signature == repository.statusMessage && now - repository.lastProgressTime < 1500L) {
                Log.d(TAG, "Duplication de completion ignorée (signature=$signature)")
                return
            }
            // The signature is stored before the slow steps below, so a repeat that arrives while
            // they run within 1500 ms is also dropped.
            repository.statusMessage = signature
            repository.lastProgressTime = now
        }

        Log.d(TAG, "Mise à jour terminée - Succès: $success, Message: $message")

        // Invalider les caches puis reconstruire les compteurs
        try {
            // 1) Invalider caches mémoire
            MediaGroupCountCache.invalidateCaches()
            // The memory caches are cleared first, the EPG invalidation runs on IO, and only then
            // are the counts rebuilt.
            GroupCountCache.invalidate()

            // 2) Invalidation sur le dispatcher IO
            withContext(Dispatchers.IO) {
                EpgCacheInvalidator().run()
            }

            // 3) Reconstruire les compteurs en arrière-plan
            refreshGroupCounts()
        } catch (e: Exception) {
            // Failures here are only logged, so the state update and events below still happen.
            Log.w(TAG, "Erreur lors de l'invalidation/rechargement des caches", e)
        }

        if (!success) {
            // The first substring match wins: "erreur réseau d'authentification" gives
            // NetworkError, and a null message gives UnknownError(null).
            val error = when {
                message?.contains("réseau") == true -> app.update2.model.NetworkError(message)
                message?.contains("authentification") == true -> app.update2.model.AuthError(message)
                message?.contains("base de données") == true -> app.update2.model.DatabaseError2(message)
                else -> app.update2.model.UnknownError(message)
            }
            
            repository.stateFlow.update {
                it.copy(
                    isUpdating = false,
                    statusMessage = message,
                    status = UpdateStatus.ERROR,
                    lastError = error
                )
            }
            repository.eventChannel.send(app.update2.model.UpdateFailedEvent(error))
            // Auth failures send a second event after UpdateFailedEvent.
            if (error is AuthError) {
                repository.eventChannel.send(AuthRequiredEvent(message))
            }
        } else {
            repository.stateFlow.update {
                // Les catégories encore actives sont marquées terminées à 100 %
                val finishedCategories = it.categoryActive.filterValues { active -> active }.keys
                val completed = it.categoryCompleted.toMutableMap()
                finishedCategories.forEach { category -> completed[category] = true }
                val progress = it.categoryProgress.toMutableMap()
                finishedCategories.forEach { category -> progress[category] = 100 }
                val messages = it.categoryMessages.toMutableMap()
                finishedCategories.forEach { category -> messages[category] = message }
                it.copy(
                    isUpdating = false,
                    progress = 100,
                    statusMessage = message,
                    status = UpdateStatus.COMPLETED,
                    lastCheckedTimestamp = System.currentTimeMillis(),
                    categoryProgress = progress,
                    categoryCompleted = completed,
                    categoryMessages = messages
                )
            }
            repository.eventChannel.send(UpdateCompletedEvent)
        }

        // Reached on both the failure and the success path, but not after a cancellation or a
        // dropped duplicate.
        finishRun(runId)
    }

    private suspend fun refreshGroupCounts() {
        // The three recalculations run on the IO scheduler and are awaited, so the broadcast
        // arrives after the counts are rebuilt.
        val db = AppDatabase.getInstance(repository.context)
        val sessionManager = SessionManager2.getInstance(repository.context)
        // The same user and playlist ids are passed to all three loads.
        val userId = sessionManager.getActiveUserId()
        val playlistId = sessionManager.getActivePlaylistId()

        // Les recalculs tournent sur le scheduler IO et sont attendus
        withContext(Dispatchers.IO) {
            // mergeArray subscribes all three at once, and blockingAwait holds the IO thread until
            // all finish. The first error is rethrown into run's catch, so the broadcast is
            // skipped.
            Completable.mergeArray(
                Completable.fromCallable(BackgroundLoadTask(3, userId, playlistId, db))
                    .subscribeOn(Schedulers.io()),
                Completable.fromCallable(BackgroundLoadTask(4, userId, playlistId, db))
                    .subscribeOn(Schedulers.io()),
                GroupCountCache.loadGroupCountsSingle(playlistId, userId, db)
                    .subscribeOn(Schedulers.io())
                    .ignoreElement()
            ).blockingAwait()
        }

        // envoyer le broadcast ACTION_GROUPS_UPDATED pour rafraîchir les compteurs
        LocalBroadcastManager.getInstance(repository.context)
            .sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_GROUPS_UPDATED"))
        
        Log.d(TAG, "Broadcast ACTION_GROUPS_UPDATED envoyé pour rafraîchir les compteurs")
    }

    private fun isCancelMessage(text: String?): Boolean {
        // A null or blank text never counts as cancellation.
        if (text.isNullOrBlank()) return false
        val locale = Locale.getDefault()
        // Both sides are trimmed and lowercased with the same default locale, so a difference only
        // in case or spacing still matches.
        val cancelMessage = repository.context.getString(R.string.update_cancelled_by_user).trim().lowercase(locale)
        return text.trim().lowercase(locale) == cancelMessage
    }

    private fun finishCancelled(runId: Long, message: String) {
        if (runId != 0L) {
            repository.lastReportedTime = runId
        }
        // The "cancel_" prefix never equals a "true_" or "false_" signature, so a later completion
        // is not dropped as a duplicate of this cancellation.
        repository.statusMessage = "cancel_${message}"
        repository.lastProgressTime = SystemClock.elapsedRealtime()
        // Resetting startTimeNanos sends later runless completions down the signature path.
        // Clearing stopRequested keeps the next run from being treated as cancelled.
        repository.startTimeNanos = 0L
        repository.stopRequested.set(false)
    }

    private fun finishRun(runId: Long) {
        Log.d(TAG, "Mise à jour terminée - Succès: $success, Message: $message")
        if (runId != 0L) {
            repository.lastReportedTime = runId
        }
        // Same format as the signature checked in run, so with no run id a repeat within 1500 ms
        // of finishing is dropped.
        repository.statusMessage = "${success}_${message}"
        repository.lastProgressTime = SystemClock.elapsedRealtime()
        repository.startTimeNanos = 0L
        repository.stopRequested.set(false)
    }

    private companion object {
        const val TAG = "UpdateRepository"
    }
}
