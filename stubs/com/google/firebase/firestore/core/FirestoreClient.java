// Stand-in for firebase-firestore's FirestoreClient (Firestore is not served): a client with no
// backend and no local cache, whose reads and writes fail as unavailable.
package com.google.firebase.firestore.core;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.LoadBundleTask;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.auth.User;
import com.google.firebase.firestore.bundle.BundleReader;
import com.google.firebase.firestore.model.Document;
import com.google.firebase.firestore.model.DocumentKey;
import com.google.firebase.firestore.model.FieldIndex;

import java.util.List;

public final class FirestoreClient {

    private User user;
    private boolean indexAutoCreationEnabled;

    private static FirebaseFirestoreException unavailable() {
        return new FirebaseFirestoreException("Firestore is not available", FirebaseFirestoreException.Code.UNAVAILABLE);
    }

    public Task<QuerySnapshot> getDocumentsFromLocalCache(Query query) {
        return Tasks.forException(unavailable());
    }

    public Task<Document> getDocumentFromLocalCache(DocumentKey key) {
        return Tasks.forException(unavailable());
    }

    public Task<Query> getNamedQuery(String queryName) {
        return Tasks.forException(unavailable());
    }

    public void loadBundle(BundleReader bundleReader, LoadBundleTask resultTask) {
        resultTask.setException(unavailable());
    }

    public Task<Void> write(List<?> mutations) {
        return Tasks.forException(unavailable());
    }

    public Task<Void> waitForPendingWrites() {
        return Tasks.forResult(null);
    }

    public Task<Void> configureFieldIndexes(List<FieldIndex> fieldIndices) {
        return Tasks.forResult(null);
    }

    public void setIndexAutoCreationEnabled(boolean enabled) {
        indexAutoCreationEnabled = enabled;
    }

    /** The user that later writes would be made as (no public counterpart in the real library). */
    public void handleCredentialChange(User user) {
        this.user = user;
    }
}
