/*
 * Runnable that makes sure an audio track is selected on the activity held by a
 * PlayerEventListener2.
 */
package app.epg;

import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerUpdateRunnable implements Runnable {
    public final int kind;
    public final PlayerEventListener2 playback;

    public PlayerUpdateRunnable(PlayerEventListener2 playerEventListener2, int kind) {
        this.kind = kind;
        this.playback = playerEventListener2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Both kinds call ensureAudioTrackSelected on the same activity, so the kind value does
        // not change what runs.
        switch (kind) {
            case 0:
                VideoPlayerActivity.ensureAudioTrackSelected(playback.activity);
                return;
            default:
                VideoPlayerActivity.ensureAudioTrackSelected(playback.activity);
                return;
        }
    }
}
