package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * Run on the main thread before the guide reloads after a data update (EpgRefreshTask3), only while
 * a channel is selected: that channel becomes the guide's focus target again, so the reload returns
 * the focus to it instead of the default channel.
 */
class EpgRefreshLambda(private val fragment: EpgFragment) : Runnable {
    override fun run() {
        fragment.setTargetChannel(fragment.selectedChannelId)
    }
}
