/*
 * Runs one of many numbered actions against an EpgFragment, picked by the id given at
 * construction, so a single Runnable type can be posted to handlers or views, or run on the UI
 * thread. Each branch reads and writes the fragment's shared state, such as the selected day and
 * part of day, the saved and pending fields, the focus flags and the data call, and then calls the
 * fragment's methods. Several branches chain into others by posting new instances with delays:
 * focus handling posts action 21 or 23, action 12 runs 14 on the UI thread, and action 15 posts 2.
 * Actions 4 and 3 work as a pair: 4 saves the guide selection before switching to the grid, and 3
 * restores it and then clears it.
 */
package app.epg

import app.util.PrefsProvider

import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.threeten.bp.LocalDate
import app.time.DayClock
import app.time.HourCalculator
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

/**
 * Each instance carries one fixed id, so the same task can be posted again and again; ids without
 * their own branch take the else branch, which scrolls the guide to live.
 */
class EpgActionTask(val actionId: Int, val fragment: EpgFragment) : Runnable {

    override fun run() {
        when (actionId) {

    0 -> {
        // Starts a load only when no data call is held and no load is pending.
        if (fragment.dataCall == null && !fragment.isDataPending()) {
            fragment.startDataLoad()
        }
    }

    1 -> {
        // Same guard as action 20: a refresh is scheduled only when the current data call isn't
        // reported as in flight.
        if (!EpgFragment.isRefreshInFlight(fragment.dataCall)) {
            fragment.scheduleRefresh(true)
        }
    }

            // ✅ SYNC CHAÎNES
            2 -> fragment.reloadChannels()

            // ✅ MODE GUIDE
            3 -> {
        // Switches back to the guide view: it clears filters, stores false under the viewMode
        // preference and later turns refresh back on.
        fragment.clearFilters()
        fragment.resetViewState()
        
        val prefs = PrefsProvider.getInstance(fragment.requireContext()).prefs
        prefs.edit().putBoolean("viewMode", false).apply()
        fragment.skipViewModeSave = false

        fragment.isJumping = false
        fragment.updateTimeline()

        // ✅ RESTORE PREVIOUS STATE
        fragment.savedDayIndex?.let { idx ->
            fragment.selectedDayIndex = idx
            // A saved date is applied only inside the saved day index block, so when savedDayIndex
            // is null, savedDate is ignored even if it is set.
            fragment.savedDate?.let { fragment.selectedDate = it }
            fragment.applyDayIndex(idx)
        }
        fragment.savedPartOfDay?.let { pod ->
            fragment.selectedPartOfDay = pod
            fragment.updatePartOfDayFilter()
        }

        // The reload runs after the saved day and part of day were applied, so it uses the
        // restored selectedDate; the saved fields are cleared only afterwards, so a later return
        // to the guide without going through action 4 keeps the current selection.
        fragment.setRefreshEnabled(true)
        fragment.reloadForDate(fragment.selectedDate)

        // Clear saved state
        fragment.savedDayIndex = null
        fragment.savedPartOfDay = null
        fragment.savedDate = null

        fragment.programManager.shiftWindowBy(System.currentTimeMillis())
            fragment.scrollToNow()

    }



            // ✅ MODE GRILLE
         4 -> {
        
// Save current state before switching to Grid
        fragment.savedDayIndex = fragment.selectedDayIndex
        fragment.savedPartOfDay = fragment.selectedPartOfDay
        fragment.savedDate = fragment.selectedDate
        // Part of day comes from the current hour: hour 9 gives 0, hour 14 gives 1 (at least 12
        // and below 19), and hour 19 or later gives 2.
        val nowMs = DayClock.now()
            val hour = HourCalculator.hourOf(nowMs, fragment.dayTimeSource).hour()
            val correctPod = when {
                hour < 12 -> 0 // Matin
                hour < 19 -> 1 // Après-midi
                else -> 2      // Soir
            }

            // dataChanged records whether the day or part of day had to be snapped; only then is
            // the jump state cleared and a reload issued, so switching while already on the
            // default day and current part of day causes no reload here.
            var dataChanged = false
            if (fragment.selectedDayIndex != fragment.defaultDayIndex) {
                fragment.selectedDayIndex = fragment.defaultDayIndex
                // When this block runs, selectedDate becomes today, so the check at the end of
                // this branch shows the grid instead of reloading again.
                fragment.selectedDate = LocalDate.now()
                fragment.applyDayIndex(fragment.selectedDayIndex)
                dataChanged = true
            }
            if (fragment.selectedPartOfDay != correctPod) {
                fragment.selectedPartOfDay = correctPod
                fragment.updatePartOfDayFilter()
                dataChanged = true
            }

            if (dataChanged) {
                fragment.isJumping = false
                fragment.setJumpToLiveVisible(false)
                fragment.reloadForDate(fragment.selectedDate)
            }
            
            // Refresh stays off while the grid is shown; action 3 turns it back on.
            fragment.setRefreshEnabled(false)

        fragment.setGridVisible(true)

        

        fragment.clearFilters()
        fragment.resetViewState()

        // On positionne la grille sur l'heure actuelle
    fragment.scrollToNow(false)

        val prefs = PrefsProvider.getInstance(fragment.requireContext()).prefs
        prefs.edit().putBoolean("viewMode", true).apply()
        fragment.skipViewModeSave = false
        
        // On sauvegarde la date et l'index de focus actuel
        fragment.pendingDate = fragment.selectedDate
        // pendingDate and pendingFocusIndex capture the selection after the snap above, not the
        // one saved for action 3.
        fragment.pendingFocusIndex = fragment.currentFocusIndex()

        val today = LocalDate.now()
        
        // On désactive les Spinners de jour et de moment de la journée
        fragment.view?.findViewById<View>(R.id.programguide_day_filter)?.apply {
            // The filter is dimmed and made unclickable and unfocusable; if it held focus, focus
            // moves to fallbackFocusView so it isn't left on a disabled control.
            alpha = 0.5f
            isClickable = false
            isFocusable = false
            if (hasFocus()) fragment.fallbackFocusView?.requestFocus()
        }
        
        fragment.view?.findViewById<View>(R.id.programguide_time_of_day_filter)?.apply {
            alpha = 0.5f
            isClickable = false
            isFocusable = false
            if (hasFocus()) fragment.fallbackFocusView?.requestFocus()
        }

        // On force l'affichage de la date du jour
        fragment.updateHeaderDate(today)
        // The header always shows today, whatever selectedDate holds, and the grid scrolls to the
        // current timeline offset.
        fragment.scrollToIndicator(fragment.currentTimelineOffset())
            
            // On ne recharge les données que si on n'est pas déjà sur le jour J
            if (fragment.selectedDate != today) {
                fragment.reloadForDate(today)
            } else {
                fragment.setGridVisible(true)
            }

    }

            5 -> {
    // Empties the grid and shows an error state whose message depends on whether the current group
    // name equals the favorites label, so an empty favorites group reads as having no favorites
    // rather than as a fetch failure.
    fragment.gridAdapter?.updateData(emptyList(), emptyMap())

    val msg = if (fragment.currentGroupName == fragment.getString(R.string.favoris)) {
        fragment.getString(R.string.text_vous_navez_aucune_chaine_en_favori)
    } else {
        fragment.getString(R.string.programguide_error_fetching_content)
    }
    fragment.setLoadState(LoadState.Error(msg))
}
            

            
      6 -> {
            fragment.restartEpg()
      }
            7 -> {
               
                // Only in guide mode, moves the program window to now; any exception is logged so
                // it does not propagate out of run.
                if (fragment.viewMode == ViewMode.EPG) {
            try {               
                fragment.programManager.shiftWindowBy(System.currentTimeMillis())
                } catch (e: Exception) {
                     Log.e("com.albevo.wave_iptv.EpgFragment", "[EPG-FavRestore] jumpTo courant échoué après snap intempestif", e)
                }
            }
}
            
       8 -> fragment.refreshFavorites()

       // Hides the loading spinner; does nothing when the fragment has no view.
       9 -> fragment.view?.findViewById<ProgressBar>(R.id.programguide_loading)?.visibility = View.GONE
			
       10 -> fragment.loadData("retry")  
         
         11 -> {
            // The whole focus fallback runs only when no data call is held and no load is pending;
            // otherwise this action does nothing.
            if (fragment.dataCall == null && !fragment.isDataPending()) {
            try {
                // Gestion spéciale pour le mode favoris
                val isInFavoritesMode = ChannelCache.inFavoritesMode
                val shouldFocusCurrentChannel = fragment.pendingFocusRestore
                
                // Favorites path: in favorites mode with a pending focus restore, the last
                // selected channel is tried first.
                if (isInFavoritesMode && shouldFocusCurrentChannel) {
                    Log.d("com.albevo.wave_iptv.EpgFragment", "applyFocusFallback: Mode favoris détecté, tentative de focus sur la chaîne courante")
                    
                    // Essayer de focus sur la chaîne courante en mode favoris
                    val currentChannelId = ChannelCache.getLastSelectedChannelId()
                    if (!currentChannelId.isNullOrEmpty()) {
                        try {
                            // The id is parsed and turned back into a string, so "007" is passed
                            // as "7"; a non-numeric id throws NumberFormatException, which is
                            // logged before falling through to the data load.
                            val channelId = currentChannelId.toInt()
                            val success = fragment.focusChannel(channelId.toString())
                            if (success) {
                                Log.d("com.albevo.wave_iptv.EpgFragment", "applyFocusFallback: Focus réussi sur la chaîne $channelId en mode favoris")
                                // Returning here ends run and skips the data load fallback.
                                return
                            } else {
                                Log.w("com.albevo.wave_iptv.EpgFragment", "applyFocusFallback: Impossible de trouver la chaîne $channelId en mode favoris, fallback général")
                            }
                        } catch (e: NumberFormatException) {
                            Log.e("com.albevo.wave_iptv.EpgFragment", "applyFocusFallback: ID chaîne invalide: $currentChannelId", e)
                        }
                    }
                    // Reached when there is no usable id or focusing failed; the idle check is
                    // repeated before a load is started.
                    if (fragment.dataCall == null && !fragment.isDataPending()) {
                    fragment.startDataLoad() // Fallback vers comportement normal
                    }
                } else if (fragment.awaitingFocus && !fragment.suppressFocus && fragment.viewMode == ViewMode.EPG) {
                    // EPG Mode focus
                    if (!fragment.isRefreshing) fragment.setRefreshing(true)
                    // Guide mode still waiting for focus: the refresh indicator is shown, and 600
                    // ms later action 21 hides overlays and clears awaitingFocus once idle.
                    fragment.view?.postDelayed(EpgActionTask(21, fragment), 600)
                } else if (fragment.viewMode == ViewMode.EPG && fragment.pendingScrollToNow) {
                    fragment.pendingScrollToNow = false
                    // On n'attend 200ms QUE si on est bien sur la date du jour
                    val isToday = fragment.selectedDate == LocalDate.now()
                    if (isToday) {
                        // Action 23 starts a data load without any idle check after 200 ms.
                        fragment.view?.postDelayed(EpgActionTask(23, fragment), 200)
                    } else {
                        // Sinon on donne directement le focus
                        fragment.fallbackFocusView?.requestFocus()
                    }
                } else {
                    // N'écraser l'attente que si l'on est déjà en mode GRILLE.
                    if (fragment.awaitingFocus && fragment.viewMode == ViewMode.GRID) {
                        // In grid mode a pending focus wait is dropped; in guide mode
                        // awaitingFocus is left as is.
                        fragment.awaitingFocus = false
                    }
                    
                    // Picks the grid in grid mode and the channel list otherwise; focus is
                    // requested only if that list doesn't already contain it, preferring its first
                    // attached child.
                    val recycler = if (fragment.viewMode == ViewMode.GRID) fragment.gridView else fragment.channelRecycler()
                    if (recycler != null && !recycler.hasFocus()) {
                        // ✅ On tente d'abord le focus sur l'enfant directement
                        if (recycler.childCount > 0) {
                            recycler.getChildAt(0)?.requestFocus()
                        } else {
                            recycler.requestFocus()
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "applyFocusFallback: Erreur.", e)
            }
        }
        }
         
            // Runs action 14 on the UI thread; with no activity attached nothing runs.
            12 -> fragment.activity?.runOnUiThread(EpgActionTask(14, fragment))
            
            13 -> fragment.reloadChannels()

            14 -> {
        fragment.resetDetail()
        // The detail progress is shown only when a detail program exists and all three views are
        // found.
        fragment.detailProgram?.let { p ->
            val progress = fragment.view?.findViewById<ProgressBar>(R.id.programguide_detail_progress)
            val container = fragment.view?.findViewById<View>(R.id.programguide_detail_progress_container)
            val text = fragment.view?.findViewById<TextView>(R.id.programguide_detail_progress_text)
            if (progress != null && container != null && text != null) {
                fragment.showDetailProgress(p, progress, container, text)
            }
        }
            }

            15 -> {
        // Skipped when the fragment isn't added or is detached; any earlier pending runnable is
        // removed before a new action 2 instance is posted 300 ms later, so rapid calls leave just
        // one pending task.
        if (!fragment.isAdded || fragment.isDetached) return
        fragment.hideOverlays()
        fragment.pendingHideRunnable?.let { fragment.handler.removeCallbacks(it) }
        fragment.pendingHideRunnable = EpgActionTask(2, fragment)
        fragment.handler.postDelayed(fragment.pendingHideRunnable!!, 300)
            }

            16 -> {
        // Stops the ticker and marks it disabled.
        fragment.stopTicker()
        fragment.tickerEnabled = false
            }

            17 -> {
                // Refreshes the ticker only while a data call is held and the fragment is added;
                // action 22 instead requires the fragment not to be busy.
                if (fragment.dataCall != null && fragment.isAdded) fragment.refreshTicker()
            }

            18 -> fragment.refreshHeaders()
            
            19 -> {
                val recycler = fragment.channelRecycler()
                // Rebinds the program rows of every visible channel row: for each visible position
                // whose holder is a ProgramGuideRowHolder, the nested row adapter is told that its
                // whole data set changed; returns early without a LinearLayoutManager.
                val lm = recycler?.layoutManager as? LinearLayoutManager ?: return
                val first = lm.findFirstVisibleItemPosition()
                val last = lm.findLastVisibleItemPosition()
                for (i in first..last) {
                    val holder = recycler.findViewHolderForAdapterPosition(i)
                    if (holder is ProgramGuideRowHolder) {
                        val rowRecycler = holder.itemView.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.row)
                        (rowRecycler?.adapter as? ProgramGuideListAdapter)?.notifyDataSetChanged()
                    }
                }
            }

            20 -> {
        if (!EpgFragment.isRefreshInFlight(fragment.dataCall)) {
            fragment.scheduleRefresh(true)
        }
            }

            21 -> {
                // Runs only when idle: hides overlays and clears awaitingFocus, ending the wait
                // started by action 11.
                if (fragment.dataCall == null && !fragment.isDataPending()) {
                    fragment.hideOverlays()
                    fragment.awaitingFocus = false
                }
            }
            
            22 -> {
                if (!fragment.isBusy() && fragment.dataCall != null) fragment.refreshTicker()
            }

            23 -> {
                // Unlike action 0, starts a load without checking for an active call.
                fragment.startDataLoad()
            }

            24 -> {
                try {
                // Focuses the first visible grid item; without a GridLayoutManager the index falls
                // back to 0, and without a holder at that index the grid itself takes focus, as it
                // also does on any exception.
                val layoutManager = fragment.gridView?.layoutManager as? GridLayoutManager
                val index = layoutManager?.findFirstVisibleItemPosition() ?: 0
                
                // On cherche s'il y a une vue qu'on peut focus à cette position
                val viewHolder = fragment.gridView?.findViewHolderForAdapterPosition(index)
                val view = viewHolder?.itemView ?: fragment.gridView
                
                view?.requestFocus()
            } catch (e: Exception) {
                // Fallback ultime
                fragment.gridView?.requestFocus()
            }            
            }

            25 -> {
                val activity = fragment.activity
                val focused = activity?.currentFocus
                // Refreshes the ticker only when nothing is focused or the focused view isn't
                // shown.
                if (focused == null || !focused.isShown) fragment.refreshTicker()
            }
            
            26 -> {
                if (!fragment.isAdded || fragment.isDetached) return
                // Resets focus after a load: stops the refresh indicator, clears the pending-focus
                // flag and retry time, then focuses index 0; skipped when the fragment isn't
                // attached.
                if (fragment.isRefreshing) fragment.setRefreshing(false)
                fragment.pendingFocusAfterLoad = false
                fragment.focusRetryAt = 0L
                fragment.resetFocusTo(0)
            }
            
            27 -> fragment.refreshTicker()

            else -> {
                // Scrolls the guide to live: the channel list goes to position 0 and, when the
                // manager reports a current program index for channel 0, that channel's row
                // scrolls to it; a negative index moves the window to now instead. With no
                // channels, focus goes to the channels menu, and all exceptions are swallowed.
                try {
                    // 1. Récupérer les données réelles du Manager
                    val programGuideManager = fragment.programManager
                    val totalChannels = programGuideManager.channels.size

                    if (totalChannels > 0) {
                        val liveNow = System.currentTimeMillis()
                        val channelIdx = 0
                        val programIdx = programGuideManager.getCurrentIndex(channelIdx, liveNow)
                        
                        // 2. Action immédiate et forcée
                        fragment.channelRecycler()?.scrollToPosition(channelIdx)
                        
                        if (programIdx >= 0) {
                            // The holder is looked up right after scrollToPosition; if none is
                            // found for position 0, the chained safe calls skip the inner scroll.
                            val vh = fragment.channelRecycler()?.findViewHolderForAdapterPosition(channelIdx)
                            val programRecycler = vh?.itemView?.findViewById<RecyclerView>(R.id.row)
                            programRecycler?.scrollToPosition(programIdx)
                                                
                        } else {
                            programGuideManager.shiftWindowBy(liveNow)
                            
                        }
                    } else {
                        fragment.view?.findViewById<View>(R.id.menuChainesClickable)?.requestFocus()
                    }
                } catch (e: Exception) { /* Silencieux */ }
            }
                    }
    }
}
