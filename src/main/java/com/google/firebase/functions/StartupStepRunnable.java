package com.google.firebase.functions;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

/**
 * A delayed start-up step, chosen by kind. Kind 2: the app's baseline profile is written, off the
 * main thread, once the start-up has settled.
 */
public final class StartupStepRunnable implements Runnable {
    public final Context context;
    public final int kind;

    public StartupStepRunnable(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        Context appContext = context.getApplicationContext();
        new Thread(() -> ProfileInstaller.writeProfile(appContext), "ProfileInstaller").start();
    }
}
