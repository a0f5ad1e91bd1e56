/*
 * Bundles one target object, one int, one object argument and a type code, and run() switches on
 * the code to perform one of many deferred jobs. The jobs include activity-result dispatch,
 * search-result delivery, RecyclerView scrolling and focus restoration, EPG cache lookup with
 * throttled fetch scheduling, splash-screen timing, favorites cache setup and a HEAD prefetch. The
 * two constructors differ only in parameter order and fill the same immutable fields. Each branch
 * casts targetAny and objArg to the types it expects, so a type code paired with the wrong
 * arguments throws ClassCastException from run(). Codes without their own branch are forwarded to
 * an EventDispatch listener.
 */
package androidx.activity

import android.content.Intent
import android.content.IntentSender
import android.os.SystemClock
import android.support.v4.os.ScreenStepRunnable
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultRegistry
import androidx.media3.exoplayer.audio.FourSlotRunnable
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.j
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.SplashActivity
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import com.albevo.wave_iptv.utils.recyclerview.TopSnappingLinearLayoutManager
import app.epg.ChannelCache
import app.epg.ChannelNavigatorAdapter
import app.epg.ChannelTaskRunnable
import app.epg.EpgLoader
import app.epg.ProgramGuide as ProgrammeGuide
import app.epg.ReceiverHandler
import app.epg.ScrollFocusTask
import app.epg.VisibilityAnimationListener
import events.EventDispatch
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.jvm.internal.Ref
import kotlin.math.max
import app.tagged.MultiWrapper
import app.util.SearchOptimizer

class IntArgTaskRunnable : Runnable {
    // Selects which task run() performs
    val type: Int
    /**
     * The object the chosen branch acts on; its runtime type must match what that branch casts it
     * to.
     */
    val targetAny: Any?
    val intArg: Int
    /**
     * Branch-specific payload, such as a result wrapper, an exception, a result list, a layout
     * manager, a fragment, a channel entity, a URL string or a Runnable.
     */
    val objArg: Any?

    constructor(targetAny: Any?, intArg: Int, objArg: Any?, type: Int) {
        this.type = type
        this.targetAny = targetAny
        this.intArg = intArg
        this.objArg = objArg
    }

    /**
     * Same fields as the other constructor with objArg and intArg swapped in the parameter list,
     * so callers can pass them in either order.
     */
    constructor(targetAny: Any?, objArg: Any?, intArg: Int, type: Int) {
        this.type = type
        this.targetAny = targetAny
        this.objArg = objArg
        this.intArg = intArg
    }

