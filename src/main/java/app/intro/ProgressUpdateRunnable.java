/*
 * Reports progress for one content type to the loading screen: mode 0 is live, 1 is series and any
 * other mode is films. Each run passes the position and total, and marks the line finished when
 * the index is the last one.
 */
package app.intro;

import com.albevo.wave_iptv.onboarding.AppIntroActivity;

/**
 * Thread UI pour progression
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final int mode;
    public final LoadM3UTask controller;
    public final int position;
    public final int total;
    public final int index;

    public ProgressUpdateRunnable(LoadM3UTask controller, int position, int total, int index, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.position = position;
        this.total = total;
        this.index = index;
    }
    
    @Override
    public final void run() {
        LoadM3UTask task;
        switch (mode) {
            case 0:
                task = this.controller;
                // The last index is total minus 1: total 10 with index 9 gives true, index 8 gives
                // false, and with total 0 only index -1 would match.
                boolean isLastLive = this.index == this.total - 1;
                AppIntroActivity.updateLoadingProgress(task.activity, "live", this.position, this.total, isLastLive);
                return;
            case 1:
                task = this.controller;
                boolean isLastSeries = this.index == this.total - 1;
                AppIntroActivity.updateLoadingProgress(task.activity, "series", this.position, this.total, isLastSeries);
                return;
            default:
                task = this.controller;
                boolean isLastFilm = this.index == this.total - 1;
                AppIntroActivity.updateLoadingProgress(task.activity, "films", this.position, this.total, isLastFilm);
        }
    }
}
