/*
 * Runs a playlist content update step by step and keeps its progress in SharedPreferences so that
 * an interrupted run can resume. The constructor reads the active user and playlist from the
 * session and picks one of two modes: Xtream, which uses UpdateServiceLogic over IdApiClient, or
 * M3U. processContentType is the entry point and returns 1 to move to the next step, 2 when
 * everything is done, 3 to retry and 4 on error. In Xtream mode the types run in the order FILMS,
 * SERIES, CHANNELS, EPG, and the current type is stored under UpdateProgressPrefs; in M3U mode the
 * catalogue sync and the EPG import each succeed at most once per engine. EPG imports are guarded
 * by a worker lock with a 60 s lease and a heartbeat, kept in EPGProgressPrefs together with the
 * resume count.
 */
package va;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.EpgImportOutcome;
import androidx.recyclerview.widget.UpdatePassProgress;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import app.epg.ActivityLaunchTask;
import app.epg.ValueSupplier;

import api.IdApiClient;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.session.SessionManager2;

import app.cloudsync.ChannelsSource;

import s5.EpgProgressState;

import v7.AbortSignal;

import app.playlist.update.M3uPlaylistUpdater;
import app.playlist.update.SyncSelection;
import app.playlist.update.UpdateServiceLogic;

import app.media.ContentType;
import com.albevo.wave_iptv.update.model.SyncOptions;

/**
 * Moteur de mise à jour de la playlist.
 *
 * Responsabilités :
 * - Orchestration des mises à jour (Xtream Codes et M3U)
 * - Délégation à UpdateServiceLogic (Xtream) ou M3uPlaylistUpdater (M3U)
 * - Gestion de la progression et de la reprise sur interruption
 */
public final class UpdateEngine {

    private static final String TAG = "UpdateEngine";
    /**
     * Static, so it serializes acquireEpgLock across every UpdateEngine instance in this process;
     * the lock itself lives in shared preferences.
     */
    private static final Object EPG_LOCK_GUARD = new Object();

    public final Context context;
    public final AppDatabase database;
    /**
     * Two-thread pool created only for a usable Xtream or M3U playlist and null otherwise, so
     * shutdownExecutor and runM3uEpg both check it for null.
     */
    public final ExecutorService executor;
    /**
     * Non-null only for an "id" playlist whose server URL, username and password are all
     * non-empty; every Xtream path checks it before use.
     */
    public final UpdateServiceLogic updateService;

    // Session - récupérée depuis SessionManager2
    public final long userId;
    /**
     * -1 means no active playlist, and the playlist lookup is then skipped.
     */
    public final long playlistId;
    /**
     * Null when the session has no playlist, the database is null or the DAO finds no row; every
     * mode decision depends on it.
     */
    public final PlaylistEntity playlist;
    /**
     * True only for the types m3u, m3u_url or m3u_file, compared ignoring case.
     */
    public final boolean isM3u;

    /**
     * Per-engine flags: once set, later runM3uUpdate calls on this instance skip that part, so a
     * retry after an EPG failure reruns only the EPG import.
     */
    public boolean m3uSyncDone = false; // M3U catalogue sync (films+séries+chaînes)
    public boolean epgDone     = false; // M3U EPG sync

