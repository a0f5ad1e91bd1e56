package app.epg

import com.albevo.wave_iptv.EpgFragment

/**
 * [FocusRequestLambda] — posts an [EpgLoadTask3] on the fragment's view, if it has one.
 */
internal class FocusRequestLambda(private val fragment: EpgFragment) {

    /**
     * Returns null without a view, otherwise the result of post, which is false when the task
     * could not be queued.
     */
    fun run(): Boolean? {
        val result = fragment.view
        if (result != null) {
            return result.post(FocusRunnable(0, fragment))
        }

        return null
    }
}
