package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/** Runs the given step once an animation ended (kind 1: the content swap after a fade-out). */
public final class EndActionAnimatorListener extends AnimatorListenerAdapter {
    public final Runnable action;
    public final int kind;

    public EndActionAnimatorListener(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        action.run();
    }
}
