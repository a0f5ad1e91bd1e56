/*
 * Runs a deferred framerate action on the host's player activity. The activity is read from
 * host.activity each time run() executes, not when the task is built. Each saved-framerate branch
 * does nothing when no option is stored.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.framerate.FrameRateOption;

/**
 * Action différée sur le lecteur, choisie selon {@code mode} :
 * - modes 0 et 4 : applique le framerate du flux.
 * - autres modes : lit le framerate mémorisé et l'applique s'il existe.
 */
public final class PlayerTaskRunner implements Runnable {

    /** Mode de dispatch : détermine quelle opération exécuter dans {@link #run()}. */
    public final int mode;

    /** Owner du listener : permet d'accéder à {@code activity}. */
    public final PlaybackAnalyticsListener host;

    /**
     * Any int is accepted; values outside 0 to 4 take the default branch, which behaves like modes
     * 1 to 3.
     */
    public PlayerTaskRunner(PlaybackAnalyticsListener host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                PlaybackAnalyticsListener lis = host;
                VideoPlayerActivity_TV activity = lis.activity;
                activity.applyFramerateIfReady();
                return;
            }
            case 1: {
                VideoPlayerActivity_TV activity = host.activity;
                // loadSavedFramerate returning null means no option is stored, so the current
                // framerate is left unchanged.
                FrameRateOption saved = activity.loadSavedFramerate();
                if (saved != null) {
                    activity.applySavedFramerate(saved);
                }
                return;
            }
            case 2: {
                VideoPlayerActivity_TV activity = host.activity;
                FrameRateOption saved = activity.loadSavedFramerate();
                if (saved != null) {
                    activity.applySavedFramerate(saved);
                }
                return;
            }
            case 3: {
                VideoPlayerActivity_TV activity = host.activity;
                FrameRateOption saved = activity.loadSavedFramerate();
                if (saved != null) {
                    activity.applySavedFramerate(saved);
                }
                return;
            }
            case 4: {
                PlaybackAnalyticsListener lis = host;
                VideoPlayerActivity_TV activity = lis.activity;
                activity.applyFramerateIfReady();
                return;
            }
            default: {
                VideoPlayerActivity_TV activity = host.activity;
                FrameRateOption saved = activity.loadSavedFramerate();
                if (saved != null) {
                    activity.applySavedFramerate(saved);
                }
                return;
            }
        }
    }
}
