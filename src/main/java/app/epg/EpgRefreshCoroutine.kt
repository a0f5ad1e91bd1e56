/*
 * Reloads today's EPG, waits 100 ms, then runs epgRefreshAction2 on the main thread whether or not
 * the load threw an exception.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

suspend fun refreshEpg(fragment: EpgFragment) {
    try {
        val today = org.threeten.bp.LocalDate.now()
        fragment.loadEpgForDate(today, true)
        kotlinx.coroutines.delay(100L)
    } catch (e: Exception) {
        // Une erreur n'empêche pas la suite de l'actualisation
    }
    kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { epgRefreshAction2(fragment) }
}
