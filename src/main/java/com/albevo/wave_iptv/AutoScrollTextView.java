/*
 * Scrolls the text vertically when its laid-out height is taller than the space between the
 * paddings, at scrollSpeedPxPerSecond after scrollStartDelayMs. Lifecycle callbacks, setText and
 * the setters lead into restart or stopScrolling, and tryStart or layoutListener leads to
 * startAnimation once a Layout exists. The first overflowing pass replaces the shown text with
 * five copies of originalText joined by blank lines, then waits for another layout. A later pass
 * runs a repeating ValueAnimator over the overflow of that longer text. The settingText flag keeps
 * originalText and the loop measurements apart from the generated copy.
 */
package com.albevo.wave_iptv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import androidx.activity.PostedTaskRunnable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.leanback.widget.ViewAnimationEndListener;

import app.epg.AutoScrollAnimatorUpdater;
import app.epg.GlobalLayoutHandler;

public class AutoScrollTextView extends AppCompatTextView {

    /**
     * Count of newline characters in the separator placed between copies: "\n\n" is not empty and
     * holds two, so this is 2.
     */
    public static final int loopSeparatorLines = TextUtils.isEmpty("\n\n") ? 0 : (int) "\n\n".chars().filter(ch -> ch == '\n').count();


    public final GlobalLayoutHandler layoutListener;
    public ValueAnimator animator;
    public float textHeight;
    public float overflowHeight;
    /**
     * Scroll speed in pixels per second; with the default 9, a 300 px overflow takes ceil(300000 /
     * 9) = 33334 ms per cycle.
     */
    public int scrollSpeedPxPerSecond = 9;
    public int scrollStartDelayMs = 5000;
    /**
     * True once addLayoutListener has run, so repeated calls register layoutListener only once;
     * stopScrolling clears it.
     */
    public boolean listenerRegistered;
    /**
     * True while the view shows the repeated copy built in startAnimation rather than
     * originalText.
     */
    public boolean loopingText;

