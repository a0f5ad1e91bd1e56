/*
 * Runs one of two per-frame actions chosen by mode. Mode 0 reads an Integer animated value and
 * applies it as the view's layout width. Any other mode invalidates the parent of a HostView
 * carried in a TaggedHolder, so that parent redraws on every frame.
 */
package app.epg;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import app.util.TaggedHolder;
import app.view.HostView;

public final class ResizeAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object target;
    public final View view;

    public ResizeAnimationListener(View view, int mode, Object target) {
        this.mode = mode;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        Object obj = this.target;
        switch (mode) {
            case 0: {
                // Animate the view width, skipping changes of 2px or less
                int width = (Integer) animator.getAnimatedValue();
                // A one-element array holding the last width applied, updated only when the layout
                // changes. With 100 stored, a value of 102 is skipped, while 103 is applied and
                // stored.
                int[] wrapWidth = (int[]) obj;
                if (Math.abs(width - wrapWidth[0]) > 2) {
                    View targetView = view;
                    ViewGroup.LayoutParams params = targetView.getLayoutParams();
                    params.width = width;
                    targetView.setLayoutParams(params);
                    wrapWidth[0] = width;
                }
                break;
            }
            default: {
                // Redraw the parent of the host view
                HostView hostView = (HostView) ((TaggedHolder) obj).target;
                ((View) hostView.host.getParent()).invalidate();
            }
        }
    }
}
