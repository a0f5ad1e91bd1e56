package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.d0;

import app.session.SubscriptionManager;

public class PremiumTrialViewModel extends AndroidViewModel {
    public final d0<Boolean> trialStatus = new d0<>();
    /**
     * This is the same object as trialStatus, so both fields always hold the same value. The same
     * holds for purchaseStatusView.
     */
    public final d0<Boolean> trialStatusView = trialStatus;
    public final d0<Boolean> purchaseStatus = new d0<>();
    public final d0<Boolean> purchaseStatusView = purchaseStatus;
    public final d0<Boolean> loadingState = new d0<>();
    public final SubscriptionManager preferences;

    public PremiumTrialViewModel(Application application) {
        super(application);
        preferences = SubscriptionManager.getInstance(application.getApplicationContext());
        // Trial and loading flags start false; purchase status has no initial value.
        trialStatus.k(false);
        loadingState.k(false);
    }

    @Override
    public final void b() {}
}
