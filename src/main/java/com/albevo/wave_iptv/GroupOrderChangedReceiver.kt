/*
 * Turns broadcast actions into state changes and reloads on the EpgFragment given to the
 * constructor, reading and writing that fragment's epgUpdating, pendingRefresh, pendingSchedule
 * and selection fields. Each action is tested by its own if rather than a when, so
 * ACTION_CHANNEL_METADATA_CHANGED runs both the shared channel reload branch and its own targeted
 * branch. Progress broadcasts toggle the loading state and, when the update ends, replay one
 * refresh deferred while it ran. A finished update for the active playlist starts
 * EpgSyncHelper.loadEpgDataSync, and preload requests record the target group and channel in
 * ChannelCache before asking the fragment to preload.
 */
package com.albevo.wave_iptv

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.haxapps.waveiptv.R
import app.epg.ChannelCache
import app.epg.DefaultInstanceHolder
import app.epg.FallbackHolder
import app.epg.ViewMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.threeten.bp.LocalDate

/**
 * Réagit aux broadcasts de mise à jour EPG, de changement de groupes / favoris / métadonnées
 * et de préchargement EPG pour l'EpgFragment.
 */
class GroupOrderChangedReceiver(private val fragment: EpgFragment) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent?.action == "com.albevo.wave_iptv.ACTION_EPG_UPDATE_IN_PROGRESS") {
            val updatePlaylistId = intent.getLongExtra("extra_epg_playlist_id", -1L)
            val activePlaylistId = fragment.sessionManager.getActivePlaylistId()
            // A progress broadcast is handled when either id is missing (-1) or the two match. For
            // example, update 3 with active 5 is ignored, while update -1 with active 5 is
            // handled.
            if (updatePlaylistId == -1L || activePlaylistId == -1L || updatePlaylistId == activePlaylistId) {
                val isUpdateActive = intent.getBooleanExtra("extra_epg_update_active", false)
                if (isUpdateActive) {
                    // 1) Marquer immédiatement le mode EPG-update
                    if (!fragment.epgUpdating) {
                        // Only the first in-progress broadcast reaches here, because later ones
                        // see epgUpdating already true. That way setLoadingState(true) and the
                        // fallback check run once per update.
                        fragment.epgUpdating = true
                        fragment.setLoadingState(true)
                        // 2) N'afficher le loader que si le cache est vide
                        val hasAny = try {
                            // Reading the cache may throw, and any exception counts as an empty
                            // cache, which leads to the fallback state being shown.
                            fragment.channelCache.items.size > 0
                        } catch (_: Exception) { false }
                        if (!hasAny) {
                            fragment.showState(FallbackHolder.INSTANCE)
                        }
                    }
                } else {
                    // The old flag is captured before clearing it, so setLoadingState(false) is
                    // called only when an update had been marked, not on an end broadcast with no
                    // matching start.
                    val wasEpgUpdating = fragment.epgUpdating
                    fragment.epgUpdating = false

                    if (wasEpgUpdating) {
                        fragment.setLoadingState(false)
                    }

                    // If the fragment is detached, activity is null and the default state is
                    // simply not shown.
                    fragment.activity?.runOnUiThread {
                        fragment.showState(DefaultInstanceHolder.INSTANCE)
                    }

                    // A refresh deferred during the update is replayed once. Its target falls back
                    // from pendingSchedule to defaultTime to LocalDate.now(). Both pending fields are
                    // cleared before loading, so the same request is not replayed again.
                    if (fragment.pendingRefresh) {
                        val target = fragment.pendingSchedule ?: fragment.defaultTime ?: LocalDate.now()
                        fragment.pendingRefresh = false
                        fragment.pendingSchedule = null
                        fragment.loadTimeWindow(target)
                    }
                }
            }
        }
        // Completion for the active playlist clears all update bookkeeping, including any deferred
        // refresh, because the full load below replaces it. An id that differs from the active one
        // is ignored, and any exception in this branch is swallowed.
        if (intent?.action == "com.albevo.wave_iptv.ACTION_EPG_UPDATED") {
            try {
                val updatedPlaylistId = intent.getLongExtra("extra_epg_playlist_id", -1L)
                val activePlaylistId = fragment.sessionManager.getActivePlaylistId()
                if (updatedPlaylistId == activePlaylistId) {
                    // Une mise à jour EPG pour CETTE playlist est terminée: débloquer immédiatement
                    fragment.epgUpdating = false
                    fragment.pendingRefresh = false
                    fragment.pendingSchedule = null
                    // S'assurer de masquer tout overlay
                    fragment.activity?.runOnUiThread { fragment.showState(DefaultInstanceHolder.INSTANCE) }
                    // Demander un rafraîchissement
                    val groupMemId = fragment.selectedId
                    // Every argument is read before launching, so the coroutine loads with the
                    // selection as it was when the broadcast arrived.
                    val targetDateTime = fragment.defaultTime
                    // Past hours are included only in EPG view mode, not in GRID or other modes.
                    val includePastHours = fragment.viewMode == ViewMode.EPG
                    // Each fragment read that may throw has its own fallback: the cache timestamp
                    // falls back to the current time, grid focus to false and the adapter's group
                    // id to null.
                    val cacheTimestamp = try { fragment.channelCache.timestamp } catch (_: Exception) { System.currentTimeMillis() }
                    val pendingTarget = fragment.pendingChannelId
                    val retainFocus = try { fragment.epgGrid().hasFocus() } catch (_: Exception) { false }
                    val showFavorites = fragment.fromFavorites
                    val orderedGroupId = try { fragment.groupAdapter?.selectedGroupId } catch (_: Exception) { null }
                    // The load is tied to the fragment view's lifecycle scope and is cancelled
                    // when that view is destroyed. Reading viewLifecycleOwner while there is no
                    // view throws, and the outer catch absorbs that.
                    fragment.viewLifecycleOwner.lifecycleScope.launch {
                        EpgSyncHelper.loadEpgDataSync(
                            fragment = fragment,
                            groupMemId = groupMemId,
                            fromFavorites = showFavorites,
                            groupId = orderedGroupId,
                            targetDateTime = targetDateTime,
                            includePastHours = includePastHours,
                            cacheTimestamp = cacheTimestamp,
                            retainFocus = retainFocus,
                            pendingChannelId = pendingTarget
                        )
                    }
                }
            } catch (_: Exception) { /* ignore */ }
        }
        // All five change actions reload the channel list. The favorites list is also reloaded,
        // but only while favorites-only mode is showing the group titled with the favoris string.
        if (intent?.action in listOf(
                "com.albevo.wave_iptv.ACTION_GROUP_NAME_CHANGED",
                "com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED",
                "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED",
                "com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED",
                "com.albevo.wave_iptv.ACTION_GROUP_ORDER_CHANGED"
            )) {
            fragment.reloadChannels()
            if (fragment.favoritesOnly && fragment.currentGroupTitle == fragment.getString(R.string.favoris)) {
                fragment.loadFavorites(fragment.selectedDate, false)
            }
        }
        if (intent?.action == "com.albevo.wave_iptv.ACTION_CHANNEL_METADATA_CHANGED") {
            // This branch reads extra_playlist_id and extra_group_id, not extra_epg_playlist_id. A
            // group id of 0 or less, or one that is not currently selected, skips the targeted
            // reload.
            val playlistId = intent.getLongExtra("extra_playlist_id", -1)
            val groupMemId = intent.getLongExtra("extra_group_id", -1)
            val activePlaylistId = fragment.sessionManager.getActivePlaylistId()
            if (playlistId == activePlaylistId && groupMemId > 0 && groupMemId == fragment.selectedId) {
                // Recharger les chaînes en arrière-plan
                CoroutineScope(Dispatchers.IO).launch {
                    fragment.reloadChannels()
                }

                // Puis recharger la vue courante selon qu'on est en liste ou en grille
                when (fragment.viewMode) {
                    ViewMode.GRID -> fragment.loadTimeWindow(fragment.defaultTime)
                    ViewMode.EPG -> fragment.reloadSchedule(fragment.selectedId, fragment.defaultTime)
                    else -> {}
                }
            }
        }
        if (intent?.action == "com.albevo.wave_iptv.ACTION_PRELOAD_EPG") {
            try {
                val playlistId = intent.getLongExtra("extra_playlist_id", -1)
                val groupMemId = intent.getLongExtra("extra_group_id", -1)
                val channelIdStr = intent.getStringExtra("extra_channel_id")

                // Preload needs a positive playlist id and a non-zero group id. A missing group
                // extra (-1) still passes this check and is resolved by resolveGroupId.
                if (playlistId > 0 && groupMemId != 0L) {
                    val resolvedGroupId =
                        fragment.resolveGroupId(groupMemId)
                    val targetForPreload =
                        if (resolvedGroupId == fragment.defaultGroupId) -1L else resolvedGroupId
                    fragment.setTargetChannel(targetForPreload)
                    ChannelCache.setLastSelectedGroupId(
                        resolvedGroupId,
                    )
                    // A blank or absent channel id is skipped. A numeric one such as "42" also
                    // sets channelNumber to 42, while a non-numeric one is stored in ChannelCache
                    // only.
                    channelIdStr?.takeIf { it.isNotBlank() }?.let {
                        ChannelCache.setLastSelectedChannelId(it)
                        it.toIntOrNull()?.let { fragment.channelNumber = it }
                    }

                    // Déclencher le préchargement côté fragment pour ce groupe/playlist
                    fragment.preloadChannel(channelIdStr, "broadcast", resolvedGroupId, playlistId)
                    fragment.markSource("broadcast")
                    fragment.preloadEpg(
                        playlistId,
                        resolvedGroupId,
                        LocalDate.now()
                    )
                }
                // This line is logged for every preload broadcast, including those rejected by the
                // id check above.
                Log.d(
                    "com.albevo.wave_iptv.EpgFragment",
                    "[EPG-Preload] Received ACTION_PRELOAD_EPG: playlist=$playlistId, group=$groupMemId, channelIdStr=$channelIdStr"
                )
            } catch (e: Exception) {
                // Exceptions are logged and stop here, so they never leave onReceive.
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur traitement ACTION_PRELOAD_EPG", e)
            }
        }
    }
}
