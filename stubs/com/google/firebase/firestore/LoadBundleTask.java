// Stand-in for firebase-firestore's LoadBundleTask (Firestore is not served): the outcome of a
// bundle load, which the stand-in client always fails.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class LoadBundleTask {

    private final TaskCompletionSource<Void> completion = new TaskCompletionSource<>();

    public void setException(Exception exception) {
        completion.trySetException(exception);
    }

    public Task<Void> getTask() {
        return completion.getTask();
    }
}
