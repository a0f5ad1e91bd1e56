/*
 * Runs one group action for the EPG fragment, chosen by an integer code. Codes 0 and 2 show a
 * preview of the group, while 1 and any other code clear the pending group selection and then
 * select the group. Each action touches the fragment only while it is added and not detached.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class GroupActionRunnable(
    private val groupRecord: EpgFragment,
    private val group: GroupEntity,
    private val groupActionRunnable: Int
) : Runnable {

    override fun run() {
        when (groupActionRunnable) {
            0 -> {
                if (groupRecord.isAdded && !groupRecord.isDetached) {
                    EpgFragment.showGroupPreview(groupRecord, group)
                }
            }
            1 -> {
                // The scheduled flag and pending selection are reset before the attachment check,
                // so they are cleared even when the fragment has already been detached.
                groupRecord.isGroupSelectionScheduled = false
                groupRecord.pendingGroupSelection = null
                if (groupRecord.isAdded && !groupRecord.isDetached) {
                    EpgFragment.selectGroup(groupRecord, group)
                }
            }
            2 -> {
                if (groupRecord.isAdded && !groupRecord.isDetached) {
                    EpgFragment.showGroupPreview(groupRecord, group)
                }
            }
            else -> {
                groupRecord.isGroupSelectionScheduled = false
                groupRecord.pendingGroupSelection = null
                if (groupRecord.isAdded && !groupRecord.isDetached) {
                    EpgFragment.selectGroup(groupRecord, group)
                }
            }
        }
    }
}
