// Stand-in for firebase-firestore's FirebaseFirestoreException (Firestore is not served).
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public final class FirebaseFirestoreException extends FirebaseException {

    /**
     * Only UNAVAILABLE exists in this stub; the real enum has many more codes.
     */
    public enum Code {
        UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
