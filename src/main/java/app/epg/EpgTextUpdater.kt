/*
 * Runnable that sets the metadata text and the guide's detail description, skipping any view that
 * is absent.
 */
package app.epg

import android.widget.TextView
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

class EpgTextUpdater(
    val metadataView: TextView?,
    val metadata: String,
    val fragment: EpgFragment,
    val displayTitle: String?,
    val kind: Int
) : Runnable {
    override fun run() {
        metadataView?.text = metadata
        fragment.view?.findViewById<TextView>(R.id.programguide_detail_description)?.text = displayTitle
    }
}
