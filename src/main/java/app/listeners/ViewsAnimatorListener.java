package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.TextView;

/**
 * Ends a fade of several views (kind 1: the films side menu's texts): each non-null view is left
 * shown or gone as `visible` says, with its alpha back at 1, then `then` runs.
 */
public final class ViewsAnimatorListener extends AnimatorListenerAdapter {
    public final TextView[] views;
    public final Runnable then;
    public final boolean visible;
    public final int kind;

    public ViewsAnimatorListener(TextView[] views, Runnable then, boolean visible, int kind) {
        this.views = views;
        this.then = then;
        this.visible = visible;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        for (TextView view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
                view.setAlpha(1f);
            }
        }
        if (then != null) {
            then.run();
        }
    }
}
