/*
 * Runnable that asks the TV player listener's activity to refresh its track info; every mode value
 * takes the same path, so the mode changes nothing.
 */
package app.epg;

public final class ChannelRefreshTask implements Runnable {
    public final int mode;
    public final TvPlayerEventListener host;

    public ChannelRefreshTask(TvPlayerEventListener host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void run() {
        TvPlayerEventListener host = this.host;
        int mode = this.mode;

        switch (mode) {
            case 0:
                host.activity.refreshTrackInfo();
                return;
            default:
                host.activity.refreshTrackInfo();
        }
    }
}
