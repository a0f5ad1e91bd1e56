/*
 * Reacts to two kinds of LiveData values for ChannelVisibilityListFragment, chosen by mode. Mode 0
 * takes a playlist id and reloads the channels; any other mode takes a SortOrder, relabels the
 * sort button and resorts the list.
 */
package app.epg;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.ChannelVisibilityListFragment;

public final class ChannelVisibilityObserver implements Observer {
    public final int mode;
    public final ChannelVisibilityListFragment fragment;

    @Override
    public final void onChanged(Object t) {
        switch (mode) {
            case 0: {
                Long localId = (Long) t;
                // A null id is stored as -1. The source id is read from userIdLiveData's current
                // value at this moment, not observed, and also falls back to -1.
                this.fragment.playlistId = localId != null ? localId : -1L;
                Long sourceId = (Long) this.fragment.channelRepository.userIdLiveData.getValue();
                this.fragment.sourceId = sourceId != null ? sourceId : -1L;
                this.fragment.loadChannels();
                break;
            }
            default: {
                SortOrder order = (SortOrder) t;
                TextView sortButton = this.fragment.alphabeticalSortButton;
                if (sortButton != null) {
                    // Null counts as NONE only for the label; sortChannels still receives the raw
                    // value. ALPHA_ASC shows the Z-A text, and every other order shows the A-Z
                    // text.
                    if (order == null) {
                        order = SortOrder.NONE;
                    }
                    if (order == SortOrder.ALPHA_ASC) {
                        sortButton.setText(R.string.button_channel_sort_alpha_za);
                    } else {
                        sortButton.setText(R.string.button_channel_sort_alpha_az);
                    }
                }
                this.fragment.sortChannels((SortOrder) t, true);
                break;
            }
        }
    }

    public ChannelVisibilityObserver(ChannelVisibilityListFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }
}
