/*
 * Drives a splash animation from one ValueAnimator. On each frame it reads the animated fraction
 * and passes it to the activity's helpers for a logo, three rings, a title and a progress view.
 * Each element after the logo gets the fraction shifted by its own offset and wrapped into 0 to 1,
 * so all run the same cycle out of step. The start and end values and sizes are fixed at
 * construction.
 */
package app.epg;

import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevo.wave_iptv.SplashActivity;

public final class SplashAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final SplashActivity activity;
    public final ImageView logoView;
    public final View ringViewOne;
    public final View ringViewTwo;
    public final View ringViewThree;
    public final TextView titleView;
    public final View progressView;
    /**
     * Paired from/to values for each element, passed unchanged to the helpers on every frame.
     */
    public final float logoFrom;
    public final float logoTo;
    public final float ringOneFrom;
    public final float ringOneTo;
    public final float ringTwoFrom;
    public final float ringTwoTo;
    public final float ringThreeFromX;
    public final float ringThreeToX;
    public final float ringThreeFromY;
    public final float ringThreeToY;
    public final float titleFrom;
    public final float titleTo;
    /**
     * Extra size arguments, used only by the first two rings and the title.
     */
    public final float ringOneSize;
    public final float ringTwoSize;
    public final float titleSize;

    /**
     * Arguments are grouped per element. Each view comes with its from and to values; the first
     * two rings and the title also take a size, and ring three takes x and y pairs instead.
     */
    public SplashAnimationListener(SplashActivity splashActivity, ImageView imageView, float f10, float f11, View view, float f12, float f13, float f14, View view2, float f15, float f16, float f17, View view3, float f18, float f19, float f20, float f21, TextView textView, float f22, float f23, float f24, View view4) {
        this.activity = splashActivity;
        this.logoView = imageView;
        this.logoFrom = f10;
        this.logoTo = f11;
        this.ringViewOne = view;
        this.ringOneFrom = f12;
        this.ringOneTo = f13;
        this.ringOneSize = f14;
        this.ringViewTwo = view2;
        this.ringTwoFrom = f15;
        this.ringTwoTo = f16;
        this.ringTwoSize = f17;
        this.ringViewThree = view3;
        this.ringThreeFromX = f18;
        this.ringThreeToX = f19;
        this.ringThreeFromY = f20;
        this.ringThreeToY = f21;
        this.titleView = textView;
        this.titleFrom = f22;
        this.titleTo = f23;
        this.titleSize = f24;
        this.progressView = view4;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The interpolated progress, from 0 to 1, within the current repeat.
        float fraction = valueAnimator.getAnimatedFraction();

        SplashActivity.animateBounce(logoView, fraction, logoFrom, logoTo);

        // Only the rings are checked for null; the logo, title and progress views are passed
        // without a check.
        if (ringViewOne != null) {
            // Phase example: at fraction 0.9 this ring gets (0.9 + 0.18) % 1 = 0.08 while the logo
            // gets 0.9. The offsets are 0.18, 0.36, 0.54, 0.72 and 0.88.
            SplashActivity.animatePulse(ringViewOne, (fraction + 0.18f) % 1f, ringOneFrom, ringOneTo, ringOneSize);
        }

        if (ringViewTwo != null) {
            SplashActivity.animateWobble(ringViewTwo, (fraction + 0.36f) % 1f, ringTwoFrom, ringTwoTo, ringTwoSize);
        }

        if (ringViewThree != null) {
            SplashActivity.animateSweep(ringViewThree, (fraction + 0.54f) % 1f, ringThreeFromX, ringThreeToX, ringThreeFromY, ringThreeToY);
        }

        SplashActivity.animateTextFade(titleView, (fraction + 0.72f) % 1f, titleFrom, titleTo, titleSize);
        // The progress view goes through an instance method of the activity, unlike the static
        // helpers above.
        activity.animateIdleAlpha(progressView, (fraction + 0.88f) % 1f);
    }
}
