/*
 * Base Application class that holds a Hilt ApplicationComponentManager whose component is an empty
 * EmptyMarker, and runs its injection hook once in onCreate before Application.onCreate.
 */
package com.albevo.wave_iptv;

import android.app.Application;

import app.epg.EmptyMarker;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_MyApplication extends Application implements GeneratedComponentManagerHolder {

    /**
     * Guards hiltInternalInject so repeated calls do nothing after the first.
     */
    private boolean injected = false;
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
        // Nothing is injected, so the component is an empty one.
        @Override
        public Object get() {
            return new EmptyMarker() {};
        }
    });

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * The casts still check that the component is an EmptyMarker and that this object is a
     * MyApplication; either mismatch throws ClassCastException.
     */
    public void hiltInternalInject() {
        if (!injected) {
            injected = true;
            // Only the type casts remain; nothing is injected
            EmptyMarker component =
                            ((EmptyMarker) generatedComponent());
            MyApplication applicationInternal = (MyApplication) this;
        }
    }

    @Override
    public void onCreate() {
        // Injection runs before super.onCreate, so it is complete before the rest of startup.
        hiltInternalInject();
        super.onCreate();
    }
}
