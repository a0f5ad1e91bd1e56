/*
 * Fetches the fragment database's EPG programs between the given start and end times.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

internal suspend fun queryPrograms(fragment: EpgFragment, startTime: Long, endTime: Long) =
    fragment.database.getEpgDao().getProgramsInRange(
        startTime, endTime
    )
