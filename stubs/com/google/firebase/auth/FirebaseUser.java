// Stand-in for firebase-auth's FirebaseUser (not served): a local user, its uid derived from its
// email.
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class FirebaseUser {

    private final String email;
    private final String uid;

    FirebaseUser(String email) {
        this.email = email;
        this.uid = email == null ? UUID.randomUUID().toString().replace("-", "")
                : UUID.nameUUIDFromBytes(email.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
