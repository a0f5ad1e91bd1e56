/*
 * Coroutine body that, only while the fragment is attached, puts the EPG screen into its loading
 * state and then loads programs for the given date.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope
import org.threeten.bp.LocalDate
class EpgLoadJob(val fragment: EpgFragment, val date: LocalDate) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (fragment.isAdded) {
            EpgFragment.applyLoadState(fragment, LoadState.LOADING)
            fragment.loadProgramsForDate(date)
        }
    }
}
