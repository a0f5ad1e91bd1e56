/*
 * Loads the channels of one group for a time window, turns each entity into a SimpleChannel, and
 * hands the list to ChannelListApplyTask on the main dispatcher. The try block also covers that
 * apply step, so an exception from the query, the conversion or the apply is logged and routed to
 * ChannelLoadErrorTask on the main dispatcher, which receives the same forceReload flag.
 */
package app.epg

import android.text.SpannedString
import android.util.Log
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChannelLoadCoroutine(
    val fragment: EpgFragment,
    val groupId: Long,
    val fromTime: Long,
    val toTime: Long,
    val group: LocalDate,
    val forceReload: Boolean,
    val timeShift: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val channels: List<ChaineTVEntity> = EpgFragment.queryChannels(fragment, groupId, fromTime, toTime)
            // Presized to the entity count because every entity yields exactly one entry.
            val list = ArrayList<SimpleChannel>(channels.size)
            for (entity in channels) {
                val id = entity.id.toString()
                // A null or empty custom name falls back to nom, then to an empty string; for
                // example, customName "" with nom "News" gives "News".
                val name = entity.customName?.takeIf { it.isNotEmpty() } ?: entity.nom ?: ""
                // The final flag is true only when tvArchive is positive, so zero or a negative
                // value both mean false.
                list.add(
                    SimpleChannel(
                        id,
                        SpannedString(name),
                        entity.logoUrl,
                        entity.urlStream ?: "",
                        entity.tvgId ?: "",
                        entity.tvArchive > 0,
                    )
                )
            }
            withContext(Dispatchers.Main, ChannelListApplyTask(toTime, fromTime, timeShift, fragment, list, group, forceReload))
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Unable to load channels from database!", e)
            withContext(Dispatchers.Main, ChannelLoadErrorTask(forceReload, fragment, e))
        }
    }
}
