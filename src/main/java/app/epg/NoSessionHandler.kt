/*
 * Shows the no-active-session error state, then a long toast with the no-user-session-or-playlist
 * message.
 */
package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

internal suspend fun handleNoSession(fragment: EpgFragment) {
    fragment.showState(ErrorResult(fragment.getString(R.string.error_aucune_session_active)))
    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.toast_aucune_session_utilisateur_playlist_active), Toast.LENGTH_LONG).show()
}
