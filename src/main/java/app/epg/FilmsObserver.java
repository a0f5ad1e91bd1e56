/*
 * Reacts to LiveData changes for FilmsActivity, with mode choosing the meaning of the value. In
 * modes 0 and 1, a favourite toggle finds the matching film or series row and posts a partial
 * refresh for it. Mode 2 clears the favourites cache. Modes 3 and 4 reload the watch-history view
 * on the executor. Mode 5 handles a profile change. Any other mode checks the session: it starts
 * the first load, reloads, or sends the user back to the introduction. The shared hasLoaded flag
 * keeps the first load separate from later reloads.
 */
package app.epg;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.haxapps.waveiptv.R;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.FilmsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.onboarding.AppIntroActivity;

import java.util.concurrent.CompletableFuture;

/**
 * Observateurs de {@link FilmsActivity} : état favori des films (mode 0) et des
 * séries (mode 1), historique de lecture (modes 3 et 4) et session (autres modes).
 */
public final class FilmsObserver implements Observer {
    public FilmsObserver(FilmsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onChanged(Object value) {
        switch (mode) {
            case 0 -> {
                IndexFlag event = (IndexFlag) value;
                // With no event, no adapter or an empty list, there is no row to update.
                if (event == null || activity.filmsAdapter == null || activity.filmsAdapter.items.size() == 0) {
                    return;
                }
                // This is a linear scan over adapter rows that stops at the first film whose
                // streamId equals the event index. Later rows with the same id are not refreshed.
                for (int i = 0; i < activity.filmsAdapter.items.size(); i++) {
                    Object item = activity.filmsAdapter.getItem(i);
                    if (item instanceof FilmEntity && ((FilmEntity) item).streamId == event.index) {
                        Bundle payload = new Bundle();
                        payload.putBoolean("isFavorite", event.enabled);
                        // Only a Bundle with "isFavorite" is passed, so AdapterRefreshTask gets
                        // row i and the new flag, not a whole new list.
                        activity.runOnUiThread(new AdapterRefreshTask(activity, i, payload, 0));
                        // Si l'utilisateur est dans "Favoris" et qu'on vient d'enlever
                        // un item, recharger la liste
                        if (activity.currentCategory != null
                                && activity.currentCategory.equals("Favoris")
                                && !event.enabled) {
                            activity.runOnUiThread(new FilmsLoadErrorTask(activity, 0));
                        }
                        break;
                    }
                }
            }
            case 1 -> {
                IndexFlag event = (IndexFlag) value;
                if (event == null || activity.filmsAdapter == null || activity.filmsAdapter.items.size() == 0) {
                    return;
                }
                for (int i = 0; i < activity.filmsAdapter.items.size(); i++) {
                    Object item = activity.filmsAdapter.getItem(i);
                    // Series rows are matched on seriesId rather than streamId, and film rows are
                    // skipped. Otherwise this follows the same steps as mode 0.
                    if (item instanceof SerieEntity && ((SerieEntity) item).seriesId == event.index) {
                        Bundle payload = new Bundle();
                        payload.putBoolean("isFavorite", event.enabled);
                        activity.runOnUiThread(new AdapterRefreshTask(activity, i, payload, 1));
                        if (activity.currentCategory != null
                                && activity.currentCategory.equals("Favoris")
                                && !event.enabled) {
                            activity.runOnUiThread(new FilmsLoadErrorTask(activity, 0));
                        }
                        break;
                    }
                }
            }
            case 2 -> {
                // The cache is cleared before the reload, and the reload happens only once the
                // first load has run.
                FavoritesManager.getInstance3(activity).clearCache();
                if (activity.hasLoaded) {
                    activity.reloadContent();
                }
            }
            case 3 -> {
                Boolean changed = (Boolean) value;
                // A null or false value means there is nothing to refresh.
                if (changed != null && changed) {
                    String category = activity.currentCategory;
                    // The category is compared to the localized history label. The films history
                    // only refreshes when the content type is "films" or "all".
                    if (category != null && category.equals(activity.getString(R.string.text_historique_de_lecture))
                            && (activity.contentType.equals("films") || activity.contentType.equals("all"))) {
                        // The history reload runs as FilmsActivityTask kind 1 on the activity's
                        // executor, not in this callback.
                        CompletableFuture.runAsync(new FilmsActivityTask(activity, 1), activity.executor);
                    }
                }
            }
            case 4 -> {
                Boolean changed = (Boolean) value;
                if (changed != null && changed) {
                    String category = activity.currentCategory;
                    if (category != null && category.equals(activity.getString(R.string.text_historique_de_lecture))
                            && (activity.contentType.equals("series") || activity.contentType.equals("all"))) {
                        CompletableFuture.runAsync(new FilmsActivityTask(activity, 1), activity.executor);
                    }
                }
            }
            case 5 -> {
                Long id = (Long) value;
                FavoritesManager.getInstance3(activity).clearCache();
                // A null id or -1 is treated as no profile, and the profile view is reset instead
                // of loading a user.
                if (id != null && id.longValue() != -1L) {
                    // The user is read from the database on the executor, and the result is handed
                    // back to the UI thread via TaskRunnable kind 20.
                    activity.executor.execute(() -> activity.runOnUiThread(new TaskRunnable(activity, com.albevo.wave_iptv.AppDatabase.getInstance(activity).getUserDao().getUserById(id), 20)));
                    if (activity.hasLoaded) {
                        activity.reloadContent();
                    }
                } else {
                    activity.resetProfileView();
                }
                // playlistChecked is set whether or not a profile was found.
                activity.playlistChecked = true;
            }
            default -> {
                Long id = (Long) value;
                activity.refreshViewCount();
                // Both the emitted id and the monitor's current user id must be non-null and not
                // -1. For example, 3 and 7 pass, while 3 and -1 go to the else-branch.
                Long currentId = (Long) activity.connectivityMonitor.userIdLiveData.getValue();
                if (currentId != null && currentId.longValue() != -1L && id != null && id.longValue() != -1L) {
                    activity.refreshMediaCounts();
                    if (!activity.hasLoaded) {
                        // hasLoaded is set before the task is queued, so any later valid emission
                        // reloads instead of launching ActivityLaunchTask kind 5 again.
                        activity.hasLoaded = true;
                        activity.executor.execute(new ActivityLaunchTask(activity, id, currentId, 5));
                    } else {
                        activity.reloadContent();
                    }
                } else if (!activity.hasLoaded) {
                    // Aucune session valide : retour à l'introduction
                    Intent intent = new Intent(activity, AppIntroActivity.class);
                    intent.addFlags(335577088);
                    activity.startActivity(intent);
                    // The screen is closed only when nothing has loaded yet. After the first load,
                    // an invalid session leaves it as it is.
                    activity.finish();
                }
            }
        }
    }
    public final int mode;
    public final FilmsActivity activity;
}
