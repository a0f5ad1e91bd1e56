// Stand-in for firebase-auth (not served; a sign-in service): no user until one signs in; email and
// password or credential sign-in completes with a local user for that email; signOut clears it.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told the current state now (on the main looper) and after each change. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return signIn(email);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signIn(credential.email);
    }

    public void signOut() {
        setUser(null);
    }

    private Task<AuthResult> signIn(String email) {
        FirebaseUser user = new FirebaseUser(email);
        setUser(user);
        return Tasks.forResult(() -> user);
    }

    private void setUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }
}
