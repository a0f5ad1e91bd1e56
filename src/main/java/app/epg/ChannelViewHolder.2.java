package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView posterView;
    public ProgressBar progressBar;

    public ChannelViewHolder(View itemView) {
        super(itemView);
    }
}
