/*
 * Holds a list row's title, subtitle and thumbnail views. The constructor assigns none of them, so
 * they are set after creation.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder5 extends RecyclerView.ViewHolder {
    public TextView subtitleView;
    public TextView titleView;
    public ImageView thumbnail;

    public ItemViewHolder5(View view) {
        super(view);
    }
}
