package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * End of the films screen's section fade (kind 3, FilmsActivity.animateDetailsThen): whether the
 * fade ends or is cancelled, the section drops its hardware layer and is fully opaque again, and
 * the activity forgets the fade when it is still the current one.
 */
public final class ViewAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final FilmsActivity activity;
    public final View section;

    public ViewAnimatorListener(FilmsActivity activity, View section, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        finish(animation);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        finish(animation);
    }

    private void finish(Animator animation) {
        section.setLayerType(View.LAYER_TYPE_NONE, null);
        section.setAlpha(1f);
        if (activity.focusAnimatorSet == animation) {
            activity.focusAnimatorSet = null;
        }
    }
}
