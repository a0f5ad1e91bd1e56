/*
 * Holds the views of one channel row for MultiViewAdapter: the selection overlay, the name and
 * status texts and the visibility switch are looked up once in the constructor, so binding code
 * can reuse them without repeated findViewById calls.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;

/**
 * ViewHolder pour un canal (Juste les vues)
 */
public final class ChannelViewHolder6 extends RecyclerView.ViewHolder {
    public final TextView nameView;
    public final TextView statusView;
    public final SwitchCompat visibilitySwitch;
    public final View selectionView;
    public final MultiViewAdapter adapter;

    public ChannelViewHolder6(MultiViewAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // A layout that lacks one of these ids leaves that field null instead of failing here.
        selectionView = itemView.findViewById(R.id.viewSelection);
        nameView = (TextView) itemView.findViewById(R.id.textChannelName);
        statusView = (TextView) itemView.findViewById(R.id.textChannelStatus);
        visibilitySwitch = (SwitchCompat) itemView.findViewById(R.id.switchChannelVisibility);

    }
}
