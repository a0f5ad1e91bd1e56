/*
 * Runs a NowDateUpdateTask for the fragment and date on the main dispatcher, suspending until it
 * finishes.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadNowDate(fragment: EpgFragment, request: org.threeten.bp.LocalDate) {
    withContext(Dispatchers.Main) { NowDateUpdateTask(fragment, request).run() }
}
