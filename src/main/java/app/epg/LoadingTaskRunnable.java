/*
 * Posted work for the M3U loading screen, reached through a page-change callback's screen: action
 * 0 finishes the loading controller, and any other action updates the progress controller.
 */
package app.epg;

import com.albevo.wave_iptv.M3ULoadingActivity;

public final class LoadingTaskRunnable implements Runnable {
    public final int action;
    public final androidx.viewpager2.adapter.ScreenPageChangeCallback owner;

    public LoadingTaskRunnable(androidx.viewpager2.adapter.ScreenPageChangeCallback owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ((M3ULoadingActivity) this.owner.screen).loadingController.finish();
                return;
            default:
                ((M3ULoadingActivity) this.owner.screen).progressController.update();
                return;
        }
    }
}
