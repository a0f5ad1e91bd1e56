// Stand-in for firebase-functions' FirebaseFunctionsException (not served), with the codes the app
// handles.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public final class FirebaseFunctionsException extends FirebaseException {

    /**
     * Only seven of the library's codes are defined here, so OK, INTERNAL, UNAVAILABLE and the
     * others cannot be raised.
     */
    public enum Code {
        UNKNOWN,
        INVALID_ARGUMENT,
        NOT_FOUND,
        PERMISSION_DENIED,
        RESOURCE_EXHAUSTED,
        FAILED_PRECONDITION,
        UNAUTHENTICATED
    }

    private final Code code;
    private final Object details;

    public FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
