package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.cloudsync.CloudFunctionsRepository;
import app.util.DeviceIdentityProvider;
import app.util.DeviceInfo;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

/**
 * L'état Premium, tiré de ce que l'utilisateur détient : l'essai gratuit de l'application et sa
 * date de fin, un accès à vie déjà acquis, ou un code confirmé par le serveur de licences. Le
 * billing est désactivé (BillingManager) et n'ouvre aucun accès.
 */
public final class SubscriptionManager {

    public static volatile SubscriptionManager instance;

    /** Length of the app's free trial. */
    public static final long TRIAL_DURATION_MS = 7L * 24 * 60 * 60 * 1000;

    public final Context context;
    public final SharedPreferences prefs;

    public final MutableLiveData<Boolean> premiumActive = new MutableLiveData<>();
    /** Same object as premiumActive, for observers. */
    public final LiveData<Boolean> premiumStateView = premiumActive;
    /** The plan the premium state comes from (getDefaultPlanId, or the lifetime SKU). */
    public final MutableLiveData<String> skuLiveData = new MutableLiveData<>();
    public final LiveData<String> skuLiveDataView = skuLiveData;
    public final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    public final LiveData<String> message = errorMessage;
    public final MutableLiveData<StatusEvent> redeemStateData = new MutableLiveData<>(new StatusEvent(1, null));
    public final LiveData<StatusEvent> redeemState = redeemStateData;
    public final MutableLiveData<Boolean> revokeInProgress = new MutableLiveData<>(false);
    public final LiveData<Boolean> premiumFlag = revokeInProgress;

    public final DeviceIdentityProvider identityProvider;
    /** This device's identity, loaded from identityProvider on first need. */
    public DeviceInfo identity;
    public final CloudFunctionsRepository cloudFunctions;
    /** The licence server: redeems a typed code and confirms the stored one. */
    public final RedeemService redeemService = new RedeemService();
    public final RedeemService accessCodeVerifier = redeemService;

    public SubscriptionManager(Context context) {
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences("SubscriptionPrefs", Context.MODE_PRIVATE);
        identityProvider = DeviceIdentityProvider.getInstance(this.context);
        cloudFunctions = new CloudFunctionsRepository();
        refreshPremiumState(false);
    }

    public static SubscriptionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SubscriptionManager.class) {
                if (instance == null) {
                    instance = new SubscriptionManager(context);
                }
            }
        }
        return instance;
    }

    /** The uid of the signed-in account, or null. */
    public static String getFirebaseUid() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        return user != null ? user.getUid() : null;
    }

    /** The access code the licence server confirmed, or null. */
    public String getRemoteAccessCode() {
        return prefs.getString("remotePremiumAccessCode", null);
    }

    /**
     * True while the user holds a lifetime entitlement, an unexpired trial or subscription, or a
     * code the licence server confirmed.
     */
    public boolean isPremiumActive() {
        return prefs.getBoolean("isLifetimePremium", false)
                || prefs.getLong("subscriptionExpiryDateMillis", -1L) > System.currentTimeMillis()
                || !TextUtils.isEmpty(getRemoteAccessCode());
    }

    /** The free trial can be taken once. */
    public boolean isTrialEligible() {
        return !prefs.getBoolean("trialUsed", false);
    }

    /**
     * Starts the app's free trial: premium until TRIAL_DURATION_MS from now. Refused once the
     * trial was used.
     */
    public void grantFreeAccess() {
        if (!isTrialEligible()) {
            throw new IllegalStateException("Essai gratuit déjà utilisé");
        }
        prefs.edit()
                .putBoolean("trialUsed", true)
                .putLong("subscriptionExpiryDateMillis", System.currentTimeMillis() + TRIAL_DURATION_MS)
                .putString("planId", "free_trial")
                .apply();
        Log.i("SubscriptionManager", "Essai gratuit activé");
        refreshPremiumState(true);
    }

    /**
     * Publishes again a lifetime entitlement that the user already holds; grants nothing when he
     * holds none.
     */
    public void applyLifetimePremium() {
        if (prefs.getBoolean("isLifetimePremium", false)) {
            premiumActive.postValue(Boolean.TRUE);
            skuLiveData.postValue("wave_iptv_lifetime_premium");
        }
    }

    /**
     * The plan the user holds: "lifetime", "free_trial" while the trial runs, "" for a confirmed
     * code (shown from the premium state), else "free".
     */
    public String getDefaultPlanId() {
        if (prefs.getBoolean("isLifetimePremium", false)) {
            return "lifetime";
        }
        if (prefs.getLong("subscriptionExpiryDateMillis", -1L) > System.currentTimeMillis()) {
            return prefs.getString("planId", "");
        }
        return TextUtils.isEmpty(getRemoteAccessCode()) ? "free" : "";
    }

    /** Recomputes the premium state; with notify, the observers get it even when unchanged. */
    public void refreshPremiumState(boolean notify) {
        Boolean premium = isPremiumActive();
        if (notify || !premium.equals(premiumActive.getValue())) {
            premiumActive.postValue(premium);
        }
        skuLiveData.postValue(prefs.getBoolean("isLifetimePremium", false) ? "wave_iptv_lifetime_premium" : getDefaultPlanId());
    }
}
