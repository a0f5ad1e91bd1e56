package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment
import kotlinx.coroutines.CoroutineScope

// Shows the reminder error only while the fragment is still attached.
suspend fun CoroutineScope.reminderToastAction(fragment: EpgFragment) {
                if (fragment.isAdded && fragment.context != null) {
                    // requireContext() throws when the fragment is detached, so the isAdded and
                    // context checks must run first.
                    Toast.makeText(fragment.requireContext(), R.string.error_reminder_action, Toast.LENGTH_SHORT).show()
                }
}
