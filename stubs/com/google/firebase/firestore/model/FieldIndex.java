// Stand-in for firebase-firestore's FieldIndex (Firestore is not served): an index of a collection
// group on some fields (dotted strings here).
package com.google.firebase.firestore.model;

import java.util.Comparator;
import java.util.List;

public final class FieldIndex {

    /** Orders by collection group, then by the indexed fields. */
    public static final Comparator<FieldIndex> SEMANTIC_COMPARATOR = (left, right) -> {
        int result = left.collectionGroup.compareTo(right.collectionGroup);
        for (int i = 0; result == 0 && i < Math.min(left.fields.size(), right.fields.size()); i++) {
            result = left.fields.get(i).compareTo(right.fields.get(i));
        }
        return result != 0 ? result : Integer.compare(left.fields.size(), right.fields.size());
    };

    private final String collectionGroup;
    private final List<String> fields;

    public FieldIndex(String collectionGroup, List<String> fields) {
        this.collectionGroup = collectionGroup;
        this.fields = fields;
    }

    public static final class IndexOffset {

        /** Orders documents by read time, then by key. */
        public static final Comparator<MutableDocument> DOCUMENT_COMPARATOR = (left, right) -> {
            int result = Long.compare(left.getReadTimeMicros(), right.getReadTimeMicros());
            return result != 0 ? result : left.getKey().compareTo(right.getKey());
        };

        private IndexOffset() {
        }
    }
}
