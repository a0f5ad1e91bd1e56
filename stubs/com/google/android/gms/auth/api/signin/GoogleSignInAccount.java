// Stand-in for play-services-auth's GoogleSignInAccount (not served). GoogleSignIn offers no
// account, so none is ever made.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
