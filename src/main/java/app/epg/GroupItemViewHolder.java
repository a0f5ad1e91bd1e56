/*
 * Holds a group row's name, count and accent views, looked up once by id from the row layout so
 * each bind reuses them.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

public final class GroupItemViewHolder extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView countView;
    public final View accentView;

    public GroupItemViewHolder(View view) {
        super(view);
        this.nameView = (TextView) view.findViewById(R.id.tvGroupName);
        this.countView = (TextView) view.findViewById(R.id.tvGroupCount);
        this.accentView = view.findViewById(R.id.viewAccent);
    }
}
