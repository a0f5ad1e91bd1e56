/*
 * Runs the batched EPG query for the given stream ids and time bounds, retrying only on
 * SQLiteDatabaseLockedException; any other exception, or running out of attempts, ends in an empty
 * list.
 */
package app.epg

import android.database.sqlite.SQLiteDatabaseLockedException
import android.util.Log
import kotlinx.coroutines.delay

/**
 * Charge un batch de programmes.
 * Réessaie avec un délai croissant tant que la base est verrouillée.
 */
suspend fun EpgBatchLoader.loadBatchFromDatabase(
    accountId: Long,
    streamIds: List<String>,
    startMillis: String,
    endMillis: String
): List<Any> {
    val maxRetries = 4
    var attempt = 0
    var delayMs = 50L
    // The query is tried at most four times: failures one, two and three sleep 50, 100 and 200 ms,
    // and the fourth failure gives up.
    while (attempt < maxRetries) {
        try {
            return database.getEpgDao().getEPGForChannelBatch(
                accountId,
                streamIds,
                startMillis,
                endMillis
            )
        } catch (e: SQLiteDatabaseLockedException) {
            attempt++
            Log.w(logTag, "loadBatchFromDatabase: database locked (attempt $attempt/$maxRetries) for channels=$streamIds")
            if (attempt >= maxRetries) {
                Log.e(logTag, "loadBatchFromDatabase: giving up after retries", e)
                break
            }
            delay(delayMs)
            delayMs = (delayMs * 2).coerceAtMost(1000)
        } catch (e: Exception) {
            Log.e(logTag, "Erreur lors du chargement des données EPG", e)
            break
        }
    }
    // Reached only after a failure, so callers cannot tell it apart from a batch with no
    // programmes.
    return emptyList()
}
