// Stand-in for firebase-firestore's BundleReader (Firestore is not served): the stand-in client
// reads no bundle.
package com.google.firebase.firestore.bundle;

public final class BundleReader {

    private BundleReader() {
    }
}
