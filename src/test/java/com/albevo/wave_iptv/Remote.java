package com.albevo.wave_iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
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

    /** One press of a key; an arrow that no view takes moves the focus as the platform does. Answers the view focused then. */
    static View key(Activity activity, int keyCode) {
        View focused = focus(activity);
        boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View next = taken || direction == 0 || focused == null ? null : focused.focusSearch(direction);
        if (next != null) next.requestFocus(direction);
        shadowOf(Looper.getMainLooper()).idle();
        return focus(activity);
    }

    /** One key of the remote, then the time the screen takes to answer it. */
    static void press(Activity activity, int keyCode) throws InterruptedException {
        key(activity, keyCode);
        TestSession.idle(200);
    }

    /** The view that holds the focus (Robolectric's Activity.getCurrentFocus answers null). */
    static View focus(Activity activity) {
        return activity.getWindow().getDecorView().findFocus();
    }
}
