/*
 * Auto-scrolls its single child with a linear Scroller. computeScroll moves the view to the
 * scroller's offset on each frame and, once an animation ends, posts scrollRunnable on a
 * main-thread handler to continue. The running and paused flags decide whether that restart
 * happens; stopAutoScroll clears them and cancels any pending post and animation. Detaching or
 * reset stops everything, and startScrollUp animates back to the top.
 */
package com.albevo.wave_iptv;

import androidx.leanback.app.RepeatingViewTask;

public class SynopsisAutoScrollView extends android.widget.ScrollView {
    public final android.widget.Scroller scroller;
    public final android.os.Handler handler;
    public boolean running = false;
    public boolean pausedAtEnd = false;
    /**
     * All delays here are in milliseconds.
     */
    public int endPauseDelayMs = 5000;

    public boolean pausedAtStart = false;

    public int startPauseDelayMs = 5000;


    /**
     * Pixels per second. The setter keeps it at least 1, since startScrollUp divides by it.
     */
    public int scrollSpeed = 10;
    public int startDelayMs = 5000;
    public final RepeatingViewTask scrollRunnable;

    public SynopsisAutoScrollView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        // LinearInterpolator keeps the scroll at constant speed instead of easing in and out.
        scroller = new android.widget.Scroller(context, new android.view.animation.LinearInterpolator());
        handler = new android.os.Handler(android.os.Looper.getMainLooper());
        scrollRunnable = new RepeatingViewTask(this, 15);
        setVerticalScrollBarEnabled(false);
    }

    public void setStartDelayMs(int i) {
        startDelayMs = i;
    }

    public void setEndPauseDelayMs(int i) {
        endPauseDelayMs = i;
    }

    public void setStartPauseDelayMs(int delayMs) {
        startPauseDelayMs = delayMs;
    }

    public void setScrollSpeedPixelsPerSecond(int speed) {
        scrollSpeed = Math.max(1, speed);
    }

    public static boolean needsScroll(SynopsisAutoScrollView scrollView) {
        android.view.View child = scrollView.getChildAt(0);
        boolean result = false;
        if (child != null) {
            // Example: a 300 px view with 10 px top and bottom padding and a 290 px child needs
            // 310 px, so it scrolls.
            int childHeight = child.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
            if (scrollView.getHeight() < childHeight) {
                result = true;
            }
        }
        return result;
    }

    public static int maxScrollYOf(SynopsisAutoScrollView scrollView) {
        return scrollView.getMaxScrollY();
    }

    private int getMaxScrollY() {
        android.view.View child = getChildAt(0);
        int result = 0;
        if (child != null) {
            int contentHeight = child.getHeight();
            int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // Example: a 290 px child in a 300 px view with 20 px of padding leaves 280 px
            // visible, so the maximum is 10; shorter content gives 0.
            result = Math.max(0, contentHeight - availableHeight);
        }
        return result;
    }

    public final void stopAutoScroll() {
        running = false;
        pausedAtEnd = false;
        pausedAtStart = false;
        // Removing the posted runnable keeps the loop from resuming after a stop.
        handler.removeCallbacks(scrollRunnable);
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
        }
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        // The framework calls this while drawing; each frame applies the scroller's offset and
        // requests the next frame until the animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (running && !pausedAtEnd && !pausedAtStart) {
            android.util.Log.d("SynopsisAutoScrollView", "computeScroll : scroller fini, relance de scrollRunnable");
            // Posted instead of run inline, so the next step starts outside the draw pass.
            handler.post(scrollRunnable);
        }
    }

    /** True while a finger is on the view; the scroll loop does not restart meanwhile. */
    public boolean userTouching = false;

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        int action = event.getActionMasked();
        if (action == android.view.MotionEvent.ACTION_DOWN) {
            userTouching = true;
        } else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
            userTouching = false;
        }
        return super.onTouchEvent(event);
    }

    /** Clears the scroll state before a new text is shown (stopAutoScroll). */
    public final void reset() {
        stopAutoScroll();
    }

    public final boolean isAutoScrolling() {
        return running;
    }

    /** The pause at the bottom before the jump back to the top (pausedAtEnd). */
    public final boolean getReturningToTop() {
        return pausedAtEnd;
    }

    public final void setReturningToTop(boolean returning) {
        pausedAtEnd = returning;
    }

    public static boolean isAtTop(SynopsisAutoScrollView scrollView) {
        return scrollView.getScrollY() <= 0;
    }

    /** Scrolls back to the top at the configured speed, at least one second long. */
    public final void startScrollUp() {
        int distance = getScrollY();
        // Example: scrollY 600 at speed 10 takes 60000 ms; scrollY 5 would take 500 ms and is
        // raised to 1000.
        int duration = Math.max(1000, distance * 1000 / scrollSpeed);
        scroller.startScroll(0, distance, 0, -distance, duration);
        postInvalidateOnAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop, so no pending post or animation keeps driving a view that has left the
        // window.
        stopAutoScroll();
    }

}
