/*
 * Reacts to animator events for an EpgFragment, with the mode given at construction picking the
 * behaviour. In mode 1, starting an animation moves the overlay and the content container onto
 * hardware layers. In mode 0, ending an animation drops those layers, hides the overlay and clears
 * the fragment's overlayVisible and animationRunning flags. Any other mode restores focus when the
 * animation ends, but only while the fragment is attached and its overlay is closed.
 */
package app.epg;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

public final class AnimationEndListener implements Animator.AnimatorListener {
    /**
     * Picks the branch each callback takes: 0 finishes closing the overlay, 1 prepares layers for
     * the coordinated animation, and any other value restores focus at the end.
     */
    public final int mode;
    public final EpgFragment fragment;

    public AnimationEndListener(int mode, EpgFragment epgFragment) {
        this.mode = mode;
        this.fragment = epgFragment;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationCancel(Animator animator) {
        int i = this.mode;
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationStart(Animator animator) {
        EpgFragment epgFragment = this.fragment;
        switch (this.mode) {
            case 0:
                return;
            case 1:
                try {
                    View view = epgFragment.overlayView;
                    if (view != null) {
                        // Layer type 2 is View.LAYER_TYPE_HARDWARE; mode 0's end handler sets it
                        // back to 0, LAYER_TYPE_NONE.
                        view.setLayerType(2, null);
                    }
                    epgFragment.getContentContainer().setLayerType(2, null);
                    return;
                } catch (Exception e) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du d\u00e9marrage de l'animation coordonn\u00e9e", e);
                    return;
                }
            default:
                return;
        }
    }

    @Override // android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        EpgFragment epgFragment = this.fragment;
        switch (this.mode) {
            case 0:
                try {
                    View view = epgFragment.overlayView;
                    if (view != null) {
                        view.setLayerType(0, null);
                    }
                    epgFragment.getContentContainer().setLayerType(0, null);
                    View view2 = epgFragment.overlayView;
                    if (view2 != null) {
                        // Visibility 8 is View.GONE, so the closed overlay takes no space in the
                        // layout.
                        view2.setVisibility(8);
                    }
                    epgFragment.overlayVisible = false;
                    epgFragment.animationRunning = false;
                    return;
                } catch (Exception e) {
                    Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la fin de l'animation coordonn\u00e9e", e);
                    // The running flag is cleared even when cleanup throws, so it never stays set
                    // after a failed end handler.
                    epgFragment.animationRunning = false;
                    return;
                }

            case 1:
                return;

            default:
                // Focus moves only if the fragment is added, not detached and the overlay is
                // closed; otherwise the call is skipped.
                if (epgFragment.isAdded() && !epgFragment.isDetached() && !epgFragment.overlayVisible) {
                    epgFragment.restoreFocus(true);
                    return;
                }
                return;
        }
    }
}
