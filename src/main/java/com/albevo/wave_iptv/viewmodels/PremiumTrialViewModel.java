/*
 * Exposes the trial, purchase and loading flags of the premium trial screen along with the
 * subscription manager, setting the trial and loading flags to false at creation.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.session.SubscriptionManager;

public class PremiumTrialViewModel extends AndroidViewModel {
    public final MutableLiveData<Boolean> trialStatus = new MutableLiveData<>();
    /**
     * The same object as trialStatus, not a copy, so a value set through either name is seen
     * through both; purchaseStatusView below works the same way.
     */
    public final MutableLiveData<Boolean> trialStatusView = trialStatus;
    public final MutableLiveData<Boolean> purchaseStatus = new MutableLiveData<>();
    public final MutableLiveData<Boolean> purchaseStatusView = purchaseStatus;
    public final MutableLiveData<Boolean> loadingState = new MutableLiveData<>();
    public final SubscriptionManager preferences;

    public PremiumTrialViewModel(Application application) {
        super(application);
        preferences = SubscriptionManager.getInstance(application.getApplicationContext());
        // Set with setValue, so construction must happen on the main thread; purchaseStatus is
        // left without a value.
        trialStatus.setValue(false);
        loadingState.setValue(false);
    }

    @Override
    public final void onCleared() {}
}
