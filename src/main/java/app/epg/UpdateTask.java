/*
 * Runs one step of UpdateService's update work, chosen by taskId. Task 0 prepares an automatic
 * update from the database's last active user and playlist and then posts task 3 to the main
 * looper, which calls startUpdate. Task 1 prepares a manual update under the MANUAL lock in
 * ModeStore and posts task 4 instead. Tasks 5 and 6 reload existing ids, hashes and group orders
 * from the database into the service's collections, and task 2 stops the service. Any other id
 * runs the update itself and resets the service's updating flags in a finally block.
 */
package app.epg;

import androidx.core.app.NotificationCompat;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import api.IdApiClient;

import app.session.SessionManager2;
import app.util.ManualUpdateUtils;
import app.util.ModeStore;
import app.util.SyncMode;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.dao.ContentHashDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.entity.UserEntity;

import java.util.ArrayList;

/**
 * @noinspection SpellCheckingInspection
 */
public final class UpdateTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 6 each have their own case, and any other value
     * falls to the default case, which performs the update.
     */
    public final int taskId;
    /**
     * Every branch reads or writes the database, flags and collections of this service.
     */
    public final UpdateService service;

    public UpdateTask(final UpdateService service, final int taskId) {
        this.taskId = taskId;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0: {
                UpdateService service = this.service;
                final String TAG = "UpdateService";
                try {
                    // ensureDatabase can leave database null, so the check that follows stops the
                    // service instead of letting the DAO calls throw.
                    service.ensureDatabase();
                    if (service.database == null) {
                        Log.e(TAG, "onStartCommand (BG): Base de données indisponible, auto-update annulé.");
                        service.stopSelf();
                    } else {
                        // The automatic path takes the user from the database rather than from
                        // SessionManager2. It writes the user and playlist ids into
                        // SessionManager2 only after the credential checks below have passed.
                        UserEntity user = service.database.getUserDao().getLastActiveUser();
                        if (user == null) {
                            Log.e(TAG, "onStartCommand (BG): Aucun utilisateur actif trouvé dans la DB, auto-update annulé.");
                            service.stopSelf();
                        } else {
                            long userId = user.getUserId();
                            Log.d(TAG, "onStartCommand (BG): Utilisateur actif trouvé (ID: " + userId + ")");
                            // Only the playlist that the DAO reports as active for this user is
                            // considered. If there is none, the run is abandoned.
                            PlaylistEntity playlist = service.database.getPlaylistDao().getActivePlaylistForUser(userId);
                            if (playlist == null) {
                                Log.e(TAG, "onStartCommand (BG): Aucune playlist active trouvée pour l'utilisateur " + userId + ", auto-update annulé.");
                                service.stopSelf();
                            } else {
                                long playlistId = playlist.getPlaylistId();
                                Log.d(TAG, "onStartCommand (BG): Playlist active trouvée (ID: " + playlistId + ")");
                                String serverUrl = playlist.getServerUrl();
                                String username = playlist.getUsername();
                                String password = playlist.getPassword();
                                // All three credentials must be non-null and non-empty. With any
                                // one of them missing, for example an empty password, no
                                // IdApiClient is created and the service stops.
                                if (serverUrl != null && !serverUrl.isEmpty() && username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
                                    try {
                                        service.setUpdateListener(new IdApiClient(serverUrl, username, password));
                                        Log.d(TAG, "onStartCommand (BG): API initialisée avec succès pour la mise à jour automatique.");
                                    } catch (Exception e) {
                                        Log.e(TAG, "onStartCommand (BG): Erreur lors de l'initialisation de l'API", e);
                                        service.stopSelf();
                                        // Returning here means stopSelf is called only once and
                                        // the preferences below are never written.
                                        return;
                                    }

                                    SessionManager2.getInstance(service.getApplicationContext()).setActiveUserId(userId);
                                    SessionManager2.getInstance(service.getApplicationContext()).setActivePlaylistId(playlistId);
                                    // IPTVPrefs is marked as updating, with the preparation status
                                    // and progress 0, before the main-thread step is posted.
                                    SharedPreferences prefs = service.getSharedPreferences("IPTVPrefs", 0);
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putBoolean("is_updating", true);
                                    editor.putString("last_update_status", service.getString(R.string.update_preparation));
                                    editor.putInt("last_update_progress", 0);
                                    UpdateService.commitPreferences(editor);
                                    (new Handler(Looper.getMainLooper())).post(new UpdateTask(service, 3));
                                } else {
                                    Log.e(TAG, "onStartCommand (BG): Informations de connexion incomplètes pour la playlist active (ID: " + playlistId + "), auto-update annulé.");
                                    service.stopSelf();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "onStartCommand (BG): Erreur majeure lors de la préparation de la mise à jour auto", e);
                    service.stopSelf();
                }
                return;
            }
            case 1: {
                UpdateService service = this.service;
                SyncMode mode = SyncMode.MANUAL;

                // The labelled block lets the wait loop break straight to the code after the block
                // once the lock is held. Every path that does not acquire the lock ends in the
                // return at the bottom of the block.
                acquired: {
                    if (!ModeStore.tryAcquire(mode)) {
                        // tryAcquire failed, so the current owner decides what happens next. An
                        // AUTO owner is cancelled and waited for, while a MANUAL owner or any
                        // other owner makes the request fail at once.
                        SyncMode owner = (SyncMode) ModeStore.current.get();
                        if (owner == SyncMode.AUTO) {
                            Log.w("UpdateService", "Manual update requested while AUTO est actif - annulation de l'auto-update.");
                            service.cancelUpdate();
                            // Wait up to 15 s for the automatic update to release the lock
                            long deadline = SystemClock.elapsedRealtime() + 15000L;
                            // The loop polls every 100 ms, which gives roughly 150 retries within
                            // the 15000 ms window. If the automatic run never releases the lock,
                            // control falls out of the loop and the request is refused.
                            while (SystemClock.elapsedRealtime() < deadline) {
                                if (ModeStore.tryAcquire(mode)) {
                                    break acquired;
                                }
                                SystemClock.sleep(100L);
                            }
                            Log.e("UpdateService", "Timeout lors de l'attente de l'arrêt de la mise à jour automatique.");
                        } else if (owner == mode) {
                            Log.w("UpdateService", "Une mise à jour manuelle est déjà en cours.");
                        } else {
                            Log.w("UpdateService", "Impossible de démarrer la mise à jour manuelle, owner=" + owner);
                        }
                        Log.w("UpdateService", "handleManualUpdateRequest: impossible de verrouiller l'exécution manuelle.");
                        // The refusal is reported as a status broadcast at progress 0 with the
                        // already-running message, whatever the reason for the refusal was.
                        service.broadcastUpdateStatus(0, service.getString(R.string.update_already_running));
                        return;
                    }
                }

                Context appContext = service.getApplicationContext();
                if (appContext != null) {
                    // Sets suppress_followup in the AutoUpdateCoordinator preferences before the
                    // manual run begins. apply writes the value asynchronously.
                    appContext.getSharedPreferences("AutoUpdateCoordinator", 0).edit()
                            .putBoolean("suppress_followup", true).apply();
                }
                Context context = service.getApplicationContext();
                // compareAndSet ensures the start time is recorded and the active state broadcast
                // only when the flag moves from false to true. If the flag is already set, both
                // steps are skipped.
                if (ManualUpdateUtils.manualUpdateActive.compareAndSet(false, true)) {
                    ManualUpdateUtils.manualUpdateStartedAt.set(SystemClock.elapsedRealtime());
                    ManualUpdateUtils.broadcastManualUpdateState(context, true);
                }
                service.broadcastUpdateStatus(0, service.getString(R.string.update_starting));

                try {
                    service.ensureDatabase();
                    // From this point on, every failure goes through finishWithError with a
                    // localized message rather than through stopSelf as in the automatic path.
                    if (service.database == null) {
                        Log.e(UpdateService.class.getSimpleName(), "handleManualUpdateRequest: Base de données indisponible, mise à jour annulée.");
                        service.finishWithError(service.getString(R.string.update_database_init_failed));
                        return;
                    }

                    long userId = SessionManager2.getInstance(service.getApplicationContext()).getActiveUserId();
                    long playlistId = SessionManager2.getInstance(service.getApplicationContext()).getActivePlaylistId();
                    // An id of -1 is treated as missing. Either id missing ends the request before
                    // any playlist lookup.
                    if (userId == -1L || playlistId == -1L) {
                        Log.e(UpdateService.class.getSimpleName(), "handleManualUpdateRequest: Aucun utilisateur/playlist actif.");
                        service.finishWithError(service.getString(R.string.update_error_user_playlist));
                        return;
                    }

                    // The playlist is looked up directly by the session's playlist id, not through
                    // the active-playlist query that task 0 uses.
                    PlaylistEntity playlist = service.database.getPlaylistDao().getPlaylist(playlistId);
                    if (playlist == null) {
                        Log.e(UpdateService.class.getSimpleName(), "handleManualUpdateRequest: Playlist active introuvable.");
                        service.finishWithError(service.getString(R.string.update_error_invalid_playlist));
                        return;
                    }

                    // A null type matches neither the Xtream check nor the M3U types, so it
                    // reaches the unsupported-type error.
                    if (playlist.getType() == null ? false : "id".equalsIgnoreCase(playlist.getType())) {
                        service.setUpdateListener(new IdApiClient(playlist.getServerUrl(), playlist.getUsername(), playlist.getPassword()));
                        // busy decides which routine the default case runs. false runs
                        // performUpdate with the IdApiClient set here, and true runs
                        // updatePlaylistFromServer with no listener.
                        service.busy = false;
                        Log.d(UpdateService.class.getSimpleName(), "handleManualUpdateRequest: API initialisée avec succès (Xtream).");
                    } else {
                        boolean isM3u = false;
                        if (playlist.getType() != null) {
                            String type = playlist.getType();
                            // Matching ignores case, so a type such as M3U_URL is also accepted.
                            if ("m3u".equalsIgnoreCase(type) || "m3u_url".equalsIgnoreCase(type) || "m3u_file".equalsIgnoreCase(type)) {
                                isM3u = true;
                            }
                        }

                        if (!isM3u) {
                            Log.e(UpdateService.class.getSimpleName(), "handleManualUpdateRequest: Type de playlist non supporté: " + playlist.getType());
                            service.finishWithError(service.getString(R.string.update_error_invalid_playlist));
                            return;
                        }

                        service.setUpdateListener(null);
                        service.busy = true;
                        Log.d(UpdateService.class.getSimpleName(), "handleManualUpdateRequest: Playlist M3U détectée - utilisation du flux M3U.");
                    }

                    (new Handler(Looper.getMainLooper())).post(new UpdateTask(service, 4));
                } catch (Exception e) {
                    Log.e(UpdateService.class.getSimpleName(), "handleManualUpdateRequest: Erreur majeure lors de la préparation.", e);
                    // The exception's message is inserted into the update_error_critical string
                    // that is passed to finishWithError.
                    service.finishWithError(service.getString(R.string.update_error_critical, e.getMessage()));
                }

                return;
            }
            case 2: {
                try {
                    // Stops the service after an automatic update. A failure is logged and not
                    // rethrown.
                    this.service.stopSelf();
                    Log.d("UpdateService", "Service arrêté après mise à jour automatique");
                } catch (Exception e) {
                    Log.e("UpdateService", "Erreur lors de l'arrêt du service", e);
                }

                return;
            }
            case 3: {
                UpdateService service = this.service;

                try {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(service, "update_service_channel");
                    builder.setContentTitle(service.getString(R.string.update_notification_title));
                    builder.setContentText(service.getString(R.string.update_notification_auto_progress));
                    builder.setSmallIcon(R.drawable.ic_sync);
                    builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    builder.build();
                    if (service.updating) {
                        Log.d("UpdateService", "onStartCommand (Main Thread): Mise à jour déjà en cours, le service gérera le redémarrage si nécessaire.");
                        service.startUpdate();
                        return;
                    } else {
                        Log.d("UpdateService", "onStartCommand (Main Thread): Démarrage de la mise à jour (startUpdate)");
                        service.startUpdate();
                        return;
                    }
                } catch (Exception ex) {
                    // A failure while building the notification or inside startUpdate stops the
                    // service.
                    Log.e("UpdateService", "onStartCommand (Main Thread): Erreur lors du démarrage du service ou de startUpdate", ex);
                    service.stopSelf();
                    return;
                }
            }
            case 4:
                // This is the main-thread step posted by the manual path. Unlike task 3, it has no
                // catch, so an exception from startUpdate propagates to the caller of run().
                this.service.startUpdate();
                return;
            case 5: {
                UpdateService service = this.service;

                try {
                    service.ensureDatabase();
                    if (service.database == null) {
                        return;
                    }

                    // shouldContinueUpdate is checked between the loads, so a stop request ends
                    // the preload early and leaves the collections partly filled.
                    if (!service.shouldContinueUpdate()) {
                        Log.d("UpdateService", "Chargement des IDs existants annulé - arrêt demandé");
                        return;
                    }

                    // The three collections are emptied first, so they hold only ids for this
                    // service's userId and playlistId.
                    service.getChannelCache().clear();
                    service.getActiveRequests().clear();
                    service.getActiveKeys().clear();

                    try {
                        if (service.database != null && service.database.getChaineTvDao() != null) {
                            // Channel ids go into getChannelCache, film ids into
                            // getActiveRequests, series hashes into getActiveTasks and series ids
                            // into getActiveKeys.
                            for (String id : service.database.getChaineTvDao().getChannelIds(service.userId, service.playlistId)) {
                                service.getChannelCache().add(id);
                            }
                        }
                    } catch (Exception e) {
                    }

                    if (service.shouldContinueUpdate()) {
                        try {
                            if (service.database != null && service.database.getFilmDao() != null) {
                                // Film ids are stored as strings, so 42 is stored as "42", and
                                // lookups in this collection need the string form.
                                for (Integer id : (ArrayList<Integer>) service.database.getFilmDao().findAllIds(service.userId, service.playlistId)) {
                                    service.getActiveRequests().add(String.valueOf(id));
                                }
                            }
                        } catch (Exception e) {
                        }

                        try {
                            // The hash map is cleared only when this branch runs. If a stop
                            // request skips it, the earlier contents stay.
                            service.getActiveTasks().clear();
                            if (service.database != null) {
                                ContentHashDao hashDao = service.database.getContentHashDao();
                                if (hashDao != null) {
                                    // Only the hashes for the content type "serie" are loaded, and
                                    // they replace any previous entries.
                                    service.getActiveTasks().putAll(hashDao.getHashMap(service.userId, service.playlistId, "serie"));
                                }
                            }
                        } catch (Exception e) {
                            Log.w("UpdateService", "[Séries] Impossible de charger les hashes existants", e);
                        }

                        // Series ids are loaded last, and only after a fresh stop check and a
                        // check that the DAO exists.
                        if (!service.shouldContinueUpdate() || service.database == null || service.database.getSerieDao() == null) {
                            return;
                        }

                        for (Integer keyId : (ArrayList<Integer>) service.database.getSerieDao().findAllIds(service.userId, service.playlistId)) {
                            service.getActiveKeys().add(keyId);
                        }
                    }
                } catch (Exception e) {
                }

                return;
            }
            case 6: {
                UpdateService service = this.service;

                try {
                    // Each map is cleared and then refilled with custom name to order for one
                    // group type of the playlist. When two groups share a custom name, the order
                    // of the one read last is kept.
                    service.channelIndex.clear();
                    for (GroupEntity group : (ArrayList<GroupEntity>) service.database.getGroupDao().getGroupsOfType(service.playlistId, "VOD")) {
                        service.channelIndex.put(group.getCustomName(), group.getOrder());
                    }

                    service.categoryNames.clear();
                    for (GroupEntity group : (ArrayList<GroupEntity>) service.database.getGroupDao().getGroupsOfType(service.playlistId, "SERIE")) {
                        service.categoryNames.put(group.getCustomName(), group.getOrder());
                    }

                    service.channelMap.clear();
                    for (GroupEntity group : (ArrayList<GroupEntity>) service.database.getGroupDao().getGroupsOfType(service.playlistId, "LIVE")) {
                        service.channelMap.put(group.getCustomName(), group.getOrder());
                    }

                    Log.d("UpdateService", "Ordres de groupes chargés depuis GroupEntity: " + "Films=" + service.channelIndex.size() + ", Séries=" + service.categoryNames.size() + ", Chaînes=" + service.channelMap.size());
                } catch (Exception e) {
                    Log.e("UpdateService", "Erreur lors du chargement des ordres de groupe", e);
                }

                return;
            }
            default: {
                UpdateService service = this.service;

                try {
                    // busy, set by the manual path for M3U playlists, selects
                    // updatePlaylistFromServer. Otherwise performUpdate runs.
                    boolean success = service.busy ? service.updatePlaylistFromServer() : service.performUpdate();

                    // After a stop request, finishUpdate is skipped so no final notification is
                    // sent, but the flags are still reset in the finally block.
                    if (service.stopRequested) {
                        Log.d(UpdateService.class.getSimpleName(), "Mise à jour interrompue manuellement - notification finale ignorée");
                    } else {
                        service.finishUpdate(success);
                    }
                } catch (Exception e) {
                    // An exception is broadcast at progress 0 with its message and then handled as
                    // a failed update.
                    service.broadcastUpdateStatus(0, service.getString(R.string.update_error_critical, e.getMessage()));
                    service.finishUpdate(false);
                } finally {
                    // The finally block resets both updating flags whatever the outcome, even if
                    // finishUpdate itself throws.
                    service.updating = false;
                    service.setUpdatingState(false);
                }

            }
        }
    }
}
