/*
 * Scrolls an AutoScrollTextView by the change in the animator's float value since the last frame.
 * Each change is added to the view's pendingOffset, and the view scrolls to its rounded value.
 * Looping text wraps the offset back by loopLength, while non-looping text is capped at step.
 */
package app.epg;

import android.animation.ValueAnimator;

import com.albevo.wave_iptv.AutoScrollTextView;

public final class AutoScrollAnimatorUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final AutoScrollTextView scrollView;
    public final float step;

    public AutoScrollAnimatorUpdater(AutoScrollTextView scrollTextView, float f) {
        this.scrollView = scrollTextView;
        this.step = f;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        AutoScrollTextView autoScrollTextView = this.scrollView;
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        // A negative change means the animated value wrapped around, so step is added back.
        // Example: step 100, scrollPosition 95 and new value 3 give -92, corrected to 8.
        float f = floatValue - autoScrollTextView.scrollPosition;
        float f2 = this.step;
        if (f < 0.0f ) {
            f += f2;
        }
        if (f != 0.0f ) {
            autoScrollTextView.pendingOffset += f;
            if (autoScrollTextView.loopingText && autoScrollTextView.loopLength > 0.0f
                    && autoScrollTextView.loopTotalHeight > autoScrollTextView.loopLength) {
                // Subtracts loopLength until the offset drops below loopTotalHeight. Example:
                // loopLength 50, loopTotalHeight 120 and offset 130 give 80. The guard on a
                // positive loopLength keeps this loop finite.
                while (autoScrollTextView.pendingOffset >= autoScrollTextView.loopTotalHeight) {
                    autoScrollTextView.pendingOffset -= autoScrollTextView.loopLength;
                }
            }
            if (!autoScrollTextView.loopingText && autoScrollTextView.pendingOffset > f2) {
                autoScrollTextView.pendingOffset = f2;
            }
            autoScrollTextView.scrollTo(0, Math.round(autoScrollTextView.pendingOffset));
            // scrollPosition only advances on frames with a non-zero change.
            autoScrollTextView.scrollPosition = floatValue;
        }
    }
}
