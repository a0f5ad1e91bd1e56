/*
 * Text view that caps its display at five lines and, when the text runs longer, scrolls it upward
 * in a loop. setText records the unrepeated text and posts a ScrollTextTask, and prepareScrollText
 * replaces the text with five copies and schedules a restart after repeatDelay. startScrolling
 * drives a Scroller, computeScroll applies its offset on each frame, and a ViewStepRunnable is
 * posted for the end of the run. Losing visibility or detaching calls stopScrolling, and
 * waitingForRepeat decides whether becoming visible again reschedules the delay or starts at once.
 */
package com.albevo.wave_iptv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.emoji2.text.ViewStepRunnable;

import app.epg.SeriesScrollTask;
import app.epg.ScrollTextTask;

/**
 * Custom TextView that auto-scrolls a long summary.
 */
public class SeriesSummaryScrollView extends AppCompatTextView {

    public boolean scrolling = false;
    public boolean waitingForRepeat = false;
    public static final int STATE_IDLE = 0;

    /**
     * Pixels per second; startScrolling divides the distance by this to get the run length.
     */
    public final float scrollSpeed = 9f;
    public final int scrollThresholdLines = 5;
    public final int repeatDelay = 5000;   // wait 5s before repeating
    public final int pauseDuration = 4000;

    public int scrollDistance;
    public String fullText;

    public final Scroller scroller;
    public ViewStepRunnable scrollRunnable;
    public SeriesScrollTask restartRunnable;

    public SeriesSummaryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new LinearInterpolator());
        setMaxLines(scrollThresholdLines);
        setVerticalFadingEdgeEnabled(true);

        // Posting defers the first check until the view has been attached and laid out, so
        // getLineCount reflects the real layout.
        post(new SeriesScrollTask(this, 2));

        setPadding(getPaddingLeft(), 16, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (getLineCount() > scrollThresholdLines) {
                // While a repeat is pending, the delay is queued again instead of the scroll
                // starting immediately.
                if (waitingForRepeat) {
                    scheduleRepeat();
                } else {
                    post(new SeriesScrollTask(this, 1));
                }
            }
        } else {
            stopScrolling();
        }
    }

    public final void stopScrolling() {
        scrolling = false;
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        if (restartRunnable != null) {
            removeCallbacks(restartRunnable);
            restartRunnable = null;
        }
        scroller.abortAnimation();
    }

    public final void startScrolling() {
        // Keeps a second call from restarting the Scroller in the middle of a run.
        if (scrolling)
            return;

        scrolling = true;
        waitingForRepeat = false;

        final int lineHeight = getLineHeight();
        scrollDistance = getLineCount() * lineHeight;
        // For example, 40 lines at 30 px gives 1200 px; 1200 / 9 × 1000 is about 133333 ms.
        int duration = (int) ((scrollDistance / scrollSpeed) * 1000);

        scrollRunnable = new ViewStepRunnable(this, duration, 4);

        scroller.startScroll(0, 0, 0, scrollDistance, duration);
        invalidate();
        postDelayed(scrollRunnable, duration);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // postInvalidate asks for another frame, so this repeats until the Scroller reports
            // that it has finished.
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // fullText keeps the single, unrepeated text. A null text is kept as an empty string, as
        // TextView shows it.
        fullText = text == null ? "" : text.toString();
        super.setText(text, type);
        post(new ScrollTextTask(this, type, 19));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling(); // Clean up when view is detached
    }

    /**
     * Repeats the text and starts the scroll loop if it is longer than the threshold.
     */
    public static void prepareScrollText(SeriesSummaryScrollView view, TextView.BufferType type) {
        if (view.getLineCount() > view.scrollThresholdLines) {
            StringBuilder repeated = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                repeated.append(view.fullText).append("\n\n");
            }
            // Five copies, each followed by a blank line, give the loop more text to move through.
            view.setTextDirect(repeated, type);
            view.scheduleRepeat();
        }
    }

    public final void scheduleRepeat() {
        if (getLineCount() > scrollThresholdLines) {
            // Only one restart stays queued; an earlier one is removed before a new one is posted.
            if (restartRunnable != null)
                removeCallbacks(restartRunnable);
            waitingForRepeat = true;
            restartRunnable = new SeriesScrollTask(this, 0);
            postDelayed(restartRunnable, repeatDelay);
        }
    }

    // Sets the text without going through the overridden setText
    private void setTextDirect(CharSequence text, TextView.BufferType type) {
        // Bypassing the override keeps fullText as the single copy and posts no new
        // ScrollTextTask, which would otherwise repeat the text again.
        super.setText(text, type);
    }
}
