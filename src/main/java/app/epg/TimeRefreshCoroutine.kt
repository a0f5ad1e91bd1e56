/*
 * Sets the fragment's current date to today, then refreshes its clock.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

internal suspend fun timeRefreshCoroutine(fragment: EpgFragment) {
    fragment.setCurrentTime(org.threeten.bp.LocalDate.now())
    fragment.refreshClock()
}
