// Stand-in for firebase-firestore's Document (Firestore is not served).
package com.google.firebase.firestore.model;

import java.util.Comparator;

public interface Document {

    Comparator<Document> KEY_COMPARATOR = (left, right) -> left.getKey().compareTo(right.getKey());

    DocumentKey getKey();
}
