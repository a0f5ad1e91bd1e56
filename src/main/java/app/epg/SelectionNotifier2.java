/*
 * Runnable posted against a GroupNavigatorAdapter for one adapter position. Kinds 0 to 3 all
 * rebind that row with the "SELECTION_CHANGED" payload. Any other kind centres the row's holder if
 * one currently exists.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectionNotifier2 implements Runnable {
    public final GroupNavigatorAdapter adapter;
    public final int kind;
    public final int position;

    public SelectionNotifier2(GroupNavigatorAdapter groupNavigatorAdapter, int i, int i2) {
        this.kind = i2;
        this.adapter = groupNavigatorAdapter;
        this.position = i;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                return;
            case 1:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                return;
            case 2:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                return;
            case 3:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                return;
            default:
                GroupNavigatorAdapter groupNavigatorAdapter = this.adapter;
                // findViewHolderForAdapterPosition returns null when no holder is laid out at that
                // position. The instanceof check then skips centring.
                RecyclerView.ViewHolder viewHolder = groupNavigatorAdapter.recyclerView.findViewHolderForAdapterPosition(this.position);
                if (viewHolder instanceof NavigatorViewHolder) {
                    groupNavigatorAdapter.centerItem((NavigatorViewHolder) viewHolder);
                    return;
                }
                return;
        }
    }
}
