/*
 * Calls refreshEpgView on the given fragment from a coroutine scope.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.epgRefreshAction2(fragment: EpgFragment) {
                    fragment.refreshEpgView()
}
