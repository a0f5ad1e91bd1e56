/*
 * RecyclerView adapter listing playlists in a dialog row layout, marking the row whose playlist id
 * equals selectedId with a checked radio icon and the selected view state. Each bound row gets a
 * ClickHandler2 built from the listener, that row's playlist and mode 29.
 */
package app.epg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.StringFormatter;
import app.util.ClickHandler2;
import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;

import java.util.List;

public final class PlaylistAdapter extends RecyclerView.Adapter {
    public final List<PlaylistEntity> items;
    public final ProfileDialogHolder listener;
    /**
     * Compared with each playlist's id during binding; since it is final, the id that gets marked
     * cannot change for this adapter.
     */
    public final long selectedId;

    public PlaylistAdapter(List<PlaylistEntity> items, long selectedId, ProfileDialogHolder listener) {
        this.items = items;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ItemViewHolder3 itemViewHolder3 = (ItemViewHolder3) holder;
        PlaylistEntity playlistEntity2 = items.get(i);
        // Only rows whose id equals selectedId are marked; if none matches, every row shows the
        // unchecked icon.
        boolean z = playlistEntity2.getPlaylistId() == this.selectedId;
        itemViewHolder3.titleView.setText(playlistEntity2.getName());
        itemViewHolder3.itemView.setSelected(z);
        ImageView indicator = itemViewHolder3.iconView;
        if (z) {
            indicator.setImageResource(R.drawable.ic_radio_button_checked_wave);
        } else {
            indicator.setImageResource(R.drawable.ic_radio_button_unchecked_wave);
        }
        View view = itemViewHolder3.itemView;
        // A new listener is set on every bind because recycled row views are reused for other
        // positions; it captures this row's playlist.
        view.setOnClickListener(new ClickHandler2(this.listener, playlistEntity2, 29));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View c = StringFormatter.inflate(viewGroup, R.layout.item_dialog_playlist, viewGroup, false);
        ItemViewHolder3 ItemViewHolder3 = new ItemViewHolder3(c);
        // The title and indicator views are looked up once here and kept in the holder, so binding
        // does not search the view tree again.
        View findViewById = c.findViewById(R.id.tvPlaylistItemName);
        ItemViewHolder3.titleView = (TextView) findViewById;
        View findViewById2 = c.findViewById(R.id.ivPlaylistSelectedIndicator);
        ItemViewHolder3.iconView = (ImageView) findViewById2;
        return ItemViewHolder3;
    }
}
