/*
 * Starts FilmsActivity from the EPG fragment and, when a group is given, passes the group's
 * original name and the "films" content type as extras.
 */
package app.epg

import android.content.Intent
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

class OpenFilmsAction(
    private val fragment: EpgFragment,
    private val group: GroupEntity?
) {
    fun run() {
        // Fragment.getContext is null when the fragment is not attached, and in that case nothing
        // is launched.
        val ctx = fragment.context ?: return
        val intent = Intent(ctx, FilmsActivity::class.java)
        group?.let {
            intent.putExtra("initialGroup", it.originalName)
            intent.putExtra("initialContentType", "films")
        }
        fragment.startActivity(intent)
    }
}
