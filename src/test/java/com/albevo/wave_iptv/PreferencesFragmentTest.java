package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SubscriptionManager;
import app.util.EpgTimezone;
import app.util.MultiTypeAdapter;

import com.haxapps.waveiptv.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Preferences: the stream format (premium) is locked for a free user; with the app's free trial, HLS is stored in stream_delivery_format; the language choice. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        SubscriptionManager.instance = null;
    }

    @Test
    public void streamFormatChoiceIsStoredBehindThePremiumLock() {
        SubscriptionManager.instance = null;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreferencesFragment fragment = new PreferencesFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        TextView value = fragment.requireView().findViewById(R.id.tvStreamFormatValue);
        assertEquals(app.getString(R.string.prefs_stream_format_ts_label), value.getText().toString());

        // A free user gets the premium notice, and nothing is stored.
        fragment.requireView().findViewById(R.id.layoutStreamFormat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnSubscribe).isShown());
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(prefs.contains("stream_delivery_format"));

        SubscriptionManager.getInstance(app).grantFreeAccess();
        shadowOf(Looper.getMainLooper()).idle();
        fragment.requireView().findViewById(R.id.layoutStreamFormat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        RecyclerView rows = chooser.findViewById(R.id.rvBufferPresets);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hls", prefs.getString("stream_delivery_format", null));
        assertEquals(app.getString(R.string.prefs_stream_format_hls_label), value.getText().toString());
        assertFalse(chooser.isShowing());
    }

    /** A language chosen and confirmed is stored, and the restart the screen asks for starts the app in it. */
    @Test
    public void chosenLanguageIsStoredAndTheRestartStartsInIt() throws Exception {
        // The settings screen, its UpdateService bound, opened on its Preferences entry.
        Intent bind = new Intent(app, UpdateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), Robolectric.buildService(UpdateService.class, bind).create().get().onBind(bind));
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_preferences, 0);
        shadowOf(Looper.getMainLooper()).idle();
        PreferencesFragment fragment = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        fragment.requireView().findViewById(R.id.layoutLanguageSelector).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ((RadioButton) chooser.findViewById(R.id.rbGerman)).setChecked(true);
        chooser.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(AppStartTest.texts(confirm.getWindow().getDecorView()).startsWith("\n  " + app.getString(R.string.dialog_language_change_message) + "\n"));
        confirm.findViewById(R.id.btnRestart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("de", app.getSharedPreferences("wave_iptv_prefs", Context.MODE_PRIVATE).getString("selected_language", null));
        assertEquals(app.getString(R.string.ui_allemand), ((TextView) fragment.requireView().findViewById(R.id.tvCurrentLanguage)).getText().toString());
        assertFalse(confirm.isShowing());

        // The restart starts the app's launcher again, which shows the chosen language.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity restarted = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).create().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Abbrechen", restarted.getString(android.R.string.cancel));
        restarted.finish(); // its routing, posted later, ends here rather than in the next test
    }

    /** A trial user on a TV, with the remote: "Fuseau horaire du guide" and "Décalage du replay" open their offsets, store the one picked and mark it when opened again; the startup screen, time format and search filter dialogs opened again on the same visit mark the value just stored. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    public void offsetsAndChoicesOpenedAgainMarkTheValueStored() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
        try {
            new TestSession("M3U", null);
            newEpgTimezone();
            SubscriptionManager.instance = null; // none left by an earlier test
            SubscriptionManager.getInstance(app).grantFreeAccess();
            Intent bind = new Intent(app, UpdateService.class);
            shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), Robolectric.buildService(UpdateService.class, bind).create().get().onBind(bind));
            SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            activity.navigationView.getMenu().performIdentifierAction(R.id.nav_preferences, 0);
            TestSession.idle(200);
            SharedPreferences prefs = app.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            Remote.leaveTouchMode(activity);

            // The guide's zone: DOWN from the system row picks UTC-12:00, which the row shows and the list marks when opened again.
            activity.findViewById(R.id.layoutTimeFormat).requestFocus();
            assertEquals(R.id.layoutTimezoneSelector, Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN).getId());
            String utcMinus12 = EpgTimezone.formatUtcLabel(-720, app);
            assertEquals(utcMinus12, pickNextOffset(activity));
            assertEquals(-720, prefs.getInt("epg_timezone_offset_minutes", 0));
            assertEquals(utcMinus12, ((TextView) activity.findViewById(R.id.tvCurrentTimezone)).getText().toString());
            assertEquals(utcMinus12, markedOffset(activity));

            // The replay's offset, in the Lecteur section.
            activity.findViewById(R.id.headerPlayer).requestFocus();
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            for (int i = 0; i < 4; i++) Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            assertEquals(R.id.layoutCatchupOffset, Remote.focus(activity).getId());
            String utcMinus11 = EpgTimezone.formatUtcLabel(-660, app); // the guide's UTC-12:00 is the first row now
            assertEquals(utcMinus11, pickNextOffset(activity));
            assertEquals(-660, prefs.getInt("catchup_timezone_manual_offset_minutes", 0));
            assertFalse(prefs.getBoolean("catchup_timezone_follow_epg", true));
            assertEquals(utcMinus11, ((TextView) activity.findViewById(R.id.tvCurrentCatchupOffset)).getText().toString());
            assertEquals(utcMinus11, markedOffset(activity));

            // Startup screen, time format, search filter: the second choice, then the dialog opened again marks it.
            activity.findViewById(R.id.layoutStartupScreen).requestFocus();
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            AlertDialog startup = (AlertDialog) ShadowDialog.getLatestDialog();
            key(startup, KeyEvent.KEYCODE_DPAD_DOWN);
            key(startup, KeyEvent.KEYCODE_DPAD_CENTER);
            key(startup, KeyEvent.KEYCODE_BACK);
            assertEquals("epg", prefs.getString("startup_screen", null));
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
            ShadowDialog.getLatestDialog().dismiss();

            Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            key(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_DOWN);
            key(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("12h", prefs.getString("time_format_preference", null));
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            RecyclerView formats = ShadowDialog.getLatestDialog().findViewById(R.id.rvBufferPresets);
            assertEquals(1, ((MultiTypeAdapter) formats.getAdapter()).indexOfSelected());
            ShadowDialog.getLatestDialog().dismiss();

            activity.findViewById(R.id.headerSearch).requestFocus();
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals(R.id.layoutDefaultSearchFilter, Remote.key(activity, KeyEvent.KEYCODE_DPAD_DOWN).getId());
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            key(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_DOWN);
            key(ShadowDialog.getLatestDialog(), KeyEvent.KEYCODE_DPAD_CENTER);
            assertEquals("movies", prefs.getString("default_search_filter", null));
            Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
            TextView marked = ShadowDialog.getLatestDialog().getWindow().getDecorView().findFocus().findViewById(R.id.tvLabel);
            assertEquals(app.getString(R.string.pref_search_filter_movies), marked.getText().toString());
            assertNotNull(marked.getCompoundDrawables()[2]);
        } finally {
            newEpgTimezone();
            TimeZone.setDefault(zone);
        }
    }

    /** The guide's zone as a new process reads it: EpgTimezone keeps the settings file it read first, an earlier test's. */
    private static void newEpgTimezone() throws Exception {
        Field cached = EpgTimezone.class.getDeclaredField("prefs");
        cached.setAccessible(true);
        cached.set(null, null);
        EpgTimezone.getPrefs(RuntimeEnvironment.getApplication()); // this test's settings file, before a task left by an earlier test reads its own
        EpgTimezone.setFollowSystem(true);
        EpgTimezone.setOffsetMinutes(0);
    }

    /** OK on the focused row opens the offset picker; DOWN from its first row (the followed zone) and OK pick the next offset. Answers the row's label. */
    private static String pickNextOffset(Activity activity) throws Exception {
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        TextView label = key(picker, KeyEvent.KEYCODE_DPAD_DOWN).findViewById(R.id.tvLabel);
        String text = label.getText().toString();
        key(picker, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(picker.isShowing());
        return text;
    }

    /** The offset picker opened again with OK: the label of the row it marks (and focuses). */
    private static String markedOffset(Activity activity) throws Exception {
        Remote.press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Dialog picker = ShadowDialog.getLatestDialog();
        View row = picker.getWindow().getDecorView().findFocus();
        assertTrue(row.isSelected());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivSelected).getVisibility());
        picker.dismiss();
        return ((TextView) row.findViewById(R.id.tvLabel)).getText().toString();
    }

    /** One key of the remote in a dialog, its window out of touch mode as a TV's is; an arrow no view takes moves the focus as the platform does. Answers the view focused then. */
    private static View key(Dialog dialog, int code) throws Exception {
        View root = dialog.getWindow().getDecorView();
        Object viewRoot = View.class.getMethod("getViewRootImpl").invoke(root);
        Method ensure = viewRoot.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        ensure.setAccessible(true);
        ensure.invoke(viewRoot, false);
        View focused = root.findFocus();
        boolean taken = dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        View next = taken || code != KeyEvent.KEYCODE_DPAD_DOWN || focused == null ? null : focused.focusSearch(View.FOCUS_DOWN);
        if (next != null) next.requestFocus(View.FOCUS_DOWN);
        TestSession.idle(200);
        return root.findFocus();
    }
}
