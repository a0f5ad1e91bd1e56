/*
 * Turns a target object, an int value and a selector into a Runnable whose run() casts the target
 * for that selector and performs one small UI step, such as forwarding the value, setting a sheet
 * state, updating progress, scrolling, focusing or refreshing a row. The secondary constructor
 * fixes the selector at 11 for refreshing a ListAdapter row. Branches look up view holders and
 * views when they run, so an off-screen or unbound row usually makes the step do nothing. In
 * branch 13, though, a missing row leads to a scroll and a deferred focus.
 */
package androidx.media3.exoplayer.audio

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.ListAdapter
import app.customgroups.SectionBinding
import app.epg.ChannelUpdatePayload
import app.epg.EpgRepository
import app.epg.FavoriteChannelsAdapter
import app.epg.GridChannelAdapter
import app.epg.FocusRunnable as LayoutFocusRunnable
import app.epg.LoadingStepTask
import app.epg.LoadingSupplier
import app.epg.ChannelAdapter2 as ProgramListAdapter
import app.epg.ItemViewHolder6 as ProgressItemViewHolder
import app.util.LruSizeCache
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.sidesheet.SideSheetBehavior
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppVersionFragment
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.SeriesSummaryScrollView
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import androidx.core.content.res.ResourcesCompat
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * Runs one of several small UI actions on [target], selected by [type], with an int [value].
 */
