/*
 * Consumer that applies a Boolean favourite flag to a ContentViewHolder2. All three kind branches
 * behave the same way. The value is applied only while the holder still has an adapter position,
 * because -1 is RecyclerView's NO_POSITION for a holder no longer bound to an item.
 */
package app.epg;

import java.util.function.Consumer;

public final class BooleanConsumer implements Consumer {
    public final int kind;
    public final ContentViewHolder2 holder;

    public BooleanConsumer(ContentViewHolder2 contentViewHolder2, int i) {
        this.kind = i;
        this.holder = contentViewHolder2;
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        // The cast assumes every accepted value is a Boolean, and any other type throws
        // ClassCastException.
        Boolean bool = (Boolean) obj;
        ContentViewHolder2 contentViewHolder2 = this.holder;
        switch (i) {
            case 0:
                if (contentViewHolder2.getAdapterPosition() != -1) {
                    contentViewHolder2.setFavorite(bool);
                    return;
                }
                return;
            case 1:
                if (contentViewHolder2.getAdapterPosition() != -1) {
                    contentViewHolder2.setFavorite(bool);
                    return;
                }
                return;
            default:
                if (contentViewHolder2.getAdapterPosition() != -1) {
                    contentViewHolder2.setFavorite(bool);
                    return;
                }
                return;
        }
    }
}
