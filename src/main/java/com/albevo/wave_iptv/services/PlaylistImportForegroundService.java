/*
 * Keeps the app in the foreground with an ongoing, low-priority notification while a playlist
 * import runs; it does none of the import work itself. The first START intent creates the channel
 * and calls startForeground under a fixed id. Later STARTs while importRunning is set only rebuild
 * the notification under that id with the new playlist name. STOP removes the notification and
 * stops the service. A null intent, a missing action or an unknown action stops it at once, and
 * every path returns START_NOT_STICKY, so the system does not restart it after it is killed.
 */
package com.albevo.wave_iptv.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.MainActivity2;

/**
 * Foreground service that runs long playlist imports.
 *
 * Usage:
 *   Start: Intent(context, PlaylistImportForegroundService.class) with action ACTION_START_IMPORT
 *           and optional extra EXTRA_PLAYLIST_NAME
 *   Stop:  Intent(context, PlaylistImportForegroundService.class) with action ACTION_STOP_IMPORT
 *
 * Note: this service only holds the foreground state and shows a persistent notification
 * while the import runs.  It stops itself as soon as it receives ACTION_STOP_IMPORT.
 */
public class PlaylistImportForegroundService extends Service {

    public static final String ACTION_START_IMPORT = "com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND";
    public static final String ACTION_STOP_IMPORT  = "com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND";
    public static final String EXTRA_PLAYLIST_NAME = "extra_playlist_name";

    private static final String CHANNEL_ID           = "playlist_import_channel";
    /**
     * startForeground and updateNotification share this id, so updates replace the foreground
     * notification instead of adding a second one.
     */
    private static final int    FOREGROUND_NOTIF_ID  = 16386;

    /**
     * volatile makes writes here visible to any thread that reads the flag; it is cleared only by
     * STOP, and each new service instance starts false.
     */
    public volatile boolean importRunning = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Without an action there is nothing to do, so the service stops instead of lingering.
        if (intent == null || intent.getAction() == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        switch (intent.getAction()) {
            case ACTION_START_IMPORT:
                if (!importRunning) {
                    String playlistName = intent.getStringExtra(EXTRA_PLAYLIST_NAME);
                    // The channel must exist before the notification is posted; re-creating a
                    // channel with an existing id only updates its name and description.
                    ensureChannelExists();
                    Notification notification = createForegroundNotification(playlistName);
                    startForeground(FOREGROUND_NOTIF_ID, notification);
                    importRunning = true;
                    Log.d("PlaylistImportFG", "Foreground import service started");
                } else {
                    // Already running — just update the notification text
                    String playlistName = intent.getStringExtra(EXTRA_PLAYLIST_NAME);
                    updateNotification(playlistName);
                }
                break;

            case ACTION_STOP_IMPORT:
                // true removes the notification together with the foreground state.
                stopForeground(true);
                stopSelf();
                importRunning = false;
                break;

            default:
                Log.w("PlaylistImportFG", "Unknown action: " + intent.getAction());
                stopSelf();
                break;
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null; // Unbound service
    }

    // ─── Helpers ─────────────────────────────────────────────────────────────

    private void ensureChannelExists() {
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notification_playlist_import_channel_name),
                NotificationManager.IMPORTANCE_LOW
        );
        channel.setDescription(getString(R.string.notification_playlist_import_channel_desc));
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
    }

    public Notification createForegroundNotification(String playlistName) {
        String title = getString(R.string.notification_playlist_import_title);
        String content;
        // A blank name falls back to the generic text: "  " gives the generic message, while
        // "Sports" is inserted into the named format.
        if (playlistName != null && !playlistName.trim().isEmpty()) {
            content = getString(R.string.notification_playlist_import_text_named, playlistName);
        } else {
            content = getString(R.string.notification_playlist_import_text_generic);
        }

        Intent intent = new Intent(this, MainActivity2.class);
        // TaskStackBuilder adds MainActivity2's declared parents, so a tap opens it with a proper
        // back stack; FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent pendingIntent = TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.app_logo)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
    }

    private void updateNotification(String playlistName) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // Posting under the foreground id swaps the text while keeping the service in the
            // foreground.
            manager.notify(FOREGROUND_NOTIF_ID, createForegroundNotification(playlistName));
        }
    }
}
