// Stand-in for firebase-firestore's core Query (Firestore is not served).
package com.google.firebase.firestore.core;

public final class Query {

    private Query() {
    }
}
