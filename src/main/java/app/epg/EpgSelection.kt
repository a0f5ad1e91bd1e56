/*
 * Bundles a guide schedule entry with its channel id and item view.
 */
package app.epg

import com.albevo.wave_iptv.ProgramGuideItemView

data class EpgSelection(
    val schedule: ProgramGuideSchedule,
    val channelId: Int,
    val anchorView: ProgramGuideItemView
)
