// Stand-in for firebase-auth's AuthResult (not served).
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
