// Stand-in for firebase-firestore's AsyncQueue (Firestore is not served): the helpers that run a
// task on an executor.
package com.google.firebase.firestore.util;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class AsyncQueue {

    /** A task due at a time; ordered by that time. */
    public static final class DelayedTask {
        private final long targetTimeMs;

        public DelayedTask(long targetTimeMs) {
            this.targetTimeMs = targetTimeMs;
        }

        public long getTargetTimeMs() {
            return targetTimeMs;
        }
    }

    private AsyncQueue() {
    }

    /** Runs task on executor; the returned task ends as the task that it gave ends. */
    public static <T> Task<T> callTask(Executor executor, Callable<Task<T>> task) {
        TaskCompletionSource<T> completion = new TaskCompletionSource<>();
        executor.execute(() -> {
            try {
                task.call().addOnCompleteListener(executor, done -> {
                    if (done.isSuccessful()) {
                        completion.setResult(done.getResult());
                    } else {
                        completion.setException(done.getException());
                    }
                });
            } catch (Exception e) {
                completion.setException(e);
            }
        });
        return completion.getTask();
    }
}
