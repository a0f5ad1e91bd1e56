package app.epg

import android.text.SpannedString
import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Channel loading runs on the caller's dispatcher; only the follow-up loader or error handler
 * switches to Main.
 */
suspend fun loadSilentGroup(fragment: EpgFragment, d1: Long, d2: Long, id: Long, st: org.threeten.bp.LocalDate) {
    try {
        val chl = fragment.loadGroupChannels(d1, d2, id).map {
            // A null displayName becomes empty text; the id is passed as a string.
            SimpleChannel(it.id.toString(), SpannedString(it.displayName ?: ""), it.tvgName, it.urlStream, it.tvgId, it.isLive)
        }

        withContext(Dispatchers.Main) {
            SilentEpgLoader(
                groupId = id,
                timeEnd = d2,
                fragment = fragment,
                chl = chl,
                st = st
            ).execute()
        }
    } catch (e: Exception) {
        Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du chargement silencieux du groupe $id", e)
        withContext(Dispatchers.Main) {
            EpgLoadErrorHandler(
                fragment = fragment,
                e = e,
                id = id
            ).execute()
        }
    }
}
