// Stand-in for firebase-firestore's User (Firestore is not served): the user the client writes as.
package com.google.firebase.firestore.auth;

public final class User {

    private final String uid;

    public User(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
