package app.epg;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The "clear history" row at the top of the live player's channel history list.
 */
public final class ClearHistoryViewHolder extends RecyclerView.ViewHolder {
    public ClearHistoryViewHolder(View itemView) {
        super(itemView);
    }
}
