/*
 * Reacts to LiveData updates on the subscription screen, one instance per mode: a premium flag, a
 * status message, a redeem status event, or a busy flag. Each branch writes into the activity's
 * views and fields, such as the status header, renewal date, loading bar, isLoading and isBusy. It
 * then asks the activity to refresh its redeem buttons or input. The premium and message branches
 * share the redeemRequested field: either one can end a pending request by clearing the field,
 * re-enabling the restore button and hiding the loading bar.
 */
package app.customgroups;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ui.activities.SubscriptionActivity;

import app.cloudsync.RedeemErrorType;
import app.epg.EpisodeProgressInserter;
import app.session.StatusEvent;
import app.util.EpgPromoteState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class SubscriptionObserver implements androidx.lifecycle.Observer {
    // Selects which of the merged observers this instance runs.
    public final int mode;
    public final SubscriptionActivity activity;

    public SubscriptionObserver(SubscriptionActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object obj) {
        SubscriptionActivity subscriptionActivity = this.activity;
        switch (this.mode) {
            case 0:
                // A null value is handled like false, so the free-plan header is shown and the
                // redeem UI is updated with false.
                Boolean bool = (Boolean) obj;
                if (bool != null) {
                    int i = SubscriptionActivity.DEFAULT_VALUE;
                    if (bool.booleanValue()) {
                        subscriptionActivity.statusHeader.setText(subscriptionActivity.getString(R.string.ui_formule_premium));
                        subscriptionActivity.statusHeader.setTextColor(subscriptionActivity.getResources().getColor(R.color.accent_color));
                        subscriptionActivity.statusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                        SharedPreferences sharedPreferences = subscriptionActivity.viewModel.preferences.prefs;
                        String str = null;
                        // Lifetime premium forces -1, so no date is formatted. Otherwise the
                        // stored expiry millis are used, with -1 when nothing is stored. Only a
                        // positive value is formatted: a stored 0 or -1 leaves str null.
                        long j = sharedPreferences.getBoolean("isLifetimePremium", false) ? -1L : sharedPreferences.getLong("subscriptionExpiryDateMillis", -1L);
                        if (j > 0) {
                            try {
                                // The date is shown as day/month/year in the device locale. A
                                // formatting failure is logged and leaves str null, which falls
                                // through to the SKU check.
                                str = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(j));
                            } catch (Exception e) {
                                Log.e("SubscriptionManager", "Erreur lors du formatage de la date d'expiration", e);
                            }
                        }
                        if (str != null) {
                            subscriptionActivity.renewalDate.setText(subscriptionActivity.getString(R.string.ui_renouvellement_le) + " " + str);
                            subscriptionActivity.renewalDate.setVisibility(0);
                        } else {
                            // Without a date, the lifetime SKU still shows the lifetime text; any
                            // other SKU, or none at all, hides the renewal line.
                            String str2 = (String) subscriptionActivity.viewModel.preferences.skuLiveDataView.getValue();
                            if ("wave_iptv_lifetime_premium".equals(str2)) {
                                subscriptionActivity.renewalDate.setText(subscriptionActivity.getString(R.string.ui_abonnement_a_vie));
                                subscriptionActivity.renewalDate.setVisibility(0);
                            } else {
                                subscriptionActivity.renewalDate.setVisibility(8);
                            }
                        }
                    }
                }
                // Runs separately from the premium block above and covers both null and false.
                if (bool == null || !bool.booleanValue()) {
                    subscriptionActivity.statusHeader.setText(subscriptionActivity.getString(R.string.ui_formule_gratuite));
                    subscriptionActivity.statusHeader.setTextColor(subscriptionActivity.getResources().getColor(R.color.text_secondary));
                    // The free plan uses the same badge background as premium; only the text and
                    // colour differ.
                    subscriptionActivity.statusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                    subscriptionActivity.renewalDate.setVisibility(8);
                }
                // Called for null, false and true alike, after the header has been set.
                subscriptionActivity.updateLastRedeemCode(null, bool);
                subscriptionActivity.updateFireRedeemUi(bool != null && bool.booleanValue());
                // When the flag arrives during a pending request, the request ends here. The field
                // is reset, and the restore button and loading bar are restored, each only if that
                // view exists.
                if (subscriptionActivity.redeemRequested) {
                    subscriptionActivity.redeemRequested = false;
                    View view = subscriptionActivity.restoreButton;
                    if (view != null) {
                        view.setEnabled(true);
                    }
                    View view2 = subscriptionActivity.loadingBar;
                    if (view2 != null) {
                        view2.setVisibility(8);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                String str3 = (String) obj;
                int i2 = SubscriptionActivity.DEFAULT_VALUE;
                // Null or empty messages are ignored entirely: no toast and no state change.
                if (str3 == null || str3.isEmpty()) {
                    return;
                }
                // While a request is pending, the billing-connection status message leaves it
                // open. Any other message ends it by clearing the field, re-enabling restore and
                // hiding the loading bar.
                if (!subscriptionActivity.redeemRequested || !str3.equals(subscriptionActivity.getString(R.string.status_connexion_service_facturation))) {
                    if (subscriptionActivity.redeemRequested) {
                        subscriptionActivity.redeemRequested = false;
                        View view3 = subscriptionActivity.restoreButton;
                        if (view3 != null) {
                            view3.setEnabled(true);
                        }
                        View view4 = subscriptionActivity.loadingBar;
                        if (view4 != null) {
                            view4.setVisibility(8);
                        }
                    }
                }
                // Every non-empty message is toasted, including the billing-connection one.
                Toast.makeText(subscriptionActivity, str3, 0).show();
                // A message containing the development-mode text also posts mode 2 of
                // SubscriptionRunnable to the UI thread, which opens the development-mode dialog.
                if (str3.contains(subscriptionActivity.getString(R.string.text_mode_développement_actif))) {
                    subscriptionActivity.runOnUiThread(new SubscriptionRunnable(subscriptionActivity, 2));
                    return;
                }
                return;
            case 2:
                StatusEvent statusEvent = (StatusEvent) obj;
                // Until the redeem layout exists, events are dropped and the buttons are not
                // refreshed.
                if (subscriptionActivity.fireRedeemLayout == null || statusEvent == null) {
                    return;
                }
                // Index 0 hides the status, 1 is loading, 2 is success and 3 is an error. Any
                // other index only clears isLoading.
                int indexOf = EpgPromoteState.ordinal(statusEvent.kind);
                if (indexOf == 0) {
                    subscriptionActivity.isLoading = false;
                    View view5 = subscriptionActivity.fireRedeemStatus;
                    if (view5 != null) {
                        view5.setVisibility(8);
                    }
                } else if (indexOf != 1) {
                    if (indexOf != 2) {
                        if (indexOf != 3) {
                            subscriptionActivity.isLoading = false;
                        } else {
                            subscriptionActivity.isLoading = false;
                            subscriptionActivity.hideFireRedeemInput();
                            String string2;
                            EpisodeProgressInserter episodeProgressInserter = statusEvent.payload;
                            if (episodeProgressInserter == null) {
                                string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_generic);
                            } else {
                                // Error types 0 to 5 map to fixed messages. Any other type shows
                                // the payload's detail text when it is non-empty, and the generic
                                // error otherwise; a null payload also gets the generic error.
                                switch (((RedeemErrorType) episodeProgressInserter.errorType).ordinal()) {
                                    case 0:
                                        string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_invalid);
                                        break;
                                    case 1:
                                        string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_not_found);
                                        break;
                                    case 2:
                                        string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_revoked);
                                        break;
                                    case 3:
                                        string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_quota);
                                        break;
                                    case 4:
                                        string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_expired);
                                        break;
                                    case 5:
                                        string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_cooldown);
                                        break;
                                    default:
                                        String str4 = (String) episodeProgressInserter.detail;
                                        if (str4 != null && !str4.isEmpty()) {
                                            string2 = (String) episodeProgressInserter.detail;
                                            break;
                                        } else {
                                            string2 = subscriptionActivity.getString(R.string.fire_redeem_status_error_generic);
                                            break;
                                        }
                                }
                            }
                            subscriptionActivity.showRedeemStatus(R.color.error_color, string2);
                        }
                    } else {
                        subscriptionActivity.isLoading = false;
                        TextView textView = subscriptionActivity.fireCodeInput;
                        if (textView != null) {
                            // On success the typed code is cleared before the input is hidden.
                            textView.setText("");
                        }
                        subscriptionActivity.hideFireRedeemInput();
                        // The code shown is the activity's fireCode when non-empty, then the
                        // billing store's remote access code, else none; with none, the plain
                        // success text is used.
                        String string3 = !subscriptionActivity.fireCode.isEmpty() ? subscriptionActivity.fireCode : subscriptionActivity.billingStore != null ? subscriptionActivity.billingStore.getRemoteAccessCode() : null;
                        if (string3 == null || string3.isEmpty()) {
                            subscriptionActivity.showRedeemStatus(R.color.accent_color, subscriptionActivity.getString(R.string.fire_redeem_status_success));
                        } else {
                            subscriptionActivity.showRedeemStatus(R.color.accent_color, subscriptionActivity.getString(R.string.fire_redeem_status_success_with_code, string3));
                        }
                        // Records the shown code, which may be null, together with a premium value
                        // of TRUE.
                        subscriptionActivity.updateLastRedeemCode(string3, Boolean.TRUE);
                    }
                } else {
                    // Only the loading kind sets isLoading to true; every other kind handled here
                    // sets it to false.
                    subscriptionActivity.isLoading = true;
                    subscriptionActivity.showRedeemStatus(R.color.text_secondary, subscriptionActivity.getString(R.string.fire_redeem_loading));
                }
                // Reached for every non-null event once the layout exists, so the buttons reflect
                // the new isLoading.
                subscriptionActivity.updateRedeemButtons();
                return;
            default:
                Boolean bool2 = (Boolean) obj;
                int i3 = SubscriptionActivity.DEFAULT_VALUE;
                // Only an explicit TRUE marks the screen busy; null and false both clear it.
                subscriptionActivity.isBusy = Boolean.TRUE.equals(bool2);
                subscriptionActivity.updateRedeemButtons();
                return;
        }
    }
}
