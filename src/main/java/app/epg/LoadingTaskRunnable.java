package app.epg;

import com.albevo.wave_iptv.M3ULoadingActivity;

/**
 * Action 0 finishes loading on the M3ULoadingActivity held by owner. Any other value updates its
 * progress.
 */
public final class LoadingTaskRunnable implements Runnable {
    public final int action;
    public final androidx.viewpager2.adapter.b_2 owner;

    public LoadingTaskRunnable(androidx.viewpager2.adapter.b_2 owner, int i) {
        this.action = i;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ((M3ULoadingActivity) this.owner.b).loadingController.finish();
                return;
            default:
                ((M3ULoadingActivity) this.owner.b).progressController.update();
                return;
        }
    }
}
