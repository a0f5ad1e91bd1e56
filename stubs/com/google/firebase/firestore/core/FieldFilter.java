// Stand-in for firebase-firestore's FieldFilter (Firestore is not served): a filter on one field
// path (a dotted string here).
package com.google.firebase.firestore.core;

public final class FieldFilter {

    private final String field;

    public FieldFilter(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
