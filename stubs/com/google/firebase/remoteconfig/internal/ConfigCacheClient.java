// Stand-in for firebase-config's ConfigCacheClient (Remote Config is not served): an in-memory cache
// of the last config put.
package com.google.firebase.remoteconfig.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ConfigCacheClient {

    private ConfigContainer cached;

    public Task<ConfigContainer> put(ConfigContainer container) {
        cached = container;
        return Tasks.forResult(container);
    }
}
