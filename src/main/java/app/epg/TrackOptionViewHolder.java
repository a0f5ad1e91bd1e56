/*
 * Holds one row of a single-choice option list. Clicking a row moves the adapter's
 * selectedPosition to that row's option value, refreshes the previously selected and newly
 * selected rows, and passes the choice to the adapter's listener. Items are IntPair entries whose
 * first field is the option value, so the selection is tracked by value rather than by row index,
 * and the rows to refresh are found by scanning the list. The listener is cast to PlayerViewState,
 * whose mode decides which argument of VideoPlayerActivity.applyCaptionStyle receives the new
 * value.
 */
package app.epg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.ArrayList;

public final class TrackOptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final MultiViewAdapter adapter;
    public final TextView labelView;
    public final ImageView checkmarkView;

    public TrackOptionViewHolder(MultiViewAdapter multiViewAdapter, View view) {
        super(view);
        this.adapter = multiViewAdapter;
        this.labelView = (TextView) view.findViewById(R.id.subtitleTextOptionLabel);
        this.checkmarkView = (ImageView) view.findViewById(R.id.subtitleTextOptionCheckmark);
        // The whole row is clickable and routes to onClick below.
        view.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        int bindingAdapterPosition = getBindingAdapterPosition();
        // -1 is RecyclerView.NO_POSITION, which is returned while the holder is detached or the
        // adapter is updating; such clicks are ignored.
        if (bindingAdapterPosition != -1) {
            MultiViewAdapter multiViewAdapter = this.adapter;
            ArrayList items = multiViewAdapter.items;
            // Option value of the clicked row, e.g. a row holding IntPair(5, …) gives 5.
            int i = ((IntPair) items.get(bindingAdapterPosition)).first;
            // Clicking the option that is already selected does nothing, so no refresh and no
            // callback happen.
            if (multiViewAdapter.selectedPosition != i) {
                // Rows holding the previous and the new selection, to refresh both
                int i2 = -1;
                // Finds the first row holding the old value; i2 stays -1 if no row has it, and
                // that refresh is then skipped.
                for (int i4 = 0; i4 < items.size(); i4++) {
                    if (((IntPair) items.get(i4)).first == multiViewAdapter.selectedPosition) {
                        i2 = i4;
                        break;
                    }
                }
                // Set before the refresh calls so that the rows rebound afterwards see the new
                // selection.
                multiViewAdapter.selectedPosition = i;
                int i3 = -1;
                for (int i5 = 0; i5 < items.size(); i5++) {
                    if (((IntPair) items.get(i5)).first == i) {
                        i3 = i5;
                        break;
                    }
                }
                if (i2 >= 0) {
                    multiViewAdapter.notifyItemChanged(i2);
                }
                if (i3 >= 0) {
                    multiViewAdapter.notifyItemChanged(i3);
                }
                // The cast is unchecked, so a listener of any other type throws ClassCastException
                // here.
                PlayerViewState playerViewState = (PlayerViewState) multiViewAdapter.listener;
                if (playerViewState != null) {
                    // Mode 0 puts the new value in the second argument, mode 1 in the last, and
                    // any other mode in the third; the remaining arguments come from index 0 of
                    // the state's arrays.
                    switch (playerViewState.mode) {
                        case 0:
                            // groupIndices[0] records the choice in every mode before the style is
                            // applied.
                            playerViewState.groupIndices[0] = i;
                            VideoPlayerActivity.applyCaptionStyle(playerViewState.label, i, playerViewState.ids[0], playerViewState.counts[0], playerViewState.offsets[0]);
                            return;
                        case 1:
                            playerViewState.groupIndices[0] = i;
                            VideoPlayerActivity.applyCaptionStyle(playerViewState.label, playerViewState.ids[0], playerViewState.counts[0], playerViewState.offsets[0], i);
                            return;
                        default:
                            playerViewState.groupIndices[0] = i;
                            VideoPlayerActivity.applyCaptionStyle(playerViewState.label, playerViewState.ids[0], i, playerViewState.counts[0], playerViewState.offsets[0]);
                            return;
                    }
                }
            }
        }
    }
}
