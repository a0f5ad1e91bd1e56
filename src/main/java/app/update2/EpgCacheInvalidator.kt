/*
 * Runs app.epg.CacheClearCoroutine, then returns the byte count Log.d reports for its debug
 * message.
 */
package app.update2

import android.util.Log
import app.epg.EpgRepository

internal class EpgCacheInvalidator {

    suspend fun run(): Int {
        app.epg.CacheClearCoroutine()
        return Log.d("UpdateRepository", "Cache EPG invalidé après mise à jour complète")
    }
}
