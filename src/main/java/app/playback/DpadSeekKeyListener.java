/*
 * Turns held left/right D-pad keys into scrubbing on an ExoPlayer. The first down event pauses a
 * playing player and records the start position. Each down event, including auto-repeats, moves a
 * target position by a step that grows with hold time. The up event commits the final seek and
 * resumes playback if it was playing before. Keys pass through unhandled when there is no player,
 * seeking is unavailable, or the duration is unknown.
 */
package app.playback;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

public final class DpadSeekKeyListener implements View.OnKeyListener {

    public ExoPlayer player;

    public boolean seeking = false;
    public boolean seekForward;
    public boolean wasPlaying;
    public long seekPositionMs;
    public long lastSeekPositionMs;

    /**
     * Hold-time thresholds pair by index with SEEK_MULTIPLIERS; the step is the multiplier of the
     * highest threshold reached, times 10 s.
     */
    public static final long[] SEEK_THRESHOLDS_MS = {0, 1200, 2500, 4500};
    public static final long[] SEEK_MULTIPLIERS = {1, 3, 6, 9};

    public final void setPlayer(final ExoPlayer playerIn) {
        player = playerIn;
        seeking = false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (player == null) return false;
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
        if (!player.isCommandAvailable(Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) return false;

        final long duration = player.getDuration();
        // A known positive duration is required because forward steps are clamped to it.
        if (duration == C.TIME_UNSET || duration <= 0) return false;

        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                final boolean forward = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
                // A fresh press or a direction reversal re-bases the scrub on the player's real
                // position. wasPlaying is captured only on a fresh press, so reversing mid-scrub
                // does not overwrite it with the already-paused state.
                if (!seeking || seekForward != forward) {
                    if (!seeking) wasPlaying = player.isPlaying() && player.isCommandAvailable(Player.COMMAND_PLAY_PAUSE);
                    seekForward = forward;
                    seeking = true;
                    seekPositionMs = Math.max(0, player.getCurrentPosition());
                    lastSeekPositionMs = seekPositionMs;
                    if (wasPlaying) player.pause();
                }

                // The seek step grows the longer the key has been held down.
                final long keyDuration = SystemClock.uptimeMillis() - event.getDownTime();
                long delta = 10000L;
                // Example: a key held 3000 ms first matches threshold 2500 at index 2, so the step
                // is 6 × 10000 = 60000 ms.
                for (int i = SEEK_THRESHOLDS_MS.length - 1; i >= 0; i--) {
                    if (keyDuration >= SEEK_THRESHOLDS_MS[i]) {
                        delta = SEEK_MULTIPLIERS[i] * 10000L;
                        break;
                    }
                }
                if (!forward) delta = -delta;

                final long targetPosition = seekPositionMs + delta;
                if (delta >= 0) {
                    seekPositionMs = Math.min(targetPosition, duration);
                } else {
                    seekPositionMs = Math.max(0, targetPosition);
                }

                // A seek is issued only once the target has moved at least 250 ms, so repeats
                // clamped at 0 or at the duration send no further seeks.
                if (Math.abs(seekPositionMs - lastSeekPositionMs) >= 250) {
                    player.seekTo(seekPositionMs);
                    lastSeekPositionMs = seekPositionMs;
                }
                return true;
            }
            case KeyEvent.ACTION_UP: {
                if (seeking) {
                    seeking = false;
                    // The release commits the final target, including a last step too small to
                    // have been sent.
                    player.seekTo(seekPositionMs);
                    if (wasPlaying && player.isCommandAvailable(Player.COMMAND_PLAY_PAUSE)) {
                        player.play();
                    }
                }
                return true;
            }
        }
        return false;
    }
}
