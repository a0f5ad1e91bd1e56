package androidx.leanback.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.AutoScrollTextView;

/**
 * End of a view's animation, chosen by kind. Kind 5: each new cycle of the auto-scrolling text
 * starts again from the top, and the view lets go of the animator once it ended. Kind 6: a label
 * faded out is removed from the layout.
 */
public final class ViewAnimationEndListener extends AnimatorListenerAdapter {
    public final Object target;
    public final int kind;

    public ViewAnimationEndListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        if (kind == 5) {
            AutoScrollTextView view = (AutoScrollTextView) target;
            view.scrollTo(0, 0);
            view.scrollPosition = 0f;
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 5) {
            AutoScrollTextView view = (AutoScrollTextView) target;
            if (view.animator == animation) {
                view.animator = null;
            }
        } else {
            ((View) target).setVisibility(View.GONE);
        }
    }
}
