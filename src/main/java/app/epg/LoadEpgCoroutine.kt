/*
 * Builds and installs the channel-group adapter from the loaded groups. It counts the playlist's
 * channels and stores that count, optionally prepends an extra group built from the playlist id,
 * then selects a group. It returns first if the fragment is not added or is detached, because
 * requireContext would throw otherwise.
 */
package app.epg

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

internal fun EpgFragment.loadEpg(currentUserId: Long, currentPlaylistId: Long, result: List<GroupEntity>) {
    if (!isAdded || isDetached) {
        return
    }
    var result: List<GroupEntity> = result
    // A failed count becomes 0 rather than aborting the load.
    val allChannelCount = try {
        database.getChaineTvDao().listByPlaylist(currentPlaylistId).size
    } catch (e: Exception) {
        0
    }
    // Any exception here is swallowed, leaving result without the prepended group.
    try {
        GroupCountCache.putCount(allChannelCount, groupCountKey)
        val shouldIncludeAll = shouldIncludeAllGroup(allChannelCount)
        if (shouldIncludeAll) {
            val allGroup = createGroupEntity(currentPlaylistId)
            result = listOf(allGroup) + result
        }
    } catch (e: Exception) {
    }
    val adapter = ChannelGroupAdapter(
        requireContext(),
        this,
        result,
        ::onGroupSelected,
        ::setFocusOnSelectedGroupItem,
        onGroupFocused = { hideChannelInformation() }
    ).also {
        groupAdapter = it
    }
    groupListView?.adapter = adapter
    if (shouldScrollToFirst) {
        scrollToGroup(0)
    }
    // Active playback is treated like a pending selection when the selected group is chosen.
    val hasPendingSelection = hasPendingSelection || isPlaybackActive()
    val selectedId = findSelectedGroupId(result, hasPendingSelection)
    // -1 means no matching group; the adapter is then told there is no selection.
    if (selectedId != -1L) {
        groupAdapter?.selectGroupById(selectedId)
    } else {
        groupAdapter?.setSelectedGroup(null)
    }
}
