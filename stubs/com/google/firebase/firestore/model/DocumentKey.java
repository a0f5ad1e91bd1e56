// Stand-in for firebase-firestore's DocumentKey (Firestore is not served): a document path, ordered
// segment by segment.
package com.google.firebase.firestore.model;

public final class DocumentKey implements Comparable<DocumentKey> {

    private final String[] segments;

    private DocumentKey(String[] segments) {
        this.segments = segments;
    }

    public static DocumentKey fromPathString(String path) {
        // The library checks that a key path is well formed, but this stub keeps whatever split
        // gives, including empty segments from leading or doubled slashes.
        return new DocumentKey(path.split("/"));
    }

    @Override
    public int compareTo(DocumentKey other) {
        int n = Math.min(segments.length, other.segments.length);
        for (int i = 0; i < n; i++) {
            int result = segments[i].compareTo(other.segments[i]);
            if (result != 0) {
                return result;
            }
        }
        return Integer.compare(segments.length, other.segments.length);
    }
}
