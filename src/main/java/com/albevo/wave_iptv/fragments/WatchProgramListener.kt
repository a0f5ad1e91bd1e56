package com.albevo.wave_iptv.fragments

/**
 * Implemented by the fragment that opens ProgramDetailsDialogFragment: the dialog's Watch button
 * hands it the programme and channel to play.
 */
interface WatchProgramListener {
    /**
     * forceLive: play the channel live whatever the programme times (dialog opened from the
     * grid); otherwise a past programme with timeshift is played from its start.
     */
    fun onWatchProgram(
        title: String?,
        description: String?,
        startTime: Long,
        endTime: Long,
        logoUrl: String?,
        videoUrl: String?,
        streamId: String?,
        channelName: String?,
        forceLive: Boolean,
        isLive: Boolean,
        hasTimeshift: Boolean,
        isPausable: Boolean,
    )
}
