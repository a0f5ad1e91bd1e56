/*
 * Minimal RecyclerView holder that keeps only the item view it is given.
 */
package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder2 extends RecyclerView.ViewHolder {
    public ItemViewHolder2(View view) {
        super(view);
    }
}
