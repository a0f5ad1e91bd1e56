/*
 * RecyclerView view holder with title and icon fields; the constructor leaves both null for the
 * binding code to assign.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder3 extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;

    public ItemViewHolder3(View view) {
        super(view);
    }
}
