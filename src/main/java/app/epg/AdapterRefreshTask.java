/*
 * Runnable that tells the films screen's adapter the item at position changed, passing the Bundle
 * as the change payload. The adapter can then do a partial rebind of that row instead of a full
 * one. id picks the branch.
 */
package app.epg;

public final class AdapterRefreshTask implements java.lang.Runnable
{
    public final android.os.Bundle payload;
    public final com.albevo.wave_iptv.FilmsActivity activity;
    public final int position;
    public final int id;

    public AdapterRefreshTask(com.albevo.wave_iptv.FilmsActivity activity, int position, android.os.Bundle payload, int id) {
        this.id = id;
        this.activity = activity;
        this.position = position;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (id) {
            case 0:
                this.activity.filmsAdapter.notifyItemChanged(this.position, this.payload);
                return;
            default:
                this.activity.filmsAdapter.notifyItemChanged(this.position, this.payload);
                return;
    }
    }
}
