/*
 * Runs one of many short UI actions, chosen by kind, against a target whose type depends on that
 * kind. Each branch casts target first, so a mismatched pair fails with ClassCastException when
 * run. Most branches change focus, selection, scroll position, visibility or adapter state.
 * Several branches post more runnables to a handler or a view, so that follow-up work runs on a
 * later message. Kinds with no branch, such as 20 to 26 or anything above 28, fall to the last
 * branch, which animates an ImageView.
 */
package app.epg

import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapters.FilmViewHolder as MarqueeViewHolder
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.GroupVisibilityFragment
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.QRConnectionFragment
import com.albevo.wave_iptv.SynopsisAutoScrollView
import com.albevo.wave_iptv.VideoPlayerActivity
import app.util.ProgramProgress
import app.tagged.MultiWrapper as ActivityWrapper
import app.tagged.MultiWrapper
import app.session.SessionManager2
import listeners.FilmsTask
import java.time.LocalDate

/**
 * Deferred UI action; [kind] selects which action runs against [target].
 */
class SwitchRunnable(
    val target: Any,

    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // The activity is reached through the FilmsTask target and must be a
                // FilmsActivity; reloadContent runs before startLoad.
                val t0 = target as FilmsTask
                val t1 = t0.activity as FilmsActivity
                t1.reloadContent()
                t1.startLoad()
            }
            1 -> {
                // Marking a TextView selected is what lets an ellipsize=marquee label scroll; kind
                // 19 does the same for another holder's title.
                val t1 = target as FilmViewHolder
                t1.nameView.isSelected = true
            }
            // Requests film details for the visible search results that still need them
            2 -> {
                val t1 = (target as androidx.leanback.app.ListScrollListener).b
                val t2 = t1 as GlobalSearchActivity
                val recycler = t2.resultsRecyclerView
                val adapter = t2.resultsAdapter
                // All three must exist before positions are read; if any is missing nothing is
                // loaded, but switchRunnable is still cleared below.
                if (recycler != null && adapter != null && recycler.layoutManager != null) {
                    val lm = t2.resultsRecyclerView.layoutManager as GridLayoutManager
                    var first = lm.findFirstVisibleItemPosition()
                    val last = lm.findLastVisibleItemPosition()
                    var idx = first
                    // The visible-position lookups return -1 when nothing is visible, for example
                    // on an empty list, and the loop is then skipped; otherwise it runs from first
                    // to last inclusive.
                    if (first != -1 && last != -1) {
                        while (idx <= last) {
                            // Positions are checked against the current items, so a position still
                            // on screen but past the end of adapter.items is skipped rather than
                            // throwing.
                            if (idx >= 0 && idx < adapter.items.size) {
                                val item = adapter.items[idx]
                                val name = if (item != null) item.javaClass.simpleName else "null"
                                if (item is FilmEntity) {
                                    // The key links this film to the adapter's loadingKeys and
                                    // loadedKeys sets.
                                    val key = EpgLoader.itemKey(item)
                                    val incomplete = EpgLoader.filmNeedsDetails(item)
                                    val loading = adapter.loadingKeys.contains(key)
                                    val loaded = adapter.loadedKeys.contains(key)
                                    android.util.Log.d(
                                        "GlobalSearchAdapter",
                                        "[triggerFilmLoad] Pos: $idx, Type: FilmEntity, Name: ${item.name}, Incomplete: $incomplete, Loading: $loading, Loaded: $loaded"
                                    )
                                    // A request starts only for a film that still lacks details
                                    // and whose key is in neither set, so a film already pending
                                    // or done is not requested twice.
                                    if (incomplete && !loading && !loaded) {
                                        android.util.Log.d(
                                            "GlobalSearchAdapter",
                                            "[triggerFilmLoad] Chargement nécessaire pour film: ${item.name} (pos: $idx)"
                                        )
                                        adapter.loadFilmInfo(item, key)
                                    } else {
                                        android.util.Log.v(
                                            "GlobalSearchAdapter",
                                            "[triggerFilmLoad] Pas de chargement pour film: ${item.name} (raison: Incomplete=$incomplete, Loading=$loading, Loaded=$loaded)"
                                        )
                                    }
                                } else if (item is SearchResult) {
                                    // A search result counts only when its type equals "film"
                                    // ignoring case, e.g. "Film" or "FILM", and its data is a
                                    // FilmEntity; otherwise it is skipped without a log line.
                                    if ("film".equals(
                                            item.type,
                                            ignoreCase = true
                                        )
                                    ) {
                                        val film = item.data as? FilmEntity
                                        if (film != null) {
                                            val key = EpgLoader.itemKey(film)
                                            // Same test and load as for a plain FilmEntity,
                                            // applied to the wrapped film.
                                            val incomplete = EpgLoader.filmNeedsDetails(film)
                                            val loading = adapter.loadingKeys.contains(key)
                                            val loaded = adapter.loadedKeys.contains(key)
                                            android.util.Log.d(
                                                "GlobalSearchAdapter",
                                                "[triggerFilmLoad] Pos: $idx, Type: SearchResult(Film), Name: ${film.name}, Incomplete: $incomplete, Loading: $loading, Loaded: $loaded"
                                            )
                                            if (incomplete && !loading && !loaded) {
                                                android.util.Log.d(
                                                    "GlobalSearchAdapter",
                                                    "[triggerFilmLoad] Chargement nécessaire pour SearchResult film: ${film.name} (pos: $idx)"
                                                )
                                                adapter.loadFilmInfo(film, key)
                                            } else {
                                                android.util.Log.v(
                                                    "GlobalSearchAdapter",
                                                    "[triggerFilmLoad] Pas de chargement pour SearchResult film: ${film.name} (raison: Incomplete=$incomplete, Loading=$loading, Loaded=$loaded)"
                                                )
                                            }
                                        }
                                    }
                                } else {
                                    // Every other item type, and null entries, which show as
                                    // "null", are only logged.
                                    android.util.Log.v(
                                        "GlobalSearchAdapter",
                                        "[triggerFilmLoad] Pos: $idx, Type: $name -> Ignoré pour chargement film."
                                    )
                                }
                            }
                            idx++
                        }
                    }
                }
                // Cleared on every path through this kind, whether or not any film was requested.
                t2.switchRunnable = null
            }
            3 -> {
                (target as GridChannelAdapter).notifyDataSetChanged()
            }
            4 -> {
                val t1 = target as GroupAdapter
                // An empty group list gets no notification; otherwise every row from 0 to size-1
                // is marked changed.
                if (t1.groups.size > 0) {
                    t1.notifyItemRangeChanged(0, t1.groups.size)
                }
            }
            5 -> {
                val t0 = (target as ActivityHolder).target
                val t1 = t0 as GroupListFragment
                val recycler = t1.recyclerView
                // Focus goes, in order, to the child that already holds it, else the first
                // laid-out child, else the recycler itself.
                val focused = recycler.focusedChild
                if (focused != null) {
                    focused.requestFocus()
                } else if (recycler.childCount > 0) {
                    val child = recycler.getChildAt(0)
                    child?.requestFocus()
                } else {
                    recycler.requestFocus()
                }
            }
            6 -> {
                val t0 = target as GroupVisibilityFragment
                // The first tab gets focus only when tabs are laid out; visibilityType is set to 1
                // before updateHelpText, so the help text is refreshed after the change.
                if (t0.tabsRecyclerView.childCount > 0) {
                    val firstTab = t0.tabsRecyclerView.getChildAt(0)
                    firstTab.requestFocus()
                }
                t0.visibilityType = 1
                t0.updateHelpText()
            }
            7 -> {
                val t0 = target as MyApplication
                MyApplication.initOnCreate(t0)
            }
            8 -> {
                val t0 = target as ProgramGuideRowHolder
                ProgramGuideRowGridView.refreshRow(t0.rowGrid)
            }
            // Moves the live marker when the current programme has ended, else refreshes its progress
            9 -> {
                val adapter = target as ChannelAdapter2
                val sel = adapter.selectedDate
                // Only today's schedule is tracked; a null date or any other date ends the run.
                if (sel == null || sel != LocalDate.now()) return
                val idx = adapter.currentIndex
                // A currentIndex of -1, which this branch sets when nothing is live, also ends the
                // run here, as does an index at or past itemCount.
                if (idx < 0 || idx >= adapter.itemCount) return
                val item = adapter.currentList[adapter.currentIndex] as EpgItem
                val nowInstant = System.currentTimeMillis()
                val endMs = item.endTime
                val mainHandler = adapter.mainHandler
                val act = adapter.activity
                // Example: the current item ended 5 minutes ago, so the list is scanned from index
                // 0 for the first item ProgramProgress reports live. If that is index 4, the old
                // item loses isLive, item 4 gains it, and currentIndex becomes 4. A DeferredAction
                // carrying the old index and 4 is then posted to the main handler.
                if (nowInstant > endMs) {
                    val list = adapter.currentList
                    var found = -1
                    var i = 0
                    while (i < list.size) {
                        val nextItem = list[i] as EpgItem
                        val progress = ProgramProgress.of(act, nextItem.startTime, nextItem.endTime)
                        if (progress != null && progress.live) {
                            item.isLive = false
                            nextItem.isLive = true
                            val old = adapter.currentIndex
                            adapter.currentIndex = i
                            mainHandler.post(DeferredAction(old, i, 1, adapter))
                            found = i
                            break
                        }
                        i++
                    }
                    // With no live item, currentIndex becomes -1 and the old item keeps its isLive
                    // flag; later runs stop at the index check above.
                    if (found == -1) {
                        adapter.currentIndex = -1
                    }
                } else {
                    // The programme is still running: its percent is posted when ProgramProgress
                    // reports it live, otherwise 0, including when ProgramProgress returns null.
                    val progress = ProgramProgress.of(act, item.startTime, endMs)
                    val pct = if (progress?.live == true) progress.progressPercent else 0
                    mainHandler.post(androidx.media3.exoplayer.audio.ViewActionRunnable(adapter, pct, 9))
                }
            }
            10 -> {
                val t0 = target as QRConnectionFragment
                val tag = "QRConnectionFragment"
                // The listener is stopped first; the status text shows the timeout message only
                // when that view exists.
                Log.w(tag, "QR Code timeout - stopping listener")
                t0.stopListening()
                val status = t0.statusText
                if (status != null) status.setText(R.string.qr_status_timeout)
            }
            11 -> {
                (target as PlaylistSettingsFragment).refreshUpdateState()
            }
            12 -> {
                val t1 = (target as androidx.leanback.app.RepeatingViewTask).owner as SynopsisAutoScrollView
                // Acts only while auto-scrolling and while the user is not touching. It then jumps
                // straight to the top, clears returningToTop, and posts scrollRunnable again.
                if (t1.isAutoScrolling) {
                    if (!t1.userTouching) {
                        android.util.Log.d("SynopsisAutoScrollView", "scrollRunnable : fin pause bas, retour haut instantané")
                        t1.scrollTo(0, 0)
                        t1.returningToTop = false
                        t1.handler.post(t1.scrollRunnable)
                    }
                }
            }
            13 -> {
                val t1 = target as TvAudioRenderersFactory
                t1.activity.resetAudioSettingsButton()
            }
            14 -> {
                val t1 = (target as MultiWrapper).target as VideoPlayerActivity
                val adapter = t1.relatedAdapter
                // With no adapter or recycler there is nothing to scroll; a selectedIndex of -1
                // likewise ends the run after logging.
                if (adapter == null || t1.relatedRecyclerView == null) {
                    android.util.Log.w("VideoPlayerActivity", "[RelatedContent] Adapter ou RecyclerView null pour le scroll")
                    return
                }
                val index = adapter.selectedIndex
                if (index == -1) {
                    android.util.Log.d("VideoPlayerActivity", "[RelatedContent] Aucun index courant trouvé pour le scroll")
                    return
                }
                val lm = t1.relatedRecyclerView.layoutManager as LinearLayoutManager?
                if (lm != null) {
                    // Centers the current item: half the recycler height minus half the item
                    // height. Example: a 600 px recycler and a 200 px item give 300 - 100 = 200,
                    // so the item's top sits 200 px down. An item with no view holder yet counts
                    // as 0 px tall, so its top lands at 300.
                    val centerOffset = t1.relatedRecyclerView.height / 2 -
                        (if (t1.relatedRecyclerView.findViewHolderForAdapterPosition(index) != null)
                            t1.relatedRecyclerView.findViewHolderForAdapterPosition(index)!!.itemView.height
                        else 0) / 2
                    lm.scrollToPositionWithOffset(index, centerOffset)
                    android.util.Log.d("VideoPlayerActivity", "[RelatedContent] Scroll vers l'index courant $index avec offset")
                } else {
                    // Without a LinearLayoutManager the item is only brought into view, not
                    // centered.
                    t1.relatedRecyclerView.scrollToPosition(index)
                    android.util.Log.d("VideoPlayerActivity", "[RelatedContent] Scroll (fallback) vers l'index courant $index")
                }
            }
            15 -> {
                val t1 = target as VisibilityAnimationListener
                val adapter = t1.activity.relatedAdapter
                if (adapter == null || t1.activity.relatedRecyclerView == null) return
                val index = adapter.selectedIndex
                // With no current item, focus goes to the recycler as a whole and nothing is
                // scrolled.
                if (index == -1) {
                    android.util.Log.d("VideoPlayerActivity", "[RelatedContent] Pas d'index courant, focus sur RecyclerView")
                    t1.activity.relatedRecyclerView.requestFocus()
                    return
                }
                val lm = t1.activity.relatedRecyclerView.layoutManager as LinearLayoutManager?
                if (lm != null) {
                    // Same centering as kind 14, but the height comes from the layout manager's
                    // view at that position; a view not laid out yet counts as 0.
                    val view = lm.findViewByPosition(index)
                    val childHeight = view?.height ?: 0
                    val centerOffset = t1.activity.relatedRecyclerView.height / 2 - childHeight / 2
                    lm.scrollToPositionWithOffset(index, centerOffset)
                    android.util.Log.d("VideoPlayerActivity", "[RelatedContent] Scroll vers l'index courant $index avec offset")
                    // Posted rather than run now, so it runs on a later message, after the scroll
                    // request; it receives the layout manager and the index.
                    t1.activity.relatedRecyclerView.post(androidx.activity.IntArgTaskRunnable(t1, lm, index, 19))
                } else {
                    t1.activity.relatedRecyclerView.scrollToPosition(index)
                    android.util.Log.d("VideoPlayerActivity", "[RelatedContent] Scroll (fallback) vers l'index courant $index")
                    // This fallback path asks for focus directly instead of posting a follow-up
                    // task.
                    t1.activity.relatedRecyclerView.requestFocus()
                }
            }
            16 -> {
                val t1 = (target as app.tagged.TaggedHolder).tag as VideoPlayerActivity
                val scroller = t1.synopsisScroller
                // The synopsis scroller is put back at the top, with returningToTop and
                // userTouching cleared, before the layout listener is added.
                scroller.reset()
                scroller.scrollTo(0, 0)
                scroller.returningToTop = false
                scroller.userTouching = false
                val vto = scroller.viewTreeObserver
                // The handler is not called now but when the scroller's view tree next lays out.
                vto.addOnGlobalLayoutListener(GlobalLayoutHandler(scroller, 3))
            }
            17 -> {
                val t0 = target as VideoPlayerAnimationListener
                t0.tvActivity.advanceChannel()
            }
            18 -> {
                val t1 = target as VideoPlayerAnimationListener
                val first = t1.tvActivity.categoryListView.getChildAt(0)
                // A row that already holds the focus (the one TvListUpdateTask chose) keeps it.
                if (first != null && t1.tvActivity.categoryListView.focusedChild == null) first.requestFocus()
            }
            19 -> {
                val t0 = target as MarqueeViewHolder
                // Same marquee selection as kind 1, applied to this holder's title.
                t0.title.isSelected = true
            }
            27 -> {
                val t1 = target as SessionManager2
                // Both ids are set to -1L together, user id first.
                t1.setActiveUserIdInternal(-1L)
                t1.setActivePlaylistIdInternal(-1L)
            }
            // Swaps the single progress indicator for the parallel progress section
            28 -> {
                val root = target as FrameLayout
                // Each lookup can return null when the id is absent from this layout, so each view
                // is changed only if it was found.
                val singleProgress = root.findViewById<ProgressBar>(R.id.progressBar)
                val singleText = root.findViewById<TextView>(R.id.loadingMessage)
                val parallelContainer = root.findViewById<View>(R.id.parallelProgressSection)
                singleProgress?.visibility = 8
                singleText?.visibility = 8
                parallelContainer?.visibility = 0
            }
            else -> {
                // Any kind with no branch lands here and needs an ImageView target, whose scale
                // returns to 1.0 on both axes over 200 ms.
                val t0 = target as ImageView
                t0.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L).start()
            }
        }
    }
}
