/*
 * Each test builds a new SubscriptionActivity after clearing the SubscriptionManager singleton,
 * and drains the main looper so the screen's posted work has run. redeem types a code, clicks the
 * redeem button, drains the looper again and returns the status line the screen then shows.
 * Asserts on stored state read the manager's preferences through the activity's view model, so
 * they see what the redeem flow wrote.
 */
package com.albevo.wave_iptv.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.session.SubscriptionManager;

import com.haxapps.waveiptv.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Premium screen: code redeem refused and throttled, revoke without a linked code, billing off, the typed code seen on a phone. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private SubscriptionActivity activity;

    @Before
    public void setUp() {
        // Cleared before the activity is built, so that failure counts or premium state from an
        // earlier test are not read back.
        SubscriptionManager.instance = null;
        activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the status text after the click and its posted work, so callers compare what the
     * user would read.
     */
    private String redeem(String typed) {
        activity.fireCodeInput.setText(typed);
        activity.fireRedeemButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.fireRedeemStatus.getText().toString();
    }

    @Test
    public void codeIsRefusedAndSixFailuresThrottleTheNextTry() {
        SubscriptionManager manager = activity.viewModel.preferences;
        // Each of the six tries with the same spaced, lowercase, hyphenated code is refused as not
        // found and raises fireRedeemFailureCount by exactly one, so the stored count follows the
        // attempt number from 1 to 6.
        for (int attempt = 1; attempt <= 6; attempt++) {
            assertEquals(activity.getString(R.string.fire_redeem_status_error_not_found), redeem(" ab-12 cd "));
            assertEquals(attempt, manager.prefs.getInt("fireRedeemFailureCount", 0));
        }
        // The seventh try is throttled even with a well-formed code, and the count stays at 6, so
        // a throttled try is not counted as a failure.
        assertEquals(activity.getString(R.string.fire_redeem_status_error_cooldown), redeem("AB12CD"));
        assertEquals(6, manager.prefs.getInt("fireRedeemFailureCount", 0));
        assertNull(manager.getRemoteAccessCode());
        assertFalse(manager.isPremiumActive());
        // A blank code gets the invalid message, not the cooldown one, even while throttled, so
        // blank input is judged before the throttle.
        assertEquals(activity.getString(R.string.fire_redeem_status_error_invalid), redeem("   "));
    }

    @Test
    public void revokeWithoutALinkedCodeIsUnavailable() {
        // performClick runs the click listener even on a disabled view, so the confirmation dialog
        // still opens, and confirming it must give the unavailable toast.
        assertFalse(activity.revokeButton.isEnabled());
        activity.revokeButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.fire_revoke_device_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billingIsOffAndTheScreenShowsTheFreePlan() {
        // With billing off, the fallback text replaces the product list and the restore button,
        // the header names the free plan and no last-code line shows.
        assertEquals(View.VISIBLE, activity.billingFallback.getVisibility());
        assertEquals(View.GONE, activity.productList.getVisibility());
        assertEquals(View.GONE, activity.restoreButton.getVisibility());
        assertEquals(activity.getString(R.string.ui_formule_gratuite), activity.statusHeader.getText().toString());
        assertEquals(View.GONE, activity.lastCodeText.getVisibility());
    }

    /** The code typed on a phone-sized window (Robolectric's default screen) is seen, and the fallback text names billing's absence. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTypedCodeAndTheMessagesAreShown() throws Exception {
        assertEquals(activity.getString(R.string.dialog_le_service_google_play_billing_nest_pas_disponible), activity.billingFallback.getText().toString());
        redeem("AB12CD");
        View root = activity.getWindow().getDecorView();
        // The layout is redone after the redeem and the looper drained, so the widths read below
        // are those of the updated screen.
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/subscription.png"))) { // the window, to look at
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(View.VISIBLE, activity.fireCodeInput.getVisibility());
        assertTrue(activity.fireCodeInput.isShown());
        // The input must be wider than the measured width of the six-character code, so the whole
        // typed code is seen.
        assertTrue(activity.fireCodeInput.getWidth() > activity.fireCodeInput.getPaint().measureText("AB12CD"));
        assertTrue(activity.fireRedeemStatus.isShown());
        TextView badge = activity.statusHeader;
        // The badge must be as wide as its text plus its total left and right padding, so the
        // label is not cut.
        assertTrue(badge.getWidth() >= badge.getPaint().measureText(badge.getText().toString()) + badge.getTotalPaddingLeft() + badge.getTotalPaddingRight());
    }
}
