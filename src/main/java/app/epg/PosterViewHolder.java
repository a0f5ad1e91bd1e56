package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One episode row of EpisodeAdapter: onCreateViewHolder assigns the poster, the title and the
 * watch progress bar from item_episode.
 */
public final class PosterViewHolder extends RecyclerView.ViewHolder {
    public ImageView posterView;
    public TextView titleView;
    public ProgressBar progressBar;

    public PosterViewHolder(View view) {
        super(view);
    }
}
