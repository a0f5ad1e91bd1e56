/*
 * One click listener serves several EPG buttons, and the integer action chooses the behaviour.
 * Action 0 switches the EPG and grid view modes with a 150 ms fade, 1 opens the favourites
 * section, and 2 plays the previewed program fullscreen. Any other value leaves the EPG for
 * profile selection. Every branch reads and writes state kept on the fragment rather than in this
 * class.
 */
package app.epg

import android.content.Intent
import android.util.Log
import android.view.View
import app.util.IptvUtils
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProfileSelectionActivity

class EpgClickListener(
    private val action: Int,
    private val fragment: EpgFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> handleTimeIndicatorClick()
            1 -> IptvUtils.openSection(fragment.requireActivity(), fragment.getString(R.string.favoris)) {
                fragment.showFavorites()
            }
            2 -> handleFullscreenClick()
            else -> {
                // onLeaveEpg is called before the new activity starts and the current one
                // finishes.
                fragment.onLeaveEpg()
                fragment.startActivity(Intent(fragment.activity, ProfileSelectionActivity::class.java))
                fragment.activity?.finish()
            }
        }
    }

    private fun handleTimeIndicatorClick() {
        // This flag is set here and never cleared in this class, so later clicks do nothing until
        // other code resets it.
        if (!fragment.isViewModeTransitioning) {
            fragment.isViewModeTransitioning = true
            val timeRow = fragment.view?.findViewById<View>(R.id.programguide_time_row)
            val currentTimeIndicator = fragment.view?.findViewById<View>(R.id.programguide_current_time_indicator)

            val newViewMode = when (fragment.viewMode) {
                ViewMode.EPG -> {
                    // Transition from EPG to GRID
                    fragment.savedSelection = fragment.currentSelection
                    fragment.savedScrollOffset = fragment.currentScrollOffset()
                    if (fragment.guideRecyclerView().adapter is ProgramGuideAdapter) {
                        fragment.guideRecyclerView().layoutManager?.onSaveInstanceState()
                    }
                    fragment.guideRecyclerView().animate().alpha(0f).setDuration(150)
                        .withEndAction(EpgViewToggle(fragment, timeRow, currentTimeIndicator, 0)).start()
                    ViewMode.GRID
                }

                ViewMode.GRID -> {
                    // When gridContainer is null no fade or toggle runs, yet viewMode still flips
                    // to EPG below.
                    fragment.gridContainer?.let {
                        it.animate().alpha(0f).setDuration(150)
                            .withEndAction(EpgViewToggle(fragment, timeRow, currentTimeIndicator, 1)).start()
                    }
                    ViewMode.EPG
                }
            }
            // The mode is stored and applied at once, before the fade animation finishes.
            fragment.viewMode = newViewMode
            fragment.applyViewMode()
        }
    }

    private fun handleFullscreenClick() {
        // If nothing is selected, the last selected program is used instead.
        val programToPlay = fragment.selectedProgram ?: fragment.lastSelectedProgram
        // All three conditions must hold; otherwise the click is only logged as a warning.
        if (programToPlay != null && fragment.isPreviewPlaying && fragment.currentPlayingUrl != null) {
            fragment.playFullscreen(programToPlay, fragment.currentPlayingUrl!!, false, null)
        } else {
            Log.w(
                "com.albevo.wave_iptv.EpgFragment",
                "Clic sur plein écran ignoré. Conditions non remplies: program=$programToPlay, isPreviewPlaying=${fragment.isPreviewPlaying}, currentPlayingUrl=${fragment.currentPlayingUrl}"
            )
        }
    }
}
