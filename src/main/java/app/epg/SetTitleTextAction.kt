/*
 * Sets the fragment's title text, showing an empty string for null and doing nothing when
 * titleView is null.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment

class SetTitleTextAction(
    private val fragment: EpgFragment,
    private val text: String?
) {
    fun run() {
        fragment.titleView?.text = text ?: ""
    }
}
