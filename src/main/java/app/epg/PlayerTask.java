/*
 * A runnable bound to a video player activity, where the int id is a view ID or a film ID
 * depending on kind. Kind 0 shows the player controls if they are hidden and moves focus to the
 * requested view. If that fails, it falls back to a play button and then to the progress bar. Any
 * other kind sends a local broadcast that the film was watched and logs it.
 */
package app.epg;

import app.util.DebugLog;

import android.content.Intent;
import android.view.View;

import androidx.media3.ui.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.albevo.wave_iptv.VideoPlayerActivity;

public final class PlayerTask implements Runnable {
    public final VideoPlayerActivity activity;

    public final int id;

    public final int kind;

    public PlayerTask(VideoPlayerActivity activity, int id, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.id = id;
    }

    @Override
    public final void run() {
        int id = this.id;
        VideoPlayerActivity activity = this.activity;
        switch (kind) {
            case 0:
                // Donne le focus à la vue demandée, sinon à un contrôle du lecteur
                try {
                    if (!activity.controlsVisible) {
                        activity.showControls();
                    }
                    View target = activity.findViewById(id);
                    // A view is a focus target only when it exists, is enabled and is visible;
                    // otherwise focus falls back to the player's own controls.
                    if (target != null && target.isEnabled() && target.getVisibility() == View.VISIBLE) {
                        target.requestFocus();
                    } else {
                        // The play/pause, play and pause IDs are tried in that order, and the
                        // first one found in the player view is used, provided it is visible.
                        View playButton = activity.playerView.findViewById(R.id.exo_play_pause);
                        if (playButton == null) {
                            playButton = activity.playerView.findViewById(R.id.exo_play);
                            if (playButton == null) {
                                playButton = activity.playerView.findViewById(R.id.exo_pause);
                            }
                        }
                        if (playButton != null && playButton.getVisibility() == View.VISIBLE) {
                            playButton.requestFocus();
                        } else {
                            View progress = activity.playerView.findViewById(R.id.exo_progress);
                            if (progress != null) {
                                progress.requestFocus();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Le focus est facultatif
                }
                break;
            default: {
                // Receivers registered with LocalBroadcastManager for this action get the film ID
                // and a watched flag of true, and contentType marks the item as a film.
                Intent intent = new Intent("com.albevo.wave_iptv.ACTION_CONTENT_WATCHED");
                intent.putExtra("contentType", "film");
                intent.putExtra("filmId", id);
                intent.putExtra("isWatched", true);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                DebugLog.logNumber(id,
                        "savePlaybackProgressWithBroadcast (Executor Film) - Broadcast 'vu' envoy\u00e9 pour FilmID: ",
                        "VideoPlayerActivity");
            }
        }
    }
}
