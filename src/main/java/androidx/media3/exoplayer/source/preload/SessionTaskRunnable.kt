/*
 * Runs one of several deferred tasks chosen by kind, each casting target to the type it needs and
 * reading the two Long fields in its own way. Favorites are either loaded from the database and
 * handed to the UI thread through a TaskRunnable, or rewritten in their new order and announced by
 * a local broadcast. Other branches sort custom movie and series groups into a shared cache under
 * its lock, resume a ready player at a saved position, or switch the active user and playlist
 * after an ownership check.
 */
package androidx.media3.exoplayer.source.preload

import android.content.Intent
import android.util.Log

import androidx.media3.common.Player

import app.epg.FavoriteChannelsAdapter
import app.epg.TaskRunnable
import app.session.SessionManager2

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.FavoriteChannelsFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wave_iptv.dao.ChaineFavoriteDao
import com.albevo.wave_iptv.dao.GroupDao

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.util.StringFormatter

import com.google.firebase.firestore.core.ListOrderComparator

import java.util.ArrayList
import java.util.Collections

/**
 * The target must be the type the chosen branch casts to, or run throws ClassCastException; in
 * branch 4, userId carries the seek position and playlistId the duration.
 */
class SessionTaskRunnable(
    val kind: Int,
    val userId: Long,
    val playlistId: Long,
    val target: Any,
) : Runnable {

    override fun run() {
        // Only kinds 0 to 4 have their own branch; any other value, negative ones included, runs
        // the session switch.
        when (kind) {
            0 -> {
                (target as PreCacheHelper).preCache(userId, playlistId)
            }
            1 -> {
                // Loads the favorite channels in the background, then hands them to the UI thread.
                val fragment = target as FavoriteChannelsFragment
                val viewModel = fragment.viewModel
                // Any DAO exception becomes an empty list, so the UI still gets a result instead
                // of no call at all.
                val nextFavorites = try {
                AppDatabase.getInstance(fragment.requireContext()).getChaineFavoriteDao().getFavoriteChaines(userId, playlistId)
                } catch (e: Exception) {
                        ArrayList()
                }
 
                // Without this check, requireActivity would throw IllegalStateException once the
                // fragment is detached, and the result is then dropped.
                if (fragment.isAdded) {
                    fragment.requireActivity().runOnUiThread(
                        TaskRunnable(fragment, nextFavorites, 10)
                    )
                }
            }
            2 -> {
                // Persists the new order of the favorite channels, then broadcasts the change.
                val adapter = target as FavoriteChannelsAdapter
                val fragment = adapter.favoritesFragment
                fragment.collectChannelIds()
                // collectChannelIds rebuilds fragment.channelIds first; the loop then walks a
                // copy, so changes to the fragment's list during the writes do not affect it.
                val channelIds = ArrayList(fragment.channelIds)
                val viewModel = fragment.viewModel
                var index = 0
                // A channel's list index becomes its stored order: for [42, 7], channel 42 gets 0
                // and 7 gets 1. A failed update is skipped, and the loop goes on, so later
                // channels still get their index.
                while (index < channelIds.size) {
                    try {
                        AppDatabase.getInstance(fragment.requireContext()).getChaineFavoriteDao().updateFavoriteOrder(channelIds[index], index, userId, playlistId)
                    } catch (ignored: Exception) {
                    }
                    index++
                }
                try {
                    // The broadcast is sent even if some order updates failed.
                    val broadcastManager = LocalBroadcastManager.getInstance(fragment.requireContext())
                    broadcastManager.sendBroadcast(Intent("com.albevo.wave_iptv.ACTION_FAVORITES_ORDER_CHANGED"))
                } catch (ignored: Exception) {
                }
            }
            3 -> {
                // Loads and sorts the custom movie and series groups into the activity cache.
                val activity = target as FilmsActivity
                try {
                val vodGroups = (activity.browseAdapter.b as GroupDao).getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, "VOD")
                val seriesGroups = (activity.browseAdapter.b as GroupDao).getCustomGroupsForUserTypeAndPlaylist(userId, playlistId, "SERIE")
                Collections.sort(vodGroups, ListOrderComparator(activity, 4)) // Trier les groupes de films
                Collections.sort(seriesGroups, ListOrderComparator(activity, 4)) // Trier les groupes de séries
                // Both lists are sorted before they are stored, and both keys are written under
                // one lock, so a reader holding the same lock sees either both new entries or
                // neither.
                synchronized(activity.mediaCountCache) {
                            activity.mediaCountCache.put("VOD", vodGroups)
                            activity.mediaCountCache.put("SERIE", seriesGroups)
                    }
                } catch (e: Exception) {
                    Log.e("FadeMove", "refreshCustomGroupsAsync: unable to load custom groups", e)
                }
            }
            4 -> {
                // Once the player is ready, seeks to the saved position and starts playback;
                // a position beyond a known duration restarts from the beginning.
                val activity = target as VideoPlayerActivity
                // If the player is missing or not ready, nothing happens, and this task does not
                // retry.
                if (activity.player != null && activity.player!!.getPlaybackState() == Player.STATE_READY) {
                    val seek = userId
                    val duration = playlistId
                    // For seek 90000 and duration 60000 the position becomes 0. A duration of 0 or
                    // less counts as unknown and keeps 90000.
                    val seekPos = if (duration > 0 && seek > duration) {
                        0L
                    } else {
                        seek
                    }
                    activity.player!!.seekTo(seekPos)
                    activity.player!!.setPlayWhenReady(true)
                }
            }
            else -> {
                // Switches the active user and playlist, refusing a playlist owned by another user.
                val manager = target as SessionManager2
                val database = manager.database
                // The check runs only when both ids are set. On a mismatch it logs and returns
                // before any session state is changed.
                if (userId != -1L && playlistId != -1L) {
                    val entity = database.getPlaylistDao().getPlaylist(playlistId)
                    // A playlist that is not found passes this check and reaches the fallback
                    // below.
                    if (entity != null && entity.userOwnerId != userId) {
                        Log.e(
                            "SessionManager",
                            StringFormatter.prefixedBuilder(
                                playlistId,
                                "ERREUR DE SÉCURITÉ: Tentative de définir la playlist ",
                                " pour l'utilisateur "
                            ).append(userId)
                                .append(" mais elle appartient à l'utilisateur ")
                                .append(entity.userOwnerId).toString()
                        )
                        return
                    }
                }
                // The user id is stored even when it is -1, and in that case the playlist is
                // cleared to -1 as well.
                manager.setActiveUserIdInternal(userId)
                if (userId != -1L) {
                    database.getUserDao().updateLastActive(userId)
                }
                if (userId == -1L) {
                    manager.setActivePlaylistIdInternal(-1L)
                    Log.d("SessionManager", "UserID cible est NO_ID, donc pas de changement")
                } else if (playlistId != -1L) {
                    val entity = database.getPlaylistDao().getPlaylist(playlistId)
                    // The playlist is read again here. It is marked active in the database before
                    // the manager's copy is set, and any missing or foreign playlist uses the
                    // user's fallback instead.
                    if (entity != null && entity.userOwnerId == userId) {
                        database.getPlaylistDao().setActivePlaylist(userId, playlistId)
                        manager.setActivePlaylistIdInternal(playlistId)
                    } else {
                        manager.setFallbackActivePlaylistForUser(userId)
                    }
                } else {
                    manager.setFallbackActivePlaylistForUser(userId)
                }
                val prefs = manager.prefs
                // The ids logged are those read back from prefs, with -1 when a key is absent.
                Log.i(
                    "SessionManager",
                    "setActiveUserAndPlaylist: Fin. Session -> User: " + prefs.getLong("activeUserId", -1L) +
                        ", Playlist: " + prefs.getLong("activePlaylistId", -1L)
                )
            }
        }
    }
}
