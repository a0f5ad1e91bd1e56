/*
 * Holds one of two deferred UI updates as a Runnable. The constructor that was called sets kind,
 * and the arguments are kept in shared generic fields that run casts back. Kind 0 restores channel
 * focus only when focus is not on the ignored view and no restore was suppressed. Kind 1 binds
 * programs only while the player activity is alive and still shows the channel and date they were
 * fetched for.
 */
package app.epg

import org.threeten.bp.LocalDate

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV
import app.background.ViewActionRunnable
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Kind 0 restores the focused channel in the EPG grid,
 * kind 1 shows the programs fetched for a channel in the player's program list.
 */
class UiUpdateTask : Runnable {
    val kind: Int
    /**
     * host, subject, key and payload are typed loosely because both kinds share them; run casts
     * each one back according to kind.
     */
    val host: Any
    val flag: Boolean
    val subject: Any
    val key: Serializable
    val payload: Serializable

    /**
     * Builds kind 0. The focused channel id and position are held by reference, so run reads
     * whatever they contain when it executes, not their values at construction.
     */
    constructor(
        rect: Rect,
        recyclerView: RecyclerView,
        fragment: EpgFragment,
        focusedPosition: Ref.IntRef,
        focusedChannelId: Ref.ObjectRef<*>,
        skipRestore: Boolean
    ) {
        kind = 0
        host = fragment
        flag = skipRestore
        subject = recyclerView
        key = focusedChannelId
        payload = focusedPosition
    }

    /**
     * Builds kind 1. focusPrograms is kept in flag, and for an empty result it decides whether the
     * program panel takes focus.
     */
    constructor(
        activity: VideoPlayerActivity_TV,
        channel: ChaineTVEntity,
        date: LocalDate,
        programs: ArrayList<*>,
        focusPrograms: Boolean
    ) {
        kind = 1
        host = activity
        subject = channel
        key = date
        payload = programs
        flag = focusPrograms
    }

    override fun run() {
        when (kind) {
            0 -> {
                val epgFragment = host as EpgFragment
                val horizontalScrollView = subject as RecyclerView
                val variableRef = key as Ref.ObjectRef<*>
                val variableRef2 = payload as Ref.IntRef
                val currentFocusId = epgFragment.activity?.currentFocus?.id
                // Focus is restored only when the focused view is not the ignored one, a restore
                // is still requested and skipRestore was false; the request is then cleared so the
                // restore happens once.
                if (currentFocusId != epgFragment.ignoredFocusViewId && epgFragment.shouldRestoreChannelFocus && !flag) {
                    EpgFragment.programme_channel(epgFragment, horizontalScrollView, variableRef.element as String?, variableRef2.element)
                    epgFragment.shouldRestoreChannelFocus = false
                }
                // The pending marker is cleared whether or not focus was restored.
                epgFragment.isFocusRestorePending = false
            }
            else -> {
                val activity = host as VideoPlayerActivity_TV
                // If the activity is finishing or destroyed, only the loading indicator is hidden.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    val currentChannel = activity.currentChannel
                    val channel = subject as ChaineTVEntity
                    val date = key as LocalDate
                    // The result is dropped when the player moved to another channel or date
                    // during the fetch. Example: programs fetched for channel 5 arrive while
                    // channel 7 is shown, so nothing is bound and a warning is logged.
                    if (currentChannel != null && channel.id == currentChannel.id && date == activity.selectedDate) {
                        activity.programLoadingView?.visibility = View.GONE
                        val programs = payload as ArrayList<*>
                        // An empty result shows the status view but still passes the empty list to
                        // the adapter and shows the list.
                        if (programs.isEmpty()) {
                            activity.programStatusView?.visibility = View.VISIBLE
                            activity.programAdapter?.updatePrograms(programs as ArrayList<EpgItem>, channel)
                            val recyclerView = activity.programRecyclerView
                            if (recyclerView != null) {
                                recyclerView.visibility = View.VISIBLE
                                recyclerView.post(TvActionTask(activity, 24))
                            }
                            if (flag && activity.isProgramPanelShown) {
                                activity.focusProgramPanel()
                            }
                        } else {
                            activity.programStatusView?.visibility = View.GONE
                            val recyclerView = activity.programRecyclerView
                            if (recyclerView != null) {
                                recyclerView.visibility = View.INVISIBLE
                                // Animations are disabled while the new list is bound and restored afterwards
                                val itemAnimator = recyclerView.itemAnimator
                                recyclerView.itemAnimator = null
                                val adapter = activity.programAdapter
                                if (adapter != null) {
                                    adapter.updatePrograms(programs as ArrayList<EpgItem>, channel)
                                    activity.refreshProgramPanel(false)
                                    // The saved animator and flag go to a runnable posted to the
                                    // list, so they are handled later on its message queue, after
                                    // this update returns.
                                    recyclerView.post(ViewActionRunnable(activity, itemAnimator, flag, 10))
                                }
                            }
                        }
                    } else {
                        val current = activity.currentChannel
                        Log.w(
                            "VideoPlayerActivity_TV",
                            "UI Update Aborted: Channel or Date changed while fetching. Current Channel: " +
                                (current?.id ?: "null") + "/" + activity.selectedDate +
                                ", Fetched for: " + channel.id + "/" + date
                        )
                    }
                } else {
                    activity.programLoadingView?.visibility = View.GONE
                }
            }
        }
    }
}
