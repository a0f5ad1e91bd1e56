/*
 * Update listener that copies an integer animator value into the dimOverlay width on each frame.
 * Mode 0 and any mode above 1 also shift drawerLayout horizontally by the same value, while mode 1
 * resizes the overlay only. The animator must produce Integer values, as ValueAnimator.ofInt does,
 * or the cast fails.
 */
package app.epg;

import com.albevo.wave_iptv.FilmsActivity;

public final class WidthAnimatorListener2 implements android.animation.ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final FilmsActivity activity;

    public WidthAnimatorListener2(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onAnimationUpdate(android.animation.ValueAnimator a) {
        switch (mode) {
            case 0: {
                Integer v = (Integer) a.getAnimatedValue();
                android.view.ViewGroup.LayoutParams lp = activity.dimOverlay.getLayoutParams();
                lp.width = v;
                // Setting the layout params again requests a layout, so the new width takes
                // effect. With a value of 240, the overlay becomes 240 px wide and the drawer
                // moves 240 px to the right.
                activity.dimOverlay.setLayoutParams(lp);

                // A null drawerLayout is skipped, so only the overlay resizes.
                if (activity.drawerLayout != null) activity.drawerLayout.setTranslationX(v);
                break;
            }
            case 1: {
                Integer w = (Integer) a.getAnimatedValue();
                android.view.ViewGroup.LayoutParams lp =
                        activity.dimOverlay.getLayoutParams();
                lp.width = w;
                activity.dimOverlay.setLayoutParams(lp);
                break;
            }
            default: {
                Integer w = (Integer) a.getAnimatedValue();
                android.view.ViewGroup.LayoutParams lp =
                        activity.dimOverlay.getLayoutParams();
                lp.width = w;
                activity.dimOverlay.setLayoutParams(lp);

                if (activity.drawerLayout != null) activity.drawerLayout.setTranslationX(w);
                break;
            }
        }
    }
}
