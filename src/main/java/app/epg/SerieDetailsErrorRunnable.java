/*
 * Runnable that performs one of three UI actions on the series details activity, chosen by mode.
 * Mode 0 starts the enter transition unless transitionStarted is already set. Mode 1 shows the
 * toast_erreur_chargement_asynchrone message, and any other mode shows the
 * toast_erreur_chargement_épisodes_favoris message, both as short toasts.
 */
package app.epg;

import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.SerieDetailsActivity;

public final class SerieDetailsErrorRunnable implements Runnable {
    public final int mode;

    public final SerieDetailsActivity activity;

    public SerieDetailsErrorRunnable(SerieDetailsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                // The flag check keeps a second run from starting the transition again.
                if (!activity.transitionStarted) {
                    activity.startEnterTransitionOnce();
                }
                break;
            }
            case 1: {
                Toast.makeText(activity,
                        activity.getString(R.string.toast_erreur_chargement_asynchrone), Toast.LENGTH_SHORT).show();
                break;
            }
            default: {
                Toast.makeText(activity,
                        activity.getString(R.string.toast_erreur_chargement_épisodes_favoris), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }

}
