// Stand-in for firebase-firestore's core Transaction (Firestore is not served): with no backend,
// committing fails as unavailable.
package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestoreException;

public final class Transaction {

    public Task<Void> commit() {
        return Tasks.forException(new FirebaseFirestoreException("Firestore is not available",
                FirebaseFirestoreException.Code.UNAVAILABLE));
    }
}
