// Stand-in for firebase-auth-interop's InternalTokenResult (firebase-auth is not served).
package com.google.firebase.internal;

public final class InternalTokenResult {

    private final String token;

    public InternalTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
