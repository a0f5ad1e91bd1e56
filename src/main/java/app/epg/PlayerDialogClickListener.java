/*
 * Handles a button click in a player dialog, with the action chosen by kind. Kind 0 closes the
 * dialog and ends the player with a result. Any other kind applies the activity's pending audio
 * offset. It refuses while passthrough is active. Otherwise it sets the offset on the audio
 * processor, nudges playback, saves the offset per film or episode in shared preferences and shows
 * it in a toast. The dialog is then dismissed on every path.
 */
package app.epg;

import androidx.appcompat.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;


import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerDialogClickListener implements View.OnClickListener {
    public final int kind;

    public final VideoPlayerActivity activity;
    public final AlertDialog dialog;

    public PlayerDialogClickListener(VideoPlayerActivity videoPlayerActivity, AlertDialog baseDialog, int kind) {
        this.kind = kind;
        this.activity = videoPlayerActivity;
        this.dialog = baseDialog;
    }

    @Override
    public final void onClick(View view) {
        VideoPlayerActivity videoPlayerActivity = activity;
        switch (this.kind) {
            case 0:
                dialog.dismiss();
                videoPlayerActivity.finishWithResult();
                return;
            default:
                // The offset is read once, so the same value is applied, saved and shown.
                long audioOffsetLocal = videoPlayerActivity.audioOffsetMs;
                // With passthrough active only an "unavailable" message is shown. The dialog still
                // closes at the end.
                if (videoPlayerActivity.passthroughActive) {
                    androidx.recyclerview.widget.j.s(videoPlayerActivity, R.string.audio_passthrough_offset_unavailable, videoPlayerActivity, 0);
                } else {
                    Player player = videoPlayerActivity.player;
                    // Without a player or an audio processor nothing is applied and no message is
                    // shown; the dialog just closes.
                    if (player != null && videoPlayerActivity.audioProcessor != null) {
                        int errorResId = R.string.toast_erreur_lors_de_lapplication_du_décalage_audio;
                        try {
                            // A negative position is clamped to 0, so the seek arithmetic below
                            // never goes negative.
                            long currentTimeMillis = Math.max(0L, player.getCurrentPosition());
                            boolean z = videoPlayerActivity.player.isPlaying();
                            videoPlayerActivity.audioProcessor.setAudioOffset(audioOffsetLocal);
                            PlaybackParameters parameters = videoPlayerActivity.player.getPlaybackParameters();
                            // Setting a different speed (1.01 if it was 1.0, otherwise 1.0) and
                            // then the original parameters makes the player apply a parameter
                            // change while ending with the same speed and pitch.
                            videoPlayerActivity.player.setPlaybackParameters(new PlaybackParameters((parameters.speed == 1.0f) ? 1.01f : 1.0f, parameters.pitch));
                            videoPlayerActivity.player.setPlaybackParameters(parameters);

                            // The player seeks 500 ms back, never below 0. At position 2000 the
                            // target is 1500; the gap of 500 is over 10, so it seeks and posts a
                            // SeekTask with 2000 for 50 ms later. At position 5 the target is 0,
                            // the gap is 5, and no seek happens.
                            long targetPosition = Math.max(0L, currentTimeMillis - 500L);
                            if (Math.abs(currentTimeMillis - targetPosition) > 10L) {
                                videoPlayerActivity.player.seekTo(targetPosition);
                                videoPlayerActivity.handler.postDelayed(new SeekTask(videoPlayerActivity, currentTimeMillis, 1), 50L);
                            }

                            // Restores the playing or paused state captured before the changes.
                            videoPlayerActivity.player.setPlayWhenReady(z);
                            String episode;
                            // Key choice: a series uses its current episode id; otherwise a
                            // positive film id is used as text; otherwise the key is null and
                            // nothing is saved.
                            if (videoPlayerActivity.isSeries && videoPlayerActivity.currentEpisodeId != null) {
                                episode = videoPlayerActivity.currentEpisodeId;
                            } else {
                                int filmId = videoPlayerActivity.filmId;
                                episode = (filmId > 0) ? String.valueOf(filmId) : null;
                            }

                            if (episode != null && !episode.isEmpty()) {
                                // Stored under "offset_" plus the key. apply() writes in memory at
                                // once and to disk asynchronously.
                                SharedPreferences.Editor edit = videoPlayerActivity.getSharedPreferences("AudioOffsetPrefs", 0).edit();
                                edit.putLong("offset_" + episode, audioOffsetLocal);
                                edit.apply();
                            }

                            String s;
                            // Zero gets the reset message; any other value is formatted into the
                            // toast.
                            if (audioOffsetLocal == 0L) {
                                s = videoPlayerActivity.getString(R.string.toast_decalage_audio_reinitialise);
                            } else {
                                s = videoPlayerActivity.getString(R.string.toast_decalage_audio_format, audioOffsetLocal);
                            }
                            Toast.makeText(videoPlayerActivity, s, 0).show();
                        } catch (Exception ex) {
                            androidx.recyclerview.widget.j.s(videoPlayerActivity, errorResId, videoPlayerActivity, 0);
                        }
                    }
                }
                // Reached by every path of the default kind, including passthrough and a missing
                // player.
                dialog.dismiss();
        }
    }
}
