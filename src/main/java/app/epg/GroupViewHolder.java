/*
 * Holds one group row's views: its name, its item count and its selection marker. The holder also
 * keeps the GroupTimelineAdapter that created it.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

/**
 * ViewHolder d'une ligne de groupe.
 */
public final class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(GroupTimelineAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // Views are looked up once by id when the holder is created, so binding can reuse them.
        groupName = itemView.findViewById(R.id.tvGroupName);
        itemCount = itemView.findViewById(R.id.tvItemCount);
        ImageView dragHandle = itemView.findViewById(R.id.ivHandle);
        selectedView = itemView.findViewById(R.id.viewSelected);
    }
    public final GroupTimelineAdapter adapter;
    public final android.widget.TextView groupName;
    public final android.widget.TextView itemCount;
    /**
     * A separate view stands for the row's selected state.
     */
    public final View selectedView;
}
