package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.session.SubscriptionManager;

import com.haxapps.waveiptv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Premium screen (jobs 50-52, #8): code redeem refused and throttled, revoke without a linked code, billing off. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private SubscriptionActivity activity;

    @Before
    public void setUp() {
        SubscriptionManager.instance = null;
        activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String redeem(String typed) {
        activity.fireCodeInput.setText(typed);
        activity.fireRedeemButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.fireRedeemStatus.getText().toString();
    }

    @Test
    public void codeIsRefusedAndSixFailuresThrottleTheNextTry() {
        SubscriptionManager manager = activity.viewModel.preferences;
        for (int attempt = 1; attempt <= 6; attempt++) {
            assertEquals(activity.getString(R.string.fire_redeem_status_error_not_found), redeem(" ab-12 cd "));
            assertEquals(attempt, manager.prefs.getInt("fireRedeemFailureCount", 0));
        }
        assertEquals(activity.getString(R.string.fire_redeem_status_error_cooldown), redeem("AB12CD"));
        assertEquals(6, manager.prefs.getInt("fireRedeemFailureCount", 0));
        assertNull(manager.getRemoteAccessCode());
        assertFalse(manager.isPremiumActive());
        assertEquals(activity.getString(R.string.fire_redeem_status_error_invalid), redeem("   "));
    }

    @Test
    public void revokeWithoutALinkedCodeIsUnavailable() {
        assertFalse(activity.revokeButton.isEnabled());
        activity.revokeButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.fire_revoke_device_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingIsOffAndTheScreenShowsTheFreePlan() {
        assertEquals(View.VISIBLE, activity.billingFallback.getVisibility());
        assertEquals(View.GONE, activity.productList.getVisibility());
        assertEquals(View.GONE, activity.restoreButton.getVisibility());
        assertEquals(activity.getString(R.string.ui_formule_gratuite), activity.statusHeader.getText().toString());
        assertEquals(View.GONE, activity.lastCodeText.getVisibility());
    }
}
