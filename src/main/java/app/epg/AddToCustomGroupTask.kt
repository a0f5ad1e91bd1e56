/*
 * Tries to add a stream item, with its time range and content type, to the given group through the
 * activity's browse adapter. It then picks a display title for the group and posts the outcome and
 * the title to the UI thread as an ActivityLaunchTask.
 */
package app.epg

import android.util.Log
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.GroupEntity

class AddToCustomGroupTask(
    private val activity: FilmsActivity,
    private val group: GroupEntity?,
    private val startTime: Long,
    private val endTime: Long,
    private val contentType: String,
    private val streamId: Long
) : Runnable {

    override fun run() {
        var added: Boolean? = null
        try {
            // A null group makes group!! throw; the catch logs the error and added stays null, so
            // the UI task receives null instead of true or false.
            added = activity.browseAdapter.a(group!!.id, startTime, endTime, contentType, streamId)
        } catch (e: Exception) {
            Log.e("FadeMove", "addItemToCustomGroup: unable to add item", e)
        }
        // The title falls back to the string resource when there is no group, uses originalName
        // only when customName is null or blank, and falls back to the resource again if that
        // result is also blank.
        val title = if (group == null) {
            activity.getString(R.string.custom_groups_header_title)
        } else {
            val custom = group.customName
            if (custom == null || custom.trim().isEmpty()) group.originalName else custom
        }.let { t ->
            if (t == null || t.trim().isEmpty()) activity.getString(R.string.custom_groups_header_title) else t
        }
        activity.runOnUiThread(
            ActivityLaunchTask(activity, added, title, 4)
        )
    }
}
