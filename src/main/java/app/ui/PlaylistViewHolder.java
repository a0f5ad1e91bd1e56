/*
 * Row holder for a playlist entry. The constructor assigns none of the public view fields, so each
 * stays null until the code that creates the holder looks it up and sets it.
 */
package app.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public TextView urlText;
    public TextView dateText;
    public TextView countText;
    public TextView statusText;
    public TextView detailText;
    public ImageButton editButton;
    public ImageButton deleteButton;
    public ImageButton actionButton;
    public ProgressBar progressBar;
    /** The row's click target (playlistContainer) in the playlist picker. */
    public View logoView;

    public PlaylistViewHolder(View itemView) {
        super(itemView);

    }
}
