/*
 * Runs a subscription screen that hides the store billing views and shows only a code-redemption
 * block. onCreate binds the views, observes four LiveData streams of the SubscriptionManager held
 * by the view model, and wires click, focus, editor and key listeners that call back into the
 * redeem, toggle and focus methods here. redeemFireCode normalizes the typed code, applies a
 * throttle kept in preferences and hands the request to the manager's redeem service, reporting
 * outcomes as StatusEvent values on the manager's redeem-state LiveData. updateFireRedeemUi
 * derives canRedeem and canRevoke from premium state and the stored access code, and
 * updateRedeemButtons combines them with isLoading and isBusy to enable controls. The posted
 * RefreshTask and the global layout listener are cancelled or unregistered in onDestroy.
 */
package com.albevo.wave_iptv.ui.activities;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DeviceInfo;
import app.util.IptvUtils;

import com.google.android.material.card.MaterialCardView;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.BaseActivity;
import com.albevo.wave_iptv.viewmodels.SubscriptionViewModel;

import app.epg.ViewFocusListener;
import app.epg.ActivityEditorActionListener;
import app.epg.ViewKeyRouter;
import app.epg.EpisodeProgressInserter;
import androidx.lifecycle.ViewModelProvider;
import app.epg.GlobalLayoutHandler;

import java.util.Locale;

import tasks.RefreshTask;

import app.session.RedeemResultHandler;
import app.session.StatusEvent;
import app.session.SubscriptionManager;

import app.customgroups.SubscriptionClickListener;
import app.customgroups.SubscriptionRunnable;
import app.customgroups.SubscriptionObserver;

import app.util.DebugLog;

import app.cloudsync.RedeemErrorType;


