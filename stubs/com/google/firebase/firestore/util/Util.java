// Stand-in for firebase-firestore's Util (Firestore is not served).
package com.google.firebase.firestore.util;

import java.util.Comparator;

public final class Util {

    private Util() {
    }

    /** The natural order of comparable values. */
    public static <T extends Comparable<T>> Comparator<T> comparator() {
        return Comparable::compareTo;
    }
}
