// Stand-in for firebase-config's ConfigFetchHandler (Remote Config is not served): nothing is
// fetched; the type of a fetch's response stays for the code that names it.
package com.google.firebase.remoteconfig.internal;

public final class ConfigFetchHandler {

    private ConfigFetchHandler() {
    }

    public static final class FetchResponse {
        private FetchResponse() {
        }
    }
}
