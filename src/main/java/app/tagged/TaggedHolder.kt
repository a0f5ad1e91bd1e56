/*
 * Routes premium-access callbacks and search-result callbacks to one screen object, chosen by an
 * integer kind, and casts the held tag to that screen's type. When premium is granted, each kind
 * unlocks a different feature: kind 11 switches the EPG to favorites, kind 13 refreshes preference
 * badges, kind 14 opens the film side panel, and any other kind shows TV program info.
 * onSearchResults ignores the kind and always treats the tag as a GlobalSearchActivity. A null
 * tag, or one whose type does not match the branch taken, makes the cast throw.
 */
package app.tagged

import android.util.Log
import android.view.View

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV

import common.DisplayMode
import common.FavoritesHelper
import app.epg.SwitchRunnable

import java.util.ArrayList

open class TaggedHolder : PremiumListener {
    // Selects which of the implemented behaviours applies to the held object.
    @JvmField
    val kind: Int

    /**
     * The screen this holder acts on, cast per branch in the methods below.
     */
    @JvmField
    val tag: Any?

    constructor(tag: Any?, kind: Int) {
        this.kind = kind
        this.tag = tag
    }

    // Only the player screens log a refused premium feature.
    override fun onPremiumDenied() {
        // Kinds 11 and 13 do nothing here; any kind outside 11, 13 and 14, such as 12, falls into
        // the TV log branch.
        when (kind) {
            11, 13 -> {}

            14 -> Log.d(
                "VideoPlayerActivity",
                "Accès aux panneaux latéraux refusé - utilisateur non premium"
            )

            else -> Log.d(
                "VideoPlayerActivity_TV",
                "Accès aux panneaux latéraux refusé - utilisateur non premium"
            )
        }
    }


    // Unlocks the premium features of the screen this holder was created for.
    override fun onPremiumGranted() {
        when (kind) {
            11 -> {
                (tag as EpgFragment).apply {
                    isFavoritesSelected = true
                    updateFavoritesButton(true)
                    // The same -1L id is given to selectCategory and to the category adapter
                    // below, so both mark the favorites group.
                    selectCategory(-1L)
                    categoryTitle = getString(R.string.favoris)
                    isSearchMode = false
                    try {
                        // A failing refresh is swallowed so the remaining view switch still runs.
                        FavoritesHelper.refresh(favoritesListener)
                    } catch (e: Exception) {
                    }
                    if (getOverlayState().isShowing()) hideOverlay()
                    // In grid mode the grid is emptied first, and showChannels then fills it
                    // again.
                    if (displayMode == DisplayMode.GRID) {
                        gridAdapter.let { it?.updateData(emptyList(), emptyMap()) }
                    }
                    showChannels(channels, false)
                    categoryAdapter?.setSelectedGroup(-1L)
                }
            }

            13 -> {
                (tag as PreferencesFragment).apply {
                    premiumAccessible = true
                    refreshPremiumBadges()
                }
            }

            14 -> {
                val activity = tag as VideoPlayerActivity
                // Nothing happens if the panel is already open or missing; the flag is set before
                // the animation starts.
                if (!activity.filmInfoVisible) {
                    val sidePanel = activity.filmInfoPanel
                    if (sidePanel != null) {
                        activity.filmInfoVisible = true
                        sidePanel.visibility = View.VISIBLE
                        sidePanel.startAnimation(activity.slideInLeftAnim)
                        val sidePanelContent = activity.synopsisScroller
                        // Posting defers the kind-16 SwitchRunnable until the UI thread has
                        // finished its current work.
                        sidePanelContent?.post(SwitchRunnable(this, 16))
                        // Hiding the controls keeps them from being shown together with the open
                        // panel.
                        if (activity.controlsVisible) {
                            activity.hideControls()
                        }
                    }
                }
            }

            else -> {
                (tag as VideoPlayerActivity_TV).apply {
                    if (programInfoView != null && !programInfoVisible) {
                        Log.d(
                            "VideoPlayerActivity_TV",
                            getString(R.string.log_affichage_des_informations_du_programme)
                        )
                        val entity: ChaineTVEntity? = currentChannel
                        if (entity != null) {
                            // An error while filling the program info is ignored; the view is
                            // still shown and the flag set.
                            try {
                                showProgramInfo(entity)
                            } catch (e: Exception) {
                            }
                        }
                        programInfoView.visibility = View.VISIBLE
                        programInfoView.startAnimation(programInfoAnimation)
                        programInfoVisible = true
                    }
                }
            }
        }
    }

    private fun noOp() {}

    private fun ignore() {}

    fun onSearchResults(results: ArrayList<*>, hasMore: Boolean, isFirstPage: Boolean) {
        val activity = tag as GlobalSearchActivity
        activity.setLoading(false)
        activity.searchInProgress = false
        // The first page replaces the list, and later pages are appended. For example, 20 shown
        // items plus a page of 10 gives a new 30-item list.
        if (isFirstPage) {
            activity.resultsLiveData.setValue(results)
            activity.resultsAdapter.hasMore = hasMore
        } else {
            val currentList = activity.resultsLiveData.value as List<*>?
            val baseList = currentList ?: ArrayList<Any?>()
            // A new list object is built rather than changing the current value, and a missing
            // current value counts as empty.
            val mergedList = ArrayList<Any?>(baseList)
            mergedList.addAll(results)
            activity.resultsLiveData.setValue(mergedList)
            activity.resultsAdapter.hasMore = hasMore
        }

        // Only an empty first page shows the empty state; an empty later page leaves the visible
        // views as they were.
        if (results.isEmpty() && isFirstPage) {
            activity.getString(R.string.no_results_found).also {
                activity.emptyStateContainer.visibility = View.VISIBLE
                activity.emptyMessageView.text = it
                activity.resultsRecyclerView.visibility = View.GONE
                activity.loadingContainer.visibility = View.GONE
            }
        } else if (!results.isEmpty()) {
            activity.resultsRecyclerView.visibility = View.VISIBLE
            activity.emptyStateContainer.visibility = View.GONE
        }
        // The loading-more indicator is cleared on every call, whatever the page.
        activity.resultsAdapter.setLoadingMore(false)
    }

}
