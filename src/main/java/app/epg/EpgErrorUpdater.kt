/*
 * Shows the error state in the profile header with an error label and placeholder image, skipping
 * any null views.
 */
package app.epg

import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal class EpgErrorUpdater(private val fragment: EpgFragment) {
    fun update() {
        fragment.profileNameText?.text = fragment.getString(R.string.text_erreur)
        fragment.profileImage?.setImageResource(R.drawable.ic_profile_placeholder)
    }
}
