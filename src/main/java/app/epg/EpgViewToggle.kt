/*
 * Switches the EPG screen between the programme guide list and the channel grid. Mode 0 goes to
 * the grid and any other value goes back to the list. The grid branch advances the view animator,
 * hides the two given views and fades the grid in. On first use it also builds the grid adapter
 * and the recycler setup. The list branch reverses the views and fades the guide in. In both
 * branches focus moves only when the fade ends, and the mode button then offers the other view.
 */
package app.epg

import android.view.View
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

/**
 * Runs as a Runnable, so it can be posted to the view's message queue.
 */
class EpgViewToggle(
    private val fragment: EpgFragment,
    private val primaryView: View?,
    private val secondaryView: View?,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> { // Passage vers la Grille
                fragment.viewAnimator?.showNext()
                primaryView?.visibility = View.GONE
                secondaryView?.visibility = View.GONE
                // The setup runs only while gridAdapter is null. Later toggles reuse the adapter
                // and its data, and the spacing decoration is never added twice.
                if (fragment.gridAdapter == null) {
                    // Création paresseuse de l'adaptateur et de la grille
                    val adapter = GridChannelAdapter(
                        fragment.requireContext(),
                        fragment,
                        fragment::onGridChannelClicked,
                        fragment::onGridChannelLongClicked
                    )
                    fragment.gridAdapter = adapter
                    fragment.gridRecyclerView?.adapter = adapter
                    fragment.gridRecyclerView?.layoutManager = GridLayoutManager(
                        fragment.requireContext(),
                        fragment.resources.getInteger(R.integer.grid_columns_count)
                    )
                    fragment.gridRecyclerView?.setHasFixedSize(true)
                    val manager = fragment.gridRecyclerView?.layoutManager as? GridLayoutManager
                    if (manager != null) {
                        // The cache holds four rows of item views; with 5 columns that is 20
                        // views. The cast succeeds because the manager was just set.
                        fragment.gridRecyclerView?.setItemViewCacheSize(manager.spanCount * 4)
                    }
                    fragment.gridRecyclerView?.itemAnimator = DefaultItemAnimator()
                    fragment.gridRecyclerView?.addItemDecoration(
                        GridSpacingItemDecoration(
                            fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_horizontal),
                            fragment.resources.getDimensionPixelSize(R.dimen.grid_spacing_vertical)
                        )
                    )
                    // The new grid is seeded with the current channels and the programmes airing
                    // now; later toggles do not reload it.
                    adapter.updateData(fragment.currentChannels, fragment.programsAiringNow())
                }
                // Alpha is set to 0 before the grid becomes visible, so it fades in over 150 ms
                // without a flash at full opacity.
                fragment.gridRecyclerView?.alpha = 0.0f
                fragment.gridRecyclerView?.visibility = View.VISIBLE
                fragment.gridRecyclerView?.animate()
                    ?.alpha(1.0f)
                    ?.setDuration(150L)
                    ?.withEndAction { fragment.focusGrid() }
                    ?.start()
                fragment.viewModeButton?.setText(R.string.programguide_mode_epg)
                fragment.viewModeButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_view, 0, 0, 0)
                fragment.onGridModeShown()
            }
            else -> { // Retour vers la Liste
                fragment.viewAnimator?.showPrevious()
                primaryView?.visibility = View.VISIBLE
                secondaryView?.visibility = View.VISIBLE
                // programGuideView() is called without ?., so it must return a non-null view here.
                fragment.programGuideView().alpha = 0.0f
                fragment.programGuideView().animate()
                    .alpha(1.0f)
                    .setDuration(150L)
                    .withEndAction { fragment.focusProgramGuide() }
                    .start()
                fragment.viewModeButton?.setText(R.string.programguide_mode_grid)
                fragment.viewModeButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_grid_view, 0, 0, 0)
            }
        }
    }
}
