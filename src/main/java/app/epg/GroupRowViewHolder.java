package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

/**
 * A row of the favourite channels list (item_group): the channel name, its 1-based position and
 * the marker of the row selected for moving.
 */
public final class GroupRowViewHolder extends RecyclerView.ViewHolder {
    public final FavoriteChannelsAdapter adapter;
    public final TextView nameView;
    public final TextView countView;
    public final View selectedView;

    public GroupRowViewHolder(FavoriteChannelsAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.nameView = view.findViewById(R.id.tvGroupName);
        this.countView = view.findViewById(R.id.tvItemCount);
        this.selectedView = view.findViewById(R.id.viewSelected);
    }
}
