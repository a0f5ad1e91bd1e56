/*
 * Loads programs for the given channels from the fragment's database and applies them on the main
 * thread. Any exception is logged and passed to finishProgramGuideLoading on the main thread.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Charge les données EPG depuis la DB
 */
suspend fun LoadEpgCoroutine2(
    startTime: Long,
    epgFragment: EpgFragment,
    channelIds: ArrayList<Int>,
    epgDate: LocalDate,
    endTime: Long
) {
    try {
        // Charger les EPG depuis la DB
        val validPrograms = epgFragment.loadEpgFromDb(startTime, channelIds, epgDate, endTime, epgFragment.visibleChannelCount())

        // An exception from applyEpgData is caught below too, so finishProgramGuideLoading can run
        // after a partial apply.
        withContext(Dispatchers.Main) {
            epgFragment.applyEpgData(channelIds, validPrograms, epgDate, endTime)
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement EPG depuis DB", e)
        withContext(Dispatchers.Main) {
            epgFragment.finishProgramGuideLoading(endTime, e)
        }
    }
}
