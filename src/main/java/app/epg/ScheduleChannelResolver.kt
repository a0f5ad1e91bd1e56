/*
 * Finds the database channel entity behind a selected schedule entry and binds it to the given
 * views. Lookups run in the caller's coroutine context and try progressively looser matches,
 * stopping at the first non-null result. Binding switches to the Main dispatcher through
 * EpgChannelBinder, even when no channel was found. Any exception during lookup or binding hides
 * the title view instead.
 */
package app.epg

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.albevo.wave_iptv.ChaineTVEntity
import kotlin.jvm.internal.Ref

class ScheduleChannelResolver(
    private val fragment: EpgFragment,
    private val schedule: ProgramGuideSchedule,
    private val userId: Long,
    private val playlistId: Long,
    private val channelIdText: String,
    private val titleView: TextView,
    private val logoView: ImageView,
    private val progressBar: ProgressBar,
    private val containerView: View,
    private val subtitleView: TextView
) {
    suspend fun resolve() {
        try {
            // This may return null, and a failed findFirstById lookup also falls through to the
            // next run block.
            val channelIndex = fragment.resolveChannelIndex(schedule)
            val channelProvider = fragment.channelProvider
            // If either session id is -1, no database lookup happens, and the binder receives a
            // null entity.
            val selectedChannel = if (userId == -1L || playlistId == -1L) {
                Log.w("com.albevo.wave_iptv.EpgFragment", "onScheduleSelected: session invalide (userId=$userId, playlistId=$playlistId), impossible de résoudre la chaîne en base")
                null
            } else {
                // Lookups in order: resolved index, tvg-id keys, numeric ids, names, then stream URLs
                channelIndex?.let { 
                    // Each numeric id is looked up with findFirstById (id, playlistId, userId).
                    fragment.database.getChaineTvDao().findFirstById(it, playlistId, userId) 
                } ?: run {
                    // Channels are read from index 0 upward until getChannel returns null. An
                    // index gap therefore ends the collection early.
                    val currentChannels = mutableListOf<MarkerInterface2>()
                    var channel = channelProvider.getChannel(0)
                    var index = 0
                    while (channel != null) {
                        currentChannels.add(channel)
                        index++
                        channel = channelProvider.getChannel(index)
                    }
                    // The match compares the SimpleChannel id with the schedule id as text. A
                    // non-SimpleChannel item makes the cast throw, which ends in the catch below.
                    val currentChannel = currentChannels.find { (it as SimpleChannel).id == schedule.id.toString() }
                    // Sets drop duplicates when the channel and the program carry the same key or
                    // name.
                    val candidateKeys = mutableSetOf<String>()
                    val candidateNames = mutableSetOf<String>()
                    currentChannel?.let {
                        if (it is SimpleChannel) {
                            it.tvgId?.takeIf { key -> key.isNotBlank() }?.let { key -> candidateKeys.add(key) }
                        }
                        (it as SimpleChannel).name.toString().takeIf { name -> name.isNotBlank() }?.let { name -> candidateNames.add(name) }
                    }
                    (schedule.program as? SimpleProgram)?.channel?.tvgId?.takeIf { key -> key.isNotBlank() }?.let { key -> candidateKeys.add(key) }
                    (schedule.program as? SimpleProgram)?.channelName?.takeIf { name -> name.isNotBlank() }?.let { name -> candidateNames.add(name) }

                    // mutableSetOf keeps insertion order, so the current channel's tvg-id is tried
                    // before the program's.
                    candidateKeys.firstNotNullOfOrNull { key -> fragment.database.getChaineTvDao().getChannelByTvgId(userId, playlistId, key) }
                        ?: channelIdText.toLongOrNull()?.let { legacyId ->
                            fragment.database.getChaineTvDao().findFirstById(legacyId.toInt(), playlistId, userId) 
                        }
                        ?: (currentChannel as SimpleChannel?)?.channelId?.toIntOrNull()?.let { legacyDbId ->
                            fragment.database.getChaineTvDao().findFirstById(legacyDbId, playlistId, userId) 
                        }
                        ?: candidateNames.firstNotNullOfOrNull { name -> fragment.database.getChaineTvDao().findFirstByName(userId, playlistId, name) }
                }
                ?: run {
                    // The program's channel URL comes before the schedule's URL, and null URLs are
                    // dropped.
                    val candidateUrls = listOfNotNull(
                        (schedule.program as? SimpleProgram)?.channel?.videoUrl,
                        schedule.videoUrl
                    )
                    // Each URL is passed as the key argument of findByNameAndKey.
                    candidateUrls.firstNotNullOfOrNull { url -> fragment.database.getChaineTvDao().findByNameAndKey(userId, playlistId, url) }
                }
            }

            // The title is an empty string when no channel was found.
            val channelTitle = selectedChannel?.name.orEmpty()
            withContext(Dispatchers.Main) {
                // The entity is wrapped in a mutable Ref holder before being handed to the binder.
                EpgChannelBinder(
                    Ref.ObjectRef<ChaineTVEntity?>().also { it.element = selectedChannel },
                    titleView,
                    channelTitle,
                    channelIdText,
                    schedule,
                    fragment,
                    logoView,
                    progressBar,
                    containerView,
                    subtitleView
                ).bind()
            }
            
        } catch (e: Exception) {
            // Hiding the title is also done on Main, since views must be touched on that thread.
            withContext(Dispatchers.Main) {
                ViewHider(titleView).hide()
            }
        }
    }
}
