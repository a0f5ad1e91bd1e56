// Stand-in for firebase-database's AndroidAuthTokenProvider (firebase-database is not served): the
// in-process database needs no token; it only keeps the provider once the component hands it in (no
// public counterpart in the real library: the stand-in names that step).
package com.google.firebase.database.android;

import com.google.firebase.inject.Provider;

public final class AndroidAuthTokenProvider {

    private Provider<?> provider;

    public void onProviderAvailable(Provider<?> provider) {
        this.provider = provider;
    }
}
