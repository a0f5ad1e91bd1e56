/*
 * RecyclerView view holder whose public, mutable fields hold a card, text views, images, a switch
 * and a progress bar; the constructor assigns none of them, so each stays null until a caller sets
 * it.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ChannelViewHolder
 */
public final class ChannelViewHolder extends RecyclerView.ViewHolder {
    public CardView cardView;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView imageView;
    public SwitchCompat switchView;
    public TextView titleView;
    public ImageView posterView;
    public ProgressBar progressBar;
    public ChannelViewHolder(View v) {
        super(v);
    }
}
