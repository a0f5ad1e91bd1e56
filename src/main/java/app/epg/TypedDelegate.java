package app.epg;

import android.view.View;

import com.albevo.wave_iptv.VideoPlayerActivity;

import app.util.PremiumCallback;

/**
 * Callback holder whose `kind` tells what `target` is: 11 the films screen (section adapters open
 * items through it), 12 the group management screen (group list changes), 13 the player, where
 * run() opens the episode's information panel, also as the premium callback of that panel (granted: open it).
 */
public final class TypedDelegate implements Marker, Runnable, PremiumCallback {
    public final Object target;
    public final int kind;

    public TypedDelegate(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind != 13) return;
        VideoPlayerActivity activity = (VideoPlayerActivity) target;
        if (activity.filmInfoPanel == null || activity.filmInfoVisible) return;
        activity.bindEpisodeDetails();
        activity.hideControls();
        activity.filmInfoPanel.setVisibility(View.VISIBLE);
        // VisibilityAnimationListener 0 marks the panel visible once it has slid in.
        activity.filmInfoPanel.startAnimation(activity.slideInLeftAnim);
    }

    @Override
    public final void onConfirm() {
        run();
    }

    @Override
    public final void onClose() {
    }
}
