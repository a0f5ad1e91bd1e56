/*
 * Ends an M3U playlist load on the loading activity. It hides the loading view unless the activity
 * goes on to the films screen, then sets the activity result. It either runs a follow-up loading
 * task or finishes the activity, and last shuts down the activity's worker executor. The task's
 * userCreated flag and the intent extras IS_NEW_PROFILE_FLOW and LOAD_CONTENT_FOR_ACTIVE_PLAYLIST
 * steer these choices.
 */
package app.epg;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.core.Completable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.albevo.wave_iptv.M3ULoadingActivity;

import java.util.concurrent.ExecutorService;

public final class M3uLoadFinisher implements Runnable {
    public final boolean contentProcessed;
    public final long playlistId;
    public final String playlistName;
    public final boolean stopped;
    public final PlaylistLoadTask2 task;
    public final boolean success;
    public final View loadingView;
    public final boolean willNavigate;

    public M3uLoadFinisher(PlaylistLoadTask2 playlistLoadTask2, boolean success, boolean stopped, long playlistId, boolean willNavigate, View loadingView, boolean contentProcessed, String playlistName) {
        this.task = playlistLoadTask2;
        this.success = success;
        this.stopped = stopped;
        this.playlistId = playlistId;
        this.willNavigate = willNavigate;
        this.loadingView = loadingView;
        this.contentProcessed = contentProcessed;
        this.playlistName = playlistName;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlaylistLoadTask2 playlistLoadTask2 = this.task;
        M3ULoadingActivity m3ULoadingActivity = playlistLoadTask2.activity;
        boolean succeeded = this.success;
        boolean wasStopped = this.stopped;
        long finalPlaylistId = this.playlistId;
        boolean navigateToFilms = this.willNavigate;
        View loadingView = this.loadingView;
        // Navigation needs a successful, unstopped load, a real playlist id (-1 means none) and no
        // LOAD_CONTENT_FOR_ACTIVE_PLAYLIST extra. The loading view stays up only when that holds
        // and willNavigate is set. Example: success, not stopped, id 42, extra absent, but
        // willNavigate false, so the view becomes GONE (8).
        boolean canNavigate = succeeded && !wasStopped && finalPlaylistId != -1 && !m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
        if ((!canNavigate || !navigateToFilms) && loadingView != null) {
            loadingView.setVisibility(8);
        }
        StringBuilder sb = new StringBuilder("finishLoadingSequence: success=");
        sb.append(succeeded);
        sb.append(", stopped=");
        sb.append(wasStopped);
        sb.append(", isNewProfileFlow=");
        sb.append(m3ULoadingActivity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false));
        sb.append(", loadForActive=");
        sb.append(m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false));
        sb.append(", createdDefaultUserInThisTask=");
        sb.append(playlistLoadTask2.userCreated);
        sb.append(", willNavigateToFilms=");
        sb.append(navigateToFilms);
        Log.d("LoadM3UTask", sb.toString());
        boolean wasContentProcessed = this.contentProcessed;
        // RESULT_OK (-1) with the new id and name is returned for a success, or for a stopped load
        // that had already processed content. For example, stopped with contentProcessed and id 7
        // still reports 7. Any other case, or id -1, gives RESULT_CANCELED (0).
        if (finalPlaylistId != -1 && (succeeded || (wasStopped && wasContentProcessed))) {
            Intent intent = new Intent();
            intent.putExtra("new_playlist_id", finalPlaylistId);
            intent.putExtra("new_playlist_name", this.playlistName);
            m3ULoadingActivity.setResult(-1, intent);
            Log.d("LoadM3UTask", new StringBuilder("finishLoadingSequence: setResult OK avec playlistId=").append(finalPlaylistId).toString());
        } else {
            m3ULoadingActivity.setResult(0);
            StringBuilder sb3 = new StringBuilder("finishLoadingSequence: setResult CANCELED (success=");
            sb3.append(succeeded);
            sb3.append(", stopped=");
            sb3.append(wasStopped);
            sb3.append(", wasContentProcessed=");
            sb3.append(wasContentProcessed);
            sb3.append(", finalPlaylistId=");
            sb3.append(finalPlaylistId);
            sb3.append(")");
            Log.d("LoadM3UTask", sb3.toString());
        }
        boolean booleanExtra = m3ULoadingActivity.getIntent().getBooleanExtra("IS_NEW_PROFILE_FLOW", false);
        boolean booleanExtra2 = m3ULoadingActivity.getIntent().getBooleanExtra("LOAD_CONTENT_FOR_ACTIVE_PLAYLIST", false);
        // M3ULoadingTask in mode 1 runs when this task created the default user and the id is
        // valid, or when loading for the active playlist. The activity is not finished here in
        // that case. The two other branches finish it the same way.
        if ((playlistLoadTask2.userCreated && finalPlaylistId != -1) || booleanExtra2) {
            M3ULoadingTask m3ULoadingTask = new M3ULoadingTask(m3ULoadingActivity, 1);
            // The task runs on the io scheduler; completion is observed on the main thread.
            Completable.fromAction(m3ULoadingTask::run)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        } else if (booleanExtra) {
            m3ULoadingActivity.finish();
        } else {
            m3ULoadingActivity.finish();
        }
        // The worker is shut down only if it exists and is not shut down yet. shutdown lets queued
        // work finish but accepts no new tasks.
        ExecutorService executorService = m3ULoadingActivity.worker;
        if (executorService == null || executorService.isShutdown()) {
            return;
        }
        executorService.shutdown();
    }
}
