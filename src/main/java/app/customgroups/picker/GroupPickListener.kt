package app.customgroups.picker

import com.albevo.wave_iptv.entity.GroupEntity

/** Receives the custom group picked in the group picker. */
fun interface GroupPickListener {
    fun invoke(group: GroupEntity)
}
