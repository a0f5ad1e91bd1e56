/*
 * Runnable that acts on one position of an EpgMiniAdapter when it runs. Type 0 scrolls to the view
 * holder at that position if one is currently bound; types 1, 2, 3 and any other value notify that
 * item with the SELECTION_CHANGED payload.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

public final class SelectionRefreshTask implements Runnable {
    public final EpgMiniAdapter epgMiniAdapter;
    /**
     * An adapter position, used by every type.
     */
    public final int activity;
    public final int type; // 0 = défilement vers le ViewHolder de la position, sinon notification "SELECTION_CHANGED"

    public SelectionRefreshTask(EpgMiniAdapter epgMiniAdapter, int activity, int type) {
        this.type = type;
        this.epgMiniAdapter = epgMiniAdapter;
        this.activity = activity;
    }

    @Override
                public final void run() {
        switch (type) {
            case 0: {
                EpgMiniAdapter epgMiniAdapter = this.epgMiniAdapter;
                RecyclerView recyclerView = epgMiniAdapter.recyclerView;
                // The recycler view may be absent, or the position may have no bound holder, for
                // example when it is off screen; in either case nothing happens.
                if (recyclerView != null) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(this.activity);
                    if (holder instanceof MiniEpgViewHolder) {
                        epgMiniAdapter.scrollToViewHolder((MiniEpgViewHolder) holder);
                    }
                }
                break;
            }
            case 1: {
                // Passing a payload makes RecyclerView hand SELECTION_CHANGED to onBindViewHolder
                // with payloads, instead of an empty payload list.
                this.epgMiniAdapter.notifyItemChanged(this.activity, "SELECTION_CHANGED");
                break;
            }
            case 2: {
                this.epgMiniAdapter.notifyItemChanged(this.activity, "SELECTION_CHANGED");
                break;
            }
            case 3: {
                this.epgMiniAdapter.notifyItemChanged(this.activity, "SELECTION_CHANGED");
                break;
            }
            default: {
                this.epgMiniAdapter.notifyItemChanged(this.activity, "SELECTION_CHANGED");
                break;
            }
        }
    }
}
