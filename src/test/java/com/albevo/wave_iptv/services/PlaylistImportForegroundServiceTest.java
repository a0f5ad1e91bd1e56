/*
 * One test drives the service through its two intent actions, START then STOP, on the same
 * controller, so both commands reach the same service instance. The Robolectric shadow records the
 * foreground notification and the stop calls, and the asserts read them back.
 */
package com.albevo.wave_iptv.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.albevo.wave_iptv.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

/** The import's foreground notification, as the onboarding import starts and stops it. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistImportForegroundServiceTest {

    @Test
    public void startShowsAnOngoingNotificationThatOpensTheAppAndStopRemovesIt() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PlaylistImportForegroundService.class)
                .setAction("com.albevo.wave_iptv.action.START_IMPORT_FOREGROUND").putExtra("extra_playlist_name", "Maison");
        // create runs onCreate, then startCommand delivers the START intent with start id 1; the
        // STOP command later uses id 2.
        ServiceController<PlaylistImportForegroundService> controller = Robolectric.buildService(PlaylistImportForegroundService.class, start).create().startCommand(0, 1);
        ShadowService service = shadowOf(controller.get());

        Notification notification = service.getLastForegroundNotification();
        assertEquals("playlist_import_channel", notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Maison"));
        // The last of the PendingIntent's saved intents is the one a tap on the notification would
        // launch.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntents()[shadowOf(notification.contentIntent).getSavedIntents().length - 1];
        assertEquals(MainActivity2.class.getName(), tap.getComponent().getClassName());

        // The copy of start keeps the playlist name extra and changes only the action; the service
        // must then both stop itself and leave the foreground.
        controller.withIntent(new Intent(start).setAction("com.albevo.wave_iptv.action.STOP_IMPORT_FOREGROUND")).startCommand(0, 2);
        assertTrue(service.isStoppedBySelf());
        assertTrue(service.isForegroundStopped());
    }
}
