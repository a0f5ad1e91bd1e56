/*
 * Holds a label TextView, a mode and four int arrays: groupIndices, ids, counts and offsets. The
 * VideoPlayerActivity argument is accepted but kept in no field.
 */
package app.epg;

import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerViewState {
    public final int mode;
    public final int[] groupIndices;
    public final TextView label;
    public final int[] ids;
    public final int[] counts;
    public final int[] offsets;

    public PlayerViewState(VideoPlayerActivity videoPlayerActivity, int[] groupIndices, TextView textView, int[] ids, int[] counts, int[] offsets, int mode) {
        this.mode = mode;
        this.groupIndices = groupIndices;
        this.label = textView;
        this.ids = ids;
        this.counts = counts;
        this.offsets = offsets;
    }
}
