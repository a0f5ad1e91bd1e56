/*
 * Click handler for the TV player's audio offset controls: one kind lowers the offset by 50, one
 * raises it by 50 and the rest reset it to 0. The value lives in a one-element array shared by the
 * listeners built with it, so steps add up across clicks and buttons. Each click clamps the new
 * value, shows it in the given text view and applies it to playback, in that order.
 */
package app.epg;

import android.view.View;
import android.widget.TextView;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

public final class SeekClickListener implements View.OnClickListener {
    public final int kind;
    public final VideoPlayerActivity_TV tvActivity;
    /**
     * Shared mutable holder; only index 0 is used, and it must hold at least one element.
     */
    public final long[] position;
    public final TextView positionView;

    public SeekClickListener(VideoPlayerActivity_TV videoPlayerActivity_TV, long[] offsets, TextView textView, int kind) {
        this.kind = kind;
        this.tvActivity = videoPlayerActivity_TV;
        this.position = offsets;
        this.positionView = textView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        TextView positionView = this.positionView;
        long[] position = this.position;
        VideoPlayerActivity_TV playerActivity = tvActivity;
        switch (kind) {
            case 0:
                int delaySeconds = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                playerActivity.getClass();
                // clampOffset bounds the result; starting from 0, one click here gives -50 if that
                // is within range.
                position[0] = VideoPlayerActivity_TV.clampOffset(position[0] - 50);
                playerActivity.showOffsetText(positionView, position[0]);
                playerActivity.setAudioOffset(position[0]);
                return;
            case 1:
                int delaySeconds2 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                playerActivity.getClass();
                // Same as the decrease, with +50; repeated clicks past the clamp limit leave the
                // value at the limit.
                position[0] = VideoPlayerActivity_TV.clampOffset(position[0] + 50);
                playerActivity.showOffsetText(positionView, position[0]);
                playerActivity.setAudioOffset(position[0]);
                return;
            default:
                int delaySeconds3 = VideoPlayerActivity_TV.CHANNEL_SWITCH_DELAY_SECONDS;
                playerActivity.getClass();
                // Reset bypasses clampOffset and writes 0 directly.
                position[0] = 0;
                playerActivity.showOffsetText(positionView, position[0]);
                playerActivity.setAudioOffset(position[0]);
                return;
        }
    }
}
