/*
 * Scrub listener for the TV player's time bar. While the user drags, it keeps the spinner shown
 * and the time display following the thumb. On release it schedules hideSpinnerTask 1500 ms later.
 */
package app.epg;

public final class ScrubListener implements androidx.media3.ui.TimeBar.OnScrubListener
{
    public final com.albevo.wave_iptv.VideoPlayerActivity_TV activity;

    public ScrubListener(com.albevo.wave_iptv.VideoPlayerActivity_TV activity) {
        this.activity = activity;
    }

    @Override
    public void onScrubStart(androidx.media3.ui.TimeBar timeBar, long position) {
        // Cancels any pending hide so the spinner does not vanish mid-drag.
        activity.controlsHandler.removeCallbacks(activity.hideSpinnerTask);
        activity.setSpinnerVisible(true);
        activity.updateTimeDisplay(position);
    }

    @Override
    public void onScrubMove(androidx.media3.ui.TimeBar timeBar, long position) {
        activity.updateTimeDisplay(position);
    }

    @Override
    public void onScrubStop(androidx.media3.ui.TimeBar timeBar, long position, boolean canceled) {
        // A cancelled scrub shows the player's real position instead of the last dragged one.
        if (canceled && activity.player != null) {
            long currentPos = activity.player.getCurrentPosition();
            position = currentPos;
        }
        activity.updateTimeDisplay(position);

        android.os.Handler handler = activity.controlsHandler;
        java.lang.Runnable postHideTask = activity.hideSpinnerTask;

        // Removing first leaves only one hide pending, even after repeated scrubs.
        handler.removeCallbacks(postHideTask);
        handler.postDelayed(postHideTask, 1500L);
    }
}
