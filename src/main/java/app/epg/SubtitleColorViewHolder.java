/*
 * Row of the subtitle colour list that, when clicked, selects its colour and applies it to the
 * captions. The adapter's selectedPosition holds a colour value (the item's second), not a row
 * index. Rows are therefore found by scanning the items for a matching value. After both affected
 * rows are refreshed, the colour is written into the listener's PlayerViewState. It is then passed
 * to applyCaptionStyle with the stored size, font and edge values.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class SubtitleColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final View swatchView;
    public final TextView labelView;
    public final ImageView checkmarkView;
    public final MultiViewAdapter adapter;

    public SubtitleColorViewHolder(MultiViewAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.swatchView = itemView.findViewById(R.id.subtitleColorSwatch);
        this.labelView = (TextView) itemView.findViewById(R.id.subtitleColorLabel);
        this.checkmarkView = (ImageView) itemView.findViewById(R.id.subtitleColorCheckmark);
        itemView.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int pos = getBindingAdapterPosition();
        // The holder may be detached or pending an adapter update, in which case the click is
        // ignored.
        if (pos == RecyclerView.NO_POSITION) return;
        IntPair item = (IntPair) this.adapter.items.get(pos);
        int colorValue = item.second;
        int currentSelected = this.adapter.selectedPosition;
        // Clicking the colour that is already selected does nothing, so no rows are rebound and
        // the style is not reapplied.
        if (currentSelected == colorValue) return;

        // Find the row of the previously selected color
        int prevPos = -1;
        for (int i = 0; i < this.adapter.items.size(); i++) {
            if (((IntPair) this.adapter.items.get(i)).second == currentSelected) {
                prevPos = i;
                break;
            }
        }
        this.adapter.selectedPosition = colorValue;
        int newPos = -1;
        for (int k = 0; k < this.adapter.items.size(); k++) {

            if (((IntPair) this.adapter.items.get(k)).second == colorValue) {
                newPos = k;
                break;
            }
        }
        // Both rows are notified so that each rebinds with the new selection.
        if (prevPos >= 0) {
            this.adapter.notifyItemChanged(prevPos);
        }
        if (newPos >= 0) {
            this.adapter.notifyItemChanged(newPos);
        }
        PlayerViewState callback = (PlayerViewState) this.adapter.listener;
        if (callback != null) {
            // The chosen colour is stored in slot 0 before the style is applied, and the other
            // three values are read from slot 0 of their arrays.
            callback.groupIndices[0] = colorValue;
            int size = callback.ids[0];
            int font = callback.counts[0];
            int edge = callback.offsets[0];
            VideoPlayerActivity.applyCaptionStyle(callback.label, size, font, colorValue, edge);
        }
    }
}
