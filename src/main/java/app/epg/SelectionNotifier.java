/*
 * Runnable for one position of a ChannelNavigatorAdapter: mode 0 centres that item's view holder,
 * and every other mode sends a partial change with the "SELECTION_CHANGED" payload.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectionNotifier implements Runnable {
    public final ChannelNavigatorAdapter adapter;
    public final int position;
    public final int mode;

    public SelectionNotifier(ChannelNavigatorAdapter adapter, int position, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ChannelNavigatorAdapter adapter = this.adapter;
                RecyclerView.ViewHolder holder = adapter.recyclerView.findViewHolderForAdapterPosition(this.position);
                // The holder is null when the item is not laid out, and then nothing scrolls.
                if (holder instanceof ChannelViewHolder5) {
                    adapter.scrollItemToCenter((ChannelViewHolder5) holder);
                }
                return;
            case 1:
                // With a payload, the adapter can rebind just the selection state instead of the
                // whole row.
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                return;
            case 2:
            case 3:
            default:
                this.adapter.notifyItemChanged(this.position, "SELECTION_CHANGED");
                return;
        }
    }
}
