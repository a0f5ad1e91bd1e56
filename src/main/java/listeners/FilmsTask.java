package listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.albevo.wave_iptv.FilmsActivity;

/**
 * End of the detail panel's collapse (kind 2, FilmsActivity.hideDetailPanelThen): the panel is
 * closed as the slide-out's end closes it (dim overlay hidden, no saved scroll, no highlighted
 * title, menu texts opaque), then the step that waited for the collapse runs.
 */
public final class FilmsTask extends AnimatorListenerAdapter {
    public final int kind;
    public final FilmsActivity activity;
    public final Runnable onComplete;

    public FilmsTask(FilmsActivity activity, Runnable onComplete, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.onComplete = onComplete;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        activity.dimOverlay.setVisibility(View.GONE);
        activity.hasSavedScroll = false;
        activity.highlightedTitle = "";
        activity.resetMenuAlpha();
        if (onComplete != null) {
            onComplete.run();
        }
    }
}
