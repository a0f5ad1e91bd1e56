// Stand-in for firebase-firestore's QuerySnapshot (Firestore is not served): the stand-in client
// answers no query, so none is made.
package com.google.firebase.firestore;

public final class QuerySnapshot {

    private QuerySnapshot() {
    }
}
