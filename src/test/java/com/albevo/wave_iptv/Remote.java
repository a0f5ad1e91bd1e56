package com.albevo.wave_iptv;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Method;

/** Test helper: a TV's remote on a screen, its window out of touch mode as a TV's is. */
final class Remote {
    private Remote() {
    }

    /** Takes the window of [activity] out of touch mode. */
    static void leaveTouchMode(Activity activity) throws Exception {
        Object root = View.class.getMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
        Method ensure = root.getClass().getDeclaredMethod("ensureTouchModeLocally", boolean.class);
        ensure.setAccessible(true);
        ensure.invoke(root, false);
    }

    /** One key of the remote (VideoPlayerActivityTest.remoteKey), then the time the screen takes to answer it. */
    static void press(Activity activity, int keyCode) throws InterruptedException {
        VideoPlayerActivityTest.remoteKey(activity, keyCode);
        TestSession.idle(200);
    }

    /** The view that holds the focus (Robolectric's Activity.getCurrentFocus answers null). */
    static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }
}
