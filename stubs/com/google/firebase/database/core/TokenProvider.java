// Stand-in for firebase-database's TokenProvider (firebase-database is not served).
package com.google.firebase.database.core;

public interface TokenProvider {

    interface TokenChangeListener {
        void onTokenChange(String token);
    }
}
