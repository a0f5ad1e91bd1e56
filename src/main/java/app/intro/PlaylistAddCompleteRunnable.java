/*
 * Finishes adding a playlist. It hides the loading modal and decides from the flags whether the
 * addition failed. On success it logs analytics, stores login data for one playlist type and
 * leaves the activity in one of three ways. The additional-playlist and new-profile flows return
 * RESULT_OK with the new playlist's ID and name to the caller; the first-run flow instead starts
 * background work whose failures come back on the main thread.
 */
package app.intro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment;

import app.util.PrefsProvider;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.util.TextFieldUtil;

/**
 * Gestion de la fin du processus d'ajout de playlist
 */
public final class PlaylistAddCompleteRunnable implements Runnable {
    public final AppIntroActivity activity;
    public final long profileId;
    public final boolean skipCheck;
    public final boolean hasExisting;
    public final boolean isAdditional;
    public final PlaylistEntity playlist;

    public PlaylistAddCompleteRunnable(AppIntroActivity activity, long profileId, boolean skipCheck, boolean hasExisting, boolean isAdditional, PlaylistEntity playlist) {
        this.activity = activity;
        this.profileId = profileId;
        this.skipCheck = skipCheck;
        this.hasExisting = hasExisting;
        this.isAdditional = isAdditional;
        this.playlist = playlist;
    }

    @Override
    public final void run() {
        AppIntroActivity activity = this.activity;
        long profileId = this.profileId;
        boolean skipCheck = this.skipCheck;
        PlaylistEntity playlistEntity = this.playlist;
        FrameLayout frameLayout = (FrameLayout) activity.findViewById(R.id.loadingModal);
        if (frameLayout != null) {
            // 8 is View.GONE, so the modal is hidden before either outcome is handled.
            frameLayout.setVisibility(8);
        }
        boolean isNewProfileFlow = activity.providedUserId != -1 && !activity.isAdditionalPlaylist && profileId != -1;
        // Failure is assumed unless one success case holds: skipCheck is set, an existing playlist
        // with isAdditional, an active QR error with a profileId other than -1, or the new-profile
        // flow with an existing playlist. For example, skipCheck false, hasExisting true and
        // isAdditional false, with no QR error and no new-profile flow, takes the failure branch.
        if (!skipCheck && ((!this.hasExisting || !this.isAdditional) && ((!activity.qrErrorActive || profileId == -1) && (!isNewProfileFlow || !this.hasExisting)))) {
            if (!activity.isAdditionalPlaylist) {
                // Outside the additional-playlist flow a failure shows a long toast and leaves the
                // user on this screen.
                Toast.makeText(activity, activity.getString(R.string.text_erreur_lors_du_chargement), 1).show();
                return;
            }
            Log.d("AppIntroActivity", "Additional playlist addition failed - returning to previous activity");
            // 0 is RESULT_CANCELED, telling the caller that no playlist was added.
            activity.setResult(0);
            activity.finish();
            return;
        }
        // Nettoyage Firebase après succès
        ConnectionMenuSlideFragment fragment = activity.connectionMenuFragment;
        if (fragment != null) {
            Log.d("ConnectionMenuSlideFragment", "========== CLEANUP FIREBASE AFTER SUCCESS ==========");
            fragment.removeUniqueIdRecord();
        }

        String playlistType = playlistEntity != null ? playlistEntity.getType() : "unknown";
        // Elapsed time is measured from the tracker's start timestamp; a null playlist is logged
        // with the type "unknown".
        activity.analyticsTracker.logConnectionSuccess(System.currentTimeMillis() - activity.analyticsTracker.startTimestamp, playlistType);
        // Only playlists whose type equals "id", ignoring case, have their server URL, username
        // and password written to preferences; apply writes them asynchronously.
        if (playlistEntity != null && "id".equalsIgnoreCase(playlistEntity.getType())) {
            String url = playlistEntity.getServerUrl();
            String username = playlistEntity.getUsername();
            String password = playlistEntity.getPassword();
            PrefsProvider preferencesStore = PrefsProvider.getInstance(activity);
            SharedPreferences.Editor edit = preferencesStore.prefs.edit();
            edit.putString("serverUrl", url);
            edit.putString("username", username);
            edit.putString("password", password);
            edit.apply();
        }

        if (activity.isAdditionalPlaylist) {
            Log.d("AppIntroActivity", "Additional playlist added successfully - starting EPG before returning to previous activity");
            activity.startEPGProcessingInBackground();
            Intent resultIntent = new Intent();
            if (playlistEntity != null) {
                resultIntent.putExtra("new_playlist_id", playlistEntity.getPlaylistId());
                resultIntent.putExtra("new_playlist_name", playlistEntity.getName());
            }
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else if (activity.providedUserId != -1 && !activity.isAdditionalPlaylist) {
            Log.d("AppIntroActivity", "New profile playlist added successfully - starting EPG before returning to caller activity");
            activity.startEPGProcessingInBackground();
            Intent resultIntent = new Intent();
            if (playlistEntity != null) {
                resultIntent.putExtra("new_playlist_id", playlistEntity.getPlaylistId());
                resultIntent.putExtra("new_playlist_name", playlistEntity.getName());
            }
            activity.setResult(Activity.RESULT_OK, resultIntent);
            activity.finish();
        } else {
            TextFieldUtil.hideKeyboard(activity);
            Log.d("AppIntroActivity", "showContentSummaryDialog() appelée");
            AppIntroCallback callback = new AppIntroCallback(activity, 1);
            // Mode 1 does the work and mode 2 receives any error; normal completion runs the empty
            // action and does nothing else.
            AppIntroCallback finishCallback = new AppIntroCallback(activity, 2);
            // Le travail est lancé sur le premier ordonnanceur, le résultat est reçu sur le second
            Completable.fromAction(callback)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Functions.EMPTY_ACTION, finishCallback);
        }
    }
}
