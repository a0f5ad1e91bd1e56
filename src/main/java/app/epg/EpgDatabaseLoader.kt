/*
 * Deletes film rows by channel key through the fragment's film DAO.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

suspend fun EpgDatabaseLoader(fragment: EpgFragment, cacheKey: Long?): Any? {
    return fragment.database.getFilmDao().deleteByChannel(cacheKey)
}
