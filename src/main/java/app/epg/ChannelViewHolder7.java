/*
 * RecyclerView view holder with three public view slots. The constructor leaves them null, so
 * callers must assign them after creating the holder.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ChannelViewHolder7 extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView title;
    public View container;

    public ChannelViewHolder7(View view) {
        super(view);
    }
}
