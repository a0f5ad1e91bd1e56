/*
 * Sets a ProgressBar from a Runnable; the one-argument constructor chooses mode 0 and the
 * two-argument one chooses mode 1.
 */
package app.epg;

import android.widget.ProgressBar;

public final class ProgressRunnable implements Runnable {

    public final int mode;

    public final ProgressBar progressBar;

    public ProgressRunnable(ProgressBar progressBar) {
        this.mode = 0;
        this.progressBar = progressBar;
    }

    @Override
    public final void run() {
        ProgressBar progressBar = this.progressBar;
        switch (this.mode) {
            case 0:
                // Going through 0 first makes the bar move from empty to 100, which setProgress
                // clamps to the bar's max.
                progressBar.setProgress(0);
                progressBar.setProgress(100);
                break;
            default:
                progressBar.isIndeterminate();
                break;
        }
    }

    public ProgressRunnable(ProgressBar progressBar, int variant) {
        this.mode = 1;
        this.progressBar = progressBar;
    }
}
