/*
 * Which view is marked selected depends on kind: 0 and 4 pick selectedTextB, 1 picks
 * selectedTextC, 2 picks titleText, and 3 and any other value pick selectedTextA.
 */
package app.epg;

/**
 * Each {@code run()} calls {@code setSelected(true)} on a specific TextView of a
 * {@link app.epg.ContentViewHolder2}.
 */
public final class SelectViewRunnable implements Runnable {

    public final int kind;
    public final ContentViewHolder2 holder;

    public SelectViewRunnable(ContentViewHolder2 holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (kind) {
            // The chosen view must already be assigned on the holder, or run throws
            // NullPointerException.
            case 0: holder.selectedTextB.setSelected(true); break;
            case 1: holder.selectedTextC.setSelected(true); break;
            case 2: holder.titleText.setSelected(true); break;
            case 3: holder.selectedTextA.setSelected(true); break;
            case 4: holder.selectedTextB.setSelected(true); break;
            default: holder.selectedTextA.setSelected(true); break;
        }
    }
}
