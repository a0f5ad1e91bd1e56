/*
 * RecyclerView holder carrying a logo view and three text views; the constructor leaves all four
 * fields null, so whoever creates it must assign them.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder4 extends RecyclerView.ViewHolder {
    public View logoView;
    public TextView subtitleText;
    public TextView titleText;
    public TextView detailText;

    public ChannelViewHolder4(View view) {
        super(view);
    }
}
