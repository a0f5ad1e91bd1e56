package app.epg

import android.widget.Toast
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.EpgFragment

/**
 * [HistoryErrorToast] — shows the history error toast while the fragment is attached.
 */
internal class HistoryErrorToast(
    private val fragment: EpgFragment
) {

    fun show() {
        // requireContext() throws when detached, so the toast is skipped unless the fragment is
        // added and has a context.
        if (fragment.isAdded && fragment.getContext() != null) {
            Toast.makeText(fragment.requireContext(), R.string.error_history_action, Toast.LENGTH_SHORT).show()
        }
    }
}
