/*
 * Runs one of two steps of a horizontal flip between two ImageViews; both steps end with
 * animatedView rotating to 0 degrees over 300 ms.
 */
package app.epg;

import android.widget.ImageView;

public final class FlipAnimationTask implements Runnable {
    public final int mode;
    public final ImageView hiddenView;
    public final ImageView animatedView;

    @Override
    public final void run() {
        int mode = this.mode;
        ImageView hiddenView = this.hiddenView;
        ImageView animatedView = this.animatedView;
        switch (mode) {
            default: {
                // Any mode other than 0 removes hiddenView from layout (GONE) and resets its
                // rotation, so it is unrotated when shown again.
                hiddenView.setVisibility(8);
                hiddenView.setRotationY(0.0f);
                animatedView.animate().rotationY(0.0f).setDuration(300L).withLayer().start();
                return;
            }
            case 0: {
                // Mode 0 keeps hiddenView's space (INVISIBLE) while animatedView, fully opaque,
                // turns from -90 degrees, edge-on, to face the viewer.
                hiddenView.setVisibility(4);
                animatedView.setAlpha(1.0f);
                animatedView.setRotationY(-90.0f);
                animatedView.animate().rotationY(0.0f).setDuration(300L).withLayer().start();
                return;
            }
        }
    }

    public FlipAnimationTask(ImageView hiddenView, ImageView animatedView, int mode) {
        this.mode = mode;
        this.hiddenView = hiddenView;
        this.animatedView = animatedView;
    }
}
