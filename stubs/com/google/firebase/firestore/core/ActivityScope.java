// Stand-in for firebase-firestore's ActivityScope (Firestore is not served): runs a callback once,
// when the activity stops.
package com.google.firebase.firestore.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The library attaches a hidden fragment to catch the stop, while this stub registers activity
 * lifecycle callbacks, which need API level 29.
 */
public final class ActivityScope {

    private ActivityScope() {
    }

    public static void onActivityStopCallOnce(Activity activity, Runnable callback) {
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity stopped) {
                stopped.unregisterActivityLifecycleCallbacks(this);
                callback.run();
            }

            @Override
            public void onActivityCreated(Activity a, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity a) {
            }
        });
    }
}
