package app.epg

import android.util.Log
import android.view.View

/**
 * Shows the TV player's quality button only when the current channel exists in several qualities
 * (posted on the UI thread by ActivityLaunchTask 16 with the number of entries sharing its tvg-id).
 * A missing button is left alone.
 */
class QualityButtonUpdate(
    val size: Int,
    val qualityButton: View?,
    val hasQualities: Boolean
) : Runnable {
    override fun run() {
        Log.d("VideoPlayerActivity_TV", "QualityCheck: $size entrée(s), bouton ${if (hasQualities) "visible" else "masqué"}")
        qualityButton?.visibility = if (hasQualities) View.VISIBLE else View.GONE
    }
}
