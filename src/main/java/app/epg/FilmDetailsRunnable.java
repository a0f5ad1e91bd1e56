/*
 * Runs one of several steps on a FilmDetailsActivity, picked by the action code. The steps cover
 * watch progress, release-date formatting, the postponed shared-element transition, binding and
 * showing the film, favourite feedback, redrawing the summary, and fetching missing details from a
 * server. Most cases read or change the activity's views and so expect the main thread. The
 * default case does a database read and hands its result to fetchDetails.
 */
package app.epg;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmDetailsActivity;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import api.IdApiClient;
import app.util.DateUtils;

public final class FilmDetailsRunnable implements Runnable {
    public final int action;
    public final FilmDetailsActivity activity;

    public FilmDetailsRunnable(FilmDetailsActivity filmDetailsActivity, int i) {
        this.action = i;
        this.activity = filmDetailsActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        FilmDetailsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                int i = FilmDetailsActivity.DEFAULT_INDEX;
                activity.updateWatchProgress(null);
                return;
            case 1:
                // The date is formatted on the thread running this task. The view update is then
                // posted through the activity's handler as a TaskRunnable with code 16.
                activity.handler.post(new TaskRunnable(activity, DateUtils.formatLongDate(activity.releaseDate), 16));
                return;
            case 2:
                // The transitionStarted flag ensures the postponed transition is finished only
                // once.
                if (!activity.transitionStarted) {
                    activity.finishPostponedTransition();
                    return;
                }
                return;
            case 3:
                int i2 = FilmDetailsActivity.DEFAULT_INDEX;
                // This runs after the activity may already be closing, so it returns early rather
                // than binding views that are being torn down.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // The pair's second flag decides whether a backdrop load is tried, and only with a
                // non-empty image URL. Its first flag is passed to loadPoster together with the
                // poster view's current drawable.
                BooleanPair bindFilmEntity = activity.bindFilmEntity(activity.film);
                activity.displayFilmDetails();
                if (bindFilmEntity.second && !TextUtils.isEmpty(activity.imageUrl)) {
                    activity.loadBackdrop(activity.imageUrl);
                }
                activity.loadPoster(activity.posterView.getDrawable(), bindFilmEntity.first);
                return;
            case 4:
                int i3 = FilmDetailsActivity.DEFAULT_INDEX;
                activity.updateFavoriteButton();
                // The message is picked from isFavorite after updateFavoriteButton has run. Each
                // of the two texts formats the film title into its string resource.
                Toast.makeText(activity, activity.isFavorite ? activity.getString(R.string.toast_film_ajoute_favoris_format, new Object[]{activity.title}) : activity.getString(R.string.toast_film_retire_favoris_format, new Object[]{activity.title}), 0).show();
                activity.returnResult();
                return;
            case 5:
                // The summary is redrawn only when its text runs past the line limit.
                if (activity.summaryView.getLineCount() > activity.summaryView.getMaxLines()) {
                    activity.summaryView.invalidate();
                    return;
                }
                return;
            case 6:
                activity.summaryView.restart();
                return;
            default:
                int i4 = FilmDetailsActivity.DEFAULT_INDEX;
                try {
                    PlaylistEntity playlistEntity = activity.database.getPlaylistDao().getPlaylist(activity.playlistId);
                    // Only playlists whose type is "id", in any letter case, have a server to ask.
                    // A missing playlist or any other type ends the task quietly.
                    if (playlistEntity != null && "id".equalsIgnoreCase(playlistEntity.getType())) {
                        IdApiClient apiClient = FilmDetailsActivity.createApiClient(playlistEntity.getServerUrl(), playlistEntity.getUsername(), playlistEntity.getPassword());
                        // createApiClient can return null, and then nothing is fetched.
                        if (apiClient != null) {
                            activity.fetchDetails(apiClient);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Exception e) {
                    Log.w("FilmDetailsActivity", "maybeFetchMissingMetadata: erreur lors de la récupération des identifiants API", e);
                    return;
                }
        }
    }
}
