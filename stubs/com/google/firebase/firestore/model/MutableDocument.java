// Stand-in for firebase-firestore's MutableDocument (Firestore is not served): a document known by
// its key and read time only.
package com.google.firebase.firestore.model;

public final class MutableDocument implements Document {

    private final DocumentKey key;
    private final long readTimeMicros;

    public MutableDocument(DocumentKey key, long readTimeMicros) {
        this.key = key;
        this.readTimeMicros = readTimeMicros;
    }

    @Override
    public DocumentKey getKey() {
        return key;
    }

    public long getReadTimeMicros() {
        return readTimeMicros;
    }
}
