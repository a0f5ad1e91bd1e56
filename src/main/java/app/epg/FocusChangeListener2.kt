/*
 * Global focus listener with two behaviours chosen by mode. Mode 0 looks up the resource entry
 * names of the old and new focused views and logs only lookup failures. Any other mode records
 * when focus changed, schedules focus back to the program grid when it lands on a side-menu item
 * in grid mode, and runs a deferred refresh once focus has rested long enough.
 */
package app.epg

import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class FocusChangeListener2(val mode: Int, val fragment: EpgFragment) : ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(
        oldFocus: View?,
        newFocus: View?,
    ) {
        val context = fragment
        when (mode) {
            0 -> try {
                // Views without an id are skipped, since getResourceEntryName throws for ids it
                // cannot resolve.
                oldFocus?.id?.takeIf { it != View.NO_ID }?.let { context.resources.getResourceEntryName(it) }
                newFocus?.id?.takeIf { it != View.NO_ID }?.let { context.resources.getResourceEntryName(it) }
            } catch (e: Exception) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du log de changement de focus", e)
            }

            else -> {
                val epgFragment = context
                // Recorded before the checks below, so they see this focus change; the previous time
                // is kept for the pending-refresh check.
                val previousFocusChangeTime = epgFragment.lastFocusChangeTime
                epgFragment.lastFocusChangeTime = System.currentTimeMillis()
                if (epgFragment.shouldRestoreGridFocus && !epgFragment.isBusy) {
                    // A null grid returns from the whole callback, which also skips the
                    // pending-refresh check below.
                    val programEnter = epgFragment.programsRecyclerView ?: return
                    val channelSelectionIds =
                        listOf(
                            R.id.menuFilmsClickable,
                            R.id.menuSeriesClickable,
                            R.id.menuChainesClickable,
                            R.id.menuSearchClickable,
                            R.id.menuSettingsClickable,
                        )
                    // Focus moved onto the side menu while the grid is shown
                    if (newFocus?.id in channelSelectionIds && epgFragment.displayMode == EpgDisplayMode.GRID) {
                        val focusRunnable = RecyclerFocusRunnable(epgFragment, programEnter)
                        // Posted on the fragment's handler with a 300 ms delay instead of running
                        // now, so it acts after this focus dispatch has completed.
                        epgFragment.handler.postDelayed(focusRunnable, 300L)
                    }
                }
                // Measured from the previous focus change, so a refresh waits until focus has
                // rested longer than refreshDelayMs. For example, with a delay of 500, a change
                // 800 ms ago runs it, while 200 ms ago leaves it pending for a later focus change.
                if (epgFragment.hasPendingRefresh && !epgFragment.isBusy && System.currentTimeMillis() - previousFocusChangeTime > epgFragment.refreshDelayMs) {
                    // The flag is cleared before running, so each pending request triggers one
                    // refresh.
                    epgFragment.hasPendingRefresh = false
                    epgFragment.runPendingRefresh()
                }
            }
        }
    }
}
