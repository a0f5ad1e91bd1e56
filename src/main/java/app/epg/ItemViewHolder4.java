package app.epg;

import android.view.View;

import androidx.recyclerview.widget.z1_2;

/**
 * Holds only the item view and adds no fields.
 */
public final class ItemViewHolder4 extends z1_2 {
    public ItemViewHolder4(View view) {
        super(view);
    }
}
