/*
 * Row holder whose nested list, title and icon fields start null; the caller must assign them
 * after construction.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RowViewHolder2 extends RecyclerView.ViewHolder {
    public RecyclerView recyclerView;
    public TextView titleView;
    public ImageView iconView;

    public RowViewHolder2(View itemView) {
        super(itemView);
    }
}
