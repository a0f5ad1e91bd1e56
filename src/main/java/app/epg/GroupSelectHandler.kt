/*
 * Callback for a chosen GroupEntity that launches addToCustomGroupJob with the captured times and
 * flag in the fragment's view lifecycle scope. Because of that scope, the coroutine is cancelled
 * when the fragment's view is destroyed.
 */
package app.epg

import androidx.lifecycle.lifecycleScope
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlinx.coroutines.launch

class GroupSelectHandler(
    private val fragment: EpgFragment,
    private val startTime: Long,
    private val stopTime: Long,
    private val separateGroupsFlag: Long
) : (GroupEntity) -> Unit {
    override fun invoke(group: GroupEntity) {
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            fragment.addToCustomGroupJob(
                group,
                stopTime,
                separateGroupsFlag,
                startTime
            )
        }
    }
}
