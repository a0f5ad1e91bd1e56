// Stand-in for firebase-config's ConfigContainer (Remote Config is not served): no fetched config
// exists, so none is made.
package com.google.firebase.remoteconfig.internal;

public final class ConfigContainer {

    private ConfigContainer() {
    }
}
