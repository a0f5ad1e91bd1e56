/*
 * Holds a group row's name, item-count and selection views, looked up by id in the row view,
 * together with the GroupTimelineAdapter that created the holder.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

public final class FocusableViewHolder extends RecyclerView.ViewHolder {
        public final GroupTimelineAdapter adapter;
        public final TextView nameView;
        public final TextView countView;
        public final View selectedView;  // Vue de sélection

        public FocusableViewHolder(GroupTimelineAdapter adapter, View v) {
            super(v);
            this.adapter = adapter;
            nameView = v.findViewById(R.id.tvGroupName);
            countView = v.findViewById(R.id.tvItemCount);
            selectedView = v.findViewById(R.id.viewSelected);
        }
    }
