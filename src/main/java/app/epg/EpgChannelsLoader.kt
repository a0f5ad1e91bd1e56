package app.epg

import android.text.SpannedString
import org.threeten.bp.LocalDate
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the channels of the given range from the database, turns them into
 * [SimpleChannel] objects and hands them to [loadPrograms] on the main dispatcher.
 */
class EpgChannelsLoader(
    private val fragment: EpgFragment,
    private val startMillis: Long,
    private val endMillis: Long,
    private val anchorMillis: Long,
    private val listener: LocalDate,
) {

    suspend fun load() {
        val db = fragment.database
        // The DAO call runs in the caller's context; only loadPrograms is moved to Main.
        val entities = db.getChaineTvDao().getChannelsInRange(startMillis, endMillis)

        // Presized to the entity count. Ids become strings, and a null name becomes an empty
        // SpannedString.
        val channels = ArrayList<SimpleChannel>(entities.size)
        for (entity in entities) {
            channels.add(
                SimpleChannel(
                    entity.id.toString(),
                    SpannedString(entity.name ?: ""),
                    entity.tvgName,
                    entity.urlStream,
                    entity.tvgId,
                    entity.isLive
                )
            )
        }

        // load suspends until loadPrograms has finished on the main dispatcher.
        withContext(Dispatchers.Main) {
            loadPrograms(fragment, anchorMillis, listener, channels)
        }
    }

}
