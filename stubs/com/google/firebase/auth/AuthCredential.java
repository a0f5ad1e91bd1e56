// Stand-in for firebase-auth's AuthCredential (not served): holds the email the credential names.
package com.google.firebase.auth;

public class AuthCredential {

    final String email;

    AuthCredential(String email) {
        this.email = email;
    }
}
