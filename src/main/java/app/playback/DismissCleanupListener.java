/*
 * Runs when the diagnostics dialog closes and tears down what it used. It marks the dialog as no
 * longer shown, cancels the queued refresh and stops the executor. It then releases the player if
 * playingFlag[0] is set and resets the stats. When a host is present, its activity's
 * advancedFormatDirty is cleared, and restartFlag[0] decides whether the advanced options dialog
 * opens again.
 */
package app.playback;

import android.content.DialogInterface;
import android.os.Handler;

import androidx.media3.exoplayer.ExoPlayer;

import com.albevo.wave_iptv.VideoPlayerActivity_TV;

import app.epg.FramerateLogger;

import java.util.concurrent.ExecutorService;

/**
 * Cleans up when the diagnostics dialog is dismissed: cancels the pending refresh,
 * shuts down the executor, detaches from the player if needed, resets the stats and
 * optionally re-opens the advanced options dialog.
 */
public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
    public final PlaybackDiagnostics stats;
    public final boolean[] shownFlag;
    public final Runnable[] pendingTask;
    public final Handler handler;
    public final ExecutorService executor;
    public final boolean[] playingFlag;
    public final ExoPlayer player;
    public final FramerateLogger host;
    public final boolean[] restartFlag;

    public DismissCleanupListener(PlaybackDiagnostics stats, boolean[] shownFlag, Runnable[] pendingTask,
                                   Handler handler, ExecutorService executor, boolean[] playingFlag,
                                   ExoPlayer player, FramerateLogger host, boolean[] restartFlag) {
        this.stats = stats;
        this.shownFlag = shownFlag;
        this.pendingTask = pendingTask;
        this.handler = handler;
        this.executor = executor;
        this.playingFlag = playingFlag;
        this.player = player;
        this.host = host;
        this.restartFlag = restartFlag;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        PlaybackDiagnostics stats = this.stats;
        // Cleared first, so any runnable that checks this flag stops instead of updating a closed
        // dialog.
        shownFlag[0] = false;
        Runnable runnable = pendingTask[0];
        // pendingTask[0] may be null when nothing was scheduled; removeCallbacks is called only
        // with a real runnable.
        if (runnable != null) handler.removeCallbacks(runnable);
        // shutdownNow interrupts running tasks and drops queued ones; the executor accepts no new
        // work afterwards, so it cannot serve a later showing.
        executor.shutdownNow();
        if (playingFlag[0]) stats.releasePlayer(player);
        stats.reset();
        FramerateLogger host = this.host;
        if (host != null) {
            boolean restart = restartFlag[0];
            VideoPlayerActivity_TV activity = host.activity;
            if (restart) {
                // The dirty flag is cleared in both branches; on restart it is cleared before the
                // dialog is reopened.
                activity.advancedFormatDirty = false;
                activity.showAdvancedOptionsDialog();
            } else {
                activity.advancedFormatDirty = false;
            }
        }
    }
}