    /**
     * Text last given to setText from outside; it is put back when the text fits again.
     */
    public CharSequence originalText;
    public BufferType bufferType;
    public float loopTotalHeight;
    public float loopLength;
    public float scrollPosition;
    public float pendingOffset;
    /**
     * While true, setText leaves originalText, bufferType and the loop measurements as they are;
     * startAnimation sets it around its own super.setText calls.
     */
    public boolean settingText;

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutListener = new GlobalLayoutHandler(this, 0);
        // With no ellipsis the whole text is laid out, so its full height can exceed the view and
        // be scrolled.
        setEllipsize(null);
        setVerticalScrollBarEnabled(false);
    }

    public static void removeLayoutListener(AutoScrollTextView autoScrollTextView, GlobalLayoutHandler listener) {
        autoScrollTextView.removeGlobalLayoutListenerSafe(listener);
    }

    /**
     * Height of the blank lines between copies: a 40 px line height gives 2 × 40 = 80 px.
     */
    private float getLoopSeparatorHeightPx() {
        int lines = loopSeparatorLines;
        if (lines <= 0) {
            return 0f;
        }
        return getLineHeight() * lines;
    }

    /**
     * Goes only through a live observer, because a ViewTreeObserver that is no longer alive throws
     * when used.
     */
    private void removeGlobalLayoutListenerSafe(ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    public final void addLayoutListener() {
        if (listenerRegistered) {
            return;
        }
        listenerRegistered = true;
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer != null && observer.isAlive()) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
    }

    public final void resetScroll() {
        setVerticalFadingEdgeEnabled(false);
        scrollTo(0, 0);
        pendingOffset = 0f;
        scrollPosition = 0f;
    }

    /**
     * Stops any running scroll at once, then, only while attached, posts a PostedTaskRunnable to
     * the view's queue.
     */
    public final void restart() {
        stopScrolling();
        if (isAttachedToWindow()) {
            post(new PostedTaskRunnable(this, 19));
        }
    }

    /**
     * With no Layout yet, this only registers layoutListener, and a content height of zero or less
     * stops scrolling.
     */
    public final void startAnimation() {
        Layout layout = getLayout();
        float extraSpacing;
        if (layout == null) {
            addLayoutListener();
            return;
        }
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (availableHeight <= 0) {
            stopScrolling();
            return;
        }
        // Tolerance (10% of a line) below which the text is treated as fitting
        int marginOfError = Math.max(1, Math.round(getLineHeight() * 0.10f));

        // First pass on the plain text: measure one copy and, if it overflows, swap in the
        // repeated copy.
        if (!loopingText) {
            int layoutHeight = layout.getHeight();
            int overflow = layoutHeight - availableHeight;
            if (overflow <= marginOfError) {
                if (loopingText && !settingText) {
                    settingText = true;
                    super.setText(originalText, bufferType);
                    settingText = false;
                    loopingText = false;
                }
                stopScrolling();
                return;
            }
            textHeight = layoutHeight;
            overflowHeight = overflow;
            extraSpacing = getLoopSeparatorHeightPx();
            // One loop cycle is a copy plus its separator, e.g. 600 + 80 = 680 px; loopTotalHeight
            // adds the four spans after the first copy to the overflow.
            loopLength = textHeight + extraSpacing;
            loopTotalHeight = overflowHeight + (loopLength * 4f);
            // If an internal setText is in progress or there is no text to repeat, this falls
            // through and animates the single copy.
            if (!settingText && !TextUtils.isEmpty(originalText)) {
                CharSequence text = originalText;
                CharSequence repeated;
                if (TextUtils.isEmpty(text)) {
                    repeated = "";
                } else {
                    CharSequence separator = "\n\n";
                    // Five copies joined by four separators fill exactly nine slots.
                    CharSequence[] parts = new CharSequence[9];
                    int idx = 0;
                    for (int i = 0; i < 5; i++) {
                        if (i > 0) parts[idx++] = separator;
                        parts[idx++] = text;
                    }
                    repeated = TextUtils.concat(parts);
                }

                settingText = true;
                super.setText(repeated, bufferType);
                settingText = false;
                loopingText = true;
                // Returns without animating, because the repeated text must be laid out first;
                // layoutListener is registered for that layout pass.
                addLayoutListener();
                return;
            }
        }

        // Measured again from the current layout, which holds the five-copy text when loopingText
        // is set.
        int overflow = layout.getHeight() - availableHeight;
        if (overflow <= marginOfError) {
            // If the text now fits, the single copy is put back before scrolling stops.
            if (loopingText && !settingText) {
                settingText = true;
                super.setText(originalText, bufferType);
                settingText = false;
                loopingText = false;
            }
            stopScrolling();
            return;
        }
        // For repeated text the whole overflow becomes the loop height, and loopLength falls back
        // to it when no earlier pass set one.
        if (loopingText) {
            loopTotalHeight = overflow;
            if (loopLength <= 0f) loopLength = overflow;
        }

        float distance = overflow;
        // Time to cover distance at the set speed, capped at 120000 ms: at 9 px/s, any overflow
        // above 1080 px hits the cap. The 1 ms floor keeps the duration above zero.
        long durationMs = (long) Math.min(Math.ceil(distance * 1000f / scrollSpeedPxPerSecond), 120000L);
        if (durationMs <= 0L) {
            durationMs = 1L;
        }

        // Cancels any earlier animator first, so two animators never drive the scroll at once.
        ValueAnimator activeAnimator = animator;
        if (activeAnimator != null) {
            activeAnimator.cancel();
            animator = null;
        }
        scrollPosition = 0f;
        scrollTo(0, 0);
        pendingOffset = 0f;
        scrollPosition = 0f;
        ValueAnimator newAnimator = ValueAnimator.ofFloat(0f, distance);
        newAnimator.setInterpolator(new LinearInterpolator());
        newAnimator.setDuration(durationMs);
        newAnimator.setStartDelay(scrollStartDelayMs);
        newAnimator.setRepeatMode(ValueAnimator.RESTART);
        newAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // AutoScrollAnimatorUpdater receives this view and the scroll distance.
        newAnimator.addUpdateListener(new AutoScrollAnimatorUpdater(this, distance));
        newAnimator.addListener(new ViewAnimationEndListener(this, 5));
        newAnimator.start();
        animator = newAnimator;
    }

    /**
     * Starts only while attached with non-empty text; without a Layout it waits on layoutListener
     * instead.
     */
    public final void tryStart() {
        if (isAttachedToWindow() && !TextUtils.isEmpty(getText())) {
            if (isLaidOut() && getLayout() != null) {
                startAnimation();
                return;
            }
            addLayoutListener();
        }
    }

    public final void stopScrolling() {
        // Cleared before removal so a later addLayoutListener can register again.
        listenerRegistered = false;
        removeGlobalLayoutListenerSafe(layoutListener);
        ValueAnimator activeAnimator = animator;
        if (activeAnimator != null) {
            activeAnimator.cancel();
            animator = null;
        }
        scrollPosition = 0f;
        resetScroll();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        tryStart();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops before detaching so the animator and listener do not outlive the window.
        stopScrolling();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);
        if (isAttachedToWindow()) {
            restart();
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Reacts only to this view's own visibility, not to a change on an ancestor.
        if (changedView == this) {
            if (visibility == VISIBLE) {
                restart();
            } else {
                stopScrolling();
            }
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        // Scrolling runs only while the window has focus; losing focus stops and resets the
        // scroll.
        if (focused) {
            restart();
        } else {
            stopScrolling();
        }
    }

    public void setScrollSpeedPxPerSecond(int speed) {
        // Clamped so the duration formula divides by a positive speed: 0 or a negative value
        // becomes 1 px/s.
        scrollSpeedPxPerSecond = Math.max(1, speed);
        restart();
    }

    public void setScrollStartDelayMs(int startDelayMs) {
        // Negative delays become 0, and restart applies the new value.
        scrollStartDelayMs = Math.max(0, startDelayMs);
        restart();
    }

    @Override
    public final void setText(CharSequence text, BufferType type) {
        if (type == null) {
            type = BufferType.NORMAL;
        }

        // Only text from outside replaces originalText and clears the loop measurements; null text
        // is kept as an empty string.
        if (!settingText) {
            originalText = text != null ? text : "";
            bufferType = type;
            loopingText = false;
            textHeight = 0f;
            overflowHeight = 0f;
            loopLength = 0f;
            loopTotalHeight = 0f;
        }

        // Stops the scroll before the new text goes in, then posts a start while attached.
        stopScrolling();
        super.setText(text, type);

        if (isAttachedToWindow()) {
            post(new PostedTaskRunnable(this, 19));
        }
    }
}
