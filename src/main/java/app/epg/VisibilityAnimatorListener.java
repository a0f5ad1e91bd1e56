/*
 * Reacts to animator callbacks by mode. Modes 0 and 1 hide the TextView target once the animation
 * ends. Other modes switch off child layout animation on the playback controls grid when the
 * animation starts. At the end they switch it back on only if the controls overlay is visible.
 */
package app.epg;

import android.animation.Animator;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.PlaybackSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.VerticalGridView;

/**
 * Animator listener that hides a TextView when the animation ends (modes 0 and 1),
 * or toggles the child layout animation of a PlaybackSupportFragment's grid (other modes).
 */
public final class VisibilityAnimatorListener implements Animator.AnimatorListener {

    /**
     * Fixes how target is cast: as a TextView for 0 and 1, otherwise as a PlaybackSupportFragment;
     * a mismatch throws ClassCastException inside the callback.
     */
    public final int mode;

    public final Object target;

    public VisibilityAnimatorListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    private void ignoreStartEvent(Animator animation) {
    }

    private void ignoreEndEvent(Animator animation) {
    }

    private void ignoreCancelEvent(Animator animation) {
    }

    private void ignoreRepeatEvent(Animator animation) {
    }

    private void ignoreFirstEvent(Animator animation) {
    }

    private void ignoreLastEvent(Animator animation) {
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
        switch (mode) {
            case 0 -> {
            }

            case 1 -> {
            }

            default -> {
                PlaybackSupportFragment fragment = (PlaybackSupportFragment) target;

                // gridOf returns null when the dock holds no RowsSupportFragment, and the check
                // keeps setAnimateChildLayout from being called on null.
                if (gridOf(fragment) != null) {
                    gridOf(fragment).setAnimateChildLayout(false);
                }
            }
        }
    }

    /** The controls' grid: the rows fragment the playback fragment docks its controls in. */
    private static VerticalGridView gridOf(PlaybackSupportFragment fragment) {
        // Finds the rows fragment by the leanback controls dock id in the child fragment manager.
        // The instanceof test yields null when nothing is there or when the fragment is of another
        // type.
        Fragment rows = fragment.getChildFragmentManager().findFragmentById(androidx.leanback.R.id.playback_controls_dock);
        return rows instanceof RowsSupportFragment ? ((RowsSupportFragment) rows).getVerticalGridView() : null;
    }

    private void ignoreAltStart(Animator animation) {
    }

    private void ignoreAltEnd(Animator animation) {
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        switch (mode) {
            case 0 -> {
                ((TextView) target).setVisibility(View.GONE);
            }

            case 1 -> {
                ((TextView) target).setVisibility(View.GONE);
            }

            default -> {
                PlaybackSupportFragment fragment = (PlaybackSupportFragment) target;

                // When the overlay is not visible the grid keeps the disabled child animation set
                // in onAnimationStart.
                if (fragment.isControlsOverlayVisible()) {
                    if (gridOf(fragment) != null) {
                        gridOf(fragment).setAnimateChildLayout((true));
                    }
                } else {
                    VerticalGridView view = gridOf(fragment);
                    if (view != null && view.getSelectedPosition() == 0) {
                        var viewHolder = (androidx.leanback.widget.ItemBridgeAdapter.ViewHolder) view.findViewHolderForAdapterPosition(0);
                    }
                }
            }
        }
    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        int mode = this.mode;
    }

    @Override
    public void onAnimationRepeat(@NonNull Animator animation) {
        int mode = this.mode;
    }
} // end VisibilityAnimatorListener
