/*
 * Catches up with an update already marked in IPTVPrefs, then connects the repository to its
 * service. If is_updating is set and a non-empty status is stored, that progress goes to
 * handleProgressUpdate; an empty status skips it. Binding runs on the main dispatcher, and
 * syncWithService follows after it, with fixed delays before and between.
 */
package app.update2

import android.content.Context
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class UpdateWatcher(
    private val repository: UpdateRepository,
) {

    suspend fun run() {
        val prefs = repository.context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        val isRunning = prefs.getBoolean("is_updating", false)

        if (isRunning) {
            val status = prefs.getString("last_update_status", "") ?: ""
            val progress = prefs.getInt("last_update_progress", 0)
            Log.d(
                "UpdateRepository",
                "Mise à jour détectée via SharedPreferences: status=$status, progress=$progress",
            )
            if (status.isNotEmpty()) {
                repository.handleProgressUpdate(progress, status)
            }
        }

        delay(500)
        withContext(Dispatchers.Main) { repository.bindToService() }
        delay(100)
        repository.syncWithService()
    }
}
