/*
 * Handles the buttons of the audio offset dialog. Each click changes the activity's shared
 * audioOffsetMs field, redraws the given label from that field, and then passes the same value to
 * the activity's audio processor if one exists. The activity field is the single stored value, so
 * the label and the processor are always brought in line with it after each change.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity;

/**
 * Lowers (mode 0) or raises (mode 1) the audio offset by 50 ms, or resets it to zero.
 */
public final class AudioOffsetClickListener implements View.OnClickListener {
    /**
     * Any mode other than 0 or 1 takes the reset branch; the offset dialog passes 2 for its reset
     * button.
     */
    public final int mode;
    public final VideoPlayerActivity activity;
    public final TextView offsetView;

    public AudioOffsetClickListener(VideoPlayerActivity videoPlayerActivity, TextView textView, int i) {
        this.mode = i;
        this.activity = videoPlayerActivity;
        this.offsetView = textView;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerActivity videoPlayerActivity;
        AudioOffsetProcessor audioOffsetProcessor;
        switch (this.mode) {
            case 0:
                videoPlayerActivity = this.activity;
                // Each press subtracts another 50 with no lower bound, e.g. 0 becomes -50, then
                // -100.
                videoPlayerActivity.audioOffsetMs -= 50;
                VideoPlayerActivity.updateAudioOffsetText(this.offsetView, videoPlayerActivity.audioOffsetMs);
                audioOffsetProcessor = videoPlayerActivity.audioProcessor;
                // With no processor attached, only the stored value and the label change.
                if (audioOffsetProcessor != null) {
                    audioOffsetProcessor.setAudioOffset(videoPlayerActivity.audioOffsetMs);
                    return;
                }
                return;
            case 1:
                videoPlayerActivity = this.activity;
                videoPlayerActivity.audioOffsetMs += 50;
                VideoPlayerActivity.updateAudioOffsetText(this.offsetView, videoPlayerActivity.audioOffsetMs);
                audioOffsetProcessor = videoPlayerActivity.audioProcessor;
                if (audioOffsetProcessor != null) {
                    audioOffsetProcessor.setAudioOffset(videoPlayerActivity.audioOffsetMs);
                    return;
                }
                return;
            default:
                videoPlayerActivity = this.activity;
                videoPlayerActivity.audioOffsetMs = 0;
                // Writes the literal 0 to the label, the same value just stored in the field.
                VideoPlayerActivity.updateAudioOffsetText(this.offsetView, 0);
                audioOffsetProcessor = videoPlayerActivity.audioProcessor;
                if (audioOffsetProcessor != null) {
                    audioOffsetProcessor.setAudioOffset(videoPlayerActivity.audioOffsetMs);
                    return;
                }
                return;
        }
    }
}
