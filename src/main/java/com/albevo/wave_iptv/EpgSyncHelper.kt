package com.albevo.wave_iptv

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.threeten.bp.LocalDate

/**
 * Reloads the EPG screen after a group or favourites change, with the state captured when the
 * broadcast arrived: the day shown, the channel waiting for focus and whether the grid had focus.
 */
object EpgSyncHelper {
    suspend fun loadEpgDataSync(
        fragment: EpgFragment,
        groupMemId: Long,
        fromFavorites: Boolean,
        groupId: Long?,
        targetDateTime: LocalDate?,
        includePastHours: Boolean,
        cacheTimestamp: Long,
        retainFocus: Boolean,
        pendingChannelId: Int,
    ) {
        withContext(Dispatchers.Main) {
            // A fragment that lost its view while the broadcast was handled is left alone.
            if (!fragment.isAdded || fragment.view == null) return@withContext
            fragment.pendingChannelId = pendingChannelId
            fragment.loadProgramGuide(targetDateTime ?: fragment.selectedDate)
            if (retainFocus) fragment.epgGrid().requestFocus()
        }
    }
}