    override fun run() {
        // Fields are copied to locals once; later branches read either the locals or the fields,
        // which hold the same values.
        val dispatcher_any = targetAny
        val index = intArg
        val param2 = objArg

        when (type) {
            0 -> { // Dispatch a synchronous activity result
                // The registry hands the result to the callback registered for the request code,
                // or keeps it until one is registered.
                val activityResultRegistry = dispatcher_any as ActivityResultRegistry
                val resultWrapper = param2 as MultiWrapper
                activityResultRegistry.dispatchResult(index, resultWrapper.target)
            }
            1 -> { // Report a failed IntentSender launch
                val activityResultRegistry = dispatcher_any as ActivityResultRegistry
                val exception = param2 as IntentSender.SendIntentException
                // Result code 0 equals Activity.RESULT_CANCELED; the exception travels as an extra
                // on an Intent carrying the IntentSender request action, so the receiving side can
                // tell a failed launch from a normal result.
                activityResultRegistry.dispatchResult(
                    index,
                    0,
                    Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception)
                )
            }
            2 -> {
                // ListenerSet delivers this event to its own listener holders, which it keeps
                // private; the merged copy of that step can only record the event.
                Log.d("ListenerSet", "Event " + intArg + " for " + (this.targetAny as CopyOnWriteArraySet<*>).size + " listeners: " + param2)
            }
            3 -> {
                (targetAny as DrmSessionEventListener.EventDispatcher).drmSessionAcquired(intArg)
            }
            4 -> { // Deliver a list of results
                val optimizer = targetAny as SearchOptimizer
                val list = param2 as List<*>
                // A page of 20 or more items is reported as full, for example 20 items gives true
                // and 19 gives false; index 0 marks the first page.
                val isFullPage = list.size >= 20
                val isFirstPage = index == 0
                // The listener gets a new ArrayList, so later changes to the source list do not
                // reach it.
                optimizer.listener.onResults(ArrayList(list), isFullPage, isFirstPage)
            }
            // Same delivery as code 4; the only difference is that the payload must be an
            // ArrayList.
            5 -> { // Deliver an ArrayList of results
                val optimizer = targetAny as SearchOptimizer
                val list = param2 as ArrayList<*>
                val isFullPage = list.size >= 20
                val isFirstPage = index == 0
                optimizer.listener.onResults(ArrayList(list), isFullPage, isFirstPage)
            }
            6 -> { // TopSnappingLinearLayoutManager: snap the view at this position to the top
                val layoutManager = targetAny as TopSnappingLinearLayoutManager
                // findViewByPosition returns null when that position is not laid out, and then no
                // snap happens.
                val view = layoutManager.findViewByPosition(intArg)
                if (view != null) {
                    layoutManager.snapViewToTop(param2 as RecyclerView, view, false)
                }
            }
            7 -> { // Stream/EPG: Deferred channel selection from ChannelNavigatorAdapter
                // The channel chosen in the navigator becomes the focused channel, nearby programs
                // may be prefetched, and then the EPG list is filled from a fresh cache entry or a
                // fetch is scheduled.
                val adapterNav = targetAny as ChannelNavigatorAdapter
                val activity = adapterNav.playerActivity
                val channel = param2 as ChaineTVEntity
                val channelPosition = intArg

                // Set navigator focused channel before any other logic
                activity.navigatorFocusedChannel = channel
                // The navigator's selection is updated before the prefetch and before the
                // still-selected check below reads selectedPosition.
                activity.categoryAdapter2?.setSelectedPosition(channelPosition)

                // Pre-fetch programs for nearby channels
                if (activity.isBuffering) {
                    // Prefetching happens only while the activity is buffering, only with a
                    // non-empty channel list, and only with a playlist id other than -1.
                    val channelsList = activity.categoryAdapter2?.currentList
                    if (!channelsList.isNullOrEmpty()) {
                        val playlistId = activity.getActivePlaylistIdOrDefault()
                        if (playlistId != -1L) {
                            val groupContextForFetch: Long
                            // Resolve the group ID for prefetching
                            if (activity.isFromFavorites) {
                                // -999 is the group id used for favorites, the same value code 20
                                // writes into the channel cache.
                                groupContextForFetch = -999L
                            } else if (activity.isCustomGroup && activity.currentGroupContextId > 0L) {
                                groupContextForFetch = activity.currentGroupContextId
                            } else {
                                var context = activity.getActiveGroupId()
                                // A non-positive active group falls back to the context id, then
                                // to the current channel's sourceId, then to -1. For example, an
                                // active group of 0 with a context id of 12 gives 12, while -999
                                // is kept as it is.
                                if (context <= 0L && context != -999L) {
                                    context = if (activity.currentGroupContextId > 0L) {
                                        activity.currentGroupContextId
                                    } else {
                                        activity.currentChannel?.sourceId ?: -1L
                                    }
                                }
                                groupContextForFetch = context
                            }
                            activity.prefetchChannelPrograms(channelsList, channelPosition, groupContextForFetch, playlistId)
                        }
                    }
                }

                // Only update EPG UI if the channel at this position is still selected
                val navigator = activity.categoryAdapter2
                // A null navigator counts as not selected, so all EPG work below is skipped.
                val isStillSelected = navigator != null && channelPosition == navigator.selectedPosition

                if (isStillSelected) {
                    // Pending tasks are cancelled before either showing cached programs or
                    // scheduling a new fetch.
                    activity.cancelPendingTasks()

                // Check for a fresh cache entry
                val currentTime = System.currentTimeMillis()
                // The cache key combines the channel and the playlist id; getFreshCacheEntry uses
                // the current wall-clock time to decide whether an entry is still usable.
                val key = VideoPlayerActivity_TV.buildProgramKey(channel, activity.getActivePlaylistIdOrDefault())
                val freshEntry = activity.getFreshCacheEntry(currentTime, key)

                if (freshEntry != null) {
                    // HIT: Update UI immediately
                    if (activity.epgAdapter != null) {
                        activity.progressBar?.visibility = View.GONE
                        activity.bitrateText?.visibility = View.GONE
                        activity.epgRecyclerView?.visibility = View.VISIBLE

                        // The second element of the cache entry holds the program collection shown
                        // in the EPG list.
                        val programs = ArrayList(freshEntry.second as Collection<*>) // Defensive copy
                        activity.epgAdapter!!.submitList(programs)

                        val rv = activity.epgRecyclerView
                        if (rv != null && activity.epgAdapter != null && programs.isNotEmpty()) {
                            // The current program is selected right away, and scrolling to it is
                            // posted to the RecyclerView so it runs after this runnable returns.
                            val index = activity.findCurrentProgramIndex(programs)
                            activity.epgAdapter!!.setSelectedPosition(index)
                            rv.post(ScrollFocusTask(activity, index, 7))
                        }
                    }
                    // The progress bar is hidden on every cache hit, even when epgAdapter is null.
                    activity.progressBar?.visibility = View.GONE
                } else {
                    // MISS: Schedule new fetch
                    activity.pendingEpgTask = ChannelTaskRunnable(activity, channel, 3)
                    val now = SystemClock.uptimeMillis()

                    val pendingDelayMs: Long
                    // Fetches are throttled by how fast requests arrive. The very first runs at
                    // once, one within 220 ms of the previous waits 110 ms, and a slower one waits
                    // 15 ms. For example, requests at 1000 and 1150 give a 150 ms interval and a
                    // 110 ms delay, while 1500 and 2000 give a 15 ms delay.
                    if (activity.lastEpgRequestTime == 0L) {
                        pendingDelayMs = 0L
                        activity.lastEpgRequestTime = now
                    } else {
                        val interval = now - activity.lastEpgRequestTime
                        activity.lastEpgRequestTime = now
                        pendingDelayMs = if (interval <= 220L) 110L else 15L
                    }

                    // Only the first request ever takes the inline path, because both later delays
                    // are positive.
                    if (pendingDelayMs <= 0L) {
                        activity.pendingEpgTask.run()
                    } else {
                        activity.epgHandler.postDelayed(activity.pendingEpgTask, pendingDelayMs)
                    }
                }
                } // End of isStillSelected check

                // The adapter's pending reference is cleared whether or not the EPG was updated.
                adapterNav.pendingRunnable = null
            }
            8 -> { // ChannelVisibilityManagementFragment
                val fragment = targetAny as ChannelVisibilityManagementFragment
                val layoutManager = objArg as LinearLayoutManager
                val view = layoutManager.findViewByPosition(intArg)

                if (view != null) {
                    // The offset centres the item in the tabs list. For example, a list 1000 px
                    // wide and an item 200 px wide give 400, so the item starts 400 px from the
                    // edge.
                    val horizontalMargin = (fragment.tabsRecyclerView.width - view.width) / 2
                    layoutManager.scrollToPositionWithOffset(intArg, horizontalMargin)
                }
            }
            9 -> { // EpgFragment: scroll and focus channel
                val recyclerView = targetAny as RecyclerView
                val fragment = objArg as EpgFragment

                // A holder exists only when the position is laid out; without one, nothing can
                // take focus and the pending flag is left false.
                val holder = recyclerView.findViewHolderForAdapterPosition(intArg)
                if (holder != null) {
                    fragment.isFocusRestorePending = true
                }

                val focused = holder?.itemView
                // A missing holder counts as failure, so every failed attempt clears
                // isFocusRestorePending.
                val success = focused?.requestFocus() ?: false
                if (success) {
                    fragment.isFocusRestored = true
                    fragment.focusRestoredAtMs = SystemClock.uptimeMillis()
                    fragment.onFocusRestored()
                } else {
                    fragment.isFocusRestorePending = false
                }
            }
            10 -> { // EpgFragment: scroll and focus channel
                // The channel id is tried first, and intArg is the fallback position. A null
                // gridAdapter or an unknown id gives -1, and a position that is not laid out
                // simply gets no focus.
                val channelId = targetAny as String?
                val fragment = objArg as EpgFragment
                if (channelId != null) {
                    val pos = fragment.gridAdapter?.getChannelPosition(channelId) ?: -1
                    if (pos >= 0) {
                        (fragment.guideRecyclerView().layoutManager as? GridLayoutManager)?.findViewByPosition(pos)?.requestFocus()
                    } else if (intArg >= 0) {
                        (fragment.guideRecyclerView().layoutManager as? GridLayoutManager)?.findViewByPosition(intArg)?.requestFocus()
                    }
                } else if (intArg >= 0) {
                    (fragment.guideRecyclerView().layoutManager as? GridLayoutManager)?.findViewByPosition(intArg)?.requestFocus()
                }
            }
            11 -> { // EpgFragment: focus the current program inside a channel row
                val programRecyclerView = targetAny as RecyclerView
                val guide = objArg as ProgrammeGuide

                // The outer channel list is focused first so focus stays inside it if the nested
                // steps fail.
                if (!programRecyclerView.hasFocus()) {
                     programRecyclerView.requestFocus()
                }

                val holder = programRecyclerView.findViewHolderForAdapterPosition(intArg)
                val itemView = holder?.itemView
                // Each channel row holds its own horizontal RecyclerView of programs under
                // R.id.row.
                val nestedRv = itemView?.findViewById<RecyclerView>(R.id.row)

                if (nestedRv != null) {
                    val now = System.currentTimeMillis()
                    // The index lives in an IntRef so the same holder object can be handed to the
                    // delayed task below.
                    val targetIndex = Ref.IntRef()
                    targetIndex.element = guide.getCurrentIndex(intArg, now)
                    // With no current program, a non-empty row falls back to its first item; an
                    // empty row keeps the negative index and falls through to focus the row
                    // itself.
                    if (targetIndex.element < 0) {
                        if ((nestedRv.adapter?.itemCount ?: 0) > 0) {
                            targetIndex.element = 0
                        }
                    }

                    if (targetIndex.element >= 0) {
                         val layoutManager = nestedRv.layoutManager as? LinearLayoutManager
                         // Without a LinearLayoutManager both bounds are 0, so only position 0
                         // counts as visible.
                         val first = layoutManager?.findFirstVisibleItemPosition() ?: 0
                         val last = layoutManager?.findLastVisibleItemPosition() ?: 0
                         val position = targetIndex.element

                         // A visible target is focused directly; otherwise the row scrolls to it
                         // and a task posted 150 ms later handles focus once the scroll has had
                         // time to lay out views.
                         if (first <= position && position <= last) {
                             nestedRv.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
                             return
                         }
                         nestedRv.scrollToPosition(position)
                         nestedRv.postDelayed(FourSlotRunnable(7, programRecyclerView, nestedRv, targetIndex, itemView), 150L)
                         return
                    }
                }
                // requestFocus returns a non-null Boolean, so the outer list is focused only when
                // there is no item view at all.
                itemView?.requestFocus() ?: programRecyclerView.requestFocus()
            }
            12 -> { // FilmsActivity: focus an item of a GridLayoutManager
                val activity = targetAny as FilmsActivity
                val layoutManager = objArg as GridLayoutManager
                val position = intArg
                // Focus is delegated to focusItemAt with intArg and 0; the layout manager only has
                // to cast to GridLayoutManager.
                activity.focusItemAt(position, 0)
             }
            13 -> { // FilmsActivity: focus an item of a LinearLayoutManager
                val activity = targetAny as FilmsActivity
                val layoutManager = objArg as LinearLayoutManager
                val position = intArg
                // Same as code 12 except objArg must cast to LinearLayoutManager.
                activity.focusItemAt(position, 0)
            }
            14 -> { // GlobalSearchActivity: restore focus after loading more results
                val self = targetAny as GlobalSearchActivity
                val rvAdapter = self.resultsRecyclerView.adapter
                if (rvAdapter != null) {
                    // Focus is restored in three steps: by the saved position, then by the saved
                    // item's id, then to the first visible item. Each step returns only when a
                    // focusable holder took focus.
                    val totalItems = rvAdapter.itemCount

                    // === PRIORITÉ 1 : Restaurer par position sauvegardée ===
                    if (intArg != RecyclerView.NO_POSITION && intArg < totalItems) {
                        val viewHolder = self.resultsRecyclerView.findViewHolderForAdapterPosition(intArg)

                        if (viewHolder != null && viewHolder.itemView?.isFocusable == true) {
                            viewHolder.itemView.requestFocus()
                            Log.d("GlobalSearchActivity", "loadMoreResults - Focus RESTAURÉ (par position) sur: $intArg")
                            return
                        }
                    }
                    // === PRIORITÉ 2 : Restaurer par ID si disponible ===
                    if (objArg != null && self.resultsAdapter != null) {
                        // The saved item in objArg is turned into a key whose new position the
                        // adapter looks up, which covers items that moved while more results
                        // loaded.
                        val currentItemId = EpgLoader.itemKey(objArg)
                        val newPositionById = self.resultsAdapter!!.getPositionById(currentItemId)

                        if (newPositionById != RecyclerView.NO_POSITION) {
                            val viewHolder = self.resultsRecyclerView.findViewHolderForAdapterPosition(newPositionById)

                            if (viewHolder != null && viewHolder.itemView?.isFocusable == true) {
                                viewHolder.itemView.requestFocus()
                                Log.d("GlobalSearchActivity", "loadMoreResults - Focus RESTAURÉ (par ID) sur: $newPositionById")
                                return
                            }
                        }
                    }
                    // === PRIORITÉ 3 : Fallback sur première visible ===
                    val layoutManager = self.resultsRecyclerView.layoutManager
                    // The last fallback applies only to a GridLayoutManager; with any other layout
                    // manager no focus is set.
                    if (layoutManager is GridLayoutManager) {
                        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                        if (firstVisiblePosition != RecyclerView.NO_POSITION) {
                            val viewHolder = self.resultsRecyclerView.findViewHolderForAdapterPosition(firstVisiblePosition)
                            if (viewHolder != null && viewHolder.itemView?.isFocusable == true) {
                                viewHolder.itemView.requestFocus()
                                Log.w("GlobalSearchActivity", "loadMoreResults - Focus RESTAURÉ (fallback) sur première visible: $firstVisiblePosition")
                            }
                        }
                    }
                }
            }
            15 -> {
                ((targetAny as ReceiverHandler).target as PlaylistGeneralFragment).saveUpdateProgress(intArg, objArg as String)
            }
            16 -> {
                val lambdaClass = (targetAny as ReceiverHandler)
                val fragment = lambdaClass.target as PlaylistSettingsFragment

                // A fragment that is not added or is detached is left alone, so no view of a dead
                // fragment is touched.
                if (!fragment.isAdded || fragment.isDetached) {
                    return
                }

                // The update UI is disabled only when no update is already marked in progress.
                if (!fragment.updateInProgress) {
                    fragment.disableUpdateUi()
                }
                if (null != fragment.updateStatusText) {
                    // A null status keeps the text shown before.
                    val statusText = param2 as String?
                    if (statusText != null) {
                        fragment.updateStatusText!!.text = statusText
                    }
                }
                if (null != fragment.updateProgress) {
                    // intArg is written straight into the progress bar as the progress value.
                    fragment.updateProgress!!.progress = intArg
                }
            }
            17 -> {
                val fragment = targetAny as PlaylistGeneralFragment
                // Same call as code 15, with the fragment passed directly as targetAny.
                fragment.saveUpdateProgress(index, param2 as String)
            }
            18 -> {
                val activity = targetAny as SplashActivity
                val routeType = index
                // The splash stays up for at least 4200 ms, or 2800 ms for route 2. For example,
                // route 2 with 1000 ms elapsed waits 1800 ms more, and 5000 ms elapsed gives 0, so
                // the step runs at once. startTimeMillis must come from elapsedRealtime for this
                // subtraction to hold.
                var minDelay = 4200L

                // Logique de calcul du délai restant (Splash screen minimum)
                if (routeType == 2) {
                    minDelay = 2800L
                }

                val elapsedTime = SystemClock.elapsedRealtime() - activity.startTimeMillis
                val remainingDelay = max(0L, minDelay - elapsedTime)

                // On utilise le helper existant pour le lambda (Runnable SAM)
                val runnable = ScreenStepRunnable(activity, param2 as Runnable, index, 2)

                // Any earlier pending callback is removed first, so only the latest route runs.
                val currentCallback = activity.pendingCallback
                if (currentCallback != null) {
                    // Any earlier queued route step is removed before the new one is posted.
                    activity.mainHandler.removeCallbacks(currentCallback)
                }
                if (remainingDelay > 0) {
                    activity.pendingCallback = runnable
                    activity.mainHandler.postDelayed(runnable, remainingDelay)
                } else {
                    // With no time left, the route step runs inline on the current thread instead
                    // of being posted.
                    runnable.run()
                }
            }
            19 -> { // VideoPlayerActivity
                val visibiityanimation = targetAny as VisibilityAnimationListener
                val targetPosition = intArg
                val layoutManager = objArg as LinearLayoutManager
                var targetView: View? = null

                // The target item is looked up after a scroll; when it is not laid out, the
                // related-content RecyclerView takes focus instead.
                targetView = layoutManager.findViewByPosition(targetPosition)
                if (targetView != null) {
                    Log.d("VideoPlayerActivity","[RelatedContent] Tentative de focus sur l\'item à l\'index $targetPosition")
                    targetView.requestFocus()
                } else {
                    j.r(
                        targetPosition,
                        "[RelatedContent] Item à l\'index ",
                        " non trouvé après scroll pour focus. Focus sur RV.",
                        "VideoPlayerActivity"
                    )
                    visibiityanimation.activity.relatedRecyclerView.requestFocus()
                }
            }
            20 -> { // Initialize the favorites cache
                val activityTV = targetAny as VideoPlayerActivity_TV

                // Update the favorite channel IDs set for quick lookup
                activityTV.favoriteChannelIds.clear()
                @Suppress("UNCHECKED_CAST")
                val favList = objArg as ArrayList<ChaineTVEntity?>
                for (fav in favList) {
                    if (fav != null) activityTV.favoriteChannelIds.add(fav.id)
                }

                val previousGroup = ChannelCache.currentGroup
                var groupToRestore: String? = null

                Log.d("ChannelCache", "=== setFavoritesMode CALLED ===")
                Log.d("ChannelCache", "setFavoritesMode: Activation du mode favoris avec " + favList.size + " chaînes")

                // An invalid session skips every change to ChannelCache in this block, but the
                // index, activity fields, current channel and cacheInitialized below are still
                // set.
                if (!ChannelCache.isSessionValid()) {
                    Log.e("ChannelCache", "setFavoritesMode: Session invalide, opération IGNORÉE")
                } else {
                    // The original group is saved only when entering favorites mode, so a repeat
                    // call does not overwrite it with the favorites group.
                    if (!ChannelCache.inFavoritesMode) {
                        groupToRestore = ChannelCache.currentGroup
                        ChannelCache.groupBeforeFavorites = groupToRestore
                        Log.d("ChannelCache", "setFavoritesMode: Sauvegarde du groupe original: '" + groupToRestore + "'")
                    }

                    ChannelCache.inFavoritesMode = true
                    // The favorites group is stored as the string form of group id -999, matching
                    // the id saved below and the value code 7 uses.
                    ChannelCache.currentGroup = "groupId:-999"
                    ChannelCache.groupLiveData.postValue("groupId:-999")
                    // Null entries are dropped before the channels go into the cache.
                    ChannelCache.setChannels(favList.filterNotNull())

                    // A failure while saving the last selected group is swallowed so the rest of
                    // the setup still runs.
                    try {
                        ChannelCache.setLastSelectedGroupId(-999L)
                    } catch (ignored: Exception) {
                    }

                    Log.i("ChannelCache", "setFavoritesMode: Mode favoris activé avec " + favList.size + " chaînes")
                    Log.d("ChannelCache", "=== setFavoritesMode FINISHED ===")
                }

                val currentGroup = ChannelCache.currentGroup
                // The channel index is written even when the session check above failed.
                ChannelCache.setCurrentChannelIndex(intArg)

                try {
                    activityTV.currentGroupId = -999L
                    activityTV.cachedGroupKey = activityTV.getString(R.string.favoris)
                } catch (ignored: Exception) {}

                // intArg must fall inside the unfiltered list, so it counts any null entries; -1
                // or an index past the end leaves the current channel unchanged.
                if (intArg >= 0 && intArg < favList.size) {
                    val initialChannel = favList.get(intArg)
                    activityTV.updateCurrentChannel(initialChannel as ChaineTVEntity?)
                    Log.d("VideoPlayerActivity_TV", "initializeFavoritesCache (UI): currentChannelEntity initialisé avec: " + VideoPlayerActivity_TV.getChannelName(activityTV.currentChannel) + " (ID: " + activityTV.currentChannel!!.id + ")")
                }

                activityTV.cacheInitialized = true
                Log.i("VideoPlayerActivity_TV", "initializeFavoritesCache (UI): Cache favoris initialisé avec " + favList.size + " chaînes, index=" + intArg)
            }

            21 -> {
                // type 21 handled as prefetch HEAD request
                val activityTV = targetAny as VideoPlayerActivity_TV
                val targetIndex = intArg
                val targetUrl = objArg as String?
                var prefetchConnection: HttpURLConnection? = null
                try {
                    // A null or malformed URL throws here and ends up in the catch block like any
                    // network failure.
                    prefetchConnection = URL(targetUrl).openConnection() as HttpURLConnection
                    prefetchConnection.instanceFollowRedirects = true
                    // Connect and read timeouts of 1500 ms each bound how long this task can
                    // block.
                    prefetchConnection.connectTimeout = 1500
                    prefetchConnection.readTimeout = 1500
                    prefetchConnection.requestMethod = "HEAD"
                    // Reading responseCode sends the request and waits for the reply; the code
                    // itself is not kept.
                    prefetchConnection.responseCode
                } catch (e: Exception) {
                    Log.d("VideoPlayerActivity_TV", "Prefetch HEAD failed for channel " + targetIndex + ": " + e.message)
                } finally {
                    // The finally block disconnects and clears the download entry on success and
                    // on failure alike.
                    prefetchConnection?.disconnect()
                    activityTV.activeDownloads.remove(targetIndex)
                }
            }
            22 -> { // Focus the program list after a day change
                val activity_tv = targetAny as VideoPlayerActivity_TV
                val rv = activity_tv.programRecyclerView
                val channelAdapter = activity_tv.channelAdapter

                // The views are checked again at run time because they may have become null since
                // the task was created; in that case the method only logs and returns.
                if (rv == null || rv.layoutManager == null || channelAdapter == null) {
                     Log.w("VideoPlayerActivity_TV", "focusProgramListAfterDayChange (delayed): RV, LM ou Adapter devenu null.")
                     return
                }

                val layoutManager = objArg as LinearLayoutManager
                val position = intArg

                // The target is checked against the channel adapter's current count; an index at
                // or past the end falls back to focusing the list itself.
                if (position >= channelAdapter.itemCount) {
                    j.r(
                        position,
                        "focusProgramListAfterDayChange (delayed): Position cible ",
                        " devenue invalide.",
                        "VideoPlayerActivity_TV"
                    )
                    rv.requestFocus() // Fallback
                    return
                }

                // The view comes from the layout manager passed in objArg; when it is not laid
                // out, the program list takes focus instead.
                val targetView = layoutManager.findViewByPosition(position)
                if (targetView != null) {
                    targetView.requestFocus()
                } else {
                    j.r(
                        position,
                        "focusProgramListAfterDayChange (delayed): Vue non trouvée à index ",
                        ". Focus sur RV.",
                        "VideoPlayerActivity_TV"
                    )
                    rv.requestFocus() // Fallback
                }
            }
            else -> {
                (targetAny as EventDispatch).listener.onEvent(intArg, objArg as Serializable)
            }
        }
    }
}
