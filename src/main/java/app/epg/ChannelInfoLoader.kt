/*
 * Finds the database channel behind the fragment's selected program, then hands it to
 * EpgChannelInfoUpdater on the Main thread to fill the title, logo, progress bar, container and
 * subtitle views. Lookups run in the caller's coroutine context. Only the view update switches
 * threads.
 */
package app.epg

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref

internal class ChannelInfoLoader(
    private val fragment: EpgFragment,
    private val titleView: TextView,
    private val channelKey: String,
    private val logoView: ImageView,
    private val progressBar: ProgressBar,
    private val containerView: View,
    private val subtitleView: TextView,
) {
    suspend fun load() {
        // Any failure, including one in the Main-thread update, is logged; cancellation propagates.
        try {
            val f = fragment
            val currentProgramId = f.resolveChannelId(f.selectedProgram)
            // The updater gets this holder rather than the entity itself, so it shares the same
            // reference the lookups filled.
            val chaine = Ref.ObjectRef<ChaineTVEntity?>()
            if (currentProgramId != null) {
                chaine.element = f.database.getChaineTvDao().getById(currentProgramId)
            }
            // The fallback also runs when an id was resolved but getById found no row.
            if (chaine.element == null) {
                // A missing program gives the key "null", as String.valueOf does
                val pid = f.selectedProgram?.programId.toString()
                // The EPG id is tried first, and the stream id only when that finds nothing, so a
                // channel matching both is taken by EPG id.
                chaine.element = f.database.getChaineTvDao().findByEpgId(pid) ?: f.database.getChaineTvDao().findByStreamId(pid)
            }
            // With no channel found, the name is empty and the update still runs with a null
            // entity in the holder.
            val channelName = chaine.element?.name ?: ""
            withContext(Dispatchers.Main) {
                EpgChannelInfoUpdater(
                    f,
                    chaine,
                    titleView,
                    channelName,
                    channelKey,
                    logoView,
                    progressBar,
                    containerView,
                    subtitleView,
                ).update()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("ChannelInfoLoader", "Failed to load channel info", e)
        }
    }
}
