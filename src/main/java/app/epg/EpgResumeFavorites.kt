/*
 * Loads favourites for the selected date on the caller's dispatcher, then runs FocusRequestLambda
 * on the main thread. An exception from either step is logged, and EpgRefreshAction then runs on
 * the main thread.
 */
package app.epg

import android.util.Log
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun resumeFavorites(fragment: EpgFragment) {
    try {
        fragment.loadFavorites(fragment.selectedDate, false)
        withContext(Dispatchers.Main) {
            FocusRequestLambda(fragment).run()
        }
    } catch (eFav: Exception) {
        Log.w("com.albevo.wave_iptv.EpgFragment", "[EPG-ResumeFav] Erreur chargement favoris", eFav)
        withContext(Dispatchers.Main) {
            EpgRefreshAction(fragment)()
        }
    }
}
