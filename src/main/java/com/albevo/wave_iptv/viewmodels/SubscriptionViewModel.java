/*
 * Gives the subscription screen the shared subscription manager and obtains the billing manager
 * when it is created.
 */
package com.albevo.wave_iptv.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.session.BillingManager;
import app.session.SubscriptionManager;

public class SubscriptionViewModel extends AndroidViewModel {
    public final SubscriptionManager preferences;

    public SubscriptionViewModel(Application application) {
        super(application);
        preferences = SubscriptionManager.getInstance(application.getApplicationContext());
        // The returned billing manager is not kept; the call is made only for what getInstance
        // does.
        BillingManager.getInstance(application.getApplicationContext());
    }

    @Override
    public final void onCleared() {}
}
