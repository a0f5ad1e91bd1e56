package app.anim;

import android.animation.ValueAnimator;
import android.widget.TextView;

/**
 * Gives each view of a fade the animator's current value as its alpha (kind 1: the films side
 * menu's texts); null entries are skipped.
 */
public final class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TextView[] views;
    public final int kind;

    public AlphaUpdateListener(TextView[] views, int kind) {
        this.views = views;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float alpha = (Float) animation.getAnimatedValue();
        for (TextView view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }
}
