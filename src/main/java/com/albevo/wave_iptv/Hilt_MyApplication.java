package com.albevo.wave_iptv;

import android.app.Application;

import app.component.ComponentProvider;
import app.epg.EmptyMarker;
import app.epg.ProgramGuideUtil;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;

public abstract class Hilt_MyApplication extends Application implements ComponentProvider {

    private boolean injected = false;
    private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ProgramGuideUtil());

    @Override
    public final ApplicationComponentManager componentManager() {
        return componentManager;
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    public void hiltInternalInject() {
        // The flag limits the body to a single run per instance.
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
        // Runs before super.onCreate so the component is fetched before application startup
        // continues.
        hiltInternalInject();
        super.onCreate();
    }
}
