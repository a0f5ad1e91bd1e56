/*
 * Tests SubscriptionManager through the trial presentation screen and directly. setUp clears the
 * singleton so each test gets a new manager. Taking the trial finishes the screen, turns premium
 * on, shows the success toast and stores an expiry. A second attempt shows the already-used toast
 * and leaves that expiry as it was. applyLifetimePremium grants nothing until "isLifetimePremium"
 * is stored. After that, it sets premiumActive and the lifetime SKU.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.albevo.wave_iptv.ui.activities.PremiumTrialPresentationActivity;
import com.haxapps.waveiptv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Premium access: the app's free trial, taken from its presentation screen, and a held lifetime entitlement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PremiumAccessTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        SubscriptionManager.instance = null;
    }

    /** Goes through the three pages of the presentation; the last "next" asks for the trial. */
    private PremiumTrialPresentationActivity takeTrial() {
        PremiumTrialPresentationActivity activity = Robolectric.buildActivity(PremiumTrialPresentationActivity.class).setup().get();
        for (int page = 0; page < 3; page++) {
            activity.nextButton.performClick();
            // Idling runs the work each click posts to the main thread, so the page change, and
            // the trial request on the last click, finish before the next step.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    @Test
    public void freeTrialIsGrantedOnceOnly() {
        // isFinishing shows that the screen closed itself once the trial was taken.
        assertTrue(takeTrial().isFinishing());
        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        assertTrue(manager.isPremiumActive());
        assertEquals(context.getString(R.string.trial_activation_success), ShadowToast.getTextOfLatestToast());
        // -1 stands for an absent key. The value is kept to show that the second attempt does not
        // move it.
        long trialEnd = manager.prefs.getLong("subscriptionExpiryDateMillis", -1L);

        takeTrial();

        assertEquals(context.getString(R.string.trial_already_used_message), ShadowToast.getTextOfLatestToast());
        // The expiry is unchanged, so the refused trial did not extend premium.
        assertEquals(trialEnd, manager.prefs.getLong("subscriptionExpiryDateMillis", -1L));
    }

    @Test
    public void lifetimePremiumIsReappliedOnlyToItsHolder() {
        SubscriptionManager manager = SubscriptionManager.getInstance(context);
        manager.applyLifetimePremium();
        // Idling lets any value posted to the main thread arrive before getValue reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // Without the stored flag, the call leaves premium off and the SKU unset to the lifetime
        // one.
        assertFalse(manager.premiumActive.getValue());
        assertNotEquals("wave_iptv_lifetime_premium", manager.skuLiveData.getValue());

        // As a completed lifetime purchase leaves it.
        manager.prefs.edit().putBoolean("isLifetimePremium", true).commit();
        manager.applyLifetimePremium();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.premiumActive.getValue());
        assertEquals("wave_iptv_lifetime_premium", manager.skuLiveData.getValue());
    }
}
