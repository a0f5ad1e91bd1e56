/*
 * Handles a click on one row of an audio track list. It moves the adapter's selectedIndex to the
 * clicked row, then either switches the activity into passthrough mode or tells the activity's
 * DefaultTrackSelector to play exactly that track of its TrackGroup. The adapter and the activity
 * are shared state, read and written directly through their public fields. Whatever path is taken,
 * the previous and new rows are rebound and an ActionRunnable with mode 3 is posted to the
 * RecyclerView afterwards.
 */
package app.epg;

import android.text.TextUtils;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.recyclerview.widget.RecyclerView;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.util.PrefsProvider;

import java.util.Collections;
import java.util.Locale;

public final class AudioTrackClickListener implements View.OnClickListener {
    public final TrackAdapter adapter;
    public final boolean supported;
    public final int trackIndex;
    public final TrackGroupInfo item;
    public final RecyclerView recyclerView;

    public AudioTrackClickListener(TrackAdapter adapter, boolean supported, int trackIndex, TrackGroupInfo item, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.supported = supported;
        this.trackIndex = trackIndex;
        this.item = item;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        TrackAdapter trackAdapter = this.adapter;
        VideoPlayerActivity_TV activity = trackAdapter.activity;
        // For an unsupported track, selectedIndex, the player and the list rows are all left
        // untouched.
        if (!this.supported) {
            androidx.recyclerview.widget.j.t(activity, R.string.audio_passthrough_status_not_supported, activity, 0);
        } else {
            // oldSelected is kept so the previous row can be rebound, and restored if passthrough
            // turns out to be unavailable.
            int oldSelected = trackAdapter.selectedIndex;
            int currentClickedIndex = this.trackIndex;
            trackAdapter.selectedIndex = currentClickedIndex;

            // Each break applyTrack skips only the player work; the row refresh after this block
            // still runs. If player or trackSelector is null, the new selectedIndex stays and only
            // the rows refresh.
            applyTrack:
            if (activity.player != null && activity.trackSelector != null) {

                if (this.item.support == 1 && activity.audioPassthroughEnabled2) {
                    // Passthrough is switched on (stored preference, both flags,
                    // applyAudioPassthrough) only when it is not already fully on. If both flags
                    // are already true, control falls through to the normal track override below.
                    if (!activity.audioPassthroughEnabled || !activity.passthroughActive) {

                        PrefsProvider.getInstance(activity).setAudioPassthroughEnabled(true);
                        activity.audioPassthroughEnabled = true;
                        activity.passthroughActive = true;
                        activity.applyAudioPassthrough();
                        break applyTrack;
                    }
                } else if (this.item.support == 1 && !activity.audioPassthroughEnabled2) {
                    androidx.recyclerview.widget.j.t(activity, R.string.audio_passthrough_status_not_supported, activity, 0);
                    // The selection is rolled back, yet both rows are still rebound below, so the
                    // old row shows as selected again.
                    trackAdapter.selectedIndex = oldSelected;
                    break applyTrack;
                }

                // Sélectionne la piste audio choisie
                TrackGroup group = this.item.mediaTrackGroup;
                int groupTrackIndex = this.item.trackIndex;
                TrackSelectionOverride override = new TrackSelectionOverride(group, Collections.singletonList(groupTrackIndex));
                DefaultTrackSelector.Parameters.Builder parametersBuilder = activity.trackSelector.getParameters().buildUpon();
                // Clearing earlier audio overrides first leaves exactly one audio override.
                // Re-enabling the audio track type lets the override apply even if audio was
                // disabled before.
                parametersBuilder.clearOverridesOfType(C.TRACK_TYPE_AUDIO);
                parametersBuilder.setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false);
                parametersBuilder.addOverride(override);
                activity.trackSelector.setParameters(parametersBuilder.build());

                Format format = group.getFormat(groupTrackIndex);
                String mimeType = format.sampleMimeType;
                // The MIME type is lowercased with Locale.ROOT before the set lookup, so
                // "audio/MPEG" is compared as "audio/mpeg" whatever the device locale. A null or
                // empty type skips the compatibility check.
                if (!TextUtils.isEmpty(mimeType) && VideoPlayerActivity_TV.MPEG_AUDIO_MIME_TYPES.contains(mimeType.toLowerCase(Locale.ROOT))) {
                    activity.checkAudioCompatibility("audio-dialog");
                }
            }
            // When the already selected row is clicked again, only one notifyItemChanged is
            // issued.
            if (oldSelected != currentClickedIndex) {
                trackAdapter.notifyItemChanged(oldSelected);
            }
            trackAdapter.notifyItemChanged(currentClickedIndex);
            this.recyclerView.post(new ActionRunnable(this.adapter, this.recyclerView, 3));

        }
    }
}
