package app.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A sidebar item with a title and a subtitle (ViewFocusListener 21 marks it focused).
 */
public final class SidebarItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;

    public SidebarItemViewHolder(View itemView, TextView titleView, TextView subtitleView) {
        super(itemView);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
