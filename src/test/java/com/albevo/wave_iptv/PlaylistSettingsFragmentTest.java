/*
 * Tests the playlist settings fragment inside a bare FragmentActivity, with WorkManager set up on
 * a synchronous executor so that scheduling is finished when a call returns. The fragment, the
 * boot receiver and the tests share the "IPTVPrefs" preferences and the unique work
 * "auto_update_work", and the tests read back both the preferences and that work's state.
 */
package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playlist settings: the auto-update switch and the boot receiver schedule the daily work; "update now" starts UpdateService with the ticked contents. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSettingsFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlaylistSettingsFragment fragment;

    @Before
    public void setUp() {
        // What the WorkManager library's start-up provider does in the app (once per test's application).
        WorkManagerImpl.setDelegate(null);
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new PlaylistSettingsFragment();
        // commitNow attaches the fragment at once, so its views exist before the test clicks them.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<WorkInfo> autoUpdateWork() throws Exception {
        // The future returned for the unique work name is awaited with get().
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_update_work").get();
    }

    @Test
    public void autoUpdateSwitchSchedulesAndCancelsTheDailyWork() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        assertFalse(fragment.autoUpdateSwitch.isChecked());
        fragment.autoUpdateSwitch.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The switch writes its state to the preferences as well as enqueuing the work.
        assertTrue(prefs.getBoolean("auto_update", false));
        List<WorkInfo> work = autoUpdateWork();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(work.get(0).getTags().contains("auto_update"));

        fragment.autoUpdateSwitch.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling keeps the record in the unique work's list, now in the CANCELLED state.
        assertEquals(WorkInfo.State.CANCELLED, autoUpdateWork().get(0).getState());
    }

    @Test
    public void bootReschedulesTheWorkAtTheChosenTime() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the receiver reads these values.
        prefs.edit().putBoolean("auto_update", true).putInt("auto_update_hour", 3).putInt("auto_update_minute", 30).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(WorkInfo.State.ENQUEUED, autoUpdateWork().get(0).getState());
        long next = prefs.getLong("next_auto_update", 0L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next);
        assertEquals(3, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The next run falls within the coming 24 hours; for example, at 04:00 a chosen time of
        // 03:30 gives the next day at 03:30, 23.5 hours later.
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 24 * 3600_000L);
        // The first broadcast the receiver sends carries the same time as the stored preference.
        assertEquals(next, shadowOf(app).getBroadcastIntents().get(0).getLongExtra("next_update_time", 0L));
    }

    @Test
    public void updateNowStartsTheServiceWithTheTickedContents() {
        fragment.seriesCheckBox.setChecked(false);
        fragment.updateButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals("com.albevo.wave_iptv.UPDATE_ACTION", intent.getAction());
        assertEquals(UpdateService.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("update_films", false));
        // The default here is true, so a false result proves that the extra was written as false.
        assertFalse(intent.getBooleanExtra("update_series", true));
        // The unticked choice is also saved in the preferences.
        assertFalse(app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).getBoolean("update_series", true));
    }
}
