// Stand-in for firebase-firestore's AsyncEventListener (Firestore is not served): an event listener
// that hands each event to its executor, until muted.
package com.google.firebase.firestore.core;

import com.google.firebase.firestore.FirebaseFirestoreException;

import java.util.concurrent.Executor;

public final class AsyncEventListener<T> {

    public interface EventListener<T> {
        void onEvent(T value, FirebaseFirestoreException error);
    }

    private final Executor executor;
    private final EventListener<T> listener;
    private volatile boolean muted;

    public AsyncEventListener(Executor executor, EventListener<T> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    public void onEvent(T value, FirebaseFirestoreException error) {
        executor.execute(() -> {
            if (!muted) {
                listener.onEvent(value, error);
            }
        });
    }

    public void mute() {
        muted = true;
    }
}
