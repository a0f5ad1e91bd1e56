/*
 * Inserts a custom group through the activity's repository on the IO dispatcher. It returns the
 * stored GroupEntity, whose id callers then select.
 */
package app.customgroups

import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun createGroupData(
    sourceId: Long,
    targetId: Long,
    activity: CustomGroupManagementActivity,
    type: String,
    name: String,
    hex: String
): GroupEntity {
    return withContext(Dispatchers.IO) {
        activity.repository.createCustomGroup(sourceId, targetId, type, name, hex)
    }
}
