package app.epg

import com.albevo.wave_iptv.EpgFragment

internal suspend fun timeRefreshCoroutine(fragment: EpgFragment) {
    // The time is set before the clock redraws, so the clock shows the new value.
    fragment.setCurrentTime(md.g_2.w())
    fragment.refreshClock()
}
