package app.sidebar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A sidebar row with a focus indicator, a title and a subtitle (ViewFocusListener 20 marks it focused).
 */
public final class SidebarRowViewHolder extends RecyclerView.ViewHolder {
    public final View indicator;
    public final TextView titleView;
    public final TextView subtitleView;

    public SidebarRowViewHolder(View itemView, View indicator, TextView titleView, TextView subtitleView) {
        super(itemView);
        this.indicator = indicator;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }
}
