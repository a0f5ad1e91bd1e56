package app.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A sidebar action with a title and a subtitle (ViewFocusListener's other kinds mark it focused).
 */
public final class SidebarActionViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;

    public SidebarActionViewHolder(View itemView, TextView titleView, TextView subtitleView) {
        super(itemView);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
