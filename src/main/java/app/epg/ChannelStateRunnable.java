package app.epg;

/**
 * Posted repaint steps of the live player's channel navigator: kind 0 scrolls a row that is not
 * laid out yet into the list, kinds 1 to 3 repaint the row that lost the selection, kind 4
 * repaints the newly selected row and brings it into view.
 */
public final class ChannelStateRunnable implements Runnable {
    public final ChannelNavigatorAdapter adapter;
    public final int position;
    public final int kind;

    public ChannelStateRunnable(ChannelNavigatorAdapter adapter, int position, int kind) {
        this.adapter = adapter;
        this.position = position;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                if (adapter.recyclerView != null) {
                    adapter.recyclerView.scrollToPosition(position);
                }
                break;
            case 4:
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                adapter.ensureVisible(position);
                break;
            default:
                adapter.notifyItemChanged(position, "SELECTION_CHANGED");
                break;
        }
    }
}
