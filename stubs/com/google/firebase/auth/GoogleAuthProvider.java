// Stand-in for firebase-auth's GoogleAuthProvider (not served): the credential carries the email
// claim of the Google ID token (a JWT), read locally, without any check by a server.
package com.google.firebase.auth;

import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        String email = null;
        try {
            String payload = idToken.split("\\.")[1];
            byte[] json = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            email = new JSONObject(new String(json, StandardCharsets.UTF_8)).optString("email", null);
        } catch (Exception notAJwt) {
            // A token without an email claim gives a user without email.
        }
        return new AuthCredential(email);
    }
}