    public UpdateEngine(Context context) {
        this.context = context;

        SessionManager2 sessionManager = SessionManager2.getInstance(context);
        this.userId = sessionManager.getActiveUserId();
        this.playlistId = sessionManager.getActivePlaylistId();

        // Get database instance
        this.database = AppDatabase.getInstance(context);

        // Validate playlistId and get playlist BEFORE initializing updateService
        PlaylistEntity retrievedPlaylist = null;
        // Guarded so that a null database or the -1 sentinel never reaches the DAO.
        if (database != null && playlistId != -1) {
            retrievedPlaylist = database.getPlaylistDao().getPlaylist(playlistId);
        }
        this.playlist = retrievedPlaylist; // Assign to final field once

        // Initialize updateService (Xtream) or M3U mode based on playlist type
        UpdateServiceLogic tempUpdateService = null;
        ExecutorService tempExecutor = null;
        boolean tempIsM3u = false;
        // If any check fails, updateService and executor stay null and isM3u stays false; the
        // final fields are assigned once, further down, from these temporaries.
        if (userId != -1 && playlistId != -1 && playlist != null) {
            // 🔧 Configuration selon le type de playlist
            if ("id".equalsIgnoreCase(playlist.getType())) {
                // Xtream Codes playlist (type "id")
                // ✅ VALIDATION: Vérifier que les credentials sont présents
                if (!TextUtils.isEmpty(playlist.getServerUrl()) &&
                        !TextUtils.isEmpty(playlist.getUsername()) &&
                        !TextUtils.isEmpty(playlist.getPassword())) {
                    // The client is handed only to UpdateServiceLogic and is not kept on the
                    // engine.
                    IdApiClient apiClient =
                            new IdApiClient(
                                    playlist.getServerUrl(),
                                    playlist.getUsername(),
                                    playlist.getPassword()
                            );
                    // The same pool is passed to UpdateServiceLogic, so shutdownExecutor ends the
                    // pool that this service was given.
                    tempExecutor = Executors.newFixedThreadPool(2);
                    tempUpdateService = new UpdateServiceLogic(context, database, apiClient, userId, playlistId, tempExecutor);
                    Log.d(TAG, "✅ UpdateServiceLogic créé - userId=" + userId + ", playlistId=" + playlistId);
                } else {
                    Log.e(TAG, "❌ Playlist Xtream Codes incomplète - credentials manquants");
                }
            } else if (playlist.getType() != null &&
                    ("m3u".equalsIgnoreCase(playlist.getType()) ||
                            "m3u_url".equalsIgnoreCase(playlist.getType()) ||
                            "m3u_file".equalsIgnoreCase(playlist.getType()))) {
                // M3U playlist — processed by M3uPlaylistUpdater
                tempExecutor = Executors.newFixedThreadPool(2);
                // No UpdateServiceLogic is built here; runM3uEpg creates one later with a null API
                // client.
                tempIsM3u = true;
                Log.d(TAG, "✅ UpdateEngine configuré pour playlist M3U (playlistId=" + playlistId + ")");
            } else {
                // A null type also ends up here, because equalsIgnoreCase with a null argument
                // returns false and the M3U branch checks for null.
                Log.e(TAG, "❌ Type de playlist non supporté: " + playlist.getType());
            }
        } else {
            Log.w(TAG, "⚠️ User/Playlist non disponibles ou playlist introuvable: userId=" + userId + ", playlistId=" + playlistId);
        }
        this.updateService = tempUpdateService;
        this.executor = tempExecutor;
        this.isM3u = tempIsM3u;
    }

    /**
     * EPG lock with a 60-second lease.
     * A lock whose lease has expired or whose last heartbeat is older than 2 min is taken over by the next worker.
     *
     * @return Unique worker ID if lock acquired, null if processing already in progress.
     */
    public final String acquireEpgLock() {
        // All reads and the write happen under the static guard, so two threads in this process
        // cannot both see the lock as free and both claim it.
        synchronized (EPG_LOCK_GUARD) {
        SharedPreferences epgPrefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        String existingWorker = epgPrefs.getString("epg_worker_id", null);
        long leaseUntil = epgPrefs.getLong("epg_lease_until", 0);
        // The lease is measured on elapsedRealtime, which keeps running during sleep but restarts
        // at boot; the wall-clock heartbeat check catches a lease that looks valid only because
        // the counter restarted.
        long nowElapsed = SystemClock.elapsedRealtime();
        long now = System.currentTimeMillis();
        long lastHeartbeat = epgPrefs.getLong("epg_wall_time", 0);

        // A lock is valid if BOTH:
        //  - lease hasn't expired in elapsedRealtime
        //  - heartbeat hasn't aged > 2 min in wall clock
        if (existingWorker != null && leaseUntil > 0 && lastHeartbeat > 0) {
            boolean leaseValid = nowElapsed < leaseUntil;
            // Example: leaseUntil 100000, nowElapsed 70000 and a heartbeat 30 s old give a busy
            // lock with 30 s left; the same lease with a heartbeat 150 s old fails the 120000 ms
            // test and is taken over.
            if (leaseValid && (now - lastHeartbeat) < 2 * 60 * 1000L) {
                Log.w(TAG, "❌ EPG processing locked by worker " + existingWorker.substring(0, 8)
                        + " (lease valid for " + ((leaseUntil - nowElapsed) / 1000) + "s)");
                return null;
            }
            // Reached only for a stale lock; the reason names the elapsed check when the lease
            // itself has run out.
            String staleReason = !leaseValid ? "elapsed expired" : "wall clock expired";
            Log.w(TAG, "🧹 Cleaning expired EPG lease from worker " + existingWorker.substring(0, 8)
                    + " (" + staleReason + ")");
        }

        String workerId = UUID.randomUUID().toString();
        // commit writes synchronously and returns whether the write was stored, so the caller
        // holds the lock only if the write succeeded. Here epg_start_time is set from
        // elapsedRealtime, while saveEpgProgress later writes a wall-clock value to the same key.
        boolean acquired = epgPrefs.edit()
                .putString("epg_worker_id", workerId)
                .putLong("epg_lease_until", nowElapsed + 60_000L)
                .putLong("epg_wall_time", now)
                .putLong("epg_start_time", nowElapsed)
                .commit();
        if (acquired) {
            Log.d(TAG, "✅ EPG lock acquired by worker " + workerId.substring(0, 8) + " (lease 60s)");
            return workerId;
        }
        Log.e(TAG, "❌ Failed to commit EPG lock - storage issue");
        return null;
        }
    }

