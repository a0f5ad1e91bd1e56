package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SubscriptionManager;

import com.haxapps.waveiptv.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Preferences (job 47, #8, #24): the stream format (premium) is locked for a free user; with the app's free trial, HLS is stored in stream_delivery_format; the language choice. */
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

    /** Job 47 (#24): a language chosen and confirmed is stored, and the restart the screen asks for starts the app in it. */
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
}
