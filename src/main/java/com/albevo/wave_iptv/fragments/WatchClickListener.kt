package com.albevo.wave_iptv.fragments

import android.util.Log
import android.view.View
import kotlin.jvm.internal.Ref

/**
 * The Watch button of ProgramDetailsDialogFragment: passes the programme to the dialog's
 * WatchProgramListener (its parent fragment) and closes the dialog. forceLive is read at click
 * time, since the dialog sets it after creating the listener.
 */
class WatchClickListener(
    private val dialog: ProgramDetailsDialogFragment,
    private val title: String?,
    private val description: String?,
    private val startTime: Long,
    private val endTime: Long,
    private val logoUrl: String?,
    private val videoUrl: String?,
    private val streamId: String?,
    private val channelName: String?,
    private val forceLive: Ref.BooleanRef,
    private val isLive: Boolean,
    private val hasTimeshift: Boolean,
    private val isPausable: Boolean,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val listener = dialog.watchProgramListener
        if (listener == null) {
            Log.e("ProgramDetailsDialog", "Watch clicked without a WatchProgramListener")
        } else {
            listener.onWatchProgram(
                title, description, startTime, endTime, logoUrl, videoUrl, streamId, channelName,
                forceLive.element, isLive, hasTimeshift, isPausable,
            )
        }
        dialog.dismiss()
    }
}
