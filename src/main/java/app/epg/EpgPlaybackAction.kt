package app.epg

import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity_TV

/**
 * Kind 0 (the only kind): the guide's "open with" chooser picked the app's own player while the
 * preview is playing (EpgItemClickListener2): the programme opens full screen in the live player
 * with the chosen URL. Without a programme the URL alone is handed to the player.
 */
class EpgPlaybackAction(
    val fragment: EpgFragment,
    val schedule: ProgramGuideSchedule?,
    val url: String,
    val kind: Int
) : Runnable {
    override fun run() {
        if (!fragment.isAdded) return
        val programme = schedule
        if (programme != null) {
            fragment.playFullscreen(programme, url, false, null)
        } else {
            fragment.player?.pause()
            fragment.startActivity(Intent(fragment.requireContext(), VideoPlayerActivity_TV::class.java).putExtra("videoUrl", url))
        }
    }
}
