/*
 * Has the fragment reload its guide for the given date.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class NowDateUpdateTask(private val f: EpgFragment, private val date: org.threeten.bp.LocalDate) {
    suspend fun run() { f.reloadForDate(date) }
}