    /**
     * Réinitialise l'état de mise à jour après sync complète
     */
    public final void resetUpdateState() {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Clearing is_updating makes the next resolveContentType call start again at FILMS.
        editor.putBoolean("is_updating", false);
        editor.remove("current_content_type");
        editor.remove("update_start_time");

        // Nettoyer les flags de complétion individuels
        for (ContentType type : ContentType.values()) {
            // Removes both completion keys for every ContentType value, for example
            // completed_films and completed_time_films for FILMS, using the lowercased enum name.
            editor.remove("completed_" + type.name().toLowerCase());
            editor.remove("completed_time_" + type.name().toLowerCase());
        }

        // Enregistrer le succès
        editor.putLong("last_update_check", System.currentTimeMillis());
        // Success is recorded on every reset; clearStaleUpdate relies on this and puts the old
        // values back after it calls this method.
        editor.putString("last_update_status", context.getString(R.string.update_completed_success_state));
        editor.putInt("last_update_progress", 100);

        // apply is asynchronous, so the disk write may land after the method returns.
        editor.apply();
        Log.i(TAG, "🧹 État de mise à jour nettoyé - Tous les 4 types terminés");
    }

    /**
     * Supprime l'état de mise à jour s'il est trop ancien (>2h)
     */
    public final void clearStaleUpdate() {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
        long startTime = prefs.getLong("update_start_time", 0);

        // Zero means no run was ever marked as started, so there is nothing to clear.
        if (startTime > 0) {
            long duration = System.currentTimeMillis() - startTime;
            long twoHours = 2 * 60 * 60 * 1000;

            // Example: a start 7,300,000 ms ago exceeds 7,200,000 and logs 121 minutes; a start
            // one hour ago is left alone.
            if (duration > twoHours) {
                Log.w(TAG, "🧹 Nettoyage mise à jour bloquée (depuis " + (duration/1000/60) + " minutes)");
                // The previous status, progress and check time are put back after the reset.
                Map<String, ?> before = prefs.getAll();
                resetUpdateState();
                SharedPreferences.Editor restore = prefs.edit();
                for (String key : new String[]{"last_update_check", "last_update_status", "last_update_progress"}) {
                    Object value = before.get(key);
                    // Each key is restored with its original type, and a key that was absent
                    // before the reset is removed, so a stale run that never completed does not
                    // look successful.
                    if (value instanceof Long) restore.putLong(key, (Long) value);
                    else if (value instanceof String) restore.putString(key, (String) value);
                    else if (value instanceof Integer) restore.putInt(key, (Integer) value);
                    else restore.remove(key);
                }
                // Both edits use apply on the same preferences, and each apply updates memory at
                // the moment it is called, so the restore lands after the reset.
                restore.apply();
            }
        }
    }

