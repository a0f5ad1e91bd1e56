/*
 * Turns a target object, a long value and an integer selector into a deferred task: run() casts
 * the target to the type that selector expects and performs one database, session or view action,
 * using the value as an id or a time cutoff. Because each branch casts when it runs, a target that
 * does not match the selector fails with ClassCastException at run time, not at construction. Most
 * branches query a DAO and then report back by posting to LiveData or by handing a follow-up task
 * to a view or to the UI thread. The focus branch instead touches the RecyclerView directly.
 */
package androidx.media3.exoplayer.audio

import android.text.TextUtils
import android.util.Log
import androidx.media3.exoplayer.source.preload.PreloadMediaSource
import androidx.recyclerview.widget.RecyclerView
import app.epg.EntityUiTask
import app.epg.GridChannelAdapter
import app.epg.GroupListTask
import app.epg.ManagementUiUpdater
import app.session.SessionManager2
import com.haxapps.waveiptv.R
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.GroupListFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.viewmodels.EditPlaylistViewModel

/**
 * Runs one of several data or session actions on [target], selected by [type], with a long [value].
 */
class DataActionRunnable(
    val target: Any,
    val value: Long,
    val type: Int,
) : Runnable {
    override fun run() {
        // Selectors 0 to 7 have their own branches, and every other value, including negatives,
        // falls through to the session branch under else.
        when (this.type) {
            0 -> (this.target as AudioRendererEventListener.EventDispatcher).positionAdvancing(this.value)
            1 -> (this.target as PreloadMediaSource).preload(this.value)
            2 -> {
                val viewModel = this.target as EditPlaylistViewModel
                // These locals alias the view model's LiveData fields, so the not-found path and
                // the exception path below post to the same two fields.
                val finishEvent = viewModel.portalError
                val error = viewModel.nameError
                val loading = viewModel.isSaving

                // The outer try/finally posts isSaving as false on every exit: the early return
                // for a missing playlist, the caught exception, and normal completion.
                try {
                    try {
                        val playlist = viewModel.playlistDao.getPlaylist(this.value)
                        viewModel.playlist = playlist
                        // A missing playlist posts the not-found message and a null finish signal,
                        // then returns; the finally block still clears the saving flag.
                        if (playlist == null) {
                            error.postValue(viewModel.getApplication<android.app.Application>().getString(R.string.error_playlist_non_trouvee))
                            finishEvent.postValue(null)
                            return
                        }
                        viewModel.playlistName.postValue(playlist)
                        viewModel.urlText.postValue(playlist.name)
                        viewModel.idText.postValue(playlist.type ?: "id")
                        // The value starts as the stored EPG URL, or empty when there is none, and
                        // it is replaced only by the derivation below.
                        var str = playlist.epgUrl ?: ""
                        // Without a stored EPG URL, derive the xmltv URL from the server credentials
                        if (TextUtils.isEmpty(str) && "id".equals(playlist.type, true)) {
                            try {
                                val str2 = playlist.serverUrl
                                val str3 = playlist.username
                                val str4 = playlist.password
                                // All three credentials must be non-empty, otherwise the URL stays
                                // empty; each credential is URI-encoded, so a username "a b"
                                // becomes "a%20b".
                                if (!TextUtils.isEmpty(str2) && !TextUtils.isEmpty(str3) && !TextUtils.isEmpty(str4)) {
                                    // Only one trailing slash is dropped, so a server "x/" yields
                                    // "x/xmltv.php?username=..." and not "x//xmltv.php".
                                    val str5 = if (str2!!.endsWith("/")) str2.substring(0, str2.length - 1) else str2
                                    str = str5 + "/xmltv.php?username=" + android.net.Uri.encode(str3) + "&password=" + android.net.Uri.encode(str4)
                                }
                            } catch (unused: Exception) {
                            }
                        }
                        val epgUrlText = viewModel.userAgentText
                        epgUrlText.postValue(str)
                        // Type matching ignores case, so "ID" and "m3u" also match; any other type
                        // leaves these text fields untouched.
                        if ("id".equals(playlist.type, true)) {
                            viewModel.passwordText.postValue(playlist.serverUrl)
                            viewModel.portalText.postValue(playlist.username)
                            viewModel.epgUrlText.postValue(playlist.password)
                            viewModel.usernameText.postValue("")
                        } else if ("M3U".equals(playlist.type, true)) {
                            viewModel.usernameText.postValue(playlist.serverUrl)
                            epgUrlText.postValue(playlist.epgUrl ?: "")
                            viewModel.passwordText.postValue("")
                            viewModel.portalText.postValue("")
                            viewModel.epgUrlText.postValue("")
                        }
                    } catch (unused2: Exception) {
                        error.postValue(viewModel.getApplication<android.app.Application>().getString(R.string.error_chargement))
                        finishEvent.postValue(null)
                    }
                } finally {
                    loading.postValue(false)
                }
            }
            3 -> {
                val appDatabase = this.target as AppDatabase
                try {
                    // The content-hash rows of each of the user's playlists are removed first; a
                    // failure on one playlist is ignored so the remaining playlists are still
                    // processed.
                    val list = appDatabase.getPlaylistDao().getPlaylistsByUser(this.value)
                    if (list != null) {
                        for (playlist in list) {
                            try {
                                appDatabase.getContentHashDao().deleteForPlaylist(playlist.playlistId, this.value)
                            } catch (unused: Exception) {
                            }
                        }
                    }
                    // The playlists' content tables follow their playlist (ON DELETE CASCADE).
                    appDatabase.getPlaylistDao().deleteByUserId(this.value)
                } catch (unused: Exception) {
                }
                // The user row is deleted outside the try, so it goes even if playlist cleanup
                // failed, and an exception here propagates to the caller.
                appDatabase.getUserDao().deleteUser(this.value)
            }
            4 -> {
                val adapter = this.target as GridChannelAdapter
                var holder: RecyclerView.ViewHolder? = null
                // The view holder is looked up by stable item id; a null recyclerView or an
                // unbound item gives null, which is only logged.
                holder = adapter.recyclerView?.findViewHolderForItemId(this.value)
                if (holder != null) {
                    Log.d("GridChannelAdapter", "updateProgram - Restoring focus to Item ID: $value")
                    holder.itemView.requestFocus()
                } else {
                    Log.d("GridChannelAdapter", "updateProgram - Could not find ViewHolder for Item ID: $value after update")
                }
            }
            5 -> {
                val fragment = this.target as GroupListFragment
                var foundPosition = -1
                // A value of -1 means no group is selected; otherwise the first group whose id
                // matches is used, and an unknown id returns without posting anything.
                if (value != -1L) {
                    for (i in fragment.groups.indices) {
                        if (fragment.groups[i].id == value) {
                            foundPosition = i
                            break
                        }
                    }
                    if (foundPosition == -1) return
                    // Posting to the RecyclerView defers the selection until the view's queued
                    // work, such as a pending layout, has run.
                    fragment.recyclerView.post(GroupListTask(fragment, foundPosition, 2))
                }
            }
            6 -> {
                val activity = this.target as PlaylistManagementActivity
                // The user is read on the calling thread, and only the resulting UI update is sent
                // to the UI thread: a found user gets its own task, a missing user gets the
                // fallback updater.
                val user = activity.userDao.getUserById(value)
                if (user != null) {
                    activity.runOnUiThread(EntityUiTask(activity, user, 9))
                } else {
                    activity.runOnUiThread(ManagementUiUpdater(activity, 2))
                }
            }
            7 -> {
                val service = this.target as UpdateService
                try {
                    // The value is the cutoff passed to deleteProgramsBefore, which returns the
                    // number of rows removed; the exception is rethrown after logging so the
                    // caller still sees the failure.
                    val count = service.database!!.getEpgDao().deleteProgramsBefore(value)
                    Log.d("UpdateService", "✅ Nettoyage EPG terminé : ${count} programmes supprimés (> 7 jours passés)")
                } catch (e: Exception) {
                    Log.e("UpdateService", "❌ Erreur lors du nettoyage EPG", e)
                    throw e
                }
            }
            else -> {
                val manager = this.target as SessionManager2
                // Both session ids use -1 as "none", for the active user in preferences and for
                // the requested playlist.
                val currentUserId = manager.prefs.getLong("activeUserId", -1L)
                val database = manager.database

                // Refuse a playlist that belongs to another user
                if (currentUserId != -1L && value != -1L) {
                    val playlist = database.getPlaylistDao().getPlaylist(value)
                    if (playlist != null && playlist.userOwnerId != currentUserId) {
                        Log.e("SessionManager", "ERREUR DE SÉCURITÉ: Tentative de définir la playlist $value qui appartient à l'utilisateur ${playlist.userOwnerId} alors que l'utilisateur actuel est $currentUserId")
                        return
                    }
                }

                // The active user is read again from preferences and pushed into the manager
                // before any playlist change, and that user's last-active time is refreshed.
                val sharedPreferences = manager.prefs
                val userId = sharedPreferences.getLong("activeUserId", -1L)
                manager.setActiveUserIdInternal(userId)
                if (userId != -1L) {
                    database.getUserDao().updateLastActive(userId)
                }

                // Outcomes: with no user, the playlist is cleared to -1; a requested playlist
                // owned by the user becomes active both in the database and in the manager; a
                // missing or -1 playlist falls back to the manager's default for that user.
                if (userId == -1L) {
                    manager.setActivePlaylistIdInternal(-1L)
                    Log.d("SessionManager", "UserID cible est NO_ID, donc pas de changement de playlist")
                } else if (this.value != -1L) {
                    val playlist = database.getPlaylistDao().getPlaylist(this.value)
                    if (playlist != null && playlist.userOwnerId == userId) {
                        database.getPlaylistDao().setActivePlaylist(userId, this.value)
                        manager.setActivePlaylistIdInternal(this.value)
                    } else {
                        manager.setFallbackActivePlaylistForUser(userId)
                    }
                } else {
                    manager.setFallbackActivePlaylistForUser(userId)
                }
                Log.i("SessionManager", "setActivePlaylistId: Fin. Session -> User: ${sharedPreferences.getLong("activeUserId", -1L)}, Playlist: ${sharedPreferences.getLong("activePlaylistId", -1L)}")
            }
        }
    }
}
