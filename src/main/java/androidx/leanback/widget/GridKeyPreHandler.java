package androidx.leanback.widget;

import android.view.KeyEvent;

/**
 * Sees a grid's key events before the grid handles them (the guide grid's held-key handler):
 * interceptKey(event) returns true when it consumed the event. A grid takes it as its
 * BaseGridView.OnKeyInterceptListener.
 */
public interface GridKeyPreHandler extends BaseGridView.OnKeyInterceptListener {
    boolean interceptKey(KeyEvent event);

    @Override
    default boolean onInterceptKeyEvent(KeyEvent event) {
        return interceptKey(event);
    }
}
