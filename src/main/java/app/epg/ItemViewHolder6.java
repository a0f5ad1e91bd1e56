/*
 * Holds the views for one list row. The constructor assigns none of them, so the code that creates
 * the holder must set each field before any use.
 */
package app.epg;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ItemViewHolder6 extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView valueView;
    public TextView badgeView;
    public ProgressBar progressBar;
    public TextView statusView;
    public TextView detailView;

    public ItemViewHolder6(View view2) {
        super(view2);
    }
}
