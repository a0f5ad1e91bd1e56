/*
 * RecyclerView holder with poster, title, subtitle and badge view slots; the constructor assigns
 * none of them, so each stays null until set elsewhere.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ProgramViewHolder extends RecyclerView.ViewHolder {
    public ImageView posterView;

    public TextView titleView;

    public TextView subtitleView;
    public ImageView badgeView;

    public ProgramViewHolder(View itemView) {
        super(itemView);
    }

}
