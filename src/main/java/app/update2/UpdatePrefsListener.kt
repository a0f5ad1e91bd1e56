/*
 * Mirrors update progress written to SharedPreferences into UpdateRepository as the listener
 * fires. Each branch rereads its whole group of keys from repository.prefs, so whichever key of a
 * group arrives last, the repository sees the current combination. Global keys go to
 * handleProgressUpdate while an update runs and to notifyStatus once it stops. Per-content keys
 * are merged into the per-category maps of repository.stateFlow, and other keys are ignored.
 */
package app.update2

import android.content.SharedPreferences
import android.util.Log
import kotlinx.coroutines.flow.update

internal class UpdatePrefsListener(
    private val repository: UpdateRepository,
) : SharedPreferences.OnSharedPreferenceChangeListener {

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        Log.d(
            "UpdateRepository",
            "🔍 PREFS LISTENER DÉCLENCHÉ - Clé: $key, Thread: ${Thread.currentThread().name}",
        )
        // A null key names no single preference, so nothing is dispatched.
        if (key == null) return
        when (key) {
            "is_updating" -> {
                // Values are read from the repository's own preferences, not from the callback argument
                val prefs = repository.prefs
                val isRunning = prefs.getBoolean("is_updating", false)
                val status = prefs.getString("last_update_status", "") ?: ""
                val progress = prefs.getInt("last_update_progress", 0)

                Log.d(
                    "UpdateRepository",
                    "🔍 is_updating changé: isRunning=$isRunning, status='$status', progress=$progress",
                )

                // With status defaulting to "" and progress to 0 when absent, a cleared flag ends
                // the run through notifyStatus with whatever status was last stored.
                if (isRunning) {
                    Log.d("UpdateRepository", "🔍 Mise à jour en cours - appel handleProgressUpdate")
                    repository.handleProgressUpdate(progress, status)
                } else {
                    Log.d("UpdateRepository", "🔍 Mise à jour terminée - appel handleUpdateComplete")
                    repository.notifyStatus(status, true)
                }
            }
            "last_update_status", "last_update_progress" -> {
                val prefs = repository.prefs
                val isRunning = prefs.getBoolean("is_updating", false)
                val status = prefs.getString("last_update_status", "") ?: ""
                val progress = prefs.getInt("last_update_progress", 0)

                Log.d(
                    "UpdateRepository",
                    "🔍 Status/Progress changé: isRunning=$isRunning, status='$status', progress=$progress",
                )

                // Unlike the is_updating branch, status or progress changes after the flag is
                // cleared are only logged, so only a change of is_updating itself reaches
                // notifyStatus.
                if (isRunning) {
                    Log.d("UpdateRepository", "🔍 Mise à jour active - appel handleProgressUpdate")
                    repository.handleProgressUpdate(progress, status)
                } else {
                    Log.d("UpdateRepository", "🔍 Mise à jour inactive - pas d'action")
                }
            }
            "last_update_content_type",
            "last_update_content_progress",
            "last_update_content_current",
            "last_update_content_total",
            "last_update_content_completed",
            "last_update_content_status",
                -> {
                Log.d("UpdateRepository", "🔍 Contenu spécifique mis à jour - synchronisation des statistiques")
                try {
                    val prefs = repository.prefs
                    // The type key decides which category every value below lands in; with no
                    // stored type, or one parseContentType rejects, the callback returns without
                    // touching state.
                    val targetTypeValue = prefs.getString("last_update_content_type", null) ?: return
                    val targetType = UpdateRepository.parseContentType(targetTypeValue)
                    if (targetType == null) return
                    // A missing key reads as -1, and any negative count leaves the previous map
                    // entry unchanged below.
                    val resourceProgress = prefs.getInt("last_update_content_progress", -1)
                    val itemsCurrent = prefs.getInt("last_update_content_current", -1)
                    val itemsTotal = prefs.getInt("last_update_content_total", -1)
                    val completed = prefs.getBoolean("last_update_content_completed", false)
                    val contentStatus = prefs.getString("last_update_content_status", "") ?: ""

                    // update retries the lambda if another writer changes the state concurrently,
                    // so the copies are rebuilt from current each time and no other change is
                    // lost.
                    repository.stateFlow.update { current ->
                        current.copy(
                            categoryProgress = current.categoryProgress.toMutableMap().apply {
                                // Progress is clamped, e.g. a stored 130 becomes 100, while -1
                                // skips the put.
                                if (resourceProgress >= 0) put(targetType, resourceProgress.coerceIn(0, 100))
                            },
                            categoryCompleted = current.categoryCompleted.toMutableMap().apply {
                                // Completion is always written, so a missing completed key resets
                                // this category to false.
                                put(targetType, completed)
                            },
                            // A section that reports takes part in this run.
                            categoryActive = current.categoryActive + (targetType to true),
                            itemsCurrent = current.itemsCurrent.toMutableMap().apply {
                                if (itemsCurrent >= 0) put(targetType, itemsCurrent)
                            },
                            itemsTotal = current.itemsTotal.toMutableMap().apply {
                                if (itemsTotal >= 0) put(targetType, itemsTotal)
                            },
                            categoryMessages = current.categoryMessages.toMutableMap().apply {
                                // A blank status keeps the last message rather than erasing it.
                                if (contentStatus.isNotBlank()) put(targetType, contentStatus)
                            },
                        )
                    }
                } catch (e: Exception) {
                    Log.w("UpdateRepository", "Erreur lors de la mise à jour de la progression spécifique au contenu", e)
                }
            }
        }
    }
}
