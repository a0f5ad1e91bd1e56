// Stand-in for firebase-firestore's FirebaseAuthCredentialsProvider (Firestore is not served): it
// only keeps the auth provider once the component hands it in (no public counterpart in the real
// library: the stand-in names that step).
package com.google.firebase.firestore.auth;

import com.google.firebase.inject.Provider;

public final class FirebaseAuthCredentialsProvider {

    private Provider<?> authProvider;

    public void onProviderAvailable(Provider<?> provider) {
        authProvider = provider;
    }
}