    /**
     * Drops the resume state and the worker ID but leaves epg_lease_until and epg_wall_time;
     * acquireEpgLock then sees no worker and treats the lock as free.
     */
    public final void clearEpgProgress() {
        SharedPreferences epgPrefs = context.getSharedPreferences("EPGProgressPrefs",
                Context.MODE_PRIVATE);

        epgPrefs.edit()
                .remove("epg_worker_id")
                .remove("epg_progress_count")
                .remove("epg_inserted_count")
                .remove("epg_start_time")
                .remove("epg_last_save_time")
                .apply();

        Log.d(TAG, "🧹 EPG progress cleared");
    }

    /**
     * True from markUpdateStarted until resetUpdateState.
     */
    public final boolean isUpdateRunning() {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("is_updating", false);
    }

    /**
     * Example: with is_updating true and current_content_type "CHANNELS", the run resumes at
     * CHANNELS; with an unknown name it falls back to FILMS but stays marked as running.
     */
    public final ContentType resolveContentType() {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
        boolean isUpdating = prefs.getBoolean("is_updating", false);
        ContentType defaultType = ContentType.FILMS;

        if (!isUpdating) {
            // ✅ NOUVELLE MISE À JOUR: Commencer par FILMS
            Log.d(TAG, "🆕 Nouvelle mise à jour - début par FILMS");
            // A fresh run both stores FILMS and sets is_updating, so the next call takes the
            // resume path.
            saveCurrentType(defaultType);
            markUpdateStarted(); // Marquer que la mise à jour a commencé
            return defaultType;
        }

        // ✅ REPRISE MISE À JOUR EXISTANTE
        String savedTypeName = prefs.getString("current_content_type", ContentType.FILMS.name());
        try {
            ContentType type = ContentType.valueOf(savedTypeName);
            Log.d(TAG, "📂 Reprise mise à jour interrompue à: " + type.key.toUpperCase());
            return type;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "⚠️ Type de contenu invalide dans les prefs: " + savedTypeName + ", reset à FILMS");
            saveCurrentType(defaultType);
            return defaultType;
        }
    }

    public final EpgProgressState loadEpgProgress() {
        SharedPreferences epgPrefs = context.getSharedPreferences("EPGProgressPrefs",
                Context.MODE_PRIVATE);
        String savedWorker = epgPrefs.getString("epg_worker_id", null);
        int processed = epgPrefs.getInt("epg_progress_count", 0);
        epgPrefs.getInt("epg_inserted_count", 0);
        long startTime = epgPrefs.getLong("epg_start_time", 0);
        // A missing save time defaults to now, which makes runEpgUpdate's two-hour age test pass.
        long lastSaveTime = epgPrefs.getLong("epg_last_save_time", System.currentTimeMillis());

        // Progress counts only when there is a worker ID and a non-zero start time; otherwise null
        // tells the caller to start over.
        if (savedWorker != null && startTime > 0) {
            return new EpgProgressState(processed, lastSaveTime);
        }

        return null;
    }

    /**
     * Marque un type comme terminé
     */
    public final void markContentCompleted(ContentType type) {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
        // Keys use the lowercased enum name, which matches what resetUpdateState removes.
        prefs.edit()
                .putBoolean("completed_" + type.name().toLowerCase(), true)
                .putLong("completed_time_" + type.name().toLowerCase(), System.currentTimeMillis())
                .apply();

        Log.d(TAG, "✅ " + type.key.toUpperCase() + " marqué comme terminé");
    }

    /**
     * Marque que la mise à jour a commencé
     */
    public final void markUpdateStarted() {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
        // update_start_time is the value clearStaleUpdate measures against its two-hour limit.
        prefs.edit()
                .putBoolean("is_updating", true)
                .putLong("update_start_time", System.currentTimeMillis())
                .apply();

        Log.d(TAG, "🚀 Mise à jour marquée comme démarrée");
    }

    public final ContentType overrideContentType(ContentType forcedType) {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
        boolean isUpdating = prefs.getBoolean("is_updating", false);

        // Unlike resolveContentType, an update that is already running keeps its original start
        // time; only the current type is replaced.
        if (!isUpdating) {
            markUpdateStarted();
        }

        saveCurrentType(forcedType);
        Log.d(TAG, "📌 Override current type -> " + forcedType.key.toUpperCase());
        return forcedType;
    }

    /**
     * Traite un type de contenu spécifique.
     *
     * @return 1 = étape suivante, 2 = terminé, 3 = retry, 4 = erreur
     */
    public final int processContentType(ContentType type,
                                        SyncOptions options,
                                        AtomicBoolean cancelled) {
        // type.key is used only in logs; the stored type uses type.name().
        final String tag = type.key;
        Log.i(TAG, "🔄 Début traitement " + tag.toUpperCase());

        try {
            // 🔧 VALIDATION DIRECTE: userId/playlistId depuis SessionManager2
            SessionManager2 sessionManager = SessionManager2.getInstance(context);
            // Read again from the session rather than from the fields, so a session cleared after
            // construction gives 4; the services still use the IDs captured by the constructor.
            long userId = sessionManager.getActiveUserId();
            long playlistId = sessionManager.getActivePlaylistId();

            if (userId == -1 || playlistId == -1) {
                Log.e(TAG, "❌ User/Playlist non disponibles: userId=" + userId + ", playlistId=" + playlistId);
                return 4; // Erreur - session invalide
            }
            Log.d(TAG, "✅ User/Playlist disponibles: userId=" + userId + ", playlistId=" + playlistId);

            final long timestamp = System.currentTimeMillis();

            // M3U mode — délégation à M3uPlaylistUpdater au lieu d'UpdateServiceLogic
            if (isM3u) {
                // M3U returns before the completion flags and the next-type step below, so no
                // completed_ keys are written in that mode.
                return runM3uUpdate(type, options, cancelled);
            }

            if (updateService == null) {
                Log.e(TAG, "❌ UpdateServiceLogic non disponible - impossible de traiter " + type);
                return 4;
            }
            boolean success = false;
            UpdatePassProgress request = new UpdatePassProgress(type, timestamp, 3);

            switch (type) {
                case FILMS:
                    Log.d(TAG, "🎬 Délégation à UpdateServiceLogic.updateFilmsOptimized() - ARCHITECTURE PURE");
                    success = updateService.syncFilms(request);
                    break;
                case SERIES:
                    Log.d(TAG, "📺 Délégation à UpdateServiceLogic.updateSeriesOptimized() - ARCHITECTURE PURE");
                    success = updateService.syncSeries(request);
                    break;
                case CHANNELS:
                    Log.d(TAG, "📡 Délégation à UpdateServiceLogic.updateChannelsOptimized() - ARCHITECTURE PURE");
                    success = updateService.syncChannels(request);
                    break;
                case EPG:
                    Log.d(TAG, "📅 Délégation à UpdateServiceLogic.updateEPGOptimizedWithChunking() - ARCHITECTURE PURE");
                    // EPG goes through runEpgUpdate, which handles locking and resume, instead of
                    // calling the service directly.
                    success = runEpgUpdate(cancelled);
                    break;
                default:
                    Log.e(TAG, "❌ Type de contenu non supporté: " + type);
                    return 4;
            }

            // Example: FILMS succeeds, so completed_films is set, SERIES is stored and the method
            // returns 1; EPG succeeds, so resetUpdateState runs and the method returns 2.
            if (success) {
                Log.i(TAG, "✅ " + tag.toUpperCase() + " terminé avec succès");
                markContentCompleted(type);

                // ✅ PASSER AU SUIVANT
                ContentType next = null;
                switch (type) {
                    case FILMS:    next = ContentType.SERIES; break;
                    case SERIES:   next = ContentType.CHANNELS; break;
                    case CHANNELS: next = ContentType.EPG; break;
                    case EPG:      next = null; break; // FIN
                }

                if (next != null) {
                    Log.i(TAG, "➡️ Prochaine étape: " + next.key.toUpperCase());
                    saveCurrentType(next);
                    return 1;
                } else {
                    Log.i(TAG, "🎉 TOUS les types terminés - Mise à jour complète !");
                    resetUpdateState();
                    return 2;
                }
            }

            // current_content_type is unchanged, so the retry runs the same type again.
            Log.w(TAG, "⚠️ " + tag.toUpperCase() + " a échoué - retry nécessaire");
            return 3;

        } catch (Exception e) {
            // Any exception, including one thrown by a service, becomes error 4 rather than a
            // retry.
            Log.e(TAG, "❌ Erreur critique lors du traitement de " + tag, e);
            return 4;
        }
    }

    public final boolean runEpgUpdate(AtomicBoolean cancelled) {
        if (updateService == null) {
            Log.e(TAG, "❌ UpdateServiceLogic non disponible - impossible de traiter EPG");
            return false;
        }

        try {
            // A false result here reaches processContentType as 3, a retry.
            String workerId = acquireEpgLock();
            if (workerId == null) {
                Log.w(TAG, "❌ EPG processing already in progress by another worker - aborting");
                return false;
            }
            Log.d(TAG, "✅ [Worker " + workerId.substring(0, 8) + "] EPG lock acquired");

            // Le flag heartbeat contrôle la durée de vie du thread heartbeat
            final AtomicBoolean heartbeatFlag = new AtomicBoolean(true);
            Thread heartbeatThread = null;

            try {
                int startFrom = 0;
                EpgProgressState progressState = loadEpgProgress();

                // Example: 500 processed and saved 30 min ago resumes from 500; a save 3 h ago, or
                // 0 processed, starts at 0 and overwrites the saved state.
                if (progressState != null
                        && System.currentTimeMillis() - progressState.lastSaveTime < 2 * 60 * 60 * 1000
                        && progressState.processed > 0) {
                    startFrom = progressState.processed;
                    Log.i(TAG, "🔄 EPG resumption detected - starting from " + startFrom + " programs");
                } else {
                    Log.i(TAG, "🆕 New EPG session - starting from beginning");
                    // Rewrites the worker ID that acquireEpgLock just stored and gives
                    // epg_start_time a wall-clock value, which is still greater than zero for
                    // loadEpgProgress.
                    saveEpgProgress(0, 0, System.currentTimeMillis(), workerId);
                }

                long processingStartTime = System.currentTimeMillis();

                // ✅ Démarrer le heartbeat dans un thread dédié
                heartbeatThread = new Thread(new ActivityLaunchTask(this, heartbeatFlag, workerId, 28),
                        "EPG-Heartbeat-" + workerId.substring(0, 8));

                // Daemon, so a heartbeat that is still running cannot keep the process alive.
                heartbeatThread.setDaemon(true);
                heartbeatThread.start();
                Log.d(TAG, "💓 EPG heartbeat started for worker " + workerId.substring(0, 8));

                // startFrom is the saved processed count, or 0; both callbacks receive the same
                // cancel flag.
                EpgImportOutcome result = updateService.updateEpgChunked(
                        startFrom,
                        new FocusChangeListener(
                                this,
                                workerId,
                                processingStartTime,
                                cancelled
                        ),
                        new UpdatePassProgress(cancelled, processingStartTime, 4)
                );

                // A result that is finished but also interrupted is not complete, so it takes the
                // retry branch.
                boolean isComplete = result.finished && !result.interrupted;

                if (isComplete) {
                    clearEpgProgress();
                    Log.i(TAG, "✅ EPG completed: " + result.processed + " processed, " + result.inserted + " inserted");
                    return true;
                } else {
                    // Saved progress is dropped only when interrupted and finished are false and message contains
                    // "critical". Every other unfinished outcome keeps the count so the next run
                    // can resume from it.
                    boolean needsRetry = result.interrupted || (!result.finished && !((String) result.message).contains("critical"));
                    // Both branches return false; they differ only in whether the saved count
                    // survives for the next attempt. message is cast to String, so a null message
                    // on an unfinished, uninterrupted outcome throws and is caught below as a
                    // failure.
                    if (needsRetry) {
                        Log.i(TAG, "⏸️ EPG interrupted/retry: " + result.message + " - " + result.processed + " processed");
                        return false;
                    } else {
                        clearEpgProgress();
                        Log.e(TAG, "❌ EPG failed: " + result.message);
                        return false;
                    }
                }
            } finally {
                // ✅ Arrêter le heartbeat proprement
                heartbeatFlag.set(false);
                // The flag is cleared first, then the thread is interrupted and joined for at most
                // 1 s, so a stuck heartbeat cannot hold up the return.
                if (heartbeatThread != null) {
                    heartbeatThread.interrupt();
                    try {
                        heartbeatThread.join(1000);
                    } catch (InterruptedException ie) {
                        // Restores the interrupt status so that the caller can still see it.
                        Thread.currentThread().interrupt();
                    }
                }
                // Runs on every path after the lock was taken, including exceptions; it removes
                // the lock only if this worker still owns it.
                releaseEpgLock(workerId);
            }

        } catch (Exception e) {
            Log.e(TAG, "❌ Error in updateEPGOptimizedForWorker", e);
            return false;
        }
    }

    /**
     * M3U content update — called when playlist type is M3U.
     * Handles FILMS/SERIES/CHANNELS via M3uPlaylistUpdater then EPG via runM3uEpg.
     */
    public final int runM3uUpdate(ContentType type, SyncOptions options, AtomicBoolean cancelled) {
        // Checked on every call, even when both parts are already done.
        if (playlist == null || TextUtils.isEmpty(playlist.getServerUrl())) {
            Log.e(TAG, "❌ Playlist M3U invalide ou sans URL");
            return 4;
        }
        ValueSupplier cancelCheck = new ValueSupplier(cancelled, 3);
        try {
            // ── M3U unified catalogue sync (only once, any non-EPG type triggers full sync) ──
            if (type != ContentType.EPG && !m3uSyncDone) {
                if (options.films || options.series || options.channels) {
                    SharedPreferences prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
                    prefs.getBoolean("keep_favorites", true);

                    M3uPlaylistUpdater updater =
                            new M3uPlaylistUpdater(
                                    context,
                                    database,
                                    userId,
                                    playlistId
                            );

                    // Paramètres de mise à jour
                    SyncSelection selection =
                            new SyncSelection(options.films, options.series, options.channels);

                    boolean success = updater.runUpdate(
                            playlist.getServerUrl(),
                            selection,
                            new ValueCallback(cancelCheck)
                    );

                    // m3uSyncDone stays false, so the retry repeats the whole catalogue sync.
                    if (!success) {
                        Log.w(TAG, "⚠️ Synchronisation M3U échouée - retry nécessaire");
                        return 3;
                    }
                } else {
                    // With nothing selected the sync still counts as done, so it is not attempted
                    // again.
                    Log.d(TAG, "[M3U] Aucun contenu sélectionné pour la mise à jour (films/séries/chaînes)");
                }
                m3uSyncDone = true;
            }

            // ── EPG M3U (once, if selected) ──
            if (options.epgEnabled && !epgDone) {
                // Only 2 marks the EPG as done; 3 or 4 is returned unchanged, and the retry does
                // not run the catalogue again.
                int epgResult = runM3uEpg(cancelled);
                if (epgResult == 2) {
                    epgDone = true;
                } else {
                    return epgResult; // Propagate RETRY or ERROR
                }
            }

            // Reached when both parts are done or skipped, so any later call on this engine only
            // resets the state and returns 2.
            resetUpdateState();
            return 2;
        } catch (Exception e) {
            Log.e(TAG, "❌ Erreur critique lors de la mise à jour M3U", e);
            return 4;
        }
    }

    public final int runM3uEpg(AtomicBoolean cancelled) {
        try {
            ChannelsSource epgSource = new ChannelsSource(cancelled);

            SessionManager2.getInstance(context);

            // A new service with a null API client is built on each call, and it uses the engine's
            // pool if there is one.
            UpdateServiceLogic logic = new UpdateServiceLogic(
                    context,
                    database,
                    null,  // pas d'API pour M3U
                    userId,
                    playlistId,
                    executor != null ? executor : Executors.newFixedThreadPool(2)
            );

            // Always starts at 0: in M3U mode no saved EPG count is read, and no worker lock or
            // heartbeat is taken.
            EpgImportOutcome result = logic.updateEpgChunked(
                    0,
                    new AbortSignal(cancelled),
                    epgSource
            );
            boolean done = result.finished && !result.interrupted;
            if (done) {
                clearEpgProgress();
                return 2;
            }
            // Same rule as runEpgUpdate: interrupted, or unfinished without "critical" in the
            // message, maps to 3 and anything else to 4; saved progress is cleared only on
            // success.
            boolean canContinue = result.interrupted || (!result.finished && !((String) result.message).contains("critical"));
            return canContinue ? 3 : 4;
        } catch (Exception e) {
            Log.e(TAG, "❌ Erreur EPG M3U", e);
            return 4;
        }
    }

    public final void releaseEpgLock(String workerId) {
        SharedPreferences epgPrefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        String currentOwner = epgPrefs.getString("epg_worker_id", null);

        // Compared starting from the caller's ID, so a lock that another worker took over after
        // expiry is left intact.
        if (workerId.equals(currentOwner)) {
            // Removes the lease keys but not the progress count, so an interrupted import can
            // still resume later.
            boolean released = epgPrefs.edit()
                    .remove("epg_worker_id")
                    .remove("epg_lease_until")
                    .remove("epg_wall_time")
                    .remove("epg_start_time")
                    .commit();
            Log.d(TAG, "🔓 EPG lock released by worker " + workerId.substring(0, 8)
                    + " (committed=" + released + ")");
        } else {
            Log.w(TAG, "⚠️ Worker " + workerId.substring(0, 8)
                    + " cannot release lock owned by "
                    + (currentOwner != null ? currentOwner.substring(0, 8) : "none"));
        }
    }

    public final void renewEpgLease(String workerId) {
        SharedPreferences epgPrefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        String currentOwner = epgPrefs.getString("epg_worker_id", null);

        // Only the current owner can extend the lease; after a takeover the old worker only logs,
        // and its lease is not restored.
        if (workerId.equals(currentOwner)) {
            // Example: at elapsed 500,000 ms the lease runs to 560,000; the wall heartbeat is
            // refreshed as well, so acquireEpgLock sees the lock as busy for another 60 s.
            long newLease = SystemClock.elapsedRealtime() + 60_000L;
            boolean renewed = epgPrefs.edit()
                    .putLong("epg_lease_until", newLease)
                    .putLong("epg_wall_time", System.currentTimeMillis())
                    .commit();
            Log.v(TAG, "🔄 EPG lease renewed by worker " + workerId.substring(0, 8)
                    + " (+60s, committed=" + renewed + ")");
        } else {
            Log.w(TAG, "⚠️ Worker " + workerId.substring(0, 8)
                    + " cannot renew lease owned by "
                    + (currentOwner != null ? currentOwner.substring(0, 8) : "none"));
        }
    }

    public final void saveCurrentType(ContentType type) {
        SharedPreferences prefs = context.getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE);
        // resolveContentType reads this key to resume; apply makes the write asynchronous.
        prefs.edit()
                .putString("current_content_type", type.name())
                .putLong("last_update_time", System.currentTimeMillis())
                .apply();

        Log.v(TAG, "💾 Type actuel sauvegardé: " + type.key);
    }

    public final void saveEpgProgress(int processed, int inserted, long startTime, String workerId) {
        SharedPreferences epgPrefs = context.getSharedPreferences("EPGProgressPrefs", Context.MODE_PRIVATE);
        // Also rewrites epg_worker_id, the key acquireEpgLock uses as the lock owner, so the ID
        // passed must be the current owner's.
        epgPrefs.edit()
                .putString("epg_worker_id", workerId)
                .putInt("epg_progress_count", processed)
                .putInt("epg_inserted_count", inserted)
                .putLong("epg_start_time", startTime)
                .putLong("epg_last_save_time", System.currentTimeMillis())
                .apply();
    }

    public final void shutdownExecutor() {
        // Does nothing when there is no pool or the pool is already shut down.
        if (executor != null && !executor.isShutdown()) {
            Log.d(TAG, "🛑 Shutdown sharedDbExecutor...");
            executor.shutdown();
            try {
                // Queued tasks get up to 5 s to finish before shutdownNow interrupts them.
                if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
                    Log.w(TAG, "⚠️ Executor not terminated within 5s, forcing shutdown");
                    executor.shutdownNow();
                }
            } catch (InterruptedException e) {
                Log.w(TAG, "⚠️ Interrupted during executor shutdown");
                executor.shutdownNow();
                // Restores the interrupt status after forcing the shutdown.
                Thread.currentThread().interrupt();
            }
        }
    }

}