class ViewActionRunnable(
    val target: Any,
    val value: Int,
    val type: Int,
) : Runnable {

    /**
     * The argument order is swapped here (value first, adapter second), and the selector is fixed
     * at 11.
     */
    constructor(value: Int, adapter: ListAdapter<*, *>) : this(adapter, value, 11)

    override fun run() {
        when (this.type) {
            0 -> (this.target as AudioRendererEventListener.EventDispatcher).audioSessionIdChanged(this.value)
            1 -> {
                @Suppress("UNCHECKED_CAST")
                val sideSheetBehavior = this.target as SideSheetBehavior<View>
                // Settles the sheet to the state; the behavior starts settling once its view exists.
                sideSheetBehavior.setState(this.value)
            }
            2 -> {
                val fragment = this.target as AppVersionFragment
                // The value is used both as the progress amount and as the argument of the
                // formatted download-progress status string.
                fragment.updateProgress(this.value, true, false)
                fragment.setStatus(fragment.getString(R.string.app_version_download_progress, this.value))
            }
            3 -> {
                val progressBar = this.target as ProgressBar
                // Setting 0 first means the second call differs from the current progress whenever
                // the value is not 0.
                progressBar.setProgress(0)
                progressBar.setProgress(this.value)
            }
            4 -> {
                // The safe cast skips grids whose layout manager is not linear; an offset of 0
                // aligns the item with the start edge.
                val layoutManager = (this.target as ProgramGuideGridView).layoutManager as? LinearLayoutManager
                layoutManager?.scrollToPositionWithOffset(this.value, 0)
            }
            5 -> {
                // The lookup uses the adapter position; a row that is not currently bound gives
                // null, and nothing is focused.
                val viewHolder = (this.target as FavoriteChannelsAdapter).favoritesFragment.recyclerView.findViewHolderForAdapterPosition(this.value)
                viewHolder?.itemView?.requestFocus()
            }
            // The payload asks for a partial rebind of that row instead of a full rebind.
            6 -> (this.target as GridChannelAdapter).notifyItemChanged(this.value, ChannelUpdatePayload())
            7 -> {
                val loadingActivity = this.target as LoadingActivity
                val handler = loadingActivity.handler
                // Both the success path and the failure path store the series id in the intent and
                // post the next loading step, so a failed or slow prefetch never stops the
                // sequence.
                try {
                    val repo = EpgRepository.getInstance(loadingActivity)
                    val seriesInfo = repo.getSeriesInfo(this.value)
                    val imageUrl: String? = (repo.cache as LruSizeCache).get("poster_${this.value}") as String?
                    
                    val futures = mutableListOf<CompletableFuture<*>>()
                    // A series-info string of "[]" is treated like an empty one and is not
                    // prefetched.
                    if (!seriesInfo.isNullOrEmpty() && seriesInfo != "[]") {
                        futures.add(CompletableFuture.supplyAsync(LoadingSupplier(loadingActivity, seriesInfo, 3), loadingActivity.executor))
                    }
                    // The poster is prefetched only when its cached URL exists and differs from
                    // the series-info string.
                    if (!imageUrl.isNullOrEmpty() && imageUrl != seriesInfo) {
                        futures.add(CompletableFuture.supplyAsync(LoadingSupplier(loadingActivity, imageUrl, 0), loadingActivity.executor))
                    }
                    
                    // This blocks the running thread for at most two seconds; a timeout throws and
                    // is handled by the catch. With no futures, allOf completes at once.
                    CompletableFuture.allOf(*futures.toTypedArray()).get(2L, TimeUnit.SECONDS)
                    loadingActivity.intent.putExtra("serieId", this.value)
                    handler.post(LoadingStepTask(loadingActivity, 1))
                } catch (e: Exception) {
                    loadingActivity.intent.putExtra("serieId", this.value)
                    handler.post(LoadingStepTask(loadingActivity, 1))
                }
            }
            8 -> {
                // The row is found by layout position; the avatar image gets focus when present,
                // otherwise the whole row. A missing layout manager throws here.
                val vh = (this.target as ProfileSelectionActivity).profilesRecycler.layoutManager!!.findViewByPosition(this.value)
                if (vh != null) {
                    vh.findViewById<ShapeableImageView>(R.id.ivProfileAvatar)?.requestFocus() ?: vh.requestFocus()
                }
            }
            9 -> {
                val index = (this.target as ProgramListAdapter).currentIndex
                // Walks up to the enclosing RecyclerView; the search starts at the player's programme list.
                var view: View? = (this.target as ProgramListAdapter).activity.programRecyclerView
                // The walk stops at the first RecyclerView, which can be the starting view itself;
                // reaching a parent that is not a View ends with null.
                while (view != null && view !is RecyclerView) {
                    view = view.parent as? View
                }
                val rv = view as? RecyclerView
                val vh = rv?.findViewHolderForAdapterPosition(index)
                // Only that holder type is updated, and the value feeds both the bar and the
                // label, so 40 shows "40%".
                if (vh is ProgressItemViewHolder) {
                    vh.progressBar?.setProgress(this.value)
                    vh.statusView?.text = "${this.value}%"
                }
            }
            10 -> {
                val summaryScrollView = (this.target as androidx.emoji2.text.ViewStepRunnable).owner as SeriesSummaryScrollView
                // While the flag is set, each run scrolls from 0 through scrollDistance over value
                // milliseconds and reposts scrollRunnable after the same delay, so the loop
                // repeats until the flag is cleared.
                if (summaryScrollView.scrolling) {
                    summaryScrollView.scroller.startScroll(0, 0, 0, summaryScrollView.scrollDistance, this.value)
                    summaryScrollView.invalidate()
                    summaryScrollView.postDelayed(summaryScrollView.scrollRunnable, this.value.toLong())
                }
            }
            11 -> {
                val function = this.target as ListAdapter<*, *>
                // Positions at or past itemCount are skipped, which avoids notifying a row that no
                // longer exists.
                if (this.value < function.itemCount) {
                    function.notifyItemChanged(this.value, "SELECTION_CHANGED")
                }
            }
            // The value is passed on as the font retrieval failure reason.
            12 -> (this.target as ResourcesCompat.FontCallback).onFontRetrievalFailed(this.value)
            13 -> {
                val activity = this.target as CustomGroupManagementActivity
                // Without a layout manager there is nothing to search, so the task returns.
                val layoutManager = activity.contentRecycler.layoutManager ?: return
                val vh = layoutManager.findViewByPosition(this.value)
                if (vh != null) {
                    vh.requestFocus()
                } else {
                    activity.contentRecycler.scrollToPosition(this.value)
                    activity.contentRecycler.post(LayoutFocusRunnable(layoutManager as LinearLayoutManager, this.value, 2))
                }
            }
            else -> {
                val categoryBinding = this.target as SectionBinding
                // A row that is not bound returns early, and a row that already has focus is not
                // asked again.
                val vh = categoryBinding.recycler.findViewHolderForAdapterPosition(this.value) ?: return
                if (vh?.itemView?.hasFocus() == true) return
                vh?.itemView?.requestFocus()
            }
        }
    }
}
