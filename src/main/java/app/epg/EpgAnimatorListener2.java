/*
 * Listens to an EpgFragment show or hide animation, with its role chosen by which constructor
 * built it. The (fragment, show) form reacts only to the end of the animation. It drops the
 * hardware layers, hides the animated view after a hide, and after a show posts ticker tasks while
 * the fragment is attached. The (show, fragment) form reacts only to the start of a show, making
 * the animated view visible and giving it and the content container hardware layers. Errors in
 * either step are logged and not rethrown.
 */
package app.epg;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.EpgFragment;

public final class EpgAnimatorListener2 implements Animator.AnimatorListener {
    // 0: finishes the show/hide animation on end; 1: prepares the views on start
    public final int kind;
    public final EpgFragment fragment;
    public final boolean show;

    public EpgAnimatorListener2(EpgFragment epgFragment, boolean show) {
        this.kind = 0;
        this.fragment = epgFragment;
        this.show = show;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (this.kind != 0) {
            return;
        }
        try {
            // Both views go back to no layer so the hardware layers set at start do not outlive
            // the animation.
            View view = this.fragment.animatedView;
            if (view != null) {
                view.setLayerType(0, null);
            }
            this.fragment.contentContainer().setLayerType(0, null);
            // After a hide the view is set GONE and nothing else is scheduled.
            if (!this.show) {
                View hiddenView = this.fragment.animatedView;
                if (hiddenView != null) {
                    hiddenView.setVisibility(8);
                    return;
                }
                return;
            }
            EpgFragment epgFragment = this.fragment;
            // Follow-up work runs only while the fragment is added and not detached: an
            // EpgTickerTask of kind 0 is posted on the root view, and one of kind 2 is delayed by
            // 300 ms.
            if (epgFragment.isAdded() && !epgFragment.isDetached()) {
                View rootView = epgFragment.getView();
                if (rootView != null) {
                    rootView.post(new EpgTickerTask(0, epgFragment));
                }
                // Any earlier pending runnable is removed first, so repeated shows leave a single
                // delayed task on animHandler.
                Runnable runnable = epgFragment.pendingAnimRunnable;
                if (runnable != null) {
                    epgFragment.animHandler.removeCallbacks(runnable);
                }
                epgFragment.pendingAnimRunnable = new EpgTickerTask(2, epgFragment);
                epgFragment.animHandler.postDelayed(epgFragment.pendingAnimRunnable, 300L);
            }
        } catch (Exception e) {
            Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors de la fin de l'animation", e);
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        // Only instances from the second constructor with show true act here; a hide gets no
        // start-time setup.
        if (this.kind != 0 && this.show) {
            try {
                View shownView = this.fragment.animatedView;
                if (shownView != null) {
                    shownView.setVisibility(0);
                }
                View layeredView = this.fragment.animatedView;
                if (layeredView != null) {
                    layeredView.setLayerType(2, null);
                }
                this.fragment.contentContainer().setLayerType(2, null);
            } catch (Exception e) {
                Log.e("com.albevo.wave_iptv.EpgFragment", "Erreur lors du démarrage de l'animation", e);
            }
        }
    }

    /**
     * The argument order alone selects kind 1, the start-side role.
     */
    public EpgAnimatorListener2(boolean show, EpgFragment epgFragment) {
        this.kind = 1;
        this.show = show;
        this.fragment = epgFragment;
    }
}
