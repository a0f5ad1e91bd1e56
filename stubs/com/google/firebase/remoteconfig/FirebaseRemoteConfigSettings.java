// Stand-in for firebase-config's FirebaseRemoteConfigSettings (Remote Config is not served).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }
}
