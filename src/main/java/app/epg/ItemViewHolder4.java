/*
 * Wraps an item view in a RecyclerView ViewHolder with no fields or binding logic of its own.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

public final class ItemViewHolder4 extends RecyclerView.ViewHolder {
    public ItemViewHolder4(View view) {
        super(view);
    }
}
