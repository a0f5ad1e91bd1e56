package com.albevo.wave_iptv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.session.SubscriptionManager;

import com.haxapps.waveiptv.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Preferences (job 47, #8): the stream format (premium) is locked for a free user; with the app's free trial, HLS is stored in stream_delivery_format. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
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
}
