// Stand-in for firebase-perf's DeviceCacheManager (firebase-perf is not served): keeps the context
// whose preferences would cache the configuration.
package com.google.firebase.perf.config;

import android.content.Context;

public final class DeviceCacheManager {

    private Context appContext;

    public void setContext(Context context) {
        appContext = context.getApplicationContext();
    }
}
