/*
 * Loads a group's channels for the range d1 to d2 and converts each one to a SimpleChannel. The
 * list and the date st go to SilentEpgLoader on the main thread. Any exception, including one
 * thrown by the loader, is logged with the group id and passed to EpgLoadErrorHandler on the main
 * thread.
 */
package app.epg

import android.text.SpannedString
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadSilentGroup(fragment: EpgFragment, d1: Long, d2: Long, id: Long, st: org.threeten.bp.LocalDate) {
    try {
        // A null stream URL or tvg id becomes an empty string, and the last flag is true only for
        // a positive tvArchive.
        val chl = fragment.loadGroupChannels(d1, d2, id).map {
            // A channel without a name of its own shows its playlist name; the id is passed as a
            // string.
            SimpleChannel(it.id.toString(), SpannedString(it.customName?.takeIf { n -> n.isNotEmpty() } ?: it.nom ?: ""), it.logoUrl, it.urlStream ?: "", it.tvgId ?: "", it.tvArchive > 0)
        }

        withContext(Dispatchers.Main) {
            // load receives the main-thread CoroutineScope of the withContext block.
            SilentEpgLoader(
                groupId = id,
                rangeEnd = d2,
                fragment = fragment,
                channels = ArrayList<MarkerInterface2>(chl),
                onResult = st
            ).load(this)
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement silencieux du groupe $id", e)
        withContext(Dispatchers.Main) {
            EpgLoadErrorHandler(
                epgFragment = fragment,
                error = e,
                groupId = id
            ).run()
        }
    }
}
