package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import RecyclerView.ViewHolder;

/**
 * Holds only the item view and adds no fields.
 */
public final class ItemViewHolder4 extends z1_2 {
    public ItemViewHolder4(View view) {
        super(view);
    }
}
