/*
 * Supplies EPG programs for a channel list from EpgPreloader and loads only the channels it lacks.
 * loadEpgForChannels reads the preloaded map and collects channels found under neither their id
 * nor a nonblank tvg id. It runs EpgChannelLoader for those on the IO dispatcher and then reads
 * the preloader again. findEpgEntries resolves one channel's list from that map using the same two
 * keys in the same order.
 */
package app.epg

import android.content.Context
import app.util.EpgTimezone
import com.albevo.wave_iptv.ChaineTVEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object EpgHelper {
    @JvmField
    val timestampFormatter: org.threeten.bp.format.DateTimeFormatter =
        org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(org.threeten.bp.ZoneOffset.UTC)

    suspend fun loadEpgForChannels(
        context: Context,
        startTime: Long,
        providerId: Long,
        channels: List<ChaineTVEntity>,
        date: org.threeten.bp.LocalDate,
        loadOption: Int
    ): Map<String, List<ProgramGuideSchedule>> {

        if (channels.isEmpty()) return emptyMap()

        var timeMs = startTime

        // Any failure reading the timezone offset falls back to an offset of 0.
        val offsetMs = try {
            EpgTimezone.getCurrentOffset(context)
        } catch (_: Exception) {
            0
        }

        var programs: Map<String, List<ProgramGuideSchedule>>? =
            EpgPreloader.getPreloadedPrograms(timeMs, providerId, date, offsetMs)

        val stats = mutableListOf<ChaineTVEntity>()

        // A null map means nothing is preloaded for this time, provider, date and offset, so every
        // channel must be loaded.
        if (programs == null) {
            stats.addAll(channels)
        } else {
            for (channel in channels) {
                val idKey = channel.id.toString()

                // A channel counts as loaded when programs exist under its id or, if not blank,
                // its tvg id.
                if (programs.containsKey(idKey)) continue

                val stableKey = channel.tvgId
                if (!stableKey.isNullOrBlank() && programs.containsKey(stableKey)) continue

                stats.add(channel)
            }
        }

        // Load only the channels missing from the preloaded programs, then read again
        if (stats.isNotEmpty()) {
            withContext(Dispatchers.IO) {
                // A fresh ArrayList copy of the missing channels is handed to the loader.
                EpgChannelLoader(ArrayList(stats), context, timeMs, providerId, date, offsetMs, loadOption).load()
            }
            programs = EpgPreloader.getPreloadedPrograms(timeMs, providerId, date, offsetMs)
        }

        // If the second read still finds nothing, the caller gets an empty map rather than null.
        return programs ?: emptyMap()
    }

    fun findEpgEntries(
        channelProgramMap: Map<String, List<ProgramGuideSchedule>>, channel: ChaineTVEntity
    ): List<ProgramGuideSchedule> {
        // The id key is tried first, then the tvg id; empty list when neither has entries.
        var result = channelProgramMap[channel.id.toString()]
        if (result == null) {
            val streamId = channel.tvgId
            if (!streamId.isNullOrBlank()) {
                result = channelProgramMap[streamId]
                if (result != null) return result
            }
            return emptyList()
        }
        return result
    }
}
