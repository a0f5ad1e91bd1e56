/*
 * Runs one step of the loading screen, picked by step. Step 0 reads the launch intent, builds the
 * intent for the next screen and starts loading a series or a movie, turning each failure into a
 * shown error. Steps 1 and 2 mark the data ready, and any other step marks the animation done.
 * Each then calls startIfReady, so data loading and the animation can finish in either order.
 */
package app.epg;

import android.content.Intent;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.LoadingActivity;

public final class LoadingStepTask implements Runnable {
    public final LoadingActivity activity;
    public final int step;

    public LoadingStepTask(LoadingActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        LoadingActivity activity = this.activity;
        switch (this.step) {
            case 0:
                try {
                    activity.extras = activity.getIntent().getBundleExtra("data");
                    String className = activity.getIntent().getStringExtra("next_activity");
                    // Both the "data" bundle and the "next_activity" class name must be present;
                    // this check runs before Class.forName, so a null name never reaches it.
                    if (activity.extras == null || className == null) {
                        activity.showError("Données d'intention manquantes");
                        return;
                    }
                    activity.intent = new Intent(activity, Class.forName(className));
                    activity.loadCredentials();
                } catch (ClassNotFoundException e2) {
                    activity.showError(activity.getString(R.string.error_lors_de_initialisation));
                    return;
                }
                try {
                    // A missing type defaults to an empty string, which matches neither branch and
                    // ends in the unsupported-type error.
                    String type = activity.extras.getString("type", "");
                    if ("series".equals(type)) {
                        activity.loadSeries();
                    } else if ("movie".equals(type)) {
                        activity.loadMovie();
                    } else {
                        activity.showError(activity.getString(R.string.error_type_contenu_non_supporte));
                    }
                } catch (Exception e) {
                    activity.showError(activity.getString(R.string.error_chargement));
                }
                return;
            case 1:
                activity.dataReady = true;
                activity.startIfReady();
                return;
            case 2:
                activity.dataReady = true;
                activity.startIfReady();
                return;
            default:
                activity.animationDone = true;
                activity.startIfReady();
                return;
        }
    }
}
