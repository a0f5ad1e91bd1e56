package androidx.leanback.widget;

import android.view.KeyEvent;

/**
 * Sees a grid's key events before the grid handles them (the guide grid's held-key handler):
 * a(event) returns true when it consumed the event. A grid takes it as its
 * BaseGridView.OnKeyInterceptListener.
 */
public interface e_2 extends BaseGridView.OnKeyInterceptListener {
    boolean a(KeyEvent event);

    @Override
    default boolean onInterceptKeyEvent(KeyEvent event) {
        return a(event);
    }
}
