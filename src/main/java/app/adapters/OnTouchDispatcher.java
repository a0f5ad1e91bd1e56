/*
 * Routes touch events by the type code. Type 0 closes a SearchKeywordAdapter's popup on a touch
 * outside it. Any other type forwards finger lifts to a PlayerOverlayController and records their
 * timing.
 */
package app.adapters;

import android.view.MotionEvent;
import android.view.View;

import app.player.PlayerOverlayController;

public final class OnTouchDispatcher implements View.OnTouchListener {
    public final Object target;
    public final int type;

    public OnTouchDispatcher(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override
    public final boolean onTouch(final View view, MotionEvent motionEvent) {
        boolean handled;
        switch (this.type) {
            case 0:
                SearchKeywordAdapter adapter = (SearchKeywordAdapter) this.target;
                // Dismiss the popup on a touch outside of it
                if (motionEvent.getAction() == 4) {
                    // Consumes the outside touch after dismissing, so nothing else handles it.
                    adapter.popupWindow.dismiss();
                    handled = true;
                } else {
                    handled = false;
                }
                return handled;
            default:
                PlayerOverlayController controller = (PlayerOverlayController) this.target;
                // Acts only on ACTION_UP, once per completed touch.
                if (motionEvent.getAction() == 1) {
                    long elapsed = System.currentTimeMillis() - controller.lastTouchTime;
                    // A gap over 300 ms, or a clock that went backwards, clears recentlyTouched
                    // before handleTouch runs. Example: last lift at 1000 ms and this one at 1200
                    // ms gives 200, so the flag stays true from the previous touch.
                    boolean notQuick = elapsed < 0 || elapsed > 300;
                    if (notQuick) {
                        controller.recentlyTouched = false;
                    }
                    controller.handleTouch();
                    controller.recentlyTouched = true;
                    controller.lastTouchTime = System.currentTimeMillis();
                }
                // Always returns false, so the event still reaches the view's own handlers.
                return false;
        }
    }
}
