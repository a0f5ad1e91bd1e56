// Stand-in for firebase-functions' PublisherStream (firebase-functions is not served): the stand-in
// callables don't stream, so a stream only records how its call ended (no public counterpart in the
// real library: the stand-in names that step).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

public final class PublisherStream {

    private Exception failure;
    private boolean done;

    public void onCallComplete(Task<?> task) {
        done = true;
        failure = task.isSuccessful() ? null : task.getException();
    }
}
