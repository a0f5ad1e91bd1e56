/*
 * Animator listener whose behavior depends on mode, with target, reverse and extra cast for that
 * mode on each callback, so a mismatched argument fails only when an event arrives. Modes without
 * a case fall through to the empty AnimatorListenerAdapter defaults.
 */
package app.epg;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * Mode 0 tracks FilmsActivity.detailsAnimator. Mode 1 swaps two views, with extra and target as
 * Views. Mode 2 drives an AnimatedViewController shown through a VisibilityRequest.
 * (Mode 2, a library step no app code creates, stays in AnimationCallbackLibraryKinds.java.)
 */
public final class AnimationCallback extends AnimatorListenerAdapter {
    public final int mode;

    public final Object target;
    public final boolean reverse;
    public final Object extra;

    public AnimationCallback(Object target, boolean reverse, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.reverse = reverse;
        this.extra = extra;
    }

    /**
     * View swap form: view is stored as extra and view1 as target.
     */
    public AnimationCallback(boolean reverse, View view, View view1) {
        super();
        this.mode = 1;
        this.reverse = reverse;
        this.extra = view;
        this.target = view1;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        switch (mode) {
            case 1: {
                // Reverse runs set up the swap before playing: extra is shown, and target starts
                // transparent and invisible.
                if (reverse) {
                    ((View) extra).setVisibility(View.VISIBLE);
                    ((View) target).setAlpha(0f);
                    ((View) target).setVisibility(View.INVISIBLE);
                }
                break;
            }
            default: {
                super.onAnimationStart(animation);
                break;
            }
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        switch (mode) {
            // Animator.cancel() also delivers onAnimationEnd afterwards, so the end path below
            // runs after this one too.
            case 0: {
                ((FilmsActivity) target).detailsAnimator = null;
                break;
            }
            default: {
                super.onAnimationCancel(animation);
                break;
            }
        }
    }

    @Override
    public void onAnimationEnd(Animator a) {
        switch (mode) {
            case 0: {
                FilmsActivity fa = (FilmsActivity) target;
                // Menu texts are hidden only after a forward run; the optional runnable in extra
                // runs last, once detailsAnimator is already null.
                if (!reverse) fa.hideMenuTexts();
                fa.detailsAnimator = null;
                GroupPinRunnable runnable = (GroupPinRunnable) extra;
                if (runnable != null) runnable.run();
                break;
            }
            case 1: {
                // Forward runs finish with extra hidden and target fully opaque and visible;
                // reverse runs keep the state they set at start.
                if (reverse) return;

                ((View) extra).setVisibility(View.INVISIBLE);
                ((View) target).setAlpha(1f);
                ((View) target).setVisibility(View.VISIBLE);
                break;
            }
            default: {
                super.onAnimationEnd(a);
                break;
            }
        }
    }

}
