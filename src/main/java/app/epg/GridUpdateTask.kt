/*
 * Runnable that pushes fresh channel and program data into the fragment's grid adapter and resets
 * the UI state. It then applies a short fade highlight and posts a follow-up task carrying the tag
 * and position. A failure in the data step is logged and ends the run, which skips the fade and
 * the follow-up post.
 */
package app.epg

import android.util.Log
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class GridUpdateTask(
    val fragment: EpgFragment,
    val channels: ArrayList<SimpleChannel>,
    val currentPrograms: Map<String, ProgramGuideSchedule>,
    val highlight: Boolean,
    val tag: String?,
    val position: Int
) : Runnable {
    override fun run() {
        val tag = tag
        val position = position
        val epgFragment = fragment
        try {
            epgFragment.gridAdapter?.updateData(channels, currentPrograms)
            if (epgFragment.viewMode == ViewMode.GRID && epgFragment.currentGroupName == epgFragment.getString(R.string.favoris))
            {
                // Runs only in grid mode while the favourites group is shown.
                epgFragment.gridView?.post(EpgActionTask(24,epgFragment))
            }
            epgFragment.setUiState(DefaultInstanceHolder.INSTANCE)
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la mise à jour des données de la grille", e)
            return
        }
        try {
            // The dip to 0.8 starts only from full opacity, so a repeat call during a fade does
            // not restart it. Without highlight, a partial alpha snaps back to 1.
            if (highlight && epgFragment.gridView?.alpha == 1.0f) {
                epgFragment.gridView?.alpha = 0.8f
                epgFragment.gridView?.animate()?.alpha(1f)?.setDuration(150)?.start()
            } else if (!highlight && epgFragment.gridView?.alpha != 1.0f) {
                epgFragment.gridView?.alpha = 1.0f
            }
            epgFragment.gridView?.post(androidx.activity.IntArgTaskRunnable(tag, epgFragment,position, 10))
        } catch (e: Exception) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la mise à jour des données de la grille", e)
        }
    }
}
