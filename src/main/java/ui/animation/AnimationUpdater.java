/*
 * Animator update listener shared by several Material components, where the kind picks the target
 * type and how the current animated value is applied. Kind 1 drives the interpolation of a bottom
 * sheet's shape drawable, kind 2 scrolls a tab layout horizontally, kind 3 passes the float to a
 * member of a text input layout, and other kinds only invalidate a view. The target is cast on
 * every update, so it must match the kind.
 */
package ui.animation;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import shape.ShapeDrawable;

public final class AnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdater(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.kind) {
            case 0:
                ((Float) valueAnimator.getAnimatedValue()).floatValue();
                throw null;
            case 1:
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                ShapeDrawable shapeDrawable = ((BottomSheetBehavior) this.target).l;
                // A sheet without a shape drawable ignores the update.
                if (shapeDrawable != null) {
                    shapeDrawable.setInterpolation(floatValue);
                }
                return;
            case 2:
                ((TabLayout) this.target).scrollTo(((Integer) valueAnimator.getAnimatedValue()).intValue(), 0);
                return;
            case 3:
                ((TextInputLayout) this.target).x0.l(((Float) valueAnimator.getAnimatedValue()).floatValue());
                return;
            default:
                ((View) this.target).invalidate();
                return;
        }
    }
}
