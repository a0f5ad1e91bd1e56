/*
 * Sets a group's customName and saves it through GroupDao; an unknown groupId changes nothing and
 * returns quietly.
 */
package app.cloudsync

import androidx.leanback.widget.GroupRepositoryOrReport

import com.albevo.wave_iptv.dao.GroupDao

suspend fun GroupRenamer(
    groupId: Long,
    dataBase : GroupRepositoryOrReport,
    customGroupName : String
) {
    val dao = dataBase.b as GroupDao
    val entity = dao.getGroupById(groupId) ?: return
    entity.customName = customGroupName
    dao.updateGroup(entity)
}
