/*
 * Runnable that calls notifyItemChanged with no payload for one adapter position fixed at
 * construction, so the row is fully rebound; both kinds do the same. The position is not checked
 * again, so it must still be valid when the runnable executes.
 */
package app.adapters;

public final class ItemChangeNotifier implements Runnable {
    public final FilmHistoryAdapter adapter;

    public final int kind;
    public final int position;

    public ItemChangeNotifier(FilmHistoryAdapter filmHistoryAdapter, int i, int i2) {
        this.kind = i2;
        this.adapter = filmHistoryAdapter;
        this.position = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.adapter.notifyItemChanged(this.position);
                return;
            default:
                this.adapter.notifyItemChanged(this.position);
                return;
        }
    }
}
