package app.session;

import android.util.Log;

import app.epg.EpisodeProgressInserter;
import app.util.DeviceInfo;

/**
 * Receives the licence server's answer for one access code. Kind 0: a code the user typed; kind
 * 1: the stored code, checked again at start.
 */
public final class RedeemResultHandler {
    public final SubscriptionManager manager;
    public final DeviceInfo identity;
    public final String code;
    public final int kind;

    public RedeemResultHandler(SubscriptionManager manager, DeviceInfo identity, String code, int kind) {
        this.manager = manager;
        this.identity = identity;
        this.code = code;
        this.kind = kind;
    }

    public void handleResult(EpisodeProgressInserter result) {
        if (result.success) {
            // Only a code the server confirmed is kept, with the account that redeemed it.
            manager.prefs.edit()
                    .putString("remotePremiumAccessCode", code)
                    .putString("remotePremiumOwnerUid", SubscriptionManager.getFirebaseUid())
                    .putInt("fireRedeemFailureCount", 0)
                    .apply();
            manager.refreshPremiumState(true);
            if (kind == 0) {
                manager.redeemStateData.postValue(new StatusEvent(3, null));
            }
        } else if (kind == 0) {
            int failures = manager.prefs.getInt("fireRedeemFailureCount", 0);
            manager.prefs.edit().putInt("fireRedeemFailureCount", failures + 1).apply();
            manager.redeemStateData.postValue(new StatusEvent(4, result));
        } else {
            // The stored code is no longer confirmed, so it gives no premium any more.
            Log.w("SubscriptionManager", "Code d'accès refusé par le serveur de licences");
            manager.prefs.edit().remove("remotePremiumAccessCode").apply();
            manager.refreshPremiumState(true);
        }
    }
}
