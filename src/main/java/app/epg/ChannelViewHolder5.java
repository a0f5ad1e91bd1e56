/*
 * Holds a channel row's item view. The constructor leaves the logo, badge and title fields null,
 * and they are set elsewhere.
 */
package app.epg;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder personnalisé pour un channel
 */
public final class ChannelViewHolder5 extends RecyclerView.ViewHolder {
    public ImageView logo;
    public ImageView badge;
    public TextView title;

    public ChannelViewHolder5(View itemView) {
        super(itemView);
    }

    /**
     * Changes the item view's selected state, which drives state-list drawables; the logged
     * position is -1 when the holder is not bound.
     */
    public void updateSelectionState(boolean isSelected) {
        this.itemView.setSelected(isSelected);
        Log.v("ChannelNavigatorAdapter", "ViewHolder " + getBindingAdapterPosition() + " - updateSelectionState: " + isSelected);
    }
}