public class SubscriptionActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    public SubscriptionViewModel viewModel;
    public SubscriptionManager billingStore;
    public RecyclerView productList;
    public RecyclerView planList;
    public TextView statusHeader;
    public TextView renewalDate;
    // Fallback text shown instead of the billing UI.
    public TextView billingFallback;
    public TextView plansTitle;
    public Button restoreButton;
    public Button manageButton;
    public ProgressBar loadingBar;
    // Container layout for Fire redeem UI elements.
    public LinearLayout fireRedeemLayout;
    // Input field for entering Fire redeem codes.
    public EditText fireCodeInput;
    public Button fireRedeemButton;
    public Button fireRedeemTrigger;
    public Button revokeButton;
    public View fireRedeemContainer;
    public ProgressBar fireRedeemProgress;
    public TextView fireRedeemStatus;
    // Displays the last redeemed code.
    public TextView lastCodeText;
    public MaterialCardView premiumCard;
    /**
     * Blocks only redeeming and the code field; revoking stays possible while this alone is set.
     */
    public boolean isLoading = false;
    /**
     * Blocks both redeem and revoke in updateRedeemButtons.
     */
    public boolean isBusy = false;
    // Whether the redeem code input is active.
    public boolean inputActive = false;
    // Whether the global layout listener has been registered.
    public boolean layoutListenerAdded = false;
    /**
     * Set only by updateFireRedeemUi, always as the opposite of canRevoke.
     */
    public boolean canRedeem = false;
    public boolean canRevoke = false;
    /**
     * False until the first updateFireRedeemUi call, which uses it to choose a delayed post over
     * an immediate one.
     */
    public boolean layoutScheduled = false;

    /**
     * Posted on fireRedeemLayout by updateFireRedeemUi and updateRedeemButtons, and removed from
     * it in onDestroy.
     */
    public final RefreshTask refreshRunnable = new RefreshTask(this, 9);

    /**
     * Added to the decor view's tree observer in onCreate and removed in onDestroy, guarded by
     * layoutListenerAdded.
     */
    public final GlobalLayoutHandler layoutListener = new GlobalLayoutHandler(this, 8);

    /**
     * Holds the last code passed to redeem, trimmed and upper-cased.
     */
    public String fireCode = "";
    public boolean redeemRequested = false;

    /**
     * With the code row shown and the input active, the first back press only drops the keyboard
     * and clears inputActive; the next one leaves the screen.
     */
    @Override
    public final void onBackPressed() {
        if (fireRedeemContainer != null
                && fireRedeemContainer.getVisibility() == View.VISIBLE
                && inputActive) {
            hideFireRedeemInput();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        productList = findViewById(R.id.recyclerViewProducts);
        planList = findViewById(R.id.recyclerViewSubscriptionPlans);
        statusHeader = findViewById(R.id.textViewStatusHeader);
        renewalDate = findViewById(R.id.textViewRenewalDate);
        billingFallback = findViewById(R.id.textViewBillingFallback);
        plansTitle = findViewById(R.id.textViewPlansTitle);
        restoreButton = findViewById(R.id.buttonRestorePurchases);
        manageButton = findViewById(R.id.buttonManageSubscriptions);
        loadingBar = findViewById(R.id.progressBarLoading);
        fireRedeemLayout = findViewById(R.id.layoutFireRedeem);
        fireCodeInput = findViewById(R.id.editTextFireCode);
        fireRedeemButton = findViewById(R.id.buttonFireRedeem);
        fireRedeemTrigger = findViewById(R.id.buttonFireRedeemTrigger);
        revokeButton = findViewById(R.id.buttonFireRevokeDevice);
        fireRedeemContainer = findViewById(R.id.fireRedeemInputContainer);
        fireRedeemProgress = findViewById(R.id.progressFireRedeem);
        fireRedeemStatus = findViewById(R.id.textFireRedeemStatus);
        lastCodeText = findViewById(R.id.textViewLastRedeemCode);
        premiumCard = findViewById(R.id.cardPremiumBenefits);
        billingStore = SubscriptionManager.getInstance(this);

        // The billing list, plan list, restore, manage and loading views all start hidden, so only
        // the fallback text and the redeem block show.
        if (billingFallback != null) {
            billingFallback.setVisibility(View.VISIBLE);
        }
        productList.setVisibility(View.GONE);
        planList.setVisibility(View.GONE);
        restoreButton.setVisibility(View.GONE);
        manageButton.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        if (fireRedeemLayout != null) {
            fireRedeemLayout.setVisibility(View.VISIBLE);
        }
        if (plansTitle != null) {
            plansTitle.setVisibility(View.GONE);
        }
        if (premiumCard != null) {
            ViewGroup.LayoutParams params = premiumCard.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
                // Converts 8dp to pixels; the margin is only ever lowered to this value, so a card
                // whose top margin is already 8dp or less keeps it.
                int targetTop = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        8f,
                        getResources().getDisplayMetrics());
                if (mlp.topMargin > targetTop) {
                    mlp.topMargin = targetTop;
                    premiumCard.setLayoutParams(mlp);
                }
            }
        }
        // viewModel is still unassigned here, so with a null premiumState this call reads premium
        // as false and hides lastCodeText until an observer or the premium branch below sets it.
        updateLastRedeemCode(null,
                viewModel != null ? viewModel.preferences.premiumActive.getValue() : null);

        if (IptvUtils.productsHidden && productList != null) {
            productList.setVisibility(View.GONE);
        }

        viewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        // Each observer index selects which of the four streams it handles: premium-active,
        // message, redeem state and premium flag.
        viewModel.preferences.premiumActive.observe(this, new SubscriptionObserver(this, 0));
        viewModel.preferences.message.observe(this, new SubscriptionObserver(this, 1));
        viewModel.preferences.redeemState.observe(this, new SubscriptionObserver(this, 2));
        viewModel.preferences.premiumFlag.observe(this, new SubscriptionObserver(this, 3));
        if (fireRedeemLayout != null) {
            SubscriptionManager manager = billingStore;
            // Falls back to the singleton in case billingStore was not set.
            if (manager == null) {
                manager = SubscriptionManager.getInstance(this);
            }
            if (manager.isPremiumActive()) {
                statusHeader.setText(getString(R.string.ui_formule_premium));
                statusHeader.setTextColor(getResources().getColor(R.color.accent_color));
                statusHeader.setBackgroundResource(R.drawable.badge_premium_background);
                renewalDate.setVisibility(View.GONE);
                updateLastRedeemCode(manager.getRemoteAccessCode(), Boolean.TRUE);
            }
            fireRedeemLayout.setVisibility(View.VISIBLE);
            // Make the whole block focusable
            fireRedeemLayout.setFocusable(true);
            fireRedeemLayout.setFocusableInTouchMode(true);
            fireRedeemLayout.setDescendantFocusability(LinearLayout.FOCUS_AFTER_DESCENDANTS);
            // The flag keeps the listener from being added twice and tells onDestroy whether there
            // is one to remove.
            if (!layoutListenerAdded) {
                ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
                if (observer != null && observer.isAlive()) {
                    observer.addOnGlobalLayoutListener(layoutListener);
                    layoutListenerAdded = true;
                }
            }
            // Starts with the input row hidden at full alpha, cancelling any running fade so a
            // later toggle starts from a known state.
            if (fireRedeemContainer != null) {
                fireRedeemContainer.setVisibility(View.GONE);
                fireRedeemContainer.setAlpha(1f);
                fireRedeemContainer.animate().cancel();
            }
            inputActive = false;
            if (fireRedeemStatus != null) {
                fireRedeemStatus.setVisibility(View.GONE);
            }
            if (fireRedeemProgress != null) {
                fireRedeemProgress.setVisibility(View.GONE);
            }
            // The trigger button is hidden and removed from focus traversal, so D-pad navigation
            // moves only between the redeem and revoke buttons.
            if (fireRedeemTrigger != null) {
                fireRedeemTrigger.setVisibility(View.GONE);
                fireRedeemTrigger.setFocusable(false);
                fireRedeemTrigger.setFocusableInTouchMode(false);
            }
            if (fireRedeemButton != null) {
                fireRedeemButton.setOnClickListener(new SubscriptionClickListener(this, 0));
                fireRedeemButton.setVisibility(View.VISIBLE);
            }
            if (revokeButton != null) {
                revokeButton.setOnClickListener(new SubscriptionClickListener(this, 1));
                revokeButton.setVisibility(View.VISIBLE);
            }
            // Left and right on either button both lead to the other, making a two-button focus
            // loop.
            if (fireRedeemButton != null && revokeButton != null) {
                fireRedeemButton.setNextFocusRightId(R.id.buttonFireRevokeDevice);
                fireRedeemButton.setNextFocusLeftId(R.id.buttonFireRevokeDevice);
                revokeButton.setNextFocusRightId(R.id.buttonFireRedeem);
                revokeButton.setNextFocusLeftId(R.id.buttonFireRedeem);
            }
            if (fireCodeInput != null) {
                fireCodeInput.setFocusable(true);
                fireCodeInput.setFocusableInTouchMode(true);
                fireCodeInput.setSelectAllOnFocus(true);
                fireCodeInput.setOnFocusChangeListener(new ViewFocusListener(this, 19));
                fireCodeInput.setOnClickListener(new SubscriptionClickListener(this, 2));
                fireCodeInput.setOnEditorActionListener(new ActivityEditorActionListener(this, 2));
                fireCodeInput.setOnKeyListener(new ViewKeyRouter(this, 21));
            }
            if (viewModel != null) {
                // Posts status code 1 with no error to reset the redeem state on entry.
                viewModel.preferences.redeemStateData.postValue(new StatusEvent(1, null));
            }
            final boolean fallbackPremium = billingStore != null && billingStore.isPremiumActive();
            // Prefers the LiveData premium value; when that is null or the view model is missing,
            // uses billingStore, and false if that is absent too.
            final boolean premiumState = viewModel != null && viewModel.preferences.premiumActive.getValue() != null
                    ? viewModel.preferences.premiumActive.getValue()
                    : fallbackPremium;
            updateFireRedeemUi(premiumState);
        }
    }

    @Override
    public final void onDestroy() {
        if (layoutListenerAdded) {
            ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
            if (observer != null && observer.isAlive()) {
                observer.removeOnGlobalLayoutListener(layoutListener);
            }
            layoutListenerAdded = false;
        }
        if (fireRedeemLayout != null) {
            fireRedeemLayout.removeCallbacks(refreshRunnable);
        }
        super.onDestroy();
    }

    /**
     * Returns without action if there is no view model or input field.
     */
    public final void redeemFireCode() {
        if (viewModel == null || fireCodeInput == null) {
            return;
        }
        final String input = fireCodeInput.getText() != null ? fireCodeInput.getText().toString() : "";
        final String trimmed = input != null ? input.trim() : "";
        // A blank or whitespace-only entry closes the keyboard and shows the invalid-code message
        // without contacting the manager.
        if (trimmed.isEmpty()) {
            hideFireRedeemInput();
            showRedeemStatus(R.color.error_color, getString(R.string.fire_redeem_status_error_invalid));
            return;
        }
        fireCode = trimmed.toUpperCase(Locale.ROOT);
        hideFireRedeemInput();
        fireCodeInput.clearFocus();
        DebugLog.appendAndLog(new StringBuilder("Fire TV redeem button clicked with input: "), fireCode,
                "SubscriptionActivity");
        SubscriptionManager manager = viewModel.preferences;
        String code = fireCode;
        SharedPreferences prefs = manager.prefs;
        // The failure count is only read here, and reset once the lockout has passed.
        int failures = prefs.getInt("fireRedeemFailureCount", 0);
        MutableLiveData<StatusEvent> redeemState = manager.redeemStateData;
        // Throttle redeem attempts after repeated failures
        if (failures >= 6) {
            long lastAttempt = prefs.getLong("fireRedeemLastAttempt", 0L);
            long now = System.currentTimeMillis();
            if (lastAttempt != 0L && now - lastAttempt <= 60000L) {
                EpisodeProgressInserter error =
                        new EpisodeProgressInserter(RedeemErrorType.TOO_MANY_ATTEMPTS, null, false, 25);
                redeemState.postValue(new StatusEvent(4, error));
                return;
            }
            prefs.edit().putInt("fireRedeemFailureCount", 0).apply();
        }
        // Strip dashes and whitespace
        final String sanitized = code == null
                ? null
                : code.trim().replaceAll("[-\\s]", "").toUpperCase(Locale.US);
        if (TextUtils.isEmpty(sanitized)) {
            EpisodeProgressInserter error =
                    new EpisodeProgressInserter(RedeemErrorType.INVALID_FORMAT, null, false, 25);
            redeemState.postValue(new StatusEvent(4, error));
        } else {
            Log.d("SubscriptionManager", "Redeem request (sanitized) length = " + sanitized.length());
            // Caches the device id on the manager so later redeems reuse it; a null id posts
            // UNKNOWN with "identity_unavailable" and sends nothing.
            if (manager.identity == null) {
                manager.identity = manager.identityProvider.getDeviceId();
            }
            DeviceInfo identity = manager.identity;
            if (identity == null) {
                EpisodeProgressInserter error =
                        new EpisodeProgressInserter(RedeemErrorType.UNKNOWN, "identity_unavailable", false, 25);
                redeemState.postValue(new StatusEvent(4, error));
            } else {
                // The attempt time is saved before the request goes out, so the throttle window
                // counts from each sent attempt; status code 2 is posted before the service call.
                prefs.edit().putLong("fireRedeemLastAttempt", System.currentTimeMillis()).apply();
                redeemState.postValue(new StatusEvent(2, null));
                RedeemResultHandler handler = new RedeemResultHandler(manager, identity, sanitized, 0);
                manager.redeemService.redeem(sanitized, identity, handler);
            }
        }
    }

    /**
     * Only hides the keyboard and cursor; the input row stays visible.
     */
    public final void hideFireRedeemInput() {
        if (fireCodeInput == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(fireCodeInput.getWindowToken(), 0);
        }
        fireCodeInput.setCursorVisible(false);
        inputActive = false;
    }

    /**
     * Visible row: passes to collapseFireRedeemInput, which then posts its step on the field.
     * Hidden row: shows it at alpha 0 and fades it in over 150ms, with a SubscriptionRunnable as
     * the end action.
     */
    public final void toggleFireRedeemInput() {
        if (fireRedeemContainer == null) {
            return;
        }
        if (fireRedeemContainer.getVisibility() == View.VISIBLE) {
            collapseFireRedeemInput();
        } else {
            fireRedeemContainer.setVisibility(View.VISIBLE);
            fireRedeemContainer.setAlpha(0f);
            fireRedeemContainer.animate()
                    .alpha(1f)
                    .setDuration(150L)
                    .withEndAction(new SubscriptionRunnable(this, 1))
                    .start();
        }
    }

    /**
     * The code field got focus: with its row shown, collapseFireRedeemInput posts the step that
     * shows the cursor, raises the keyboard and marks the input active.
     */
    public final void onOptionFocused() {
        collapseFireRedeemInput();
    }

    /**
     * Works with toggleFireRedeemInput without looping: each one calls the other only in the
     * visibility case the other does not hand back.
     */
    public final void collapseFireRedeemInput() {
        if (fireCodeInput == null) {
            return;
        }
        // A hidden row is first faded in by toggleFireRedeemInput, and this call returns without
        // posting the focus step.
        if (fireRedeemContainer != null && fireRedeemContainer.getVisibility() != View.VISIBLE) {
            toggleFireRedeemInput();
            return;
        }
        fireCodeInput.post(new SubscriptionRunnable(this, 0));
    }

    public final void showRedeemStatus(int colorRes, String message) {
        // A null message is ignored and the status view left as it was.
        if (fireRedeemStatus == null || message == null) {
            return;
        }
        fireRedeemStatus.setVisibility(View.VISIBLE);
        fireRedeemStatus.setText(message);
        fireRedeemStatus.setTextColor(ContextCompat.getColor(this, colorRes));
    }

    public final void updateFireRedeemUi(boolean premium) {
        if (fireRedeemLayout == null) {
            return;
        }
        fireRedeemLayout.setVisibility(View.VISIBLE);
        // The stored access code decides linking below; an empty string counts the same as null.
        final String localCode = billingStore != null ? billingStore.getRemoteAccessCode() : null;
        final String localOwner = billingStore != null
                ? billingStore.prefs.getString("remotePremiumOwnerUid", null)
                : null;
        final String currentUid = billingStore != null ? SubscriptionManager.getFirebaseUid() : null;
        final boolean hasCode = !TextUtils.isEmpty(localCode);
        final boolean hasOwner = !TextUtils.isEmpty(localOwner);
        final boolean hasIdentity = !TextUtils.isEmpty(currentUid);
        // Whatever onCreate did, the input row is shown here, while the container itself stays out
        // of focus so D-pad focus lands on its children.
        if (fireRedeemContainer != null) {
            fireRedeemContainer.setVisibility(View.VISIBLE);
            fireRedeemContainer.setFocusable(false);
            fireRedeemContainer.setFocusableInTouchMode(false);
        }
        if (fireRedeemButton != null) {
            fireRedeemButton.setVisibility(View.VISIBLE);
        }
        if (revokeButton != null) {
            revokeButton.setVisibility(View.VISIBLE);
        }
        if (fireCodeInput != null) {
            fireCodeInput.setVisibility(View.VISIBLE);
            // For premium users the field loses focus, so the keyboard does not open on a code
            // entry they cannot use.
            if (premium) {
                fireCodeInput.clearFocus();
            }
        }
        if (fireRedeemStatus != null) {
            fireRedeemStatus.setFocusable(false);
            fireRedeemStatus.setFocusableInTouchMode(false);
        }
        if (lastCodeText != null) {
            lastCodeText.setFocusable(false);
            lastCodeText.setFocusableInTouchMode(false);
        }
        // Example: premium true with stored code "ABC" gives canRevoke true, canRedeem false and
        // the already-linked message; premium with no code, or no premium, gives canRedeem true
        // and canRevoke false with the status hidden.
        boolean isRemotelyLinked = premium && hasCode;

        boolean effectiveCanRedeem = !isRemotelyLinked;
        boolean effectiveCanRevoke = isRemotelyLinked;

        this.canRedeem = effectiveCanRedeem;
        this.canRevoke = effectiveCanRevoke;

        if (fireRedeemStatus != null) {
            if (premium && hasCode) {
                fireRedeemStatus.setVisibility(View.VISIBLE);
                fireRedeemStatus.setText(getString(R.string.fire_redeem_status_already_linked));
                fireRedeemStatus.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                fireRedeemStatus.setVisibility(View.GONE);
            }
        }
        updateRedeemButtons();
        // The first call posts refreshRunnable after 220ms and sets layoutScheduled; later calls
        // post it at once. Each post removes any queued one, so at most one is pending.
        if (layoutScheduled) {
            if (fireRedeemLayout != null) {
                fireRedeemLayout.removeCallbacks(refreshRunnable);
                fireRedeemLayout.post(refreshRunnable);
            }
        } else {
            layoutScheduled = true;
            long delay = 220L;
            if (fireRedeemLayout != null) {
                fireRedeemLayout.removeCallbacks(refreshRunnable);
                fireRedeemLayout.postDelayed(refreshRunnable, Math.max(0L, delay));
            }
        }
    }

    public final void updateLastRedeemCode(String code, Boolean premiumState) {
        if (lastCodeText == null) {
            return;
        }
        // An explicit premiumState wins; otherwise the LiveData value is used, with null or a
        // missing view model read as not premium.
        boolean premium = premiumState != null
                ? premiumState
                : Boolean.TRUE.equals(viewModel != null ? viewModel.preferences.premiumActive.getValue() : Boolean.FALSE);
        if (!premium) {
            lastCodeText.setVisibility(View.GONE);
            return;
        }
        String resolved = code;
        // An empty or null code falls back to the stored remote access code; if that is empty too,
        // the text is hidden.
        if ((resolved == null || resolved.isEmpty()) && billingStore != null) {
            resolved = billingStore.getRemoteAccessCode();
        }
        if (resolved != null && !resolved.isEmpty()) {
            lastCodeText.setText(getString(R.string.fire_redeem_last_code, resolved));
            lastCodeText.setVisibility(View.VISIBLE);
        } else {
            lastCodeText.setVisibility(View.GONE);
        }
    }

    public final void updateRedeemButtons() {
        // The progress bar shows while either flag is set.
        boolean busy = isLoading || isBusy;

        if (fireRedeemProgress != null) {
            fireRedeemProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        }

        boolean redeemEnabled = canRedeem && !isLoading && !isBusy;
        if (fireRedeemButton != null) {
            fireRedeemButton.setEnabled(redeemEnabled);
            fireRedeemButton.setAlpha(redeemEnabled ? 1f : 0.5f);
            // Focus is cleared from a control as it is disabled, so D-pad focus does not stay on a
            // view that cannot act.
            if (!redeemEnabled && fireRedeemButton.hasFocus()) fireRedeemButton.clearFocus();
        }
        if (fireCodeInput != null) {
            fireCodeInput.setEnabled(redeemEnabled);
            fireCodeInput.setAlpha(redeemEnabled ? 1f : 0.5f);
            if (!redeemEnabled && fireCodeInput.hasFocus()) fireCodeInput.clearFocus();
        }

        // Unlike redeem, revoke ignores isLoading and is blocked only by isBusy.
        boolean revokeEnabled = canRevoke && !isBusy;
        if (revokeButton != null) {
            revokeButton.setEnabled(revokeEnabled);
            revokeButton.setAlpha(revokeEnabled ? 1f : 0.5f);
            if (!revokeEnabled && revokeButton.hasFocus()) revokeButton.clearFocus();
        }
        // Once both flags clear after the first scheduled refresh, the refresh is posted again
        // straight away, replacing any still queued.
        if (!isLoading && !isBusy && layoutScheduled) {
            if (fireRedeemLayout != null) {
                fireRedeemLayout.removeCallbacks(refreshRunnable);
                fireRedeemLayout.post(refreshRunnable);
            }
        }
    }
}
