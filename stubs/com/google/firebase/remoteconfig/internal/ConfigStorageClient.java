// Stand-in for firebase-config's ConfigStorageClient (Remote Config is not served): nothing is
// stored on disk, so a read finds no config.
package com.google.firebase.remoteconfig.internal;

public final class ConfigStorageClient {

    public ConfigContainer read() {
        return null;
    }
}
