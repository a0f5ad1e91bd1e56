/*
 * Links Firebase authentication to the cloud sync screen's state. The constructor gets the shared
 * CloudSyncRepository, creating it under a lock on first use, sets the first sign-in state from
 * the current user and registers an auth listener that onCleared removes. signInWithGoogle checks
 * the account and its ID token, then exchanges the token for a Firebase credential and reports
 * success or failure through listeners built with codes 4 and 5.
 */
package com.albevo.wave_iptv.viewmodels;

import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.albevo.wave_iptv.MyApplication;

import app.background.CloudSyncAuthListener;
import app.background.CloudSyncResult;
import app.background.CloudSyncStatus;
import app.background.CloudSyncResultListener;
import app.background.ResultEmpty;

import app.cloudsync.CloudSyncRepository;

import app.session.SubscriptionManager;

public class CloudSyncViewModel extends ViewModel {
    public final SubscriptionManager preferences;
    public final CloudSyncRepository cloudSyncRepository;
    public final FirebaseAuth firebaseAuth;
    /**
     * The same instance is added in the constructor and removed in onCleared, so it must not be
     * replaced.
     */
    public final CloudSyncAuthListener authStateListener = new CloudSyncAuthListener(this);
    /**
     * The sync and backup states both start with code 1 and null remaining arguments.
     */
    public final MutableLiveData<CloudSyncStatus> syncState = new MutableLiveData<>(new CloudSyncStatus(1, null, null));
    public final MutableLiveData<CloudSyncResult> backupState = new MutableLiveData<>(new CloudSyncResult(1, null, null));
    public final MutableLiveData<ResultEmpty> signInResult;

    public CloudSyncViewModel() {
        // Lazily create the shared repository instance
        if (CloudSyncRepository.instance == null) {
            // Double-checked creation: the second null check inside the lock stops two threads
            // that both passed the first check from each building a repository.
            synchronized (CloudSyncRepository.class) {
                if (CloudSyncRepository.instance == null) {
                    CloudSyncRepository.instance = new CloudSyncRepository();
                }
            }
        }
        this.cloudSyncRepository = CloudSyncRepository.instance;
        this.firebaseAuth = FirebaseAuth.getInstance();
        // Assigned before buildSyncState runs on the next line, since that method reads the remote
        // access code from it.
        this.preferences = SubscriptionManager.getInstance(MyApplication.appContext());
        ResultEmpty initialSyncState = buildSyncState(firebaseAuth.getCurrentUser());
        this.signInResult = new MutableLiveData<>(initialSyncState);
        // Registered last, once signInResult exists, so any callback after this finds the field
        // set.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    public final void signInWithGoogle(GoogleSignInAccount account) {
        // A null account, or a null or empty ID token, sets a result and returns without
        // contacting Firebase.
        if (account == null) {
            signInResult.setValue(new ResultEmpty());
            return;
        }

        String idToken = account.getIdToken();
        if (idToken == null || idToken.isEmpty()) {
            signInResult.setValue(new ResultEmpty());
            return;
        }

        // Set before the asynchronous sign-in starts; setValue has to be called on the main
        // thread.
        signInResult.setValue(new ResultEmpty());

        // Only the ID token is used; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Sign-in runs asynchronously, and the one listener class tells the outcome apart by code,
        // 4 for success and 5 for failure.
        firebaseAuth.signInWithCredential(credential)
            .addOnSuccessListener(new CloudSyncResultListener(this, 4))
            .addOnFailureListener(new CloudSyncResultListener(this, 5));
    }

    /**
     * Checks a signed-in user first, then a non-empty remote access code, which is read only when
     * preferences is not null.
     */
    public final ResultEmpty buildSyncState(FirebaseUser user) {
        if (user != null) {
            return new ResultEmpty();
        }

        String tvCode = preferences != null ? preferences.getRemoteAccessCode() : null;
        if (!TextUtils.isEmpty(tvCode)) {
            return new ResultEmpty();
        }

        return new ResultEmpty();
    }

    @Override
    public final void onCleared() {
        // Removing the listener stops callbacks into a cleared view model.
        firebaseAuth.removeAuthStateListener(authStateListener);
    }
}
