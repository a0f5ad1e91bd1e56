package app.epg

import android.view.View
import com.albevo.wave_iptv.entity.GroupEntity
import io.reactivex.rxjava3.functions.Consumer

/**
 * Result of a search row's group lookup (EpgAdapter mode 1): kind 0 receives the channel's group
 * and shows its name (the custom name when set), kind 1 receives the lookup's error and hides the
 * group label.
 */
class ChannelGroupCallback(
    private val holder: ChannelSelectionViewHolder,
    private val kind: Int,
) : Consumer<Any> {
    override fun accept(value: Any) {
        val label = holder.channelGroup
        val group = value as? GroupEntity
        if (kind == 0 && group != null) {
            label.text = group.customName ?: group.originalName
            label.visibility = View.VISIBLE
        } else {
            label.visibility = View.GONE
        }
    }
}
