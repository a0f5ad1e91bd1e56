/*
 * Handles clicks in the EPG popup in two modes chosen by selectedRef. Without it, the history
 * entry for historyChannelId is cleared; with it, the favorite state of channelNumber is toggled.
 * Both launch background work on the IO dispatcher and dismiss the popup at once without waiting
 * for that work.
 */
package app.epg

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class EpgItemClickListener(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val endTime: Long,
    private val channelNumber: Int?,
    private val selectedRef: Ref.BooleanRef?,
    private val historyChannelId: String? = null
) : View.OnClickListener {

    /**
     * The tooltip's history option: removes the channel from the watch history of the user and
     * playlist given as startTime and endTime.
     */
    constructor(fragment: EpgFragment, startTime: Long, endTime: Long, channelId: String?) :
        this(fragment, startTime, endTime, null, null, channelId)

    override fun onClick(view: View?) {
        val scope = androidx.recyclerview.widget.j.g(fragment, "getViewLifecycleOwner(...)")
        if (selectedRef == null) {
            // With no channel id the click does nothing, and the popup stays open.
            val channelId = historyChannelId ?: return
            scope.launch(kotlinx.coroutines.Dispatchers.IO) {
                ClearWatchHistoryTask(fragment, startTime, endTime, channelId).run()
            }
            fragment.dismissPopup()
            return
        }
        val chNo = channelNumber!!
        // The selection is read before launching, so the job gets the state as it was at click
        // time.
        val wasSelected = selectedRef.element

        scope.launch(kotlinx.coroutines.Dispatchers.IO) {
            fragment.toggleFavoriteJob(chNo, startTime, endTime, wasSelected)
        }
        fragment.dismissPopup()
    }
}
