package app.epg;

import android.os.AsyncTask;
import android.view.View;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * The loading modal of the playlist loading screen (the progress views and the stop button that
 * startLoading shows). LoadingTaskRunnable 0 finishes it, its other kind brings it up to date with
 * the running import.
 */
public final class M3uLoadingIndicator {
    public final M3ULoadingActivity activity;

    public M3uLoadingIndicator(M3ULoadingActivity activity) {
        this.activity = activity;
    }

    /** Hides the modal and the stop button, and gives the load button back, as after a load. */
    public final void finish() {
        show(false);
        View loadButton = activity.findViewById(R.id.btnLoad);
        if (loadButton != null) loadButton.setEnabled(true);
    }

    /** Shows the modal and the stop button while an import runs, and hides them otherwise. */
    public final void update() {
        PlaylistLoadTask2 task = activity.importTask;
        show(task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.cancelled);
    }

    private void show(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        View modal = activity.findViewById(R.id.loadingModal);
        if (modal != null) modal.setVisibility(visibility);
        if (activity.stopButton != null) activity.stopButton.setVisibility(visibility);
    }
}
