/*
 * Logs each progress or completion report with its values and the calling thread's name, then
 * passes it unchanged to the repository: progress to handleProgressUpdate, completion to
 * notifyStatus.
 */
package app.update2

import android.util.Log

class UpdateCallback(
    private val repository: UpdateRepository
) {
    fun reportProgress(progress: Int, status: String) {
        Log.d(TAG, "=== CALLBACK REÇU: onProgressUpdate ===")
        Log.d(TAG, "Status: $status, Progress: $progress")
        Log.d(TAG, "Thread: ${Thread.currentThread().name}")
        repository.handleProgressUpdate(progress, status)
    }

    fun reportCompletion(message: String, success: Boolean) {
        Log.d(TAG, "=== CALLBACK REÇU: onUpdateComplete ===")
        Log.d(TAG, "Success: $success, Message: $message")
        Log.d(TAG, "Thread: ${Thread.currentThread().name}")
        repository.notifyStatus(message, success)
    }

    private companion object {
        /**
         * The tag matches the repository's, so these callback logs sit beside the repository's own
         * log lines.
         */
        const val TAG = "UpdateRepository"
    }
}
