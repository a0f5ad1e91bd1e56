// Stand-in for firebase-config's RemoteConfigComponent (Remote Config is not served).
package com.google.firebase.remoteconfig;

public final class RemoteConfigComponent {

    public FirebaseRemoteConfig getDefault() {
        return FirebaseRemoteConfig.getInstance();
    }
}
