/*
 * Reads a playlist's channels for a time window from the database, maps them to SimpleChannel and
 * applies them on the main thread through ApplyCacheCoroutine, together with the grouped-channel
 * map. If any group in that map has channels, the load state becomes READY; otherwise EPG data is
 * fetched for the same window. Any exception is logged and reported as an error state on the main
 * thread.
 */
package app.epg

import android.text.SpannedString
import android.util.Log
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate
internal suspend fun ChannelLoader(
    fragment: EpgFragment,
    playlistId: Long,
    fromTime: Long,
    toTime: Long,
    groupedChannels: Map<*, List<*>>,
    callback: LocalDate,
    isUserInitiated: Boolean,
    ExistingCodes: Long
) {
    try {
        val entities: List<ChaineTVEntity> =
            EpgFragment.loadChannelsFromDb(fragment, playlistId, fromTime, toTime)

        // A channel without a name of its own shows its playlist name; none gives empty text.
        val apiChannels: List<SimpleChannel> = entities.map { entity ->
            SimpleChannel(
                id = entity.id.toString(),
                name = SpannedString(entity.customName?.takeIf { it.isNotEmpty() } ?: entity.nom ?: ""),
                logoUrl = entity.logoUrl,
                videoUrl = entity.urlStream ?: "",
                tvgId = entity.tvgId ?: "",
                hasTimeshift = entity.tvArchive > 0
            )
        }

        withContext(Dispatchers.Main) {
            // The list is copied into an ArrayList, and only this step and the error report switch
            // to Dispatchers.Main.
            ApplyCacheCoroutine(toTime, ExistingCodes, fragment, ArrayList(apiChannels), groupedChannels, callback, isUserInitiated).invoke(this)
        }

        // An empty map, or one whose lists are all empty, leads to loadEpgData.
        if (groupedChannels.values.any { it.isNotEmpty() }) {
            EpgFragment.setLoadState(fragment, LoadState.READY)
        } else {
            fragment.loadEpgData(
                fromTime,
                toTime,
                callback,
                fragment.currentEpgProvider(),
                fragment.currentEpgFilter()
            )
        }
    } catch (e: Exception) {
        Log.e(
            "com.albevo.wave_iptv.EpgFragment",
            "Error loading channels from DB",
            e
        )
        withContext(Dispatchers.Main) {
            updateErrorState(isUserInitiated, fragment, e)
        }
    }
}
